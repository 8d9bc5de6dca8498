/*
 * Loads the signed-in user's sent conversations from the API and shows them in a list with a
 * shimmer placeholder. onCreateView builds the list and adapter, starts the shimmer and calls
 * loadOutboxConversations. That method checks the network and fetches the conversations; a
 * non-empty result goes to loadProfilePhotos, which attaches recipient profiles before
 * showConversations fills the adapter. The shimmerActive flag is shared by every callback path:
 * while it is true the progress bar is not shown, and each path that ends loading clears it.
 * showEmptyState decides from the adapter's row count whether the empty layout is visible.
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

import app.util.AppUtils;
import app.util.Logger;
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

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Callback;
import com.dorvono.network.ApiClient;

import java.util.ArrayList;

public class OutboxFragment extends Fragment {

    /**
     * Set by newInstance and replaced in onAttach; used for the network check, the layout manager,
     * the adapter, messages and the row-click intent.
     */
    Context appContext;
    ShimmerRecyclerView recyclerView;
    /**
     * Stays null until onCreateView finds it; loadOutboxConversations runs only from onCreateView,
     * after that lookup.
     */
    ProgressBar progressBar = null;
    View rootView;
    ConversationListAdapter adapter;
    private boolean unusedFlag = false;
    private int pageSize = 5;
    private int pageOffset = 0;
    RelativeLayout emptyLayout;
    TextView emptyText;
    ImageView emptyImage;
    /**
     * Read only in onCreateView, where 0 starts the shimmer; no shown code changes it, so the
     * shimmer starts each time the view is created.
     */
    private int shimmerState = 0;
    /**
     * True from startShimmer until stopShimmer; while true the loading code leaves the progress
     * bar hidden so only one loading indicator shows.
     */
    private boolean shimmerActive = false;


    /**
     * Each outcome (offline, request failure, empty or bad reply) clears the loading indicators,
     * except a non-empty list, which hands that job to loadProfilePhotos.
     */
    private void loadOutboxConversations() {
        if (shimmerActive == false) {
            this.progressBar.setVisibility(View.VISIBLE);
        }
        // Offline, the no-internet text and image appear only when the adapter has no rows,
        // because showEmptyState checks the row count first.
        if (!NetworkHelper.isNetworkAvailable(appContext)) {
            if (getContext() != null && isAdded()) {
                showEmptyState(getResources().getString(R.string.no_internet_conn_title_dialog), R.drawable.ic_image_connection);
            }
            if (shimmerActive) {
                stopShimmer();
            }
            progressBar.setVisibility(View.GONE);
            return;
        }
        if (Logger.isLoggable(Log.INFO))
            Logger.log("request outbox getConversationsList: ");
        if (shimmerActive == false) {
            this.progressBar.setVisibility(View.VISIBLE);
        }
        // The callbacks run later on the main thread and may arrive after the fragment is
        // detached, which is why resource lookups below check getContext() and isAdded().
        ApiClient.getService().getOutboxConversations(PreferenceStore.getAuthId(), PreferenceStore.getUserId(), PreferenceStore.getUserSchoolId()).enqueue(new Callback<GetConversationResponse>() {
            @Override
            public void onFailure(Call<GetConversationResponse> call, Throwable t) {
                if (shimmerActive) {
                    stopShimmer();
                }
                progressBar.setVisibility(View.GONE);
                if (getContext() != null && isAdded()) {
                    AppUtils.showMessage("", getResources().getString(R.string.alert_something_wrong) + "\n" + getResources().getString(R.string.check_internet_connection), 1, appContext);
                }
            }

            @Override
            public void onResponse(Call<GetConversationResponse> call, Response<GetConversationResponse> response) {
                // A failed, empty or not-OK response clears the shimmer and progress bar and
                // shows the empty state.
                if (response.isSuccessful() && (response.body() != null) && (!ResponseStatus.isNotOk("", response.body().getStatus()))) {
                    if (response.body().getData() != null) {
                        if (response.body().getData().getMessages() != null) {
                            // The cast requires getMessages() to return an ArrayList; any other
                            // List type throws ClassCastException here.
                            final ArrayList<Conversation> ConversationsList = (ArrayList<Conversation>) response.body().getData().getMessages();
                            if (Logger.isLoggable(Log.INFO))
                                Logger.log("request outbox Conversation: " + ConversationsList);
              /* Check for empty ConversationsList*/
                            if (ConversationsList.size() > 0) {
                                // Every recipient of each conversation is collected, and
                                // duplicates are skipped, so three conversations to users a, a and
                                // b request photos for just [a, b].
                                ArrayList<String> userIds = new ArrayList<>();
                                for (int i = 0; i < ConversationsList.size(); i++) {
                                    Conversation oConv = ConversationsList.get(i);
                                    if (oConv != null) {
                                        if (oConv.getToUserIds() != null && oConv.getToUserIds().size() >= 1) {
                                            /*Profile photos of every remote user id*/
                                            for (String toUserId : oConv.getToUserIds())
                                                if (!userIds.contains(toUserId)) {
                                                    userIds.add(toUserId);
                                                }
                                        }
                                    }
                                }
                                // The shimmer and progress bar stay on here; loadProfilePhotos
                                // clears them once the photo request ends.
                                loadProfilePhotos(userIds, ConversationsList);
                            }
                            else {
                                // An empty list still goes through showConversations, which adds
                                // nothing and then shows the empty-outbox state if the adapter has
                                // no rows.
                                progressBar.setVisibility(View.GONE);
                                if (shimmerActive) {
                                    stopShimmer();
                                }
                                showConversations((ArrayList<Conversation>) response.body().getData().getMessages());
                            }
                            // Returning skips the empty-state handling below, which is meant only
                            // for failed, null or not-OK replies.
                            return;
                        }
                    }
                }
                if (shimmerActive) {
                    stopShimmer();
                }
                progressBar.setVisibility(View.GONE);
                if (getContext() != null && isAdded()) {
                    showEmptyState(getResources().getString(R.string.empty_outbox), R.drawable.ic_message_gray48);
                }
            }
        });
    }


    /**
     * Get profile photo of users list
     */
    private void loadProfilePhotos(ArrayList<String> remoteUserIds, final ArrayList<Conversation> conversationArr) {
        if (Logger.isLoggable(Log.INFO))
            Logger.log("request outbox getUserProfileImages: for -> " + remoteUserIds);
        // The deduplicated recipient ids are sent wrapped in a UsersIdList request body.
        UsersIdList usersIdList = new UsersIdList();
        usersIdList.setUsers(remoteUserIds);
        ApiClient.getService().getProfilePhotos(PreferenceStore.getAuthId(),
                PreferenceStore.getUserId(),
                PreferenceStore.getUserSchoolId(),
                usersIdList).enqueue(new Callback<UsersResponse>() {
            @Override
            public void onFailure(Call<UsersResponse> call, Throwable t) {
                // Unlike the success path, the progress bar is hidden only after the conversations
                // are shown.
                if (shimmerActive) {
                    stopShimmer();
                }
                if (getContext() != null && isAdded()) {
                    AppUtils.showMessage("", getResources().getString(R.string.alert_something_wrong) + "\n" + getResources().getString(R.string.check_internet_connection), 1, appContext);
                }
                // On failure the conversations are still shown, without profile photos.
                showConversations(conversationArr);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(Call<UsersResponse> call, Response<UsersResponse> response) {
                // The loading indicators are cleared before the status check; a not-OK reply
                // shows the conversations without profile photos.
                progressBar.setVisibility(View.GONE);
                if (shimmerActive) {
                    stopShimmer();
                }
                if (response.isSuccessful() && (response.body() != null) && (!ResponseStatus.isNotOk("", response.body().getStatus()))) {
                    if (response.body().getData() != null) {
                        if (response.body().getData().getUser() != null) {
                            if (Logger.isLoggable(Log.INFO))
                                Logger.log("outbox user profile: " + response.body().getData().getUser());
                            // Same ArrayList cast requirement as for the messages list.
                            final ArrayList<User> userArr = (ArrayList<User>) response.body().getData().getUser();
                            // For each conversation every returned user is checked against each
                            // recipient id, so toUserArr follows the reply's order, not the
                            // recipient order: recipients [a, b] with reply [b, c, a] give [b, a].
                            // A recipient id listed twice adds the same user twice.
                            for (int i = 0; i < conversationArr.size(); i++) {
                                Conversation oConv = conversationArr.get(i);
                                if (oConv != null) {
                                    ArrayList<User> toUserArr = new ArrayList<>();
                                    if (Logger.isLoggable(Log.INFO))
                                        Logger.log("outbox oConv.getToUserIds() " + oConv.getToUserIds());
                                    for (int j = 0; j < userArr.size(); j++) {
                                        User oUser = userArr.get(j);
                                        if (oUser != null) {
                                            // Fills the static users map on
                                            // ConversationTabActivity keyed by user id; later
                                            // conversations put the same users again, which only
                                            // overwrites equal entries.
                                            ConversationTabActivity.users.put(oUser.getId(), oUser);
                                            if (oConv.getToUserIds() != null) {
                                                for (int k = 0; k < oConv.getToUserIds().size(); k++) {
                                                    if (oUser.getId().equals(oConv.getToUserIds().get(k))) {
                                                        toUserArr.add(oUser);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    if (Logger.isLoggable(Log.INFO))
                                        Logger.log("toUserArr : " + toUserArr);
                                    // A conversation whose recipients match no returned user gets
                                    // an empty list rather than keeping its earlier profile data.
                                    oConv.setToUsersProfileData(toUserArr);
                                }
                            }
                            if (Logger.isLoggable(Log.INFO))
                                Logger.log("latest outbox ConversationArr : " + conversationArr);
                            showConversations(conversationArr);
                            return;
                        }
                    }
                }
                // A not-OK or empty photo reply still shows the conversations, without recipient
                // profiles attached.
                showConversations(conversationArr);
            }
        });

    }


    /**
     * The context is kept per instance and used for network checks, the adapter and intents; it
     * is set through this factory and replaced by the host's in onAttach.
     */
    public static OutboxFragment newInstance(Context context) {
        OutboxFragment fragmentOutgoing = new OutboxFragment();
        fragmentOutgoing.appContext = context;
        return fragmentOutgoing;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host's context replaces the one given to newInstance, so later uses see the attached
        // activity.
        appContext = context;
    }


    /**
     * Swaps the list's display to shimmer placeholder rows; the flag is set even when there is no
     * list view yet.
     */
    private void startShimmer() {
        if (Logger.isLoggable(Log.INFO))
            Logger.log("startShimmerAnimation [" + recyclerView + "]");
        if (recyclerView != null) {
            recyclerView.showShimmerAdapter();
        }
        shimmerActive = true;
    }


    /**
     * Hides the placeholders so the real adapter rows show, and lets the progress bar be used
     * again on the next load.
     */
    private void stopShimmer() {
        if (Logger.isLoggable(Log.INFO))
            Logger.log("stopShimmerAnimation [" + recyclerView + "]");
        if (recyclerView != null) {
            recyclerView.hideShimmerAdapter();
        }
        shimmerActive = false;
    }

    /**
     * Rows are added to what the adapter already holds; afterwards the empty state is
     * re-evaluated, always with the empty-outbox text and icon.
     */
    private void showConversations(ArrayList<Conversation> messageArr) {
        if (Logger.isLoggable(Log.INFO))
            Logger.log("ConversationsList : " + messageArr);
        this.adapter.addConversations(messageArr);
        if (getContext() != null && isAdded())
            showEmptyState(getResources().getString(R.string.empty_outbox), R.drawable.ic_message_gray48);
    }

    /**
     * Shows the given text and image only when the adapter has zero rows and hides the layout
     * otherwise, so the message is ignored while rows exist. Does nothing before the adapter
     * exists or once the fragment is detached.
     */
    public void showEmptyState(String message, int imgRes) {

        if (getContext() != null && isAdded()) {
            if (adapter != null) {
                if (adapter.getItemCount() <= 0) {
                    //empty
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyText.setText(message);
                    emptyImage.setImageResource(imgRes);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_outbox_message, container, false);

        recyclerView = rootView.findViewById(R.id.recycler_view_conversation_list);

        progressBar = this.rootView.findViewById(R.id.conversationlist_progressbar);
        emptyLayout = rootView.findViewById(R.id.postempty);
        emptyText = rootView.findViewById(R.id.text_msg);
        emptyImage = rootView.findViewById(R.id.postempty_image);

        // The list's own size does not change with its content, so item updates do not force a
        // relayout of the parent.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(appContext);
        // 1 is the vertical orientation constant of LinearLayoutManager.
        layoutManager.setOrientation(1);

        recyclerView.setLayoutManager(layoutManager);
        //set data and list adapter
        adapter = new ConversationListAdapter(appContext, new ArrayList<>());
        recyclerView.setAdapter(adapter);
        // row click listener
        adapter.setItemClickListener(new ConversationListAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // The adapter may return null for the position, in which case the click is
                // ignored.
                Conversation oConversation = adapter.getConversation(position);
                if (Logger.isLoggable(Log.INFO))
                    Logger.log("clicked conversation [" + oConversation + "]");
                if (oConversation != null) {
                    Intent intent = new Intent(appContext, MessagesListActivity.class);
                    intent.putExtra("extra_message_box", "outbox");
                    intent.putExtra("extra_conversation_id", oConversation.getConversationId());
                    // Only the first recipient id is passed as the remote user, even when the
                    // conversation has several recipients.
                    intent.putExtra("extra_remote_userid", oConversation.getToUserIds().get(0));
                    intent.putExtra("extra_conversation_object", oConversation);
                    // The opened activity's result comes back to this fragment under request code
                    // 22.
                    startActivityForResult(intent, 22);
                }
            }
        });

        // Started before the request so shimmerActive is already true, which keeps
        // loadOutboxConversations from also showing the progress bar.
        if (shimmerState == 0) {
            startShimmer();
        }

        // Runs on every view creation, so returning to this fragment after its view was destroyed
        // fetches the outbox again.
        loadOutboxConversations();

        return rootView;
    }

}
