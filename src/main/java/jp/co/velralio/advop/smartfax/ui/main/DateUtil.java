/*
 * Formats timestamps as a pair of date and time strings whose layout depends on a destination
 * string and, for RFC 3339 input, on the default locale. Destination north_america gets month
 * names and 12-hour time with am/pm text. The europe, asia and korea set gets day-first dates with
 * month names and 24-hour time, and any other destination gets numeric month/day order. RFC 3339
 * strings are parsed and formatted in UTC, while the epoch milliseconds given to getTimeFromUTC
 * are formatted in the default time zone. Month and am/pm names come from string resource tables
 * in three sizes, chosen by a DateFontSize or by the *_SIZE constants.
 */
package jp.co.velralio.advop.smartfax.ui.main;

import android.content.res.Resources;
import android.text.format.Time;
import android.util.Pair;
import android.util.TimeFormatException;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import jp.co.velralio.advop.smartfax.R;

public class DateUtil {

	/**
	 * Destinations sharing the day-first layout; a destination outside this set and other than
	 * north_america gets the numeric layout.
	 */
	static final Set<String> DEST_EU = new HashSet<String>(Arrays.asList(
			new String[] { "europe", "asia", "korea", }
			));

	static final int[] AMPM_NAME_18 = new int[] {
		R.string.txid_scmn_t_am_18,
		R.string.txid_scmn_t_pm_18
	};

	static final int[] AMPM_NAME_20 = new int[] {
		R.string.txid_scmn_t_am_20,
		R.string.txid_scmn_t_pm_20
	};

	static final int[] AMPM_NAME_24 = new int[] {
		R.string.txid_scmn_t_am_24,
		R.string.txid_scmn_t_pm_24
	};

	/**
	 * Month tables are indexed 0 for January through 11 for December, matching both Time.month and
	 * the parsed MM value minus one.
	 */
	static final int[] MONTH_NAME_18 = new int[] {
		R.string.txid_scmn_t_jan_18,
		R.string.txid_scmn_t_feb_18,
		R.string.txid_scmn_t_mar_18,
		R.string.txid_scmn_t_apr_18,
		R.string.txid_scmn_t_may_18,
		R.string.txid_scmn_t_jun_18,
		R.string.txid_scmn_t_jul_18,
		R.string.txid_scmn_t_aug_18,
		R.string.txid_scmn_t_sep_18,
		R.string.txid_scmn_t_oct_18,
		R.string.txid_scmn_t_nov_18,
		R.string.txid_scmn_t_dec_18,
	};

	static final int[] MONTH_NAME_20 = new int[] {
		R.string.txid_scmn_t_jan_20,
		R.string.txid_scmn_t_feb_20,
		R.string.txid_scmn_t_mar_20,
		R.string.txid_scmn_t_apr_20,
		R.string.txid_scmn_t_may_20,
		R.string.txid_scmn_t_jun_20,
		R.string.txid_scmn_t_jul_20,
		R.string.txid_scmn_t_aug_20,
		R.string.txid_scmn_t_sep_20,
		R.string.txid_scmn_t_oct_20,
		R.string.txid_scmn_t_nov_20,
		R.string.txid_scmn_t_dec_20,
	};

	final int[] MONTH_NAME_24 = new int[] {
		R.string.txid_scmn_t_jan_24,
		R.string.txid_scmn_t_feb_24,
		R.string.txid_scmn_t_mar_24,
		R.string.txid_scmn_t_apr_24,
		R.string.txid_scmn_t_may_24,
		R.string.txid_scmn_t_jun_24,
		R.string.txid_scmn_t_jul_24,
		R.string.txid_scmn_t_aug_24,
		R.string.txid_scmn_t_sep_24,
		R.string.txid_scmn_t_oct_24,
		R.string.txid_scmn_t_nov_24,
		R.string.txid_scmn_t_dec_24,
	};

	/**
	 * Selector values for getMonthNameTable and getAmPmNameTable; any other value falls back to
	 * the 18 tables.
	 */
	public static final int MONTH_TYPE_18_SIZE = 1;
	public static final int MONTH_TYPE_20_SIZE	= 2;
	public static final int MONTH_TYPE_24_SIZE = 3;

	public static final int AMPM_TYPE_18_SIZE = 1;
	public static final int AMPM_TYPE_20_SIZE	= 2;
	public static final int AMPM_TYPE_24_SIZE = 3;

	final String mDestination;
	final Resources mResouce;

	public DateUtil(Resources _res, String _destination) {
		this.mDestination = _destination;
		this.mResouce = _res;
	}

