/*
 * Renders one Caldroid calendar cell per grid position, applying styles in a fixed order so that
 * later steps override earlier ones. It first applies the standard calendar look: gray text for
 * neighbouring-month days, then the disabled, selected and today backgrounds. It then recolors
 * days of the attendance month using day-of-month lists read from extraData: red text for
 * holiday/Sunday days, a green background for present days and a red-holiday background for absent
 * days. The student list from extraData is attached to every cell as its tag, and
 * setCustomResources is called last.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;
import hirondelle.date4j.DateTime;

import com.dorvono.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AttendanceCellAdapter extends CaldroidGridAdapter {

    public AttendanceCellAdapter(Context context, int month, int year,
                                 Map<String, Object> caldroidData, Map<String, Object> extraData) {
        super(context, month, year, caldroidData, extraData);
    }

    /**
     * The extraData values are plain Objects, so they are cast to list types here; a value of
     * another class throws ClassCastException at the cast.
     */
    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ArrayList<Integer> present_list = null;
        ArrayList<Integer> not_present_list = null;
        ArrayList<Integer> holi_with_sun_list = null;
        ArrayList<HashMap<String, String>> studentList = null;
        // If extraData is null, this -1 matches no calendar month, so the attendance coloring
        // further down is skipped entirely.
        Integer month = -1;
        if (getExtraData() != null) {
            present_list = (ArrayList<Integer>) getExtraData().get("extra_present_dates");
            not_present_list = (ArrayList<Integer>) getExtraData().get("extra_not_attend_dates");
            holi_with_sun_list = (ArrayList<Integer>) getExtraData().get("extra_holi_with_sun_dates");
            month = (Integer) getExtraData().get("extra_month");
            Integer year = (Integer) getExtraData().get("extra_year");
            studentList = (ArrayList<HashMap<String, String>>) getExtraData().get("extra_attendance_student_list");
        }

        View cellView;

        // For reuse
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            cellView = inflater.inflate(R.layout.attndance_custom_cell, null);

        } else {
            // A recycled cell still carries the colors and background of the date it showed
            // before, which is why every path below sets the text color and background again.
            cellView = convertView;
        }

        // Get cell padding so that in case cell background is set,
        // the padding is not overwritten
        int top = cellView.getPaddingTop();
        int left = cellView.getPaddingLeft();
        int bottom = cellView.getPaddingBottom();
        int right = cellView.getPaddingRight();

        // Set color default
        TextView tv1 = (TextView) cellView.findViewById(R.id.tv1);
        LinearLayout custom_cell = (LinearLayout) cellView.findViewById(R.id.custom_cell);

        // Clear all
        tv1.setTextColor(Color.BLACK);

        // Get dateTime of this cell
        DateTime dateTime = this.datetimeList.get(position);
        Resources resources = context.getResources();

        // Set color of the dates in previous / next month
        if (dateTime.getMonth() != this.month) {
            tv1.setTextColor(resources.getColor(R.color.caldroid_darker_gray));
        }

        // Both flags stay true only when the cell is neither disabled nor selected; in that case
        // the plain or today background must be set explicitly to clear a recycled cell's old
        // background.
        boolean shouldResetDiabledView = false;
        boolean shouldResetSelectedView = false;

        // Customize for disabled dates and date outside min/max dates
        if ((minDateTime != null && dateTime.lt(minDateTime))
                || (maxDateTime != null && dateTime.gt(maxDateTime))
                || (disableDates != null && disableDates.indexOf(dateTime) != -1)) {

            tv1.setTextColor(CaldroidFragment.disabledTextColor);

            // A value of -1 means no library-wide disabled drawable has been configured, so the
            // app's own disable_cell drawable is used instead.
            if (CaldroidFragment.disabledBackgroundDrawable == -1) {
                cellView.setBackgroundResource(R.drawable.disable_cell);
            } else {
                cellView.setBackgroundResource(CaldroidFragment.disabledBackgroundDrawable);
            }

            // A disabled date that is today still gets a border, drawn on a gray background.
            if (dateTime.equals(getToday())) {
                cellView.setBackgroundResource(R.drawable.red_border_gray_bg);
            }
        } else {
            shouldResetDiabledView = true;
        }


        // Customize for selected dates
        if (selectedDates != null && selectedDates.indexOf(dateTime) != -1) {
            // This runs after the disabled branch, so a date that is both disabled and selected
            // ends up with the sky-blue background and black text.
            cellView.setBackgroundColor(resources
                    .getColor(R.color.caldroid_sky_blue));

            tv1.setTextColor(Color.BLACK);

        } else {
            shouldResetSelectedView = true;
        }


        if (shouldResetDiabledView && shouldResetSelectedView) {
            // Reset the view
            if (dateTime.equals(getToday())) {
                cellView.setBackgroundResource(R.drawable.red_border);
            } else {
                cellView.setBackgroundResource(R.drawable.cell_bg);
            }
        }

        tv1.setText("" + dateTime.getDay());
        // This compares against the local month from extraData, not the grid's month field. The
        // lists hold bare day numbers, so without this check day 5 would also color the 5th of a
        // neighbouring month shown in the grid.
        if (dateTime.getMonth() == month) {

            // The order matters: holiday red text is applied first, and the present and absent
            // styles override it. A day found in both the present and absent lists, such as 12,
            // ends up with the red-holiday background and white text.
            if (holi_with_sun_list != null && holi_with_sun_list.contains(dateTime.getDay())) {
                tv1.setTextColor(context.getResources().getColor(R.color.red));

            }
            if (present_list != null && present_list.contains(dateTime.getDay())) {
                tv1.setTextColor(context.getResources().getColor(R.color.white));
                cellView.setBackgroundColor(context.getResources().getColor(R.color.green_dark));

            }

            if (not_present_list != null && not_present_list.contains(dateTime.getDay())) {
                tv1.setTextColor(context.getResources().getColor(R.color.white));
                cellView.setBackgroundColor(context.getResources().getColor(R.color.red_holiday));

            }
        }

        // Somehow setPadding is reset so we need to configure it again
        cellView.setPadding(left, top, right, bottom);

        // Set custom color if required
        cellView.setTag(studentList);
        // Because this is called after all attendance styling, whatever it applies for this date
        // overrides the colors set above.
        setCustomResources(dateTime, cellView, tv1);

        return cellView;

    }
}
