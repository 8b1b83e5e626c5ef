/*
 * Single callback that receives the request tag, the result and whether the request succeeded.
 */
package com.dorrolor.https;

/**
 * 网络请求完成后回调给 service, result 为服务器返回的字符串
 */
public interface HttpAysnTaskInterface {
	public void requestComplete(Object tag, Object result, boolean success);
}
