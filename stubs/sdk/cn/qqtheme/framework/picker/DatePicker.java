// Stand-in for AndroidPicker's DatePicker (cn.qqtheme.framework): a dialog to pick year, month and day.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.DatePickerDialog;

import java.util.Calendar;
import java.util.Locale;

public class DatePicker {
    public static final int YEAR_MONTH_DAY = 0;

    public interface OnYearMonthDayPickListener {
        /** Year as 4 digits, month (1-12) and day zero-padded to 2 digits. */
        void onDatePicked(String year, String month, String day);
    }

    private final Activity activity;
    private int startYear = 1970, endYear = 2100;
    private int year, month, day;
    private int animationStyle;
    private OnYearMonthDayPickListener listener;

    /**
     * The mode argument is ignored in this stub, which always shows year, month and day, unlike
     * AndroidPicker, where other modes drop the day or year column.
     */
    public DatePicker(Activity activity, int mode) {
        this.activity = activity;
        Calendar now = Calendar.getInstance();
        setSelectedItem(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
    }

    public void setRange(int startYear, int endYear) {
        this.startYear = startYear;
        this.endYear = endYear;
    }

    /** month is 1-12. */
    public void setSelectedItem(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public void setAnimationStyle(int animationStyle) {
        this.animationStyle = animationStyle;
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        this.listener = listener;
    }

    public void show() {
        // This stub uses the platform's DatePickerDialog, not AndroidPicker's own wheel-style
        // picker, so the look and the window animation differ.
        DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(android.widget.DatePicker view, int y, int m, int d) {
                setSelectedItem(y, m + 1, d);
                if (listener != null) {
                    listener.onDatePicked(String.valueOf(y), String.format(Locale.US, "%02d", m + 1),
                            String.format(Locale.US, "%02d", d));
                }
            }
        }, year, month - 1, day);
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(startYear, Calendar.JANUARY, 1);
        dialog.getDatePicker().setMinDate(c.getTimeInMillis());
        c.set(endYear, Calendar.DECEMBER, 31, 23, 59, 59);
        dialog.getDatePicker().setMaxDate(c.getTimeInMillis());
        if (animationStyle != 0 && dialog.getWindow() != null) dialog.getWindow().setWindowAnimations(animationStyle);
        dialog.show();
    }
}
