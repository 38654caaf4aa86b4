/*
 * Base list adapter over a caller's list; count and item read the list directly and the position
 * serves as the id, leaving getView to subclasses.
 */
package app.ui.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * リスト状のアイテムリスト用のアダプタです。
 */
abstract public class ItemAdapter<T> extends BaseAdapter {
	/**
	 * Held as given, so changes to the caller's list show on the next read.
	 */
	public List<T> items;
	public final LayoutInflater inflater;

	public ItemAdapter(Context context, List<T> items){
		this.items = items;
		this.inflater = LayoutInflater.from(context);
	}

	public List<T> getItems() {
		return items;
	}

	public final LayoutInflater getInflater() {
		return inflater;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public T getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
