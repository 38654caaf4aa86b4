package app.style.cloud;

/**
 * コンポーネントの更新が可能であることを表すインターフェイスです。
 */
public interface Refreshable {
	/**
	 * このコンポーネントの表示内容を更新します。
	 */
	public void refresh();
}
