/*
 * Base list adapter for slider items. It holds the item list and inflates the given layout only
 * when no recycled view is passed, then hands the item and view to the subclass's viewImpl for
 * binding. A string-keyed extras map, shared by all items, lets subclasses stash per-item values
 * (CrossPromotionAdapter prefixes keys with the load key) and read them back through getExtra.
 */
package com.fenvozo.stovesdk.control.slider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({ "rawtypes" })
abstract public class ImageSliderAdapter<T extends LoaderInfo> extends BaseAdapter {

	protected Context _parent = null;
	protected int layoutResId = 0;
	protected List<T> items = null;
	protected Map<String, Object> extras = null;

	protected abstract void viewImpl(T img, View itemView);

	public abstract ImageView getTargetView(int position);

	public ImageSliderAdapter(Context parent, int layoutResId, List<T> items) {
		this._parent = parent;
		this.layoutResId = layoutResId;
		this.items = items;
		this.extras = new HashMap<String, Object>();
	}
	
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		T info = getItem(position);
		// The id follows the item's hashCode, so items with equal hash codes report the same id.
		return info.hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled view still shows the previous item's content, which is why viewImpl rebinds
		// text and image on every call.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) _parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(layoutResId, parent, false);
		}

		viewImpl(getItem(position), convertView);

		return convertView;
	}
	
	// The cast is unchecked: a stored value of another type fails with ClassCastException where
	// the caller uses it, and an absent key or null value yields def.
	protected <E> E getExtra(String name, Object def) {
		@SuppressWarnings("unchecked")
		E ret = (E) extras.get(name);
		if(ret == null) {
			ret = (E) def;
		}
		return ret;
	}
	
	public <E> E getExtra(String name) {
		return getExtra(name, null);
	}

}
