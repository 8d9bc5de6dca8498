/*
 * Caldroid fragment whose only change is its grid adapter: each month page is built by
 * AttendanceCellAdapter, which reads attendance lists from extraData.
 */
package app.ui;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;

/**
 * Calendar fragment whose cells show attendance.
 *
 */
public class CaldroidAttendanceFragment extends CaldroidFragment {

    @Override
    public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
        CaldroidGridAdapter adapter = new AttendanceCellAdapter(getActivity(), month, year, getCaldroidData(), extraData);
        return adapter;
    }
}
