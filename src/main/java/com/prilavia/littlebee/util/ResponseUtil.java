/*
 * Wraps a payload and an error into a new map under the keys "data" and "error", storing both even
 * when they are null.
 */
package com.prilavia.littlebee.util;

import java.util.HashMap;

public class ResponseUtil {

		public static HashMap<String, Object> buildResult(Object data,Object error) {
			HashMap<String, Object> result = new HashMap<>();
			result.put("data", data);
			result.put("error", error);
			return result;
		}
}
