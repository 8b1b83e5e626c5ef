/*
 * Single callback that receives a request tag, a result object and a completion flag.
 */
package com.dorrolor.https;

/**
 * 业务层(service)把解析后的结果回调给界面
 */
public interface HttpAysnResultInterface {
	public void dataCallBack(Object tag, Object result, boolean complete);
}
