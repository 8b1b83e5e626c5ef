/*
 * Converts a JSON object string into nested Java maps and lists by walking it recursively. parse
 * builds the root, toMap copies each key, and toValue turns nested objects and arrays into maps
 * and lists.
 */
package com.dorrolor.https;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json 转 Map: 对象为 Map, 数组为 List, 整数为 Integer(过大为 Long), 小数为 Double
 */
public class JSONParser {

	/**
	 * Returns null when the text is malformed or its top level is not an object, because the
	 * JSONObject constructor throws in both cases.
	 */
	public static Map<String, Object> parse(String json) {
		try {
			return toMap(new JSONObject(json));
		} catch (JSONException e) {
			return null;
		}
	}

	private static Map<String, Object> toMap(JSONObject obj) throws JSONException {
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = obj.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, toValue(obj.get(key)));
		}
		return map;
	}

	private static Object toValue(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			return toMap((JSONObject) value);
		} else if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(toValue(array.get(i)));
			}
			return list;
		} else if (value == JSONObject.NULL) {
			return null;
		}
		return value;
	}
}