	private int[] getMonthNameTable(int monthTableType) {

		// Starting from the 18 table means an unrecognized type, such as 0, returns the 18 table;
		// getAmPmNameTable below uses the same fallback.
		int[] monthTable = MONTH_NAME_18;

		switch (monthTableType) {
		case MONTH_TYPE_18_SIZE:
			monthTable = MONTH_NAME_18;
			break;
		case MONTH_TYPE_20_SIZE:
			monthTable = MONTH_NAME_20;
			break;
		case MONTH_TYPE_24_SIZE:
			monthTable = MONTH_NAME_24;
			break;
		}

		return monthTable;
	}

	private int[] getAmPmNameTable(int ampmTableType) {

		int[] ampmTable = AMPM_NAME_18;

		switch (ampmTableType) {
		case AMPM_TYPE_18_SIZE:
			ampmTable = AMPM_NAME_18;
			break;
		case AMPM_TYPE_20_SIZE:
			ampmTable = AMPM_NAME_20;
			break;
		case AMPM_TYPE_24_SIZE:
			ampmTable = AMPM_NAME_24;
			break;
		}

		return ampmTable;
	}

	public enum DateFontSize {
		FONT_SIZE_18(18),
		FONT_SIZE_20(20);
		private int size;
		private DateFontSize(int _size) {
			this.size = _size;
		}
		public int getSize() {
			return this.size;
		}
	}

	public Pair<String, String> getTimeFromRFC3339(String rfc3339, DateFontSize stringSize) {
		// FONT_SIZE_18 picks the 18 tables, while null and FONT_SIZE_20 both pick the 20 tables.
		// The 24 tables are therefore reachable only through getTimeFromUTC.
		if (stringSize != null && stringSize.equals(DateFontSize.FONT_SIZE_18)) {
			return getTimeFromRFC3339(rfc3339, AMPM_NAME_18, MONTH_NAME_18);
		} else {
			return getTimeFromRFC3339(rfc3339, AMPM_NAME_20, MONTH_NAME_20);
		}
	}

	/**
	 * formats date and time from RFC3339 string.
	 * @param rfc3339 string
	 * @return pair of date and time. ex) from "2014-05-30T14:55:52" to [05/30,14:55]
	 */
	private Pair<String, String> getTimeFromRFC3339(String rfc3339, int[] ampmTable, int[] monthTable) {

		// argument check.
		if (rfc3339 == null) {
			return Pair.create("","");
		}

		String date = "";
		String time = "";
		// Keeps only the first 19 characters (yyyy-MM-ddTHH:mm:ss), dropping any fraction or
		// offset, and appends .000Z to force UTC. The input needs at least 19 characters, or
		// substring throws.
		String temp = rfc3339.substring(0, 19);
		temp += ".000Z";
		Time t = new Time();

		try {
			t.parse3339(temp);
		} catch (TimeFormatException e) {
			e.printStackTrace();
			// A string that fails to parse yields two empty strings, the same result as null
			// input.
			return Pair.create("","");
		}

		if ("north_america".equals(mDestination)) {
			// Hours 0-11 take the am entry and 12-23 the pm entry, so midnight is am and noon is
			// pm.
			String ampm = mResouce.getString((t.hour < 12) ? ampmTable[0] : ampmTable[1]);
			String lang = Locale.getDefault().toString();
			String df = "";

			// The whole locale string is compared with those of the three constants; only these
			// get a numeric month, and every other locale gets a month name.
			if (Locale.JAPANESE.toString().equals(lang)
					|| Locale.TRADITIONAL_CHINESE.toString().equals(lang)
					|| Locale.SIMPLIFIED_CHINESE.toString().equals(lang)) {
				// date
				df = "MM/dd";
			} else {
				// date
				df = "% dd"; // % is alias of month name

			}
			// time
			String tf = "hh:mm %"; // hh:mm ampm

			// The string is parsed as UTC and formatted back in UTC, so the printed fields equal
			// the input. For example, 2014-05-30T14:55:52 in a non-matching locale becomes the May
			// name plus 30, and 02:55 followed by the pm name.
			long inTimeMillis = t.normalize(false);
			date = formatToUTCTime(df, inTimeMillis);
			// '%' is not a SimpleDateFormat pattern letter, so it passes through formatting
			// unchanged and is then replaced by the month name. t.month is zero-based, matching
			// the table index.
			date = date.replace("%", mResouce.getString(monthTable[t.month]));
			// am/pm
			time = formatToUTCTime(tf, inTimeMillis).replace("%", ampm);

		} else if (DEST_EU.contains(mDestination)) {

			String lang = Locale.getDefault().toString();
			String df = "";

			if (Locale.JAPANESE.toString().equals(lang)
					|| Locale.TRADITIONAL_CHINESE.toString().equals(lang)
					|| Locale.SIMPLIFIED_CHINESE.toString().equals(lang)) {
				// date
				df = "dd/MM";
			} else {
				// date
				df = "dd %"; // % is alias of month name
			}
			// time
			String tf = "HH:mm";

			long inTimeMillis = t.normalize(false);
			date = formatToUTCTime(df, inTimeMillis);
			date = date.replace("%", mResouce.getString(monthTable[t.month]));
			time = formatToUTCTime(tf, inTimeMillis);

		} else {
			// Fallback layout: 2014-05-30T14:55:52 gives [05/30, 14:55].
			String df = "MM/dd";
			String tf = "HH:mm";
			long	inTimeMillis = t.normalize(false);
			date = formatToUTCTime(df, inTimeMillis);
			time = formatToUTCTime(tf, inTimeMillis);
		}

		return Pair.create(date, time);
	}

