/*
 * Constants grouped in nested interfaces, all implicitly public static final. GO holds request
 * parameter names and the charset, BACK holds response field names, and pay.quXian holds integer
 * type codes.
 */
package com.dorrolor.utils;

public interface Constants {
	interface SP {

	}

	interface GO {

		/**
		 * These are the paging, timing and signing parameter names.
		 */
		static final String $ = "$";
		static final String CHARSET = "utf-8";
		static final String key = "123456";
		static final String page = "page";
		static final String pagesize = "pagesize";
		static final String times = "times";
		static final String sign = "sign";
		interface BOOK {
			static final String bookid = "bookid";

			interface LIST {
				static final String keyword = "keyword";

			}
		}

		interface COMMENT {

			static final String bookid = "bookid";

			interface ADD {
				static final String remark = "remark";
				static final String uid = "uid";
			}

		}

	}

	interface BACK {
		/**
		 * These are the names of the top-level response fields; list sits inside data.
		 */
		String errorCode = "errorCode";
		String errorInfo = "errorInfo";
		String data = "data";

		interface DATA {
			String list = "list";
		}

	}

	interface pay {
		interface quXian {
			/**
			 * The three codes must remain distinct.
			 */
			int zhiFuBao_type = 1;
			int bank_type = 2;
			int weiXin_type = 3;
		}
	}

}
