// Stand-in for Android-PickerView (com.bigkoo.pickerview): the date and time picker. Built by its
// Builder (which fields show, range, first date, labels, texts, a decor view), shown by show();
// confirm calls onTimeSelect(date, v) with the date on the wheels.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.view.BasePickerView;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps one Calendar holding every field and rebuilds each shown wheel's range from it after any
 * change. On confirm, this stub hands onTimeSelect a null view, while the library passes the view
 * that was given to show(View).
 */
public class TimePickerView extends BasePickerView {

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
        Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final int[] WHEEL_IDS = {R.id.pickerview_year, R.id.pickerview_month,
        R.id.pickerview_day, R.id.pickerview_hour, R.id.pickerview_min, R.id.pickerview_second};

    private final OnTimeSelectListener timeSelectListener;
    private final Calendar startDate;
    private final Calendar endDate;
    private final String[] labels;
    private final NumberPicker[] wheels = new NumberPicker[6];
    /** The date on the wheels; every field, shown or not. */
    private final Calendar current = Calendar.getInstance();

    private TimePickerView(Builder builder) {
        super(builder);
        timeSelectListener = builder.timeSelectListener;
        startDate = builder.startDate;
        endDate = builder.endDate;
        labels = builder.labels;
        initViews(builder.decorView, builder);
        if (builder.date != null) {
            current.setTimeInMillis(builder.date.getTimeInMillis());
        }
        current.set(Calendar.MILLISECOND, 0);
        for (int i = 0; i < 6; i++) {
            if (builder.type[i]) {
                final int index = i;
                wheels[i] = addWheel(WHEEL_IDS[i]);
                wheels[i].setWrapSelectorWheel(builder.cyclic);
                wheels[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        setField(index, newVal);
                        updateWheels();
                    }
                });
            }
        }
        clampToRange();
        updateWheels();
    }

    @Override
    protected void returnData() {
        if (timeSelectListener != null) {
            timeSelectListener.onTimeSelect(new Date(current.getTimeInMillis()), null);
        }
    }

    private void setField(int index, int wheelValue) {
        if (index == 1 || index == 2) {
            // Month and day: keep the day within the month that results.
            int year = current.get(Calendar.YEAR);
            int month = index == 1 ? wheelValue - 1 : current.get(Calendar.MONTH);
            int day = index == 2 ? wheelValue : current.get(Calendar.DAY_OF_MONTH);
            current.set(Calendar.DAY_OF_MONTH, 1);
            current.set(Calendar.YEAR, year);
            current.set(Calendar.MONTH, month);
            current.set(Calendar.DAY_OF_MONTH, Math.min(day,
                current.getActualMaximum(Calendar.DAY_OF_MONTH)));
        } else if (index == 0) {
            int day = current.get(Calendar.DAY_OF_MONTH);
            current.set(Calendar.DAY_OF_MONTH, 1);
            current.set(Calendar.YEAR, wheelValue);
            current.set(Calendar.DAY_OF_MONTH, Math.min(day,
                current.getActualMaximum(Calendar.DAY_OF_MONTH)));
        } else {
            current.set(FIELDS[index], wheelValue);
        }
        clampToRange();
    }

    private void clampToRange() {
        if (startDate != null && current.before(startDate)) {
            current.setTimeInMillis(startDate.getTimeInMillis());
        }
        if (endDate != null && current.after(endDate)) {
            current.setTimeInMillis(endDate.getTimeInMillis());
        }
        current.set(Calendar.MILLISECOND, 0);
    }

    /** Gives each shown wheel the values the range allows for the fields before it. */
    private void updateWheels() {
        boolean atStart = startDate != null;
        boolean atEnd = endDate != null;
        for (int i = 0; i < 6; i++) {
            int field = FIELDS[i];
            int min = current.getActualMinimum(field);
            int max = current.getActualMaximum(field);
            if (atStart && startDate.get(field) > min) {
                min = startDate.get(field);
            }
            if (atEnd && endDate.get(field) < max) {
                max = endDate.get(field);
            }
            if (i == 0) {
                // Without a range, this stub's year wheel runs from a hundred years before to a
                // hundred years after the year on the wheels, while the library's default year
                // span is 1900 to 2100.
                min = startDate == null ? current.get(Calendar.YEAR) - 100 : startDate.get(field);
                max = endDate == null ? current.get(Calendar.YEAR) + 100 : endDate.get(field);
            }
            int value = current.get(field);
            atStart = atStart && value == startDate.get(field);
            atEnd = atEnd && value == endDate.get(field);
            int offset = i == 1 ? 1 : 0;
            if (wheels[i] != null) {
                String label = labels == null ? "" : labels[i];
                String[] texts = new String[max - min + 1];
                for (int v = min; v <= max; v++) {
                    texts[v - min] = (i == 0 ? String.valueOf(v + offset)
                        : String.format(Locale.ROOT, "%02d", v + offset)) + (label == null ? "" : label);
                }
                setWheelValues(wheels[i], min + offset, max + offset, texts);
                wheels[i].setValue(value + offset);
            }
        }
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder extends BasePickerView.PickerOptions<Builder> {

        private final OnTimeSelectListener timeSelectListener;
        private boolean[] type = {true, true, true, true, true, true};
        private boolean cyclic = true;
        private Calendar date;
        private Calendar startDate;
        private Calendar endDate;
        private String[] labels;
        private ViewGroup decorView;

        public Builder(Context context, OnTimeSelectListener listener) {
            super(context);
            this.timeSelectListener = listener;
        }

        /** Which of year, month, day, hours, minutes, seconds have a wheel. */
        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public Builder setContentSize(int textSizeContent) {
            this.textSizeContent = textSizeContent;
            return this;
        }

        public Builder isCyclic(boolean cyclic) {
            this.cyclic = cyclic;
            return this;
        }

        /** The first date shown. */
        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        /** The earliest and latest dates the wheels allow. */
        public Builder setRangDate(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        /** The labels after the year, month, day, hours, minutes and seconds values. */
        public Builder setLabel(String label_year, String label_month, String label_day,
                                String label_hours, String label_mins, String label_seconds) {
            this.labels = new String[]{label_year, label_month, label_day, label_hours, label_mins,
                label_seconds};
            return this;
        }

        /** The view the picker is added to when shown, instead of the activity's content view. */
        public Builder setDecorView(ViewGroup decorView) {
            this.decorView = decorView;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
