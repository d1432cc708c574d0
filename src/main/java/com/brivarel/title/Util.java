/*
 * Converts between the text the app stores and the values it shows. Group item lists become runs
 * of two-digit numbers, and timer settings become a fixed digit string read back into a
 * TimerSetBean. Dates, times and weekday choices become display text. TimerSet2String and
 * String2TimerSet mirror each other, and both take their defaults from String2TimerSet(null). No
 * state is shared: each call builds its own SimpleDateFormat objects.
 */
package com.brivarel.title;

import android.content.Context;

import com.brivarel.bean.TimerSetBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers: screen size, group data text and timer text.
 * Timer text, 36 digits: 0-3 time-area flags (year, month, day, time), 4-11 start date yyyyMMdd,
 * 12-19 end date, 20-23 start time HHmm, 24-27 end time, 28 week flag, 29-35 weekday flags.
 */
public class Util {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	// 每个节目编号两位, 如 1,12 -> "0112"
	public static String IntArrayToString(List<Integer> list) {
		// Each value is padded to two digits under Locale.US, so 1 and 12 give "0112".
		StringBuilder sb = new StringBuilder();
		for (Integer v : list)
			sb.append(String.format(Locale.US, "%02d", v));
		return sb.toString();
	}

	// 读出的编号追加到list
	public static void StringToIntArray(String s, List<Integer> list) {
		if (s == null)
			return;
		// Only whole pairs are read, so a trailing odd character is dropped: "011" adds only 1. An
		// empty string adds nothing, and a pair that is not two digits throws
		// NumberFormatException.
		for (int i = 0; i + 2 <= s.length(); i += 2)
			list.add(Integer.parseInt(s.substring(i, i + 2)));
	}

	public static String TimerSet2String(TimerSetBean b) {
		// d holds the default text's values, so a null field of b is written as today's date,
		// 00:00, 23:59 or all flags off.
		TimerSetBean d = String2TimerSet(null);	//空字段用默认值
		SimpleDateFormat fd = new SimpleDateFormat("yyyyMMdd", Locale.US);
		SimpleDateFormat ft = new SimpleDateFormat("HHmm", Locale.US);
		StringBuilder sb = new StringBuilder();
		// Each flag array is written at its own length, so only a 4-flag date/time array and a
		// 7-flag weekday array give the 36-digit layout.
		appendFlags(sb, b.getbUseDateTime() != null ? b.getbUseDateTime() : d.getbUseDateTime());
		sb.append(fd.format(b.getDtStart() != null ? b.getDtStart() : d.getDtStart()));
		sb.append(fd.format(b.getDtEnd() != null ? b.getDtEnd() : d.getDtEnd()));
		sb.append(ft.format(b.getTmStart() != null ? b.getTmStart() : d.getTmStart()));
		sb.append(ft.format(b.getTmEnd() != null ? b.getTmEnd() : d.getTmEnd()));
		sb.append(b.isbUseWeek() ? '1' : '0');
		appendFlags(sb, b.getbUseWeekDay() != null ? b.getbUseWeekDay() : d.getbUseWeekDay());
		return sb.toString();
	}

	private static void appendFlags(StringBuilder sb, boolean[] flags) {
		for (boolean f : flags)
			sb.append(f ? '1' : '0');
	}

	// 空或过短的文字: 默认值, 全部标志关, 日期为今天, 时间 00:00 到 23:59
	public static TimerSetBean String2TimerSet(String s) {
		SimpleDateFormat fd = new SimpleDateFormat("yyyyMMdd", Locale.US);
		SimpleDateFormat ft = new SimpleDateFormat("HHmm", Locale.US);
		String today = fd.format(new Date());
		// The default text is 4+8+8+4+4+1+7 = 36 digits, exactly the minimum, so the substrings
		// below never run past its end; characters after 36 are ignored.
		if (s == null || s.length() < 36)
			s = "0000" + today + today + "0000" + "2359" + "0" + "0000000";
		TimerSetBean b = new TimerSetBean();
		try {
			b.setbUseDateTime(readFlags(s, 0, 4));
			b.setDtStart(fd.parse(s.substring(4, 12)));
			b.setDtEnd(fd.parse(s.substring(12, 20)));
			b.setTmStart(ft.parse(s.substring(20, 24)));
			b.setTmEnd(ft.parse(s.substring(24, 28)));
			b.setbUseWeek(s.charAt(28) == '1');
			b.setbUseWeekDay(readFlags(s, 29, 7));
		} catch (ParseException e) {
			// Falls back to the default text, whose fields come from format calls and so parse,
			// which ends the recursion.
			return String2TimerSet(null);
		}
		return b;
	}

	private static boolean[] readFlags(String s, int start, int n) {
		boolean[] flags = new boolean[n];
		for (int i = 0; i < n; i++)
			flags[i] = s.charAt(start + i) == '1';
		return flags;
	}

	// 按标志0-2显示年,月,日
	public static String Date2Str(Date dt, boolean[] flags) {
		// With year and day on and month off, the pattern "yyyy-dd-" loses its trailing dash and
		// prints as "yyyy-dd".
		String p = (flags[0] ? "yyyy-" : "") + (flags[1] ? "MM-" : "") + (flags[2] ? "dd-" : "");
		if (p.length() == 0)
			return "";
		return new SimpleDateFormat(p.substring(0, p.length() - 1), Locale.US).format(dt);
	}

	// 标志3关时为全天: 开始 00:00, 结束 23:59
	public static String Time2Str(Date dt, boolean[] flags, boolean isStart) {
		// flags needs at least four entries, because index 3 is read.
		if (!flags[3])
			return isStart ? "00:00" : "23:59";
		return new SimpleDateFormat("HH:mm", Locale.US).format(dt);
	}

	public static String DayWeekArray2Str(String[] dayNames, boolean[] dayFlags) {
		String s = "";
		// dayNames is indexed by flag position, so it needs as many entries as dayFlags. Flags on
		// at 0 and 2 give the two names joined by one space.
		for (int i = 0; i < dayFlags.length; i++) {
			if (dayFlags[i])
				s += (s.length() > 0 ? " " : "") + dayNames[i];
		}
		return s;
	}
}
