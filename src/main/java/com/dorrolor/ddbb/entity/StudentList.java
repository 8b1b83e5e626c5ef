/*
 * Page of students inside MyStudentRootEntity1. totalPage and the StudentBean list can be read,
 * while pageNo and pageSize can only be set and are never read back through this class.
 */
package com.dorrolor.ddbb.entity;

import java.util.List;

public class StudentList {
	private int pageNo;
	private int pageSize;
	private int totalPage;
	private List<StudentBean> list;

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	public int getTotalPage() {
		return totalPage;
	}
	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}
	public List<StudentBean> getList() {
		return list;
	}
	public void setList(List<StudentBean> list) {
		this.list = list;
	}
}
