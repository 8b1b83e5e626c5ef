/*
 * Pins how JSONParser.parse types a nested answer. Objects become Maps, arrays Lists, whole
 * numbers Integer or Long, decimals Double and JSON null becomes null. Text that is not JSON gives
 * a null result.
 */
package com.dorrolor.https;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 各界面依赖的规则: 嵌套应答的解析 (对象为 Map, 数组为 List, 整数按调用方的强转) */
@RunWith(RobolectricTestRunner.class)
public class JSONParserTest {

	@Test
	@SuppressWarnings("unchecked")
	public void nestedAnswerKeepsTypesTheCallersCast() {
		Map<String, Object> root = JSONParser.parse("{\"errorCode\":0,\"data\":{\"totalPage\":2,"
				+ "\"list\":[{\"price\":12.5,\"createDate\":1449999999999,\"name\":\"王\",\"x\":null}]}}");
		assertEquals(0, (int) (Integer) root.get("errorCode"));
		Map<String, Object> data = (Map<String, Object>) root.get("data");
		// The int 2 is boxed to Integer, so this passes only if the parser produced an Integer.
		assertEquals(2, data.get("totalPage"));
		Map<String, Object> row = ((List<Map<String, Object>>) data.get("list")).get(0);
		assertEquals(12.5, (Double) row.get("price"), 0);
		// This value is beyond int range, so the parser must produce a Long here.
		assertEquals(1449999999999L, (long) (Long) row.get("createDate"));
		assertEquals("王", row.get("name"));
		assertNull(row.get("x"));
		// Non-JSON text yields null rather than an exception.
		assertNull(JSONParser.parse("<html>"));
	}
}
