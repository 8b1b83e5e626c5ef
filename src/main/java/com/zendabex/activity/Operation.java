/*
 * Keeps the Context it is given; post has an empty body.
 */
package com.zendabex.activity;

import android.content.Context;

public class Operation {

	private Context context;

	public Operation(Context context) {
		this.context = context;
	}

	public void post(){
	}
}
