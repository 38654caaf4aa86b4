package app.ui.widgets;

import java.util.Observable;

public class ScaleModel extends Observable {
	public float scale;
	
	
	/**
	 * ベースのサイズと現在のサイズから比率を計算し、変更された場合に値を更新します。<br>
	 * 比率が変更された場合は変更フラグを立てます。
	 * @param baseWidth ベースとなる横サイズ
	 * @param baseHeight ベースとなる縦サイズ
	 * @param width 横サイズ
	 * @param height 縦サイズ
	 */
	public void updateScale(float baseWidth, float baseHeight,float width,float height){
		// Current aspect ratio divided by base aspect ratio; e.g. base 400x300 and current
		// 1600x900 give 1.778 / 1.333 = 1.333.
		float newScale = (width / height) / (baseWidth / baseHeight);
		if (newScale!= this.scale) {
			this.scale = newScale;
			// This only marks the change; observers hear of it when notifyObservers is called.
			setChanged();			
		}
	}	
	
	public float getScale(){
		return this.scale;
	}

}
