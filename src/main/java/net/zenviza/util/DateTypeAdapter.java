package net.zenviza.util;

import com.a.a.j;
import com.a.a.k;
import com.a.a.l;
import com.a.a.p;
import com.a.a.r;
import com.a.a.s;
import com.a.a.t;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTypeAdapter implements k, t<Date> {

	private static final TimeZone GMT_ZONE = TimeZone.getTimeZone("GMT");
	private SimpleDateFormat englishFormat;
	private SimpleDateFormat chineseFormat;

	public DateTypeAdapter() {
		englishFormat = new SimpleDateFormat("EEE MMM d HH:mm:ss z yyyy", Locale.ENGLISH);
		englishFormat.setTimeZone(GMT_ZONE);
		chineseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	}

	@Override
	public Object b(l json, Type typeOfT, j context) throws p {
		return deserializeDate(json, typeOfT, context);
	}

	public Date deserializeDate(l json, Type typeOfT, j context)
			throws p {
		if (json.j()) {
			return null;
		} else if (!json.i()) {
			throw new p("it' not json primitive");
		}
		r primitive = (r) json;
		if (primitive.r()) {
			String dateStr = primitive.b();
			// Digit-only text is taken as seconds since the epoch. For example, "1500000000"
			// becomes 1500000000000 ms.
			if (StringUtils.isNumeric(dateStr)) {
				long time = Long.parseLong(primitive.b());
				return new Date(time * 1000L);
			} else {
				try {
					// SimpleDateFormat keeps state while parsing, so one lock guards both formats.
					// The local "yyyy-MM-dd HH:mm:ss" form is tried first, then the English form
					// in GMT.
					synchronized (englishFormat) {
						try {
							return chineseFormat.parse(dateStr);
						} catch (ParseException e) {
							return englishFormat.parse(dateStr);
						}
					}
				} catch (ParseException e) {
					throw new p("Not a date string");
				}
			}
		} else {
			// Values not read as text are also taken as seconds since the epoch.
			long time = primitive.d();
			return new Date(time * 1000L);
		}
	}

	@Override
	public l a(Date date, Type type, s context) {
		// Writes whole seconds and drops milliseconds. For example, 1500000000999 ms is written as
		// 1500000000.
		return date == null ? new r("null").n() : new r(Long.valueOf(date.getTime() / 1000L));
	}

}
