/*
 * Shows one broadcast alert in full. The alert passed from the list supplies only a broadcast id.
 * The title, HTML description and time are fetched from the server with Retrofit. A progress
 * dialog covers the request and is dismissed in both callbacks. On a valid response, a new Alert
 * is built from the returned data and rendered by showAlert, which also marks it read.
 */
package com.dorvono.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppUtils;
import app.util.LocaleUtils;
import app.util.Logger;
import app.util.NetworkHelper;
import app.util.PreferenceStore;
import app.util.ResponseStatus;

import com.dorvono.R;
import com.dorvono.protocol.Alert;
import com.dorvono.protocol.BroadcastData;
import com.dorvono.protocol.GetBroadcastDetailResponce;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.dorvono.network.ApiClient;

public class AlertViewActivity extends AppCompatActivity {
    TextView titleView, timeView;
    WebView webView;
    /**
     * Alert passed as a Serializable extra, used here only for its broadcast id.
     */
    Alert alert;
    /**
     * Holds the dialog shown during the request; it is reset to null after every dismissal.
     */
    ProgressDialog progressDialog = null;

    private void showProgressDialog() {
        // No dialog is created once the activity is finishing or destroyed.
        if (!AppUtils.isActivityGone(this)) {
            progressDialog = AppUtils.createProgressDialog(this, "", "",
                    AppUtils.styleBar);
            if (progressDialog != null && !progressDialog.isShowing())
                progressDialog.show();
        }
    }

    /**
     * The finally block clears the field even if dismiss throws, so the next request creates a new
     * dialog.
     */
    private void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            progressDialog = null;
        }
    }

    private void fetchBroadcastDetail(final String broadcastId) {
        // Without a network, a dialog is shown and no request is made.
        if (!NetworkHelper.isNetworkAvailable(this)) {
            //Show no internet dialog
            NetworkHelper.showNoInternetDialog(this);
        } else {
            showProgressDialog();
            ApiClient.getService().getBroadcastDeatailResponce(PreferenceStore.getAuthId(), PreferenceStore.getUserId(), PreferenceStore.getUserSchoolId(), broadcastId).enqueue(new Callback<GetBroadcastDetailResponce>() {
                @Override
                public void onFailure(Call<GetBroadcastDetailResponce> call, Throwable t) {
                    // Any transport failure shows a generic error with a prompt to check the
                    // connection.
                    dismissProgressDialog();
                    AppUtils.showMessage("", getResources().getString(R.string.alert_something_wrong) + "\n" + getResources().getString(R.string.check_internet_connection), 1, AlertViewActivity.this);
                }

                @Override
                public void onResponse(Call<GetBroadcastDetailResponce> call, Response<GetBroadcastDetailResponce> retroResponse) {
                    dismissProgressDialog();
                    if (retroResponse.isSuccessful() && retroResponse.body() != null) {
                        // A status that is not OK shows a generic error after the progress
                        // dialog closes.
                        if (ResponseStatus.isNotOk(String.valueOf(retroResponse.body().getStatus()), retroResponse.body().getStatus())) {
                            AppUtils.showMessage("", getResources().getString(R.string.alert_something_wrong), 1, AlertViewActivity.this);
                        } else {
                            if (Logger.isLoggable(Log.INFO))
                                Logger.info("Exam updated");
                            Logger.info("Broadband Detail : " + retroResponse.body().getData());
                            BroadcastData broadcastData = retroResponse.body().getData();

                            Alert alert = new Alert();
                            // The alert id is kept from the alert passed in; the broadcast time is
                            // used as the alert time.
                            alert.setAlertID(AlertViewActivity.this.alert.getAlertID());
                            alert.setBroadcastId(broadcastId);
                            alert.setAlertDescription(broadcastData.getDescription());
                            alert.setAlertTitle(broadcastData.getTitle());
                            alert.setAlertTime(broadcastData.getTime());
                            showAlert(alert);
                        }
                    }
                }
            });
        }
    }

    private void showAlert(Alert alertT) {
        if (alertT != null) {
            titleView.setText(alertT.getAlertTitle());
            // HTML is loaded with no base URL, as text/html in UTF-8, so relative links have
            // nothing to resolve against.
            webView.loadDataWithBaseURL(null, alertT.getAlertDescription(), "text/html", "utf-8", null);
            // The alert time must be a numeric millisecond string, because it is parsed as a long
            // for the relative-time text.
            String duration = AppUtils.formatRelativeTime(Long.parseLong(alertT.getAlertTime()));
            if (Logger.isLoggable(Log.INFO))
                Logger.info("Duration : " + duration);
            timeView.setText(duration);
            // Marking the alert read by id happens only after it has been displayed.
            AppUtils.markAlertRead(alertT.getAlertID());
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        if (Build.VERSION.SDK_INT > 25)
            super.attachBaseContext(LocaleUtils.setLocale(base, PreferenceStore.getString2("key_language_support", "")));
        else
            super.attachBaseContext(base);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_view);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("extra_alertObject"))
                alert = (Alert) bundle.getSerializable("extra_alertObject");
        }
        titleView = (TextView) findViewById(R.id.alert_text_title);
        timeView = (TextView) findViewById(R.id.alert_text_time);
        webView = (WebView) findViewById(R.id.alert_text_description_webview);
        // JavaScript and script-opened windows are disabled, so the description renders as static
        // HTML.
        webView.getSettings().setJavaScriptEnabled(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webView.setHorizontalScrollBarEnabled(false);

        // The extra must be present, since its broadcast id drives the only content shown on this
        // screen.
        fetchBroadcastDetail(alert.getBroadcastId());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();

        }
        return super.onOptionsItemSelected(item);
    }
}
