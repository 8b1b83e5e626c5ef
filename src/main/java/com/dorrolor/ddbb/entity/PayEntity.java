/*
 * Payment reply body: an int result and the order number.
 */
package com.dorrolor.ddbb.entity;

/**
 * 支付单
 */
public class PayEntity {
	private int result;
	private String ordernum;

	public int getResult() {
		return result;
	}
	public String getOrdernum() {
		return ordernum;
	}
}
