/*
 * Formats epoch-millisecond timestamps as date-time strings at minute or second precision, and
 * builds inclusive integer ranges as lists.
 */
package com.prilavia.littlebee.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class DateUtil {
	public static String formatMinute(long timeStamp) {
		String date = "";
		// A new SimpleDateFormat is made on each call, so no formatter is shared between calls.
		// The default time zone and locale apply.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			date = format.format(timeStamp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}

	public static String formatSecond(long timeStamp) {
		String date = "";
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			date = format.format(timeStamp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}

    public static List<Integer> rangeFromOne(int end){
        return range(1,end);
    }
    /**
     * Both ends are included: range(3, 5) gives [3, 4, 5]. A start greater than end gives an empty
     * list.
     */
    public static List<Integer> range(int start, int end) {
        List<Integer> list = new ArrayList<>();
        for (int i=start; i<=end; i++) {
            list.add(i);
        }
        return list;
    }
}
