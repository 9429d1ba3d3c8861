/*
 * Converts dates between JSON and Date values for Gson. Reading accepts null, a number, or a
 * string that is either numeric or in one of two patterns. Numbers and numeric strings are taken
 * as seconds since the epoch. Writing emits whole seconds. deserialize hands parsing to
 * deserializeDate, then rewraps the result when Gson asks for a java.sql subtype.
 */
package net.zenviza.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTypeAdapter implements JsonDeserializer, JsonSerializer<Date> {

	private static final TimeZone GMT_ZONE = TimeZone.getTimeZone("GMT");
	/**
	 * Both formatters are shared by every call on this instance, so parsing holds a lock on
	 * englishFormat while it uses either of them.
	 */
	private SimpleDateFormat englishFormat;
	private SimpleDateFormat chineseFormat;

	public DateTypeAdapter() {
		englishFormat = new SimpleDateFormat("EEE MMM d HH:mm:ss z yyyy", Locale.ENGLISH);
		englishFormat.setTimeZone(GMT_ZONE);
		chineseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	}

	@Override
	public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		Date date = deserializeDate(json, typeOfT, context);
		if (date != null && typeOfT == java.sql.Timestamp.class) return new java.sql.Timestamp(date.getTime());
		if (date != null && typeOfT == java.sql.Date.class) return new java.sql.Date(date.getTime());
		return date;
	}

	public Date deserializeDate(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		if (json.isJsonNull()) {
			return null;
		} else if (!json.isJsonPrimitive()) {
			throw new JsonParseException("it' not json primitive");
		}
		JsonPrimitive primitive = (JsonPrimitive) json;
		if (primitive.isString()) {
			String dateStr = primitive.getAsString();
			if (StringUtils.isNumeric(dateStr)) {
				// A numeric string counts as seconds: "1500" becomes a Date at 1,500,000 ms.
				long time = Long.parseLong(primitive.getAsString());
				return new Date(time * 1000L);
			} else {
				try {
					synchronized (englishFormat) {
						try {
							// The pattern without a zone is tried first and uses the default time
							// zone. If it fails, the English pattern, set to GMT, gets a second
							// try.
							return chineseFormat.parse(dateStr);
						} catch (ParseException e) {
							return englishFormat.parse(dateStr);
						}
					}
				} catch (ParseException e) {
					throw new JsonParseException("Not a date string");
				}
			}
		} else {
			long time = primitive.getAsLong();
			return new Date(time * 1000L);
		}
	}

	@Override
	public JsonElement serialize(Date date, Type type, JsonSerializationContext context) {
		// Milliseconds are cut off by integer division, so 1999 ms writes 1 and reads back as 1000
		// ms. A null date becomes the JSON string "null".
		return date == null ? new JsonPrimitive("null").deepCopy() : new JsonPrimitive(Long.valueOf(date.getTime() / 1000L));
	}

}
