package app.ui;

import caldroid.CaldroidFragment;
import caldroid.CaldroidGridAdapter;

public class AttendanceCalendarDialog extends CaldroidFragment {

    @Override
    public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
        // Uses the same adapter as CaldroidAttendanceFragment, so cells show the same attendance
        // coloring.
        CaldroidGridAdapter adapter = new AttendanceCellAdapter(getActivity(), month, year, getCaldroidData(), extraData);
        return adapter;
    }


}
