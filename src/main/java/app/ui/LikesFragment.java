/*
 * A paged list of likes, fetched over the network for one post and course whose ids come from the
 * fragment arguments. onCreateView builds the list and requests the first page at offset 0. The
 * scroll listener added in onActivityCreated asks for further pages of 10 as the user nears the
 * end. Each response updates hasMore, appends its items to the adapter and toggles the empty-state
 * view. A failed or offline load clears the in-flight flag and steps the offset back, so a later
 * scroll asks for the same page again.
 */
package app.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvono.R;
import com.dorvono.protocol.GetLikeResponse;

import java.util.ArrayList;

import com.dorvono.network.ApiClient;
import app.util.AppUtils;
import app.util.Logger;
import app.util.NetworkHelper;
import app.util.PreferenceStore;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LikesFragment extends Fragment {

    String postId, courseId;
    /**
     * Refilled on each downward scroll and used only for the near-end test and for logging.
     */
    int firstVisibleItem, visibleItemCount, totalItemCount;
    private String fragmentName;
    RelativeLayout emptyLayout;
    TextView emptyText;
    ImageView emptyImage;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    LikesAdapter likesAdapter;
    /**
     * hasMore holds the server's flag from the last good page, and only the value 1 allows another
     * request; pageOffset is the offset of the most recently requested page and moves in steps of
     * 10, matching the page size sent with each request.
     */
    private int hasMore = 0, pageOffset = 0;
    /**
     * Set before a scroll-triggered request and cleared on success or failure, so only one page
     * request runs at a time.
     */
    private boolean scrollLoading = false;
    /**
     * The number of items from the end at which the next page is requested.
     */
    private int loadThreshold = 5;
    View rootView = null;
    ProgressDialog progressDialog = null;

    /**
     * The argument keys used here must match the ones read back in onCreate.
     */
    public static LikesFragment newInstance(String postId, String courseId,
                                            String fragmentName) {
        LikesFragment fragment = new LikesFragment();
        Bundle args = new Bundle();
        args.putString("extra_post_id", postId);
        args.putString("extra_course_id", courseId);
        args.putString("fragment_name", fragmentName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the ids and fragmentName stay null and are passed on unchanged.
        if (getArguments() != null) {
            postId = getArguments().getString("extra_post_id");
            courseId = getArguments().getString("extra_course_id");
            fragmentName = getArguments().getString("fragment_name");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        rootView = inflater.inflate(R.layout.fragment_like, container, false);
        recyclerView = rootView.findViewById(R.id.comment_recycler);
        emptyLayout = rootView.findViewById(R.id.postempty);
        emptyText = rootView.findViewById(R.id.text_msg);
        emptyImage = rootView.findViewById(R.id.postempty_image);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // Each new view starts from offset 0 with an empty adapter, so a recreated view reloads
        // from the first page.
        pageOffset = 0;
        likesAdapter = new LikesAdapter(getActivity(), new ArrayList<GetLikeResponse.Like>());
        recyclerView.setAdapter(likesAdapter);
        loadLikes(PreferenceStore.getAuthId(), PreferenceStore.getUserId(), postId, courseId, pageOffset);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Registered here because recyclerView and layoutManager are assigned in onCreateView,
        // which runs first.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (Logger.isLoggable(Log.INFO)) {
                    Logger.log("onScrolled : dy [" + dy + "]");
                }
                // Only downward scrolling (positive dy) can trigger a load.
                if (dy > 0) {
                    visibleItemCount = recyclerView.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.log("Comments onScrolledvisibleItemCount [" + visibleItemCount + "] , firstVisibleItem [" + firstVisibleItem + "], totalItemCount [" + totalItemCount
                                + "]\nhasMore [" + hasMore + "], scrollLoading [" + scrollLoading + "]");
                    }
                    // With firstVisibleItem 12, visibleItemCount 5 and totalItemCount 20, 12 + 5 =
                    // 17 is at least 20 - 5 = 15, so the next page is requested if none is in
                    // flight and hasMore is 1.
                    if (firstVisibleItem + visibleItemCount >= totalItemCount - loadThreshold) {
                        if (!scrollLoading && hasMore == 1) {
                            scrollLoading = true;
                            // The offset moves forward before the call; if the call fails,
                            // onLoadFailed moves it back.
                            pageOffset += 10;
                            loadLikes(PreferenceStore.getAuthId(), PreferenceStore.getUserId(), postId, courseId, pageOffset);
                        }
                    }
                }
            }
        });
    }

    private void loadLikes(String authid, String userid, String postid, String courseid, int offset) {
        // When offline, no request is made; the empty state shows the connection message only
        // while the list is still empty.
        if (!NetworkHelper.isNetworkAvailable(getActivity())) {
            if (getActivity() != null && isAdded()) {
                showEmptyState(getResources().getString(R.string.no_internet_conn_title_dialog), R.drawable.ic_image_connection);
            }
            onLoadFailed(offset);
            return;
        }

        // The progress dialog is shown only when the fragment name equals "Like", ignoring case.
        if (fragmentName.equalsIgnoreCase("Like")) {
            showProgress();
        }

        // Asks for up to 10 likes starting at offset.
        Call<GetLikeResponse> call = ApiClient.getService().getLikeResponce(authid, userid, postid, courseid, offset, 10);
        call.enqueue(new Callback<GetLikeResponse>() {
            @Override
            public void onFailure(Call<GetLikeResponse> call, Throwable e) {
                hideProgress();
                onLoadFailed(offset);
                if (isAdded()) {
                    AppUtils.showMessage("", getResources().getString(R.string.alert_something_wrong) + "\n" + getResources().getString(R.string.check_internet_connection),
                            1, getContext());
                }
            }

            @Override
            public void onResponse(Call<GetLikeResponse> call, Response<GetLikeResponse> response) {
                hideProgress();
                // body() is checked before getData() is read. On a failed load scrollLoading is
                // cleared and the offset stepped back, so scrolling can retry.
                if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.log("Data: " + response.body().getData());
                    }
                    GetLikeResponse.GetLikeData likeData = response.body().getData();

                    if (likeData != null) {
                        // A page whose hasMore is not 1 stops further scroll loading.
                        hasMore = likeData.getHasMore();
                        scrollLoading = false;
                        ArrayList<GetLikeResponse.Like> likeList = (ArrayList<GetLikeResponse.Like>) likeData.getLikes();
                        // Items are appended, so pages accumulate in request order.
                        likesAdapter.addLikes(likeList);
                        if (getActivity() != null && isAdded()) {
                            // Called after every good page: showEmptyState shows the empty-likes
                            // message only when the adapter still has no items, and hides the
                            // layout otherwise.
                            showEmptyState(getResources().getString(R.string.empty_like), R.drawable.ic_image_thumbempty);
                        }
                    }
                } else {
                    onLoadFailed(offset);
                }
            }
        });
    }

    /**
     * Rolls pageOffset back one page from the failed offset; for example, a failed offset of 20
     * leaves pageOffset at 10. A failed first page (offset 0) leaves it unchanged.
     */
    private void onLoadFailed(int offset) {
        scrollLoading = false;
        if (offset > 0) {
            pageOffset = offset - 10;
        }
    }

    /**
     * Does nothing once the fragment is detached or before the adapter exists; otherwise
     * visibility depends only on the adapter's current item count.
     */
    private void showEmptyState(String message, int img_res){
        if (getActivity() != null && isAdded() && likesAdapter != null) {
            if (likesAdapter.getItemCount() <= 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                emptyText.setText(message);
                emptyImage.setImageResource(img_res);
            } else {
                emptyLayout.setVisibility(View.GONE);
            }
        }
    }

    private void showProgress() {
        // The context is cast to AppCompatActivity, so the host activity must be one.
        if (!AppUtils.isActivityGone((androidx.appcompat.app.AppCompatActivity) getContext())) {
            // A new dialog is made only when none is showing, so overlapping loads do not stack
            // dialogs.
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = AppUtils.createProgressDialog(getContext(), "", "", AppUtils.styleBar);
                if (progressDialog != null) {
                    progressDialog.show();
                }
            }
        }
    }

    private void hideProgress() {
        // Any exception from dismiss is logged and swallowed.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception esie) {
            Logger.logException(esie);
        } finally {
            // The field is always cleared, so the next showProgress builds a fresh dialog.
            progressDialog = null;
        }
    }
}
