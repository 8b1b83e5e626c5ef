/*
 * Payment reply: an error code and the PayEntity body, with no error text.
 */
package com.dorrolor.ddbb.entity;

public class PayRootEntity {
	private int errorCode;
	private PayEntity data;

	public int getErrorCode() {
		return errorCode;
	}
	public PayEntity getData() {
		return data;
	}
}
