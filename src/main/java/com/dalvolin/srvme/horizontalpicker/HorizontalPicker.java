/*
 * Draws a row of day cells that starts offset days before today, with a month line and an optional
 * Today button above it, all built in code by init(). The setters only store settings, so they
 * take effect at the next init(). Calling init() again rebuilds everything and clears the
 * selection. Taps, the Today button and setDate all go through select(), which repaints the old
 * and new cells, updates the month line, scrolls to the cell and calls the listener.
 */
package com.dalvolin.srvme.horizontalpicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.joda.time.Days;

import java.util.Locale;

/**
 * A horizontal strip of day cells: configure it with the setters, build it with init(), then
 * select a day with setDate() or a tap; either fires the listener with that day.
 * The strip starts offset days before today (a negative offset starts it after today).
 */
public class HorizontalPicker extends LinearLayout {

    private DatePickerListener listener;
    /**
     * Number of day cells; the default of 120 spans about four months.
     */
    private int days = 120;
    /**
     * Days before today at which the strip starts: offset 3 makes the first cell three days ago
     * and today the fourth cell.
     */
    private int offset;
    private int dateSelectedColor = Color.BLUE;
    private int dateSelectedTextColor = Color.WHITE;
    private int monthAndYearTextColor = Color.DKGRAY;
    private int todayDateBackgroundColor = Color.TRANSPARENT;
    private int todayButtonTextColor = Color.DKGRAY;
    private int unselectedDayTextColor = Color.DKGRAY;
    private int dayOfWeekTextColor = Color.DKGRAY;
    private boolean showTodayButton = true;

    private DateTime firstDay;
    /**
     * Index of the selected cell, or -1 while none is selected.
     */
    private int selected = -1;
    private TextView monthAndYear;
    private HorizontalScrollView scroller;
    private LinearLayout cells;

    public HorizontalPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public HorizontalPicker setListener(DatePickerListener listener) {
        this.listener = listener;
        return this;
    }

    public HorizontalPicker setDays(int days) {
        this.days = days;
        return this;
    }

    public HorizontalPicker setOffset(int offset) {
        this.offset = offset;
        return this;
    }

    public HorizontalPicker setDateSelectedColor(int color) {
        dateSelectedColor = color;
        return this;
    }

    public HorizontalPicker setDateSelectedTextColor(int color) {
        dateSelectedTextColor = color;
        return this;
    }

    public HorizontalPicker setMonthAndYearTextColor(int color) {
        monthAndYearTextColor = color;
        return this;
    }

    public HorizontalPicker setTodayDateBackgroundColor(int color) {
        todayDateBackgroundColor = color;
        return this;
    }

    public HorizontalPicker setTodayButtonTextColor(int color) {
        todayButtonTextColor = color;
        return this;
    }

    public HorizontalPicker setUnselectedDayTextColor(int color) {
        unselectedDayTextColor = color;
        return this;
    }

    public HorizontalPicker setDayOfWeekTextColor(int color) {
        dayOfWeekTextColor = color;
        return this;
    }

    public HorizontalPicker showTodayButton(boolean show) {
        showTodayButton = show;
        return this;
    }

    /** Builds the month line, the optional "Today" button and the day cells. */
    public void init() {
        removeAllViews();
        float dp = getResources().getDisplayMetrics().density;
        // Midnight of the first day, so the day counting in setDate does not depend on the time of
        // day.
        firstDay = new DateTime().withTimeAtStartOfDay().minusDays(offset);
        // A rebuild drops the previous selection, and the listener is not called until a new
        // select.
        selected = -1;

        LinearLayout header = new LinearLayout(getContext());
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding((int) (12 * dp), (int) (8 * dp), (int) (12 * dp), 0);
        monthAndYear = new TextView(getContext());
        monthAndYear.setTextSize(16);
        monthAndYear.setTextColor(monthAndYearTextColor);
        // Before any selection, the month line shows the first day's month, not today's.
        monthAndYear.setText(firstDay.toString("MMMM yyyy", Locale.getDefault()));
        header.addView(monthAndYear, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        if (showTodayButton) {
            TextView today = new TextView(getContext());
            today.setText("Today");
            today.setTextSize(14);
            today.setTextColor(todayButtonTextColor);
            // Selects the current day; if today lies outside the strip, setDate clamps it to the
            // nearest end.
            today.setOnClickListener(v -> setDate(new DateTime()));
            header.addView(today);
        }
        addView(header);

        scroller = new HorizontalScrollView(getContext());
        scroller.setHorizontalScrollBarEnabled(false);
        cells = new LinearLayout(getContext());
        for (int i = 0; i < days; i++) {
            DateTime day = firstDay.plusDays(i);
            LinearLayout cell = new LinearLayout(getContext());
            cell.setOrientation(VERTICAL);
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(0, (int) (6 * dp), 0, (int) (6 * dp));
            TextView weekDay = new TextView(getContext());
            weekDay.setTextSize(12);
            weekDay.setText(day.toString("EEE", Locale.getDefault()));
            TextView dayNumber = new TextView(getContext());
            dayNumber.setTextSize(18);
            dayNumber.setText(day.toString("d", Locale.getDefault()));
            cell.addView(weekDay);
            cell.addView(dayNumber);
            final int index = i;
            cell.setOnClickListener(v -> select(index));
            cells.addView(cell, new LayoutParams((int) (52 * dp), LayoutParams.WRAP_CONTENT));
            // Each cell is painted at once; with selected at -1, only today's background differs.
            paint(i);
        }
        scroller.addView(cells);
        addView(scroller);
    }

    /** Selects the given day (the nearest end of the strip if it lies outside) and fires the listener. */
    public void setDate(DateTime date) {
        // Whole days from the first cell to the date's midnight: with offset 0, a date two days
        // ahead gives index 2.
        int index = Days.daysBetween(firstDay, date.withTimeAtStartOfDay()).getDays();
        // Clamped to the range 0 to days - 1, so a date before the strip selects the first cell
        // and one after it selects the last.
        select(Math.max(0, Math.min(days - 1, index)));
    }

    private void select(int index) {
        // The previous cell is repainted after selected changes, so it loses its highlight.
        int previous = selected;
        selected = index;
        if (previous >= 0) {
            paint(previous);
        }
        paint(index);
        DateTime day = firstDay.plusDays(index);
        monthAndYear.setText(day.toString("MMMM yyyy", Locale.getDefault()));
        // Posted so the scroll runs after layout, when the cell's left edge is known.
        scroller.post(() -> scroller.smoothScrollTo(cells.getChildAt(index).getLeft(), 0));
        if (listener != null) {
            listener.onDateSelected(day);
        }
    }

    private void paint(int index) {
        LinearLayout cell = (LinearLayout) cells.getChildAt(index);
        boolean isSelected = index == selected;
        // Today is worked out when the cell is painted, so a repaint after midnight moves the
        // today colour.
        boolean isToday = firstDay.plusDays(index).equals(new DateTime().withTimeAtStartOfDay());
        // Selection takes precedence over the today background.
        cell.setBackgroundColor(isSelected ? dateSelectedColor : isToday ? todayDateBackgroundColor : Color.TRANSPARENT);
        ((TextView) cell.getChildAt(0)).setTextColor(isSelected ? dateSelectedTextColor : dayOfWeekTextColor);
        ((TextView) cell.getChildAt(1)).setTextColor(isSelected ? dateSelectedTextColor : unselectedDayTextColor);
    }
}
