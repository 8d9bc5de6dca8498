/*
 * Shows the students of one exam, loads their results from the server page by page, lets the user
 * filter them and clear or submit marks, then returns the updated list to the caller. onCreate
 * reads the exam and ids from the intent extras, starts a shimmer placeholder and calls
 * loadResults; the scroll listener moves offset forward and calls loadResults again, and each page
 * is appended both to results and to the adapter. submitResults turns the entries of the marks map
 * into Result objects, copies the same marks into results and posts them through addExamResults2,
 * whose success path calls finishWithResults. The fields offset, hasMore, scrollLoading and
 * shimmerActive are shared between the scroll listener and the network callbacks and decide when
 * another page may be requested.
 */
package com.dorvono.ui;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.dorvono.R;
import com.dorvono.protocol.AllResultsData;
import com.dorvono.protocol.BaseResponse;
import com.dorvono.protocol.Exam;
import com.dorvono.protocol.GetAllResultsResponse;
import com.dorvono.protocol.Result;

import app.util.AppUtils;
import app.util.LocaleUtils;
import app.util.Logger;
import app.util.NetworkHelper;
import app.util.PreferenceStore;
import app.util.ResponseStatus;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Callback;
import com.dorvono.network.ApiClient;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ResultAddStudentslistActivity extends AppCompatActivity
{
    /**
     * Both ids come from the intent extras; the first load runs only when both are non-empty, and
     * scroll paging needs a non-empty courseId.
     */
    private String courseId, examId;
    /**
     * Supplies the title, total marks and minimum marks shown in the header, and is handed to the
     * adapter.
     */
    private Exam exam;

    /**
     * Recomputed on every downward scroll to decide whether the end of the list is near.
     */
    int visibleItemCount, totalItemCount, firstVisibleItem;

    ImageView emptyImageView;
    TextView titleView,minMarksView,totalMarksView,courseNameView,emptyMessageView;
    RelativeLayout emptyLayout;

    ProgressBar progressBar = null;
    /**
     * Parsed from the server's hasMore string on each page; only the value 1 lets the scroll
     * listener request another page.
     */
    private int hasMore = 0;
    /**
     * Index of the first record asked for; it grows by pageSize per page, so successive pages use
     * 0, 100, 200 and so on.
     */
    private int offset  = 0;
    private String searchQuery;
    /**
     * True while a scroll-triggered page request is pending; it blocks duplicate requests and
     * tells resetPageLoad to roll the offset back.
     */
    private boolean scrollLoading = false;
    /**
     * The next page is requested once the last visible row is within this many rows of the end of
     * the list.
     */
    private int loadThreshold     = 5;
    private int pageSize          = 100;
    ShimmerRecyclerView resultsList;
    ResultAddStudentsAdapter adapter;
    /**
     * While the shimmer placeholder is showing, loadResults skips the progress dialog because the
     * shimmer already signals loading.
     */
    private boolean shimmerActive = false;
    SearchView searchView = null;
    /**
     * Holds every page loaded so far; submitResults writes marks into it and finishWithResults
     * returns it to the caller.
     */
    ArrayList<Result> results = new ArrayList<>();

    /**
     * Maps a student user id to the marks string; created on first use by getMarksMap.
     */
    HashMap<String, String> marksMap;
    ProgressDialog progressDialog = null;

    // ========================= LOAD RESULTS =========================
    private void loadResults() {

        // Sends one page request with the current searchQuery, offset and pageSize; the list and
        // flags change only later, inside the callbacks.
        if (Logger.isLoggable(Log.INFO)) {
            Logger.info("getStudentsResults :: courseId [" + courseId + "], mExamId [" + examId + "]");
        }

        if (!shimmerActive) {
            showProgress();
        }

        ApiClient.getService().getAllResultsResponce(PreferenceStore.getAuthId(),PreferenceStore.getUserId(),PreferenceStore.getUserSchoolId(),examId,courseId,searchQuery,offset,pageSize)
                .enqueue(new Callback<GetAllResultsResponse>() {
                    @Override
                    public void onFailure(Call<GetAllResultsResponse> call, Throwable t) {
                        // On failure the progress UI is removed and, for a scroll load, the offset
                        // is rolled back so the same page can be asked for again.
                        hideProgress();
                        resetPageLoad();

                        if (shimmerActive){
                            stopShimmer();
                        }
                        if (Logger.isLoggable(Log.INFO))  Logger.info("onFailure : " + t.getMessage());
                        String message = getResources().getString(R.string.alert_something_wrong) + "\n"
                                + getResources().getString(R.string.check_internet_connection);
                        AppUtils.showMessage("", message, 1, ResultAddStudentslistActivity.this);
                    }

                    @Override
                    public void onResponse(Call<GetAllResultsResponse> call, Response<GetAllResultsResponse> response) {
                        hideProgress();
                        if (shimmerActive){
                            stopShimmer();
                        }
                        // A page counts as good only with an HTTP success, a non-null body and a
                        // status that ResponseStatus.isNotOk does not reject.
                        if (response.isSuccessful() &&
                                response.body() != null &&
                                !ResponseStatus.isNotOk("", response.body().getStatus())) {
                            if (response.body().getData().getResults() != null){

                                // This local list holds only the new page; it shadows the field,
                                // which is why the next lines use the qualified
                                // ResultAddStudentslistActivity.this.results.
                                ArrayList<Result> results = (ArrayList<Result>) response.body().getData().getResults();
                                hasMore = Integer.parseInt(response.body().getData().getHasMore());
                                // The flag is cleared when a page with a results list
                                // arrives, which lets onScrolled ask for the next page.
                                scrollLoading = false;
                                ResultAddStudentslistActivity.this.results.addAll(results);
                                // The adapter receives only the new page, while the field keeps
                                // every page.
                                populateAdapter(results);
                            } else {
                                // A successful response without a results list is treated like a
                                // failure for paging purposes.
                                resetPageLoad();
                            }

                        } else {
                            resetPageLoad();
                        }
                    }
                });


    }

    /**
     * Undoes a scroll load only when one is pending; for example offset 200 with pageSize 100
     * becomes 100, and Math.max keeps it from going below 0. A failed first load leaves offset at
     * 0 because scrollLoading is false then.
     */
    private void resetPageLoad() {
        if (scrollLoading) {
            offset = Math.max(0, offset - pageSize);
            scrollLoading = false;
        }
    }

    // ========================= SUBMIT RESULTS =========================

    private void submitResults(){

        if (Logger.isLoggable(Log.INFO)) Logger.info("onSubmitClicked -->");
        // One Result with user id and marks is built per marks-map entry and sent to the server,
        // and the same marks are written into the matching loaded Result so the returned list
        // reflects the edits.
        ArrayList<Result> addResultsArr = new ArrayList<>();

        // The map's iteration order is not defined, so the submitted list follows no particular
        // row order.
        Iterator it = getMarksMap().keySet().iterator();
        while (it.hasNext()) {
            String studentUserId = (String) it.next();
            String marks = (String) getMarksMap().get(studentUserId);
            Result result = new Result();
            result.setUserId(studentUserId);
            result.setMarks(marks);
            addResultsArr.add(result);

            // Linear search through the loaded rows; only the first row with that user id is
            // updated, and ids not among the loaded rows get no local update.
            for (int i = 0; i < results.size(); i++){
                if (results.get(i).getUserId().equals(studentUserId)){
                    results.get(i).setMarks(marks);
                    break;
                }
            }
        }
        if (Logger.isLoggable(Log.INFO)) Logger.info("addResultsArr [" + addResultsArr + "]");
        AllResultsData resultObj = new AllResultsData();
        resultObj.setResults(addResultsArr);

        // The loaded rows already carry the new marks before the request is sent; if it fails they
        // keep them and the activity stays open.
        addExamResults2(resultObj);
    }



    private void clearAllResults(String studentUserId){
        // The studentUserId argument is only logged; every loaded Result has its marks set to an
        // empty string and the list is redrawn, while the marks map is left as it is.
        if (Logger.isLoggable(Log.INFO)) Logger.info("removeAllResult :: studentUserId [" + studentUserId + "], courseId [" + courseId + "], mExamId [" + examId + "]");
        for (int i = 0; i < results.size(); i++){
            results.get(i).setMarks("");
        }
        adapter.notifyDataSetChanged();
    }

    /*
   * Show empty or msg about not found any items
   */
    private void showEmptyState(String message, int iconId){
        // Does nothing until the adapter exists; the empty layout shows with the given message and
        // icon when the adapter has no items, such as after an empty first page, and is hidden
        // otherwise.
        if (adapter != null) {
            if (adapter.getItemCount() <= 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                emptyMessageView.setText(message);
                emptyImageView.setImageResource(iconId);

            } else {
                emptyLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_students_resultlist);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Exam object, course id and exam id are read from the intent extras under these keys.
            exam                       = (Exam) bundle .getSerializable("extra_exam_object");
            courseId                    = bundle.getString("extra_course_id");
            examId                      = bundle.getString("extra_exam_id");
            if (Logger.isLoggable(Log.INFO)) Logger.info("mCourseId [" + courseId + "], mExamId [" + examId + "]");
        }

        // Populate views
        resultsList = (ShimmerRecyclerView) findViewById(R.id.student_result_listview);
        courseNameView = findViewById(R.id.exam_course_name);
        // The course name shown is looked up by AppUtils.getConfigValue from the course id and the
        // current user id.
        courseNameView.setText(AppUtils.getConfigValue(courseId,PreferenceStore.getUserId()));
        titleView = findViewById(R.id.exam_title);
        minMarksView = findViewById(R.id.exam_min_marks);
        totalMarksView = findViewById(R.id.exam_total_marks);
        titleView.setText(exam.getName());
        totalMarksView.setText(getResources().getString(R.string.exam_total_marks)+" "+exam.getTotalMarks());
        minMarksView.setText(getResources().getString(R.string.exam_min_marks)+" "+exam.getMinMarks());

        emptyLayout = (RelativeLayout) findViewById(R.id.postempty);
        emptyMessageView = (TextView) findViewById(R.id.text_msg);
        emptyImageView = (ImageView) findViewById(R.id.postempty_image);
        resultsList.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        resultsList.setLayoutManager(layoutManager);
        resultsList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView,
                                            final int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (Logger.isLoggable(Log.INFO))
                    Logger.info("onScrolled : dy [" + dy + "]");
                // Only downward scrolling can trigger a page load.
                if (dy > 0) {
                    visibleItemCount = recyclerView.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                    if (Logger.isLoggable(Log.INFO))
                        Logger.info("Attendance onScrolled" +
                                "visibleItemCount [" + visibleItemCount + "] , " +
                                "firstVisibleItem [" + firstVisibleItem + "], " +
                                "totalItemCount [" + totalItemCount + "]\n" +
                                "hasMore [" + hasMore + "], scrollLoading [" + scrollLoading + "]");

                    // Example: first visible 85, 10 visible rows and 100 items give 95 >= 100 - 5,
                    // so a page is requested if none is pending and hasMore is 1.
                    if ((firstVisibleItem + visibleItemCount) >= (totalItemCount - loadThreshold) &&
                            !scrollLoading && hasMore == 1) {
                        scrollLoading = true;
                        // The offset moves forward before the request is sent. If that request
                        // fails, the offset is moved back and scrollLoading is cleared so the page
                        // can be requested again.
                        offset = offset + pageSize;
                        // The page is requested only when a course id is present.
                        if (!TextUtils.isEmpty(courseId))
                            loadResults();
                    }
                }
            }
        });

        // The adapter starts empty and is filled page by page through populateAdapter.
        adapter = new ResultAddStudentsAdapter(this,exam,new ArrayList<Result>());
        resultsList.setAdapter(adapter);
        // The first load shows the shimmer placeholder, so loadResults will not open a progress
        // dialog for it.
        if (resultsList != null && offset == 0) {
            startShimmer();
        }

        if (!TextUtils.isEmpty(courseId) && !TextUtils.isEmpty(examId)) {
            // The initial request needs both ids; without them the screen stays on the shimmer.
            loadResults();
        }
    }

    // ========================= PROGRESS / SHIMMER =========================
    private void showProgress() {
        // A dialog is created only when the activity is still alive and no dialog is already
        // showing.
        if (!AppUtils.isActivityGone(this) &&
                (progressDialog == null || !progressDialog.isShowing())) {
            progressDialog = AppUtils.createProgressDialog(this, "", "", AppUtils.styleBar);
            if (progressDialog != null)
                progressDialog.show();
        }
    }

    private void hideProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            // The reference is cleared even if dismiss threw, so the next showProgress builds a
            // fresh dialog.
            progressDialog = null;
        }
    }
    private void startShimmer() {
        if (Logger.isLoggable(Log.INFO)) Logger.info("startShimmerAnimation [" + resultsList + "]");
        if (resultsList != null) resultsList.showShimmerAdapter();
        // The flag is set even when the list view is null, so the next load still skips the
        // progress dialog.
        shimmerActive = true;
    }

    private void stopShimmer() {
        if (Logger.isLoggable(Log.INFO)) Logger.info("stopShimmerAnimation [" + resultsList + "]");
        if (resultsList != null) resultsList.hideShimmerAdapter();
        shimmerActive = false;
    }

    // ========================= ADAPTER =========================

    private void populateAdapter(ArrayList<Result> results) {

        // After the new rows are added, the empty state is re-checked against the adapter's item
        // count.
        adapter.addResults(results);
        showEmptyState(getResources().getString(R.string.empty_user),R.drawable.ic_empty_user);

    }

    // ========================= ADD RESULTS =========================
    private void addExamResults2(AllResultsData resultsData) {
        if (Logger.isLoggable(Log.INFO)) Logger.info("addStudentsResults :: courseId [" + courseId + "], mExamId [" + examId + "]");
        // Posts the marks for this exam; success shows a toast and closes the screen with the
        // results, while failure or a rejected status shows a message and leaves the screen open.
        showProgress();
        ApiClient.getService().addExamResults(PreferenceStore.getAuthId(),PreferenceStore.getUserId(),PreferenceStore.getUserSchoolId(),examId,resultsData).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                hideProgress();
                if (Logger.isLoggable(Log.INFO)) Logger.info("onFailure : " + t.getMessage());
                String message = getResources().getString(R.string.alert_something_wrong) + "\n"
                        + getResources().getString(R.string.check_internet_connection);
                AppUtils.showMessage("", message, 1, ResultAddStudentslistActivity.this);
            }

            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                hideProgress();
                if (response.isSuccessful() &&
                        response.body() != null &&
                        !ResponseStatus.isNotOk("", response.body().getStatus())) {

                    Toast.makeText(ResultAddStudentslistActivity.this, getResources().getString(R.string.result_added_successfully), Toast.LENGTH_SHORT).show();

                    if (Logger.isLoggable(Log.INFO)) Logger.info("addStudentsResults");
                    finishWithResults();
                } else {
                    AppUtils.showMessage("", getResources().getString(R.string.alert_something_wrong), 1, ResultAddStudentslistActivity.this);
                }
            }
        });
    }



    @Override

    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.student_resultlist, menu);

        MenuItem item = menu.findItem(R.id.action_search);
        MenuItem action_done = menu.findItem(R.id.action_done);
        MenuItem action_clear_all_result = menu.findItem(R.id.action_clear_all_result);
        // The done and clear-all actions are made visible each time the menu is built.
        action_done.setVisible(true);
        action_clear_all_result.setVisible(true);
        final SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        if (item != null) {
            searchView = (SearchView) item.getActionView();
            searchView.setQueryHint(Html.fromHtml("<font color = #ffffff>" + "Search..." + "</font>"));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String query) {
                    if (Logger.isLoggable(Log.INFO)) Logger.info("onQueryTextChange query : " + query);
                    // Each keystroke filters the loaded rows through the adapter and also stores
                    // the text as searchQuery for later page requests.
                    filterResults(query, false);
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Both branches run the same local filter, so a submitted query behaves alike
                    // with or without a network.
                    if (NetworkHelper.isNetworkAvailable(ResultAddStudentslistActivity.this))
                        filterResults(query, false);
                    else
                        filterResults(query, false);
                    searchView.clearFocus();
                    AppUtils.hideKeyboard(ResultAddStudentslistActivity.this);
                    return true;
                }
            });

            // Detect SearchView close
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    if (Logger.isLoggable(Log.INFO)) Logger.info("onClose searchView");
                    // Closing the search view clears the query and restores the unfiltered list.
                    filterResults("", false);
                    return false;
                }
            });

        }

        if (searchView != null) {
            // Assumes current activity is the searchable activity
            try {
                // Uses this activity's own searchable configuration; any exception here is only
                // logged.
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
                final EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
                try {
                    // Reflection sets the cursor drawable through TextView's private
                    // mCursorDrawableRes field; any failure is ignored and the default cursor
                    // remains.
                    Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
                    mCursorDrawableRes.setAccessible(true);
                    mCursorDrawableRes.set(searchEditText, R.drawable.cursor_color);
                } catch (final Exception e) {
                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The item checks are independent, and the superclass handler always runs afterwards.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        if (id == R.id.action_done){
            submitResults();
        }
        if (id == R.id.action_clear_all_result){
            clearAllResults("");
        }
        return super.onOptionsItemSelected(item);
    }

    private void filterResults(String query, boolean fromClose){
        // searchQuery is saved before filtering; an empty query resets the adapter filter instead
        // of filtering.
        searchQuery = query;
        if (TextUtils.isEmpty(query)) {
            adapter.resetFilter();
        } else {
            adapter.filterResults(query);
        }
    }

    // ========================= FINISH =========================
    private void finishWithResults() {
        Intent data = new Intent();
        // The accumulated results list goes back to the caller under this key with result code 17.
        data.putExtra("extra_exam_object_array", results);
        setResult(17, data);
        finish();
    }

    // ========================= GETTER =========================
    protected HashMap<String, String> getMarksMap() {
        // Created on first access, so callers never receive null.
        if (marksMap == null)
            marksMap = new HashMap<String, String>();
        return marksMap;
    }

    @Override
    protected void attachBaseContext(Context newBase) {

        // On API levels above 25 the base context is wrapped with the locale stored under
        // key_language_support; older levels keep the given context.
        if (android.os.Build.VERSION.SDK_INT > 25)
            super.attachBaseContext(LocaleUtils.setLocale(newBase, PreferenceStore.getString2("key_language_support", "")));
        else
            super.attachBaseContext(newBase);
    }

    @Override
    public void onBackPressed() {
        // An expanded search view is collapsed first, so back finishes the activity only when the
        // search view is already iconified or absent.
        if (searchView != null &&
                !searchView.isIconified())
            searchView.setIconified(true);
        else
            finish();

    }
}
