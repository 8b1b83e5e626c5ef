// Stand-in for KJFrame's StringUtils: the one member the app calls.
package org.kymjs.aframe.utils;

public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
