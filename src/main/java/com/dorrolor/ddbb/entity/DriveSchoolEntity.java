/*
 * Serializable driving-school reference with an id and a name, nested inside CoachEntity.
 */
package com.dorrolor.ddbb.entity;

import java.io.Serializable;

/**
 * 驾校
 */
public class DriveSchoolEntity implements Serializable {
	private String id;
	private String name;

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
}
