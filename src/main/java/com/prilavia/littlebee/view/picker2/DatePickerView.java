/*
 * Drives year, month and day wheels from caller-supplied lists and keeps the chosen values as
 * plain ints. setData fills the wheels and starts each at its first entry, hiding any wheel whose
 * list is null or empty. setSelectedDate then moves the wheels to given values. Every wheel change
 * updates its value and calls adjustDays, which pulls the day back when it exceeds the month's
 * length. That step picks the new day by counting back from the end of the day list, so it expects
 * days 1 to 31 in order.
 */
package com.prilavia.littlebee.view.picker2;

import android.view.View;

import com.weigan.loopview.LoopView;
import com.weigan.loopview.OnItemSelectedListener;
import com.prilavia.littlebee.R;

import java.util.ArrayList;
import java.util.List;

public class DatePickerView {

    private View view;

    private int year;
    private int month;
    private int day;

    private LoopView yearView;
    private LoopView monthView;
    private LoopView dayView;

    private List<Integer> years;
    private List<Integer> months;
    private List<Integer> days;

    public DatePickerView(View view) {
        this.view = view;
        yearView = (LoopView) view.findViewById(R.id.loopView1);
        monthView = (LoopView) view.findViewById(R.id.loopView2);
        dayView = (LoopView) view.findViewById(R.id.loopView3);
    }

    /**
     * Call this after setData, because indexOf throws NullPointerException on a list that was
     * never set. A value missing from its list gives the list length as the position, while the
     * field still takes the value. No day adjustment runs here, so February 31 is kept as given.
     */
    public void setSelectedDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;

        yearView.setCurrentPosition(indexOf(years, year));
        monthView.setCurrentPosition(indexOf(months, month));
        dayView.setCurrentPosition(indexOf(days, day));
    }

    public void setData(final List<Integer> yearList, final List<Integer> monthList, final List<Integer> dayList) {
        this.years = yearList;
        this.months = monthList;
        this.days = dayList;

        if (yearList != null && yearList.size() > 0) {
            yearView.setItems(toStrings(yearList));
            yearView.setInitPosition(0);
            year = yearList.get(0);

            yearView.setListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                    // A year change only matters for February, where adjustDays checks isLeapYear.
                    year = yearList.get(index);
                    adjustDays();
                }
            });
        } else {
            // GONE removes the wheel from the layout rather than leaving an empty gap.
            yearView.setVisibility(View.GONE);
        }

        if (monthList != null && monthList.size() > 0) {
            monthView.setItems(toStrings(monthList));
            monthView.setInitPosition(0);
            month = monthList.get(0);

            monthView.setListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                    month = monthList.get(index);
                    adjustDays();
                }
            });
        } else {
            monthView.setVisibility(View.GONE);
        }


        if (dayList != null && dayList.size() > 0) {
            dayView.setItems(toStrings(dayList));
            dayView.setInitPosition(0);
            day = dayList.get(0);

            dayView.setListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                    // Choosing day 31 in a 30-day month snaps straight back to 30 through
                    // adjustDays.
                    day = dayList.get(index);
                    adjustDays();
                }
            });
        } else {
            dayView.setVisibility(View.GONE);
        }
    }


    // 未找到时返回列表长度
    private int indexOf(List<Integer> list, int object) {
        int i;
        for (i = 0; i < list.size(); i++) {
            // list.get(i) is unboxed, so values are compared, not Integer identities.
            if (object == list.get(i)) break;
        }
        return i;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    private List<String> toStrings(List<Integer> list) {
        List<String> strs = new ArrayList<>();

        for (Integer val : list) {
            strs.add(String.valueOf(val));
        }

        return strs;
    }

    /**
     * 当前月为2月 闰年 2月最大days=29
     当前月为2月 非闰年 2月最大days=28
     当前月为4、6、9、11月 days=30
     当前月为1、3、5、7、8、10、12月 days=31
     */
    private void adjustDays() {
        // Starts from the length of the day list. Counting back from it gives the index of the
        // month's last valid day.
        int maxDays = 0;

        if (days != null && days.size() > 0) {
            maxDays = days.size();
        }

        switch (month) {
            case 2:
                if (day > 28) {
                    // Example with days 1 to 31 and day 31: in a leap year the index is 31 - 3 =
                    // 28, giving day 29; otherwise it is 27, giving day 28.
                    maxDays -= isLeapYear() ? 3 : 4;
                    // With no day list maxDays is negative, so the day stays unchanged.
                    if (maxDays > 0) {
                        day = days.get(maxDays);
                        setDayPosition(maxDays);
                    }
                }
                break;

            case 4:
            case 6:
            case 9:
            case 11:
                if (day > 30) {
                    // With days 1 to 31, index 29 holds 30.
                    maxDays -= 2;
                    if (maxDays > 0) {
                        day = days.get(maxDays);
                        setDayPosition(maxDays);
                    }
                }
                break;

            // Months of 31 days keep the day as it is. A day pulled back earlier is not raised
            // again.
            default:
        }
    }

    private void setDayPosition(int position) {
        if (dayView != null) {
          dayView.setCurrentPosition(position);
        }
    }

    private boolean isLeapYear() {
        // Gregorian rule: divisible by 4, except century years, which count only when divisible by
        // 400.
        return (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0);
    }

}
