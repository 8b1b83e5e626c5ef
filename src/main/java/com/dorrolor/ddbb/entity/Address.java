/*
 * Serializable pickup address with a text description, an id and coordinates as doubles. The id
 * has no setter, so the four-argument constructor sets it, and the empty constructor leaves it
 * null.
 */
package com.dorrolor.ddbb.entity;

import java.io.Serializable;

/**
 * 接车地址
 */
public class Address implements Serializable {
	private String address;
	private String id;
	private double latitude;
	private double longitude;

	public Address() {
	}
	public Address(String address, String id, double latitude, double longitude) {
		this.address = address;
		this.id = id;
		this.latitude = latitude;
		this.longitude = longitude;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getId() {
		return id;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
