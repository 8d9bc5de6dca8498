/*
 * Shows the inbox conversations for the stored auth, user and school ids. When the view is
 * created, onCreateView builds the list and its adapter, starts a shimmer placeholder while
 * initialized is 0, and calls loadConversations. A non-empty inbox goes to loadUserProfiles, which
 * fetches the profiles of the distinct senders, attaches each profile to its conversation, caches
 * it in ConversationTabActivity.users and then fills the list. Every completed request hides the
 * placeholder and the progress bar, and showEmptyState chooses between the list and an empty panel
 * by the adapter's item count. Tapping a row opens MessagesListActivity for that conversation.
 */
package com.dorvono.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.util.Logger;
import app.util.AppUtils;
import app.util.NetworkHelper;
import app.util.PreferenceStore;
import app.util.ResponseStatus;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.dorvono.R;
import com.dorvono.protocol.Conversation;
import com.dorvono.protocol.GetConversationResponse;
import com.dorvono.protocol.User;
import com.dorvono.protocol.UsersIdList;
import com.dorvono.protocol.UsersResponse;

import java.util.ArrayList;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;
import com.dorvono.network.ApiClient;

public class InboxFragment extends Fragment {

    View rootView;
    Context context;
    ShimmerRecyclerView shimmerRecyclerView;

    ConversationListAdapter adapter;
    ProgressBar progressBar = null;
    RelativeLayout emptyLayout;
    TextView emptyText;
    ImageView emptyImage;
    private boolean isLoading = false;
    private int pageSize = 5;
    private int retryCount = 0;
    /**
     * onCreateView starts the shimmer only while this is 0.
     */
    private int initialized = 0;
    /**
     * True while the shimmer placeholder rows are showing. loadConversations shows the progress
     * bar only when this is false, and every stopShimmer call is guarded by it.
     */
    private boolean shimmerRunning = false;

    /**
     * The context is held per instance and replaced by the host's in onAttach, so a recreated
     * fragment inflates, checks the network and starts intents with its current activity.
     */
    public static InboxFragment newInstance(Context ctx) {
        InboxFragment fragmentType = new InboxFragment();
        // Activity context
        fragmentType.context = ctx;
        return fragmentType;
    }

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        context = ctx;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        rootView = inflater.inflate(R.layout.fragment_inbox_message, container, false);
        shimmerRecyclerView = rootView.findViewById(R.id.recycler_view_conversation_inbox_list);
        progressBar = rootView.findViewById(R.id.conversationlist_inbox_progressbar);
        emptyLayout = rootView.findViewById(R.id.postempty);
        emptyText = rootView.findViewById(R.id.text_msg);
        emptyImage = rootView.findViewById(R.id.postempty_image);

        shimmerRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // 1 is LinearLayoutManager.VERTICAL, so rows stack top to bottom.
        layoutManager.setOrientation(1);
        shimmerRecyclerView.setLayoutManager(layoutManager);
        // The adapter starts empty, so showEmptyState sees a count of 0 until a response adds
        // conversations.
        adapter = new ConversationListAdapter(context, new ArrayList<Conversation>());
        shimmerRecyclerView.setAdapter(adapter);

