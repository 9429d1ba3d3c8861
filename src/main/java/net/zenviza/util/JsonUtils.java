/*
 * Converts objects to and from JSON through one static Gson instance, returning null without
 * calling Gson when the input is null.
 */
package net.zenviza.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Json tool
 */
public final class JsonUtils {

	private static Gson gson = new Gson();

	/**
	 * Each thread gets its own map of formatters, created on first use, since SimpleDateFormat
	 * instances are not meant to be shared between threads.
	 */
	private static ThreadLocal<Map<String, SimpleDateFormat>> formatCache = new ThreadLocal<Map<String, SimpleDateFormat>>() {

		protected Map<String, SimpleDateFormat> initialValue() {
			return createMap();
		}

		protected Map<String, SimpleDateFormat> createMap() {
			return new HashMap<String, SimpleDateFormat>();
		}

	};

	static {
		// Replaces the default Gson with one that leaves HTML characters unescaped and sends Date,
		// Timestamp and java.sql.Date through a single DateTypeAdapter.
		GsonBuilder builder = new GsonBuilder();
		builder.disableHtmlEscaping();
		DateTypeAdapter adapter = new DateTypeAdapter();
		builder.registerTypeAdapter(Date.class, adapter);
		builder.registerTypeAdapter(Timestamp.class, adapter);
		builder.registerTypeAdapter(java.sql.Date.class, adapter);
		gson = builder.create();
	}

	public static <T> T fromJson(String json, Class<T> classOfT)
			throws JsonSyntaxException {
		return json == null ? null : gson.fromJson(json, classOfT);
	}

	public static String toJson(Object src) {
		return src == null ? null : gson.toJson(src);
	}
}