	public Pair<String, String> getTimeFromRFC3339AddYear(String rfc3339, DateFontSize stringSize) {
		// The year is cut from the first four characters before delegating, so this method needs a
		// non-null input of at least four characters.
		String year = rfc3339.substring(0, 4);
		Pair<String, String> dateTime = getTimeFromRFC3339(rfc3339, stringSize);
		String date = dateTime.first;
		String time = dateTime.second;

		// The year is added in the same branch order as the delegate: the fallback turns
		// 2014-05-30T14:55:52 into 2014/05/30. If parsing failed, the empty date leaves just 2014/
		// in that branch.
		if ("north_america".equals(mDestination)) {

			String lang = Locale.getDefault().toString();
			if (Locale.JAPANESE.toString().equals(lang)
					|| Locale.TRADITIONAL_CHINESE.toString().equals(lang)
					|| Locale.SIMPLIFIED_CHINESE.toString().equals(lang)) {
				// date
				date = date + "/" + year;
			} else {
				// date
				date = date + ", " + year;
			}

		} else if (DEST_EU.contains(mDestination)) {

			String lang = Locale.getDefault().toString();
			if (Locale.JAPANESE.toString().equals(lang)
					|| Locale.TRADITIONAL_CHINESE.toString().equals(lang)
					|| Locale.SIMPLIFIED_CHINESE.toString().equals(lang)) {
				// date
				date = date + "/" + year;
			} else {
				date = date + " " + year;
			}

		} else {
			// date
			date = year + "/" + date;
		}

		return Pair.create(date, time);
	}

	private static String formatToUTCTime(String format, long timeInMillis) {
        // A new SimpleDateFormat is built on every call, so no formatter is shared; setting UTC
        // keeps the output equal to the parsed fields.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(timeInMillis);
	}

	public Pair<String, String> getTimeFromUTC(long time, int monthNameTableType, int amPmNameTableType) {

		String date = "";
		String strTime = "";
		// Unlike the RFC 3339 path, these branches ignore the locale and always print a four-digit
		// year and seconds.
		if ("north_america".equals(mDestination)) {
			// date
			String df = "% dd yyyy"; // % is alias of month name
			// time
			String tf = "hh:mm:ss%"; // % is alias of ampm

			date = formatToTime(df, time);
			date = date.replace("%", this.getMonth(time, monthNameTableType));

			strTime = formatToTime(tf, time);
			// The am/pm name is appended with no space, so the time reads like 02:55:52 followed
			// directly by the pm name.
			strTime = strTime.replace("%", this.getAmPm(time, amPmNameTableType));

		} else if (DEST_EU.contains(mDestination)) {

			// date
			String df = "dd % yyyy"; // % is alias of month name
			// time
			String tf = "HH:mm:ss";

			date = formatToTime(df, time);
			date = date.replace("%", this.getMonth(time, monthNameTableType));

			strTime = formatToTime(tf, time);

		} else {
			// date
			String df = "yyyy/MM/dd";
			// time
			String tf = "HH:mm:ss";

			date = formatToTime(df, time);
			strTime = formatToTime(tf, time);
		}

		return Pair.create(date, strTime);
	}

	private String getMonth(long time, int monthNameTableType) {

		// MM yields 01-12, so subtracting one gives the table index. Like the date string it fills
		// in, this is formatted in the default time zone.
		String convertTime = formatToTime("MM", time);
		int monthNameId, monthTable[];
		monthTable = getMonthNameTable(monthNameTableType);
		monthNameId = monthTable[Integer.valueOf(convertTime) - 1];
		return mResouce.getString(monthNameId);
	}

	private String getAmPm(long time, int amPmNameTableType) {

		// 0-23 hour so that midnight counts as am
		String convertTime = formatToTime("HH", time);
		int ampmNameId, amPmTable[];
		amPmTable = getAmPmNameTable(amPmNameTableType);
		ampmNameId = (Integer.valueOf(convertTime) < 12) ? amPmTable[0] : amPmTable[1];
		return mResouce.getString(ampmNameId);
	}


	/**
	 * No time zone is set, so the formatter uses the default zone, unlike formatToUTCTime.
	 */
	private static String formatToTime(String format, long timeInMillis) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(timeInMillis);
	}
}
