package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvono.R;

import java.util.Map;

public class CalendarCellAdapter extends com.roomorama.caldroid.CaldroidGridAdapter {
    public CalendarCellAdapter(Context context, int month, int year, Map<String, Object> data, Map<String, Object> extras) {
        super(context, month, year, data, extras);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get a reference to the Context which called this Adapter
        Context context = this.context;

        // Inflate the view for this cell position
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        TextView tv1;

        // The view is inflated without a parent, so root layout params from the XML are not
        // applied.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cal_custom_cell, null);
        }

        // Get dateTime of this cell
        hirondelle.date4j.DateTime dateItem = datetimeList.get(position);
        Resources resources = context.getResources();

        // Padding is captured before setBackgroundResource, because that call can reset it. It is
        // restored afterwards.
        int paddingTop = convertView.getPaddingTop();
        int paddingLeft = convertView.getPaddingLeft();
        int paddingBottom = convertView.getPaddingBottom();
        int paddingRight = convertView.getPaddingRight();

        // Get numric dateTime of this cell
        tv1 = (TextView) convertView.findViewById(R.id.tv1);

        // Set color of the dateTime text
        tv1.setTextColor(Color.BLACK);

        // Set color of the dates in previous / next month
        if (dateItem.getMonth() != month) {
            tv1.setTextColor(resources.getColor(R.color.caldroid_darker_gray));
        }

        boolean shouldResetDiabledView = false;
        boolean shouldResetSelectedView = false;

        // Customize for disabled dates and date outside min/max dates
        if ((minDateTime != null && dateItem.lt(minDateTime)) ||
                (maxDateTime != null && dateItem.gt(maxDateTime)) ||
                (disableDates != null && disableDates.indexOf(dateItem) != -1)) {

            tv1.setTextColor(com.roomorama.caldroid.CaldroidFragment.disabledTextColor);

            if (com.roomorama.caldroid.CaldroidFragment.disabledBackgroundDrawable == -1) {
                convertView.setBackgroundResource(R.drawable.disable_cell);
            } else {
                convertView.setBackgroundResource(com.roomorama.caldroid.CaldroidFragment.disabledBackgroundDrawable);
            }

            // Today is highlighted even when it falls in the disabled range.
            if (dateItem.equals(getToday())) {
                convertView.setBackgroundResource(R.drawable.red_border_gray_bg);
            }
        } else {
            shouldResetDiabledView = true;
        }

        // Customize for selected dates
        if (selectedDates != null && selectedDates.indexOf(dateItem) != -1) {
            convertView.setBackgroundColor(resources.getColor(R.color.caldroid_sky_blue));

            tv1.setTextColor(Color.BLACK);

        } else {
            shouldResetSelectedView = true;
        }

        // The default or today background is applied only when a cell is neither disabled nor
        // selected. This also clears any styling left on a recycled view.
        if (shouldResetDiabledView && shouldResetSelectedView) {
            // Customize for today

            if (dateItem.equals(getToday())) {
                convertView.setBackgroundResource(R.drawable.red_border);
            } else {
                convertView.setBackgroundResource(R.drawable.cell_bg);
            }
        }

        tv1.setText("" + dateItem.getDay());

        // Somehow after setBackgroundResource, the padding collapse.
        // This is to recover the padding
        convertView.setPadding(paddingLeft, paddingTop, paddingRight,
                paddingBottom);

        // Set custom color if required
        setCustomResources(dateItem, convertView, tv1);

        return convertView;
    }
}
