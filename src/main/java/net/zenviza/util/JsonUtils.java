package net.zenviza.util;

import com.a.a.f;
import com.a.a.g;
import com.a.a.u;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Json tool
 */
public final class JsonUtils {

	private static f gson = new f();

	private static ThreadLocal<Map<String, SimpleDateFormat>> formatCache = new ThreadLocal<Map<String, SimpleDateFormat>>() {

		protected Map<String, SimpleDateFormat> initialValue() {
			return createMap();
		}

		protected Map<String, SimpleDateFormat> createMap() {
			return new HashMap<String, SimpleDateFormat>();
		}

	};

	static {
		// One adapter serves all three date types, so each of them is read and written as epoch
		// seconds.
		g builder = new g();
		builder.a();
		DateTypeAdapter adapter = new DateTypeAdapter();
		builder.a(Date.class, adapter);
		builder.a(Timestamp.class, adapter);
		builder.a(java.sql.Date.class, adapter);
		gson = builder.b();
	}

	public static <T> T fromJson(String json, Class<T> classOfT)
			throws u {
		// Null input returns null without reaching the parser.
		return json == null ? null : gson.a(json, classOfT);
	}

	public static String toJson(Object src) {
		return src == null ? null : gson.a(src);
	}
}
