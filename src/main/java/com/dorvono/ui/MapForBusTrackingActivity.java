/*
 * Runs a polling loop on the main thread for one bus. onCreate stops early when no bus id is
 * stored or the network is down; otherwise loadBus and loadRoutes start together. loadBus sets
 * trackingSeconds. loadRoutes fills the spinner, whose selection calls showRoute and so
 * refreshPosition; that sends a ping, then loadPosition reads and shows the position and calls
 * scheduleRefresh, which posts refreshRunnable back onto handler. The loop goes on only while
 * resumed, trackingSeconds and selectedRoute all allow it, so it does not matter which of the two
 * loads finishes first.
 */
package com.dorvono.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppUtils;
import app.util.LocaleUtils;
import app.util.Logger;
import app.util.NetworkHelper;
import app.util.PreferenceStore;
import app.util.ResponseStatus;

import com.dorvono.R;
import com.dorvono.network.ApiClient;
import com.dorvono.protocol.BaseResponse;
import com.dorvono.protocol.GetBusRouteResponse;
import com.dorvono.protocol.GetBusesResponse;
import com.dorvono.protocol.GetLocationResponce;
import com.dorvono.protocol.LocationData;
import com.dorvono.protocol.SchoolBus;
import com.dorvono.protocol.SchoolRoute;
import com.dorvono.protocol.WayPoint;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

/**
 * Tracks the user's school bus (the bus id stored from the user's transport course): the bus from
 * api/bus, its routes from api/route/, and for the chosen route its way points and the bus's
 * latest position. The position is asked for with api/location/ping and read with api/location/,
 * again every tracking_frequency seconds while the screen is in front. Shown as text and a list of
 * way points with the bus's one marked; no map.
 */
public class MapForBusTrackingActivity extends AppCompatActivity {

    TextView busText, routeTimeText, positionText;
    Spinner routeSpinner;
    ListView wayPointList;
    ProgressDialog progressDialog = null;
    String busId;
    /**
     * Routes in spinner order: index i here is row i of the spinner, since both lists are filled
     * in the same loop, which skips null routes.
     */
    ArrayList<SchoolRoute> routes = new ArrayList<>();
    /**
     * The route being shown; null until the first spinner selection, and refreshPosition and
     * scheduleRefresh do nothing while it is null.
     */
    SchoolRoute selectedRoute;
    /**
     * Seconds between position updates, from the bus's tracking_frequency; 0 = no repeat.
     */
    int trackingSeconds = 0;
    /**
     * True between onResume and onPause; scheduleRefresh posts nothing while it is false, so
     * answers that arrive in the background end the loop.
     */
    boolean resumed = false;
    /**
     * Bound to the main looper, so refreshPosition runs on the UI thread and may touch the views.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single shared instance, so removeCallbacks can cancel the pending update before a new one
     * is posted.
     */
    final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshPosition();
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        // The stored language is applied only on SDK levels above N_MR1; older ones keep the
        // system context.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            super.attachBaseContext(LocaleUtils.setLocale(newBase, PreferenceStore.getString2("key_language_support", "")));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_tracking);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.bus_tracking_title);
        busText = (TextView) findViewById(R.id.bus_tracking_bus);
        routeSpinner = (Spinner) findViewById(R.id.bus_tracking_route);
        routeTimeText = (TextView) findViewById(R.id.bus_tracking_route_time);
        positionText = (TextView) findViewById(R.id.bus_tracking_position);
        wayPointList = (ListView) findViewById(R.id.bus_tracking_way_points);

        // Bus id saved for the current user's transport course; when it is empty the screen shows
        // only the no-bus message.
        busId = PreferenceStore.getTransportBusId(PreferenceStore.getUserId());
        if (Logger.isLoggable(Log.INFO)) {
            Logger.log("MapForBusTrackingActivity :: busId [" + busId + "]");
        }
        if (TextUtils.isEmpty(busId)) {
            busText.setText(getResources().getString(R.string.bus_tracking_no_bus));
            return;
        }
        // Without a network nothing is loaded and no refresh loop ever starts.
        if (!NetworkHelper.isNetworkAvailable(this)) {
            NetworkHelper.showNoInternetDialog(this);
            return;
        }

        routeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Works because routes and the spinner rows share the same order.
                showRoute(routes.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        loadBus();
        loadRoutes();
    }

