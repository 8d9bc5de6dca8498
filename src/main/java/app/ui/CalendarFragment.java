package app.ui;

public class CalendarFragment extends c8.a_2 {

    @Override
    public c8.b_2 q2(int month, int year) {
        // Supplies the custom cell adapter for every month page the calendar builds.
        return new CalendarCellAdapter(n(), month, year, h2(), O0);
    }
}
