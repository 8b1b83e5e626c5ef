/*
 * Tracks which list positions are open in mOpenPositions and maps each row's SwipeLayout to the
 * position it shows in mLayouts. bind restores a reused row's state from the set, and the
 * SwipeLayout callbacks keep the set in step with drags. In Single mode, opening one row closes
 * every other row the manager knows.
 */
package com.zendabex.widget.swipe.implments;

import android.view.View;

import com.zendabex.widget.swipe.SwipeLayout;
import com.zendabex.widget.swipe.interfaces.SwipeAdapterInterface;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 记录列表里哪些行是打开的，行 View 复用时恢复开合状态。
 * Single 模式下同时只开一行。
 */
public class SwipeItemMangerImpl implements SwipeLayout.SwipeListener {

	public enum Mode {
		Single, Multiple
	}

	/**
	 * Stays Multiple until setMode is called.
	 */
	private Mode mode = Mode.Multiple;
	private SwipeAdapterInterface mAdapter;
	private Set<Integer> mOpenPositions = new HashSet<Integer>();
	// 当前显示的行及其位置
	private Map<SwipeLayout, Integer> mLayouts = new HashMap<SwipeLayout, Integer>();

	public SwipeItemMangerImpl(SwipeAdapterInterface adapter) {
		mAdapter = adapter;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	/** 行 View 显示 position 这一行时调用 */
	public void bind(View view, int position) {
		SwipeLayout layout = (SwipeLayout) view.findViewById(mAdapter.getSwipeLayoutResourceId(position));
		// This must come before open() or close() below, because those fire the callbacks that
		// look the position up here. Entries are replaced when a layout is reused and are never
		// removed.
		mLayouts.put(layout, position);
		layout.setSwipeListener(this);
		// open() and close() fire onOpen or onClose only if the layout's state actually changes.
		if (mOpenPositions.contains(position)) {
			layout.open();
		} else {
			layout.close();
		}
	}

	public boolean isOpen(int position) {
		return mOpenPositions.contains(position);
	}

	public void closeItem(int position) {
		// The position is removed first, so the onClose fired by close() below finds nothing left
		// to remove.
		mOpenPositions.remove(position);
		for (Map.Entry<SwipeLayout, Integer> entry : mLayouts.entrySet()) {
			if (entry.getValue() == position) {
				entry.getKey().close();
			}
		}
	}

	@Override
	public void onOpen(SwipeLayout layout) {
		if (mode == Mode.Single) {
			// Clearing first means the other rows' onClose calls remove nothing, and after the add
			// below only this row's position is left.
			mOpenPositions.clear();
			for (SwipeLayout other : mLayouts.keySet()) {
				if (other != layout) {
					other.close();
				}
			}
		}
		mOpenPositions.add(mLayouts.get(layout));
	}

	@Override
	public void onClose(SwipeLayout layout) {
		mOpenPositions.remove(mLayouts.get(layout));
	}
}