    private void loadBus() {
        ApiClient.getService().getBusesResponce(PreferenceStore.getAuthId(), PreferenceStore.getUserId(),
                PreferenceStore.getUserSchoolId(), busId).enqueue(new Callback<GetBusesResponse>() {
            @Override
            public void onResponse(Call<GetBusesResponse> call, Response<GetBusesResponse> response) {
                // A failed, empty or not-ok answer leaves the bus line blank and trackingSeconds
                // at 0, so there is no repeat.
                if (response.isSuccessful() && response.body() != null && response.body().getStatus() != null
                        && !ResponseStatus.isNotOk("", response.body().getStatus())
                        && response.body().getData() != null && response.body().getData().getBuses() != null) {
                    for (SchoolBus bus : response.body().getData().getBuses()) {
                        // busId is non-empty here, as onCreate checked, so equals works even when
                        // a bus has no id.
                        if (bus != null && busId.equals(bus.getBusId())) {
                            busText.setText(bus.getName() + " - " + bus.getNumber()
                                    + (TextUtils.isEmpty(bus.getModel()) ? "" : " (" + bus.getModel() + ")"));
                            // A missing or non-numeric tracking_frequency gives 0, which turns off
                            // repeated updates; "30" gives an update every 30 seconds.
                            try {
                                trackingSeconds = Integer.parseInt(bus.getTrackingFrequency());
                            } catch (Exception e) {
                                trackingSeconds = 0;
                            }
                            // Posts nothing yet if no route is selected; the first position answer
                            // then does the scheduling.
                            scheduleRefresh();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<GetBusesResponse> call, Throwable t) {
                showFailure();
            }
        });
    }

    private void loadRoutes() {
        // The progress dialog covers only the route load; the bus load runs without one.
        showProgress();
        ApiClient.getService().getBusRouteResponse(PreferenceStore.getAuthId(), PreferenceStore.getUserId(),
                PreferenceStore.getUserSchoolId(), busId).enqueue(new Callback<GetBusRouteResponse>() {
            @Override
            public void onResponse(Call<GetBusRouteResponse> call, Response<GetBusRouteResponse> response) {
                hideProgress();
                if (response.isSuccessful() && response.body() != null && response.body().getStatus() != null
                        && !ResponseStatus.isNotOk("", response.body().getStatus())
                        && response.body().getData() != null && response.body().getData().getRoutes() != null) {
                    // Cleared first so that a repeated load does not append to the old list.
                    routes.clear();
                    ArrayList<String> routeNames = new ArrayList<>();
                    for (SchoolRoute route : response.body().getData().getRoutes()) {
                        if (route != null) {
                            routes.add(route);
                            routeNames.add(route.getName());
                        }
                    }
                    // With no route the spinner gets no adapter, so showRoute and position polling
                    // never run.
                    if (routes.size() == 0) {
                        positionText.setText(getResources().getString(R.string.bus_tracking_no_route));
                        return;
                    }
                    ArrayAdapter<String> routeAdapter = new ArrayAdapter<>(MapForBusTrackingActivity.this,
                            android.R.layout.simple_spinner_item, routeNames);
                    routeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // Selecting the first route shows it through the item listener.
                    routeSpinner.setAdapter(routeAdapter);
                }
            }

            @Override
            public void onFailure(Call<GetBusRouteResponse> call, Throwable t) {
                hideProgress();
                showFailure();
            }
        });
    }

    private void showRoute(SchoolRoute route) {
        // Set before refreshPosition, so that loadPosition's check drops answers still on their
        // way for the previous route.
        selectedRoute = route;
        routeTimeText.setText(route.getStartTime() + " - " + route.getEndTime()
                + (TextUtils.isEmpty(route.getNote()) ? "" : "\n" + route.getNote()));
        positionText.setText("");
        // Lists the way points with none marked until this route's position arrives.
        showWayPoints(null);
        refreshPosition();
    }

    /**
     * Lists the route's way points by time; the one the bus reported (busAt) is marked.
     */
    private void showWayPoints(String busAt) {
        ArrayList<String> rows = new ArrayList<>();
        // A route without way points shows an empty list.
        if (selectedRoute.getWayPoints() != null) {
            for (WayPoint point : selectedRoute.getWayPoints()) {
                // The reported way point is matched by exact name; with busAt null no row is
                // marked.
                rows.add((point.getName().equals(busAt) ? "\u25B6 " : "    ") + point.getTime() + "   " + point.getName());
            }
        }
        wayPointList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    /**
     * Asks the bus for its position, then reads the latest one. The next update is scheduled
     * whatever the answer.
     */
    private void refreshPosition() {
        // Cancels any pending update, so a route change cannot leave two timers running.
        handler.removeCallbacks(refreshRunnable);
        if (selectedRoute == null) {
            return;
        }
        // Captured so that the answer can be checked against the route shown when it arrives.
        final String routeId = selectedRoute.getRouteId();
        ApiClient.getService().sendLocationPing(PreferenceStore.getAuthId(), PreferenceStore.getUserId(),
                PreferenceStore.getUserSchoolId(), routeId, busId).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                // The ping's answer is ignored; the position is read whether or not the ping got
                // through.
                loadPosition(routeId);
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                loadPosition(routeId);
            }
        });
    }

    private void loadPosition(final String routeId) {
        ApiClient.getService().getLocationResponce(PreferenceStore.getAuthId(), PreferenceStore.getUserId(),
                PreferenceStore.getUserSchoolId(), routeId, busId).enqueue(new Callback<GetLocationResponce>() {
            @Override
            public void onResponse(Call<GetLocationResponce> call, Response<GetLocationResponce> response) {
                // An answer for a route no longer shown is dropped.
                if (selectedRoute == null || !routeId.equals(selectedRoute.getRouteId())) {
                    // No reschedule here: the refreshPosition of the route now shown keeps the
                    // loop going.
                    return;
                }
                if (response.isSuccessful() && response.body() != null
                        && !ResponseStatus.isNotOk("", response.body().getStatus()) && response.body().getData() != null) {
                    showPosition(response.body().getData());
                }
                // Rescheduled even after a not-ok answer, so one bad reply does not stop the
                // polling.
                scheduleRefresh();
            }

            @Override
            public void onFailure(Call<GetLocationResponce> call, Throwable t) {
                scheduleRefresh();
            }
        });
    }

    private void showPosition(LocationData location) {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.log("bus location : " + location.getWayPoint() + " " + location.getLatitude() + ", " + location.getLongitude());
        }
        String time = "";
        // A missing or non-numeric time is logged and shown as an empty time.
        try {
            time = AppUtils.formatLocalTime(Long.parseLong(location.getTime()), "hh:mm a");
        } catch (Exception e) {
            Logger.logException(e);
        }
        String coordinates = location.getLatitude() + ", " + location.getLongitude();
        // Example: way point "Gate" gives place "Gate" with the coordinates on a second line; an
        // empty way point uses the coordinates as place and adds no second line.
        String place = !TextUtils.isEmpty(location.getWayPoint()) ? location.getWayPoint() : coordinates;
        // xx and yy in the string resource are replaced by the place and the time.
        positionText.setText(getResources().getString(R.string.bus_tracking_position).replace("xx", place).replace("yy", time)
                + (place.equals(coordinates) ? "" : "\n" + coordinates));
        // Marks the reported way point in the list.
        showWayPoints(location.getWayPoint());
    }

    private void scheduleRefresh() {
        handler.removeCallbacks(refreshRunnable);
        if (resumed && trackingSeconds > 0 && selectedRoute != null) {
            // Multiplied as a long; a trackingSeconds of 30 gives a 30000 ms delay.
            handler.postDelayed(refreshRunnable, trackingSeconds * 1000L);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Coming back starts only a delayed update, not an immediate one.
        scheduleRefresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        // Requests already in flight still answer, but scheduleRefresh then posts nothing because
        // resumed is false.
        handler.removeCallbacks(refreshRunnable);
    }

    private void showFailure() {
        AppUtils.showMessage("", getResources().getString(R.string.alert_something_wrong) + "\n"
                + getResources().getString(R.string.check_internet_connection), 1, this);
    }

    private void showProgress() {
        if (!AppUtils.isActivityGone(this)) {
            // Reuses a dialog that is already showing instead of stacking a second one.
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = AppUtils.createProgressDialog(this, "", "", AppUtils.styleBar);
                if (progressDialog != null) {
                    progressDialog.show();
                }
            }
        }
    }

    private void hideProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        } finally {
            // Cleared even if dismiss throws, so the next showProgress creates a fresh dialog.
            progressDialog = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
