/*
 * Read-only template with a title and its content text.
 */
package com.dorrolor.ddbb.entity;

/**
 * 模板
 */
public class Template {
	private String title;
	private String content;

	public String getTitle() {
		return title;
	}
	public String getContent() {
		return content;
	}
}
