package com.zendabex.widget.swipe.interfaces;

/**
 * Each position can supply its own swipe layout resource ID.
 */
public interface SwipeAdapterInterface {
	
	/**
	 * Return the Swipe layout Resource ID for position.
	 * Ex: return R.id.swipe_layout
	 */
	public int getSwipeLayoutResourceId(int position);

}
