/*
 * Static wrappers around fastjson that turn JSON text into typed objects, lists and maps, and
 * back. Network responses are parsed into a JsonData envelope whose data field carries the
 * payload.
 */
package com.zaldenix.game.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.zaldenix.game.network.model.JsonData;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class JsonUtils {

	public static  <T> JsonData<T> parseNetworkResponse(String json, TypeReference<JsonData<T>> type) {
		return JSON.parseObject(json, type);
	}

	/**
	 * Works in two passes. The envelope is parsed with T erased, so data holds a generic fastjson
	 * value. That value is written back to JSON, parsed again as clazz and stored in the envelope.
	 */
	@Deprecated
	public static <T> JsonData<T> parseNetworkResponse(String json, Class<? extends T> clazz) {
		JsonData<T> result = JSON.parseObject(json, new TypeReference<JsonData<T>>() {
		});
		String innerJson = JSON.toJSONString(result.getData());
		T t = JSON.parseObject(innerJson, clazz);
		result.setData(t);
		return result;
	}

	public static <T> T parseJson(String json, Class<? extends T> clazz) {
		return JSON.parseObject(json, clazz);
	}

	public static <T> T parseJson(String json, Type type) {
		return JSON.parseObject(json, type);
	}

	public static <T> List<T> parseListJson(String json, Class<T> clazz) {
		return JSON.parseArray(json, clazz);
	}

	public static <T> Map<String, T> parseMapJson(String json) {
		// Returns null instead of throwing when parsing fails; the stack trace is printed.
		Map<String, T> map = null;
		try {
			map = JSON.parseObject(json, new TypeReference<Map<String, T>>() {
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		return map;
	}

	public static <T> List<Map<String, T>> parseListMapJson(String json, Class<T> clazz) {
		// Same null-on-failure behaviour as parseMapJson.
		List<Map<String, T>> list = null;

		try {
			list = JSON.parseObject(json, new TypeReference<List<Map<String, T>>>() {

			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	public static String convert2Json(Object obj) {
		// Null input gives null. Circular reference detection is off, so a repeated object is
		// written out in full.
		return obj == null ? null :
				JSON.toJSONString(obj, SerializerFeature.DisableCircularReferenceDetect);
	}

	public static String convert2ListJson(List objList) {
		// Builds the array text from each element's own JSON and skips null elements, so [a, null,
		// b] yields [ja,jb]. A null list throws NullPointerException in the loop.
		StringBuilder sb = new StringBuilder("[");
		for(Object obj : objList) {
			if(obj != null) {
				sb.append(JSON.toJSONString(obj, SerializerFeature.DisableCircularReferenceDetect))
						.append(",");
			}
		}

		// Drops the trailing comma only when at least one element was appended; an empty or
		// all-null list gives [].
		if(sb.length() > 1) {
			sb.deleteCharAt(sb.length() - 1);
		}

		sb.append("]");
		return sb.toString();
	}
}
