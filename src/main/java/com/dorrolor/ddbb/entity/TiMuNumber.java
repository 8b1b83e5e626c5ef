/*
 * Holds a boxed Integer geshu, which may be null, and a String type through plain getters and
 * setters.
 */
package com.dorrolor.ddbb.entity;

public class TiMuNumber {
	private Integer geshu;
	private String type;

	public Integer getGeshu() {
		return geshu;
	}
	public void setGeshu(Integer geshu) {
		this.geshu = geshu;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
}
