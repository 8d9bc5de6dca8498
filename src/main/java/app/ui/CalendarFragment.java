/*
 * Makes the Caldroid calendar build each month grid with CalendarCellAdapter, passing along its
 * Caldroid data and extra data.
 */
package app.ui;

public class CalendarFragment extends com.roomorama.caldroid.CaldroidFragment {

    @Override
    public com.roomorama.caldroid.CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
        return new CalendarCellAdapter(getActivity(), month, year, getCaldroidData(), extraData);
    }
}
