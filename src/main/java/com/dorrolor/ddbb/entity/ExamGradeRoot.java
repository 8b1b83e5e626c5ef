/*
 * Server reply for exam results, nested two levels deep: data is an ExamGradeList whose list holds
 * ExamGrade entries, each a score and a creation time. Reading a score goes through
 * getData().getList(), and either level may be null.
 */
package com.dorrolor.ddbb.entity;

import java.util.List;

/**
 * 考试成绩
 */
public class ExamGradeRoot {
	private int errorCode;
	private String errorInfo;
	private ExamGradeList data;

	public int getErrorCode() {
		return errorCode;
	}
	public String getErrorInfo() {
		return errorInfo;
	}
	public ExamGradeList getData() {
		return data;
	}

	public static class ExamGradeList {
		private List<ExamGrade> list;

		public List<ExamGrade> getList() {
			return list;
		}
	}

	public static class ExamGrade {
		private int score;
		private long createDate;

		public int getScore() {
			return score;
		}
		public long getCreateDate() {
			return createDate;
		}
	}
}