        adapter.setItemClickListener(new ConversationListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // A position with no conversation only logs and opens nothing.
                Conversation conversation = adapter.getConversation(position);
                if (Logger.isLoggable(Log.INFO)) Logger.log("clicked inbox " + "conversation [" + conversation + "]");
                if (conversation != null) {
                    Intent messagesIntent = new Intent(context, MessagesListActivity.class);
                    messagesIntent.putExtra("extra_message_box", "inbox");
                    messagesIntent.putExtra("extra_conversation_id", conversation.getConversationId());
                    messagesIntent.putExtra("extra_remote_userid", conversation.getFromUserId());
                    messagesIntent.putExtra("extra_conversation_object", conversation);
                    // The result comes back to this fragment under request code 22, with the box
                    // name, ids and the whole conversation as extras.
                    startActivityForResult(messagesIntent, 22);
                }
            }
        });

        if (initialized == 0) {
            startShimmer();
        }
        loadConversations();
        return rootView;
    }

    private void loadConversations() {
        // On the first load the shimmer is already running, so only placeholder rows show. Later
        // loads show the progress bar instead.
        if (!shimmerRunning) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // When offline, no request is sent. The no-internet text and image appear only if the
        // adapter holds no conversations, and both indicators are then hidden.
        if (!NetworkHelper.isNetworkAvailable(context)) {
            if (getActivity() != null && isAdded())
                showEmptyState(getResources().getString(R.string.no_internet_conn_title_dialog), R.drawable.ic_image_connection);
            if (shimmerRunning) stopShimmer();
            progressBar.setVisibility(View.GONE);
            return;
        }

        if (Logger.isLoggable(Log.INFO)) Logger.log("request inbox " + "getConversationsList: ");
        if (!shimmerRunning) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // Fetches the inbox, then for a non-empty list chains a second request for sender profiles
        // before anything is shown; an empty list is shown at once. A failed status, a missing
        // body or missing data hides the loading indicators and shows an error message.
        ApiClient.getService().getInboxConversations(PreferenceStore.getAuthId(), PreferenceStore.getUserId(), PreferenceStore.getUserSchoolId())
                .enqueue(new Callback<GetConversationResponse>() {
                    @Override
                    public void onResponse(Call<GetConversationResponse> call, Response<GetConversationResponse> response) {
                        // Retrofit on Android runs these callbacks on the main thread, so views
                        // are changed directly here.
                        if (response.isSuccessful() && response.body() != null) {
                            if (!ResponseStatus.isNotOk("", response.body().getStatus())) {
                                if (response.body().getData() != null && response.body().getData().getMessages() != null) {
                                    if (Logger.isLoggable(Log.INFO)) Logger.log("inbox " + "Conversation: " + response.body().getData().getMessages());
                                    // The cast requires the deserialized message list to be an
                                    // ArrayList.
                                    final ArrayList<Conversation> conversationArr = (ArrayList<Conversation>) response.body().getData().getMessages();
                                    if (conversationArr.size() > 0) {
                                        // Builds the distinct sender ids in first-seen order and
                                        // skips null conversations. For example, senders A, B, A
                                        // give [A, B], so each profile is requested once.
                                        ArrayList<String> userIdArray = new ArrayList<String>();
                                        for (int i = 0; i < conversationArr.size(); i++) {
                                            Conversation iConv = conversationArr.get(i);
                                            if (iConv != null && !userIdArray.contains(iConv.getFromUserId())) {
                                                userIdArray.add(iConv.getFromUserId());
                                            }
                                        }
                                        loadUserProfiles (userIdArray, conversationArr);
                                    } else {
                                        // An empty inbox needs no profile request. It goes
                                        // straight to showConversations, whose empty-state check
                                        // then shows the empty-inbox panel.
                                        progressBar.setVisibility(View.GONE);
                                        if (shimmerRunning) stopShimmer();
                                        showConversations((ArrayList<Conversation>) response.body().getData().getMessages());
                                    }
                                    return;
                                }
                            }
                        }
                        // Reached on an HTTP error, a null body, a rejected status or missing
                        // data. Only the indicators and a generic alert change, and the list is
                        // left as it was.
                        if (shimmerRunning) stopShimmer();
                        progressBar.setVisibility(View.GONE);
                        if (isAdded()) AppUtils.showMessage("", getResources().getString(R.string.alert_something_wrong), 1, context);
                    }

                    @Override
                    public void onFailure(Call<GetConversationResponse> call, Throwable t) {
                        if (shimmerRunning) stopShimmer();
                        progressBar.setVisibility(View.GONE);
                        // The alert is skipped when the fragment is detached, because
                        // getResources() needs an attached host.
                        if (isAdded()) AppUtils.showMessage("", getResources().getString(R.string.alert_something_wrong) + "\n" + getResources().getString(R.string.check_internet_connection), 1, context);
                    }
                });
    }

    private void loadUserProfiles (ArrayList<String> userIdArray, ArrayList<Conversation> conversationArr) {

        if (Logger.isLoggable(Log.INFO)) Logger.log("request inbox " + "getUserProfileImages: " + "for -> " + userIdArray);

        // The request body carries the deduplicated sender ids collected in loadConversations.
        UsersIdList queryJson = new UsersIdList();
        queryJson.setUsers(userIdArray);
        ApiClient.getService().getProfilePhotos(PreferenceStore.getAuthId(), PreferenceStore.getUserId(), PreferenceStore.getUserSchoolId(), queryJson)
                .enqueue(new Callback<UsersResponse>() {
                    @Override
                    public void onResponse(Call<UsersResponse> call, Response<UsersResponse> response) {
                        // The indicators are hidden before the status checks, and a rejected
                        // profile response still shows the conversations without profile data.
                        progressBar.setVisibility(View.GONE);
                        if (shimmerRunning) stopShimmer();
                        if (response.isSuccessful() && response.body() != null) {
                            if (!ResponseStatus.isNotOk("", response.body().getStatus())) {
                                if (response.body().getData() != null && response.body().getData().getUser() != null) {
                                    if (Logger.isLoggable(Log.INFO)) Logger.log("inbox " + "user profile: " + response.body().getData().getUser());
                                    ArrayList<User> userResponseArr = (ArrayList<User>) response.body().getData().getUser();
                                    // combine both user info into one
                                    for (int i = 0; i < conversationArr.size(); i++) {
                                        Conversation iConv = conversationArr.get(i);
                                        User iUser;
                                        if (iConv != null) {
                                            for (int j = 0; j < userResponseArr.size(); j++) {
                                                iUser = userResponseArr.get(j);
                                                if (Logger.isLoggable(Log.INFO)) Logger.log("iUser [" + iUser + "]");
                                                if (iUser != null) {
                                                    ConversationTabActivity.users.put(iUser.getId(), iUser);
                                                    if (Logger.isLoggable(Log.INFO)) Logger.log("iUser.getId() [" + iUser.getId() + "], iConv.getFromUserId() : " + iConv.getFromUserId());
                                                    if (iConv.getFromUserId().equals(iUser.getId())) {
                                                        iConv.setFromUserProfileData(iUser);
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    if (Logger.isLoggable(Log.INFO)) Logger.log("latest inbox " + "ConversationArr : " + String.valueOf(conversationArr));
                                    showConversations(conversationArr);
                                    return;
                                }
                            }
                        }
                        // Reached when the HTTP call fails, the body is null, the status is
                        // rejected or there is no user data. The conversations are shown without
                        // profiles, and the cache stays unchanged.
                        showConversations(conversationArr);
                    }

                    @Override
                    public void onFailure(Call<UsersResponse> call, Throwable t) {
                        if (shimmerRunning) stopShimmer();
                        if (isAdded()) AppUtils.showMessage("", getResources().getString(R.string.alert_something_wrong) + "\n" + getResources().getString(R.string.check_internet_connection), 1, context);
                        // If profile loading fails, the conversations are still shown without
                        // profile data.
                        showConversations(conversationArr);
                        progressBar.setVisibility(View.GONE);
                    }
                });

    }

    private void startShimmer() {
        if (Logger.isLoggable(Log.INFO)) Logger.log("startShimmerAnimation [" + shimmerRecyclerView + "]");
        // The null check covers a call made before the recycler view is found. The flag is still
        // set.
        if (shimmerRecyclerView != null) shimmerRecyclerView.showShimmerAdapter();
        shimmerRunning = true;
    }

    private void stopShimmer() {
        if (Logger.isLoggable(Log.INFO)) Logger.log("stopShimmerAnimation [" + shimmerRecyclerView + "]");
        // The flag is cleared even when there is no recycler view, so later guarded calls skip
        // this.
        if (shimmerRecyclerView != null) shimmerRecyclerView.hideShimmerAdapter();
        shimmerRunning = false;
    }

    private void showConversations(final ArrayList<Conversation> conversationsList) {
        if (Logger.isLoggable(Log.INFO)) Logger.log("ConversationsList : " + conversationsList);
        // After the adapter is updated, showEmptyState uses the new item count to decide whether
        // the empty-inbox panel shows.
        adapter.addConversations(conversationsList);
        if (getActivity() != null && isAdded())
            showEmptyState(getResources().getString(R.string.empty_inbox), R.drawable.ic_message_gray48);
    }

    public void showEmptyState(String msg, int image) {
        // Skips all view work when the fragment is detached, because getResources() needs an attached host to
        // read resources.
        if (getActivity() != null && isAdded()) {
            if (adapter != null) {
                // With no items, the panel shows the given message and image. Otherwise it is
                // hidden, so a list that gains items replaces an empty or offline panel shown
                // earlier.
                if (adapter.getItemCount() <= 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyText.setText(msg);
                    emptyImage.setImageResource(image);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }
            }
        }
    }
}
