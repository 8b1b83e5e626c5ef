/*
 * Turns HTML into plain text with regular expressions; null gives an empty string.
 */
package com.dorrolor.utils;

/**
 * 字符串工具
 */
public class strUtil {

	// html 转纯文本: 换行标签转为换行, 去掉其它标签和常见转义
	public static String Html2Text(String html) {
		if (html == null)
			return "";
		// Line breaks are converted before tags are stripped, and script and style blocks are
		// dropped with their contents across lines.
		String text = html.replaceAll("(?i)<br\\s*/?>|</p>", "\n")
				.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", "")
				.replaceAll("<[^>]*>", "");
		// &amp; is decoded last, so "&amp;lt;" ends as "&lt;" rather than "<".
		return text.replace("&nbsp;", " ").replace("&lt;", "<")
				.replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&amp;", "&");
	}
}
