/*
 * A BaseAdapter that reuses row views and hands each row to a SwipeItemMangerImpl before the
 * subclass fills it, so a recycled row shows the open or closed state of its new position. setMode
 * and the open-state queries only forward to that manager.
 */
package com.zendabex.widget.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zendabex.widget.swipe.implments.SwipeItemMangerImpl;
import com.zendabex.widget.swipe.interfaces.SwipeAdapterInterface;

/**
 * 行可滑开的列表适配器：子类只管生成行 (generateView) 和填数据 (fillValues)，
 * getSwipeLayoutResourceId 返回行里 SwipeLayout 的 id
 */
public abstract class BaseSwipeAdapter extends BaseAdapter implements SwipeAdapterInterface {

	/**
	 * Built with this adapter; the manager calls getSwipeLayoutResourceId on it to find the
	 * SwipeLayout inside each row.
	 */
	protected SwipeItemMangerImpl mItemManger = new SwipeItemMangerImpl(this);

	public abstract View generateView(int position, ViewGroup parent);

	public abstract void fillValues(int position, View convertView);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = generateView(position, parent);
		}
		// Binding comes before fillValues, so the row's swipe state already matches the new
		// position when its data is filled.
		mItemManger.bind(convertView, position);
		fillValues(position, convertView);
		return convertView;
	}

	public void setMode(SwipeItemMangerImpl.Mode mode) {
		mItemManger.setMode(mode);
	}

	public boolean isOpen(int position) {
		return mItemManger.isOpen(position);
	}

	public void closeItem(int position) {
		mItemManger.closeItem(position);
	}
}
