/*
 * Caldroid calendar fragment that builds each month's date grid with AttendanceCellAdapter,
 * handing it the fragment's caldroid data and extraData map.
 */
package app.ui;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;

public class AttendanceCalendarDialog extends CaldroidFragment {

    @Override
    public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
        CaldroidGridAdapter adapter = new AttendanceCellAdapter(getActivity(), month, year, getCaldroidData(), extraData);
        return adapter;
    }


}
