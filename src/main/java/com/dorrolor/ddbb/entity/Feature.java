/*
 * Serializable service feature of a coach with a settable id and description; CoachEntity holds a
 * list of these.
 */
package com.dorrolor.ddbb.entity;

import java.io.Serializable;

/**
 * 服务特色
 */
public class Feature implements Serializable {
	private String id;
	private String description;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
}
