package appmain;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date in forma di testo ordinabile (yyyyMMdd), da confrontare con compareTo.
 */
public final class DateUtils {

	private static final String FORMAT = "yyyyMMdd";

	private DateUtils() { }

	public static Date addDays(Date date, int days) {
		if (date == null) return null;
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTime();
	}

	public static String formatDate(Date date) {
		if (date == null) return "";
		return new SimpleDateFormat(FORMAT).format(date);
	}

	public static String today() {
		return formatDate(new Date());
	}

	// null se il testo manca o non e' una data yyyyMMdd
	public static Date parseDate(String text) {
		if (text == null || text.trim().length() == 0) return null;
		try {
			SimpleDateFormat f = new SimpleDateFormat(FORMAT);
			f.setLenient(false);
			return f.parse(text.trim());
		} catch (ParseException e) {
			return null;
		}
	}
}
