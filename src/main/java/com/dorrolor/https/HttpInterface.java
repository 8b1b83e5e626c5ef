/*
 * Callback that reports one finished request by its tag, its result and a success flag.
 */
package com.dorrolor.https;

/**
 * AsyncHttpClientUtils 的请求回调
 */
public interface HttpInterface {
	public void requestComplete(int tag, Object result, boolean isSuccess);
}
