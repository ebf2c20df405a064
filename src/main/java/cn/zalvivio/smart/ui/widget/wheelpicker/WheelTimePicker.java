package cn.zalvivio.smart.ui.widget.wheelpicker;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Locale;

/**
 * A time picker of two wheels, hours 0..23 and minutes 0..59, starting at 0:00. A selection is
 * reported as the minute of the day and the text "H:mm" (e.g. "7:05").
 */
public class WheelTimePicker extends AbstractWheelPicker {

    public WheelTimePicker(Context context) {
        super(context);
    }

    public WheelTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getColumnCount() {
        return 2;
    }

    @Override
    protected int getDataSize(int column) {
        return column == 0 ? 24 : 60;
    }

    @Override
    protected String getItemText(int column, int index) {
        return String.format(Locale.US, "%02d", index);
    }

    @Override
    protected void onItemSelected(int column, int index) {
        int hour = getCurrentItem(0);
        int minute = getCurrentItem(1);
        if (mListener != null) {
            mListener.onWheelSelected(hour * 60 + minute, String.format(Locale.US, "%d:%02d", hour, minute));
        }
    }
}
