package com.dorvono.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.storage.PostStore;
import app.util.AppUtils;
import app.util.LocaleUtils;
import app.util.Logger;
import app.util.NetworkHelper;
import app.util.PreferenceStore;
import app.util.ResponseStatus;

import com.dorvono.R;
import com.dorvono.network.ApiClient;
import com.dorvono.protocol.GetHolidayResponse;
import com.dorvono.protocol.Holiday;
import com.dorvono.protocol.Post;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

/**
 * The school's holidays: the next two that are not over yet (HolidayAdapter), a show-more link to
 * all of them (UpcomingHolidayListActivity) and the past ones (HolidayAdapter2). Cached holidays
 * (posts of type "2") are shown at once and replaced by the list from api/holiday, which is cached
 * again in their place.
 */
public class HolidayEventActivity extends AppCompatActivity implements View.OnClickListener {

    HolidayAdapter upcomingAdapter;
    HolidayAdapter2 previousAdapter;
    RecyclerView upcomingList;
    RecyclerView previousList;
    TextView upcomingTitle;
    TextView previousTitle;
    TextView showMoreButton;
    RelativeLayout emptyView;
    TextView emptyText;
    ImageView emptyImage;
    ProgressDialog progressDialog = null;
    public ArrayList<Holiday> upcomingHolidays = new ArrayList<>();
    public ArrayList<Holiday> previousHolidays = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context newBase) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            super.attachBaseContext(LocaleUtils.setLocale(newBase, PreferenceStore.getString2("key_language_support", "")));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_holiday_event);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.holiday_event_title);

        upcomingList = (RecyclerView) findViewById(R.id.holiday_upcoming_list);
        previousList = (RecyclerView) findViewById(R.id.holiday_previous_list);
        upcomingTitle = (TextView) findViewById(R.id.holiday_upcoming_title);
        previousTitle = (TextView) findViewById(R.id.holiday_previous_title);
        showMoreButton = (TextView) findViewById(R.id.holiday_show_more);
        emptyView = (RelativeLayout) findViewById(R.id.postempty);
        emptyText = (TextView) findViewById(R.id.text_msg);
        emptyImage = (ImageView) findViewById(R.id.postempty_image);
        showMoreButton.setOnClickListener(this);

        // The enclosing NestedScrollView does all the scrolling.
        ViewCompat.setNestedScrollingEnabled(upcomingList, false);
        ViewCompat.setNestedScrollingEnabled(previousList, false);
        upcomingList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        previousList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        upcomingAdapter = new HolidayAdapter(new ArrayList<Holiday>());
        upcomingList.setAdapter(upcomingAdapter);
        previousAdapter = new HolidayAdapter2(new ArrayList<Holiday>());
        previousList.setAdapter(previousAdapter);

        // Cached holidays first, then the server's list.
        ArrayList<Holiday> cachedHolidays = new ArrayList<>();
        ArrayList<Post> posts = PostStore.getInstance().getEventList(PreferenceStore.getUserId(), "2", "");
        for (Post post : posts) {
            if (post != null) {
                Holiday holiday = new Holiday();
                holiday.setHolidayId(post.getPostId());
                holiday.setName(post.getTitle());
                holiday.setStartDate(post.getStartTime());
                holiday.setEndDate(post.getEndTime());
                cachedHolidays.add(holiday);
            }
        }
        setHolidays(cachedHolidays);

        fetchHolidays();
    }

    /**
     * A holiday whose end date is at or after midnight GMT of today is still upcoming. With more
     * than two upcoming holidays only the two earliest are shown here and show-more opens the
     * full list.
     */
    private void setHolidays(ArrayList<Holiday> holidays) {
        upcomingHolidays.clear();
        previousHolidays.clear();
        upcomingAdapter.holidays.clear();
        previousAdapter.holidays.clear();

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        AppUtils.setStartOfDayGmt(calendar);
        for (Holiday holiday : holidays) {
            if (holiday == null || TextUtils.isEmpty(holiday.getStartDate()) || TextUtils.isEmpty(holiday.getEndDate())) {
                continue;
            }
            if (Long.parseLong(holiday.getEndDate()) >= calendar.getTimeInMillis()) {
                upcomingHolidays.add(holiday);
            } else {
                previousHolidays.add(holiday);
            }
        }
        Collections.sort(upcomingHolidays, new Comparator<Holiday>() {
            @Override
            public int compare(Holiday left, Holiday right) {
                return Long.compare(Long.parseLong(left.getStartDate()), Long.parseLong(right.getStartDate()));
            }
        });
        upcomingAdapter.addHolidaysSorted(new ArrayList<>(upcomingHolidays.subList(0, Math.min(2, upcomingHolidays.size()))));
        previousAdapter.addHolidays(new ArrayList<>(previousHolidays));

        upcomingTitle.setText(getResources().getString(upcomingHolidays.size() == 0 ? R.string.holiday_no_upcoming : R.string.holiday_upcoming));
        previousTitle.setText(getResources().getString(previousHolidays.size() == 0 ? R.string.holiday_no_previous : R.string.holiday_previous));
        showMoreButton.setVisibility(upcomingHolidays.size() > 2 ? View.VISIBLE : View.GONE);
        showEmptyState(getResources().getString(R.string.holiday_empty), R.drawable.ic_feature_holiday);
    }

    private void fetchHolidays() {
        if (!NetworkHelper.isNetworkAvailable(this)) {
            showEmptyState(getResources().getString(R.string.no_internet_conn_title_dialog), R.drawable.ic_image_connection);
            return;
        }
        // The progress dialog appears only when nothing cached is on screen.
        if (upcomingHolidays.size() == 0 && previousHolidays.size() == 0) {
            showProgress();
        }
        ApiClient.getService().getHolidayResponse(PreferenceStore.getAuthId(), PreferenceStore.getUserId(),
                PreferenceStore.getUserSchoolId()).enqueue(new Callback<GetHolidayResponse>() {
            @Override
            public void onResponse(Call<GetHolidayResponse> call, Response<GetHolidayResponse> response) {
                hideProgress();
                if (response.isSuccessful() && response.body() != null
                        && !ResponseStatus.isNotOk("", response.body().getStatus())
                        && response.body().getData() != null && response.body().getData().getHolidays() != null) {
                    ArrayList<Holiday> holidays = new ArrayList<>(response.body().getData().getHolidays());
                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.log("holidays : " + holidays);
                    }
                    setHolidays(holidays);
                    // The cached holidays are replaced, as the home screen does.
                    PostStore.getInstance().deleteByPostType("2");
                    for (Holiday holiday : holidays) {
                        if (holiday != null) {
                            Post post = new Post();
                            post.setPostType("2");
                            post.setPostId(holiday.getHolidayId());
                            post.setTitle(holiday.getName());
                            post.setStartTime(holiday.getStartDate());
                            post.setEndTime(holiday.getEndDate());
                            PostStore.getInstance().insertOrUpdatePost(post.getPostId(), post, PreferenceStore.getUserId());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<GetHolidayResponse> call, Throwable t) {
                hideProgress();
                showEmptyState(getResources().getString(R.string.server_time_out), R.drawable.ic_timeout_100);
            }
        });
    }

    /**
     * The message and image show only while both lists are empty.
     */
    private void showEmptyState(String message, int imageSource) {
        if (upcomingAdapter.getItemCount() <= 0 && previousAdapter.getItemCount() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
            emptyText.setText(message);
            emptyImage.setImageResource(imageSource);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void showProgress() {
        if (!AppUtils.isActivityGone(this)) {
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
            progressDialog = null;
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.holiday_show_more) {
            Intent intent = new Intent(this, UpcomingHolidayListActivity.class);
            // The full upcoming list, including the holidays beyond the two shown here.
            intent.putExtra("extra_upcoming_holiday", new ArrayList<>(upcomingHolidays));
            startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
