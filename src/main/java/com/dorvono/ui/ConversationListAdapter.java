/*
 * A RecyclerView adapter that lists conversations, one row each with subject, relative time, and
 * either the sender's name and picture or up to three recipient names with the first recipient's
 * picture. It keeps the displayed list plus a second list filled by the constructor and
 * addConversations. Each row passes clicks to the listener along with its adapter position.
 */
package com.dorvono.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;
import app.util.Logger;
import app.util.PreferenceStore;

import com.dorvono.R;
import com.dorvono.protocol.Conversation;
import com.dorvono.protocol.User;
import com.dorvono.util.RoundedImageView;

import java.util.ArrayList;

public class ConversationListAdapter extends RecyclerView.Adapter<ConversationListAdapter.ConversationViewHolder> {

    private Context context;
    private ArrayList<Conversation> conversations;
    /**
     * Receives the same items as conversations in the constructor and addConversations;
     * insertConversation adds only to conversations.
     */
    private ArrayList<Conversation> allConversations;
    OnItemClickListener itemClickListener;
    String userId = "";
    float itemScale = 0;
    final int thumbSize = 150;

    /**
     * Copies the caller's items into new lists, so later changes to the passed list do not change
     * the rows.
     */
    public ConversationListAdapter(Context context, ArrayList<Conversation> conversations) {

        this.context = context;
        this.conversations = new ArrayList<>();
        this.allConversations = new ArrayList<>();
        this.conversations.addAll(conversations);
        this.allConversations.addAll(conversations);
    }

    /**
     * notifyDataSetChanged redraws every row, not just the appended ones.
     */
    public void addConversations(ArrayList<Conversation> conversations) {

        this.conversations.addAll(conversations);
        this.allConversations.addAll(conversations);
        notifyDataSetChanged();
    }

    /**
     * Returns null out of range, for example for the -1 a holder reports when it has no position.
     */
    public Conversation getConversation(int position) {

        if ((position >= 0) && (position < conversations.size())) {

            return conversations.get(position);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(final ConversationViewHolder holder, final int position) {

        userId = PreferenceStore.getUserRole();

        // Any bad row, for example a non-numeric time, is logged and the row's time and user are
        // cleared instead of crashing the list.
        try {
            if (Logger.isLoggable(Log.INFO)) {

                Logger.log("onBindViewHolder position : " + position);
            }

            Conversation model = conversations.get(position);

            if (Logger.isLoggable(Log.INFO)) {

                Logger.log("conversation : " + model);
            }

            if (model == null) {

                return;
            }

            if (Logger.isLoggable(Log.INFO)) {

                Logger.log("contains userid : [" + model.getConversationId() + "] ");
            }

            holder.subjectView.setText(model.getSubject());
            // The time is held as text and parsed as milliseconds.
            holder.timeView.setText(AppUtils.formatRelativeTime(Long.parseLong(model.getTime())));
            if (Logger.isLoggable(Log.INFO)) {

                Logger.log("conversation.getFromUserProfileData() : [" + model.getFromUserProfileData() + "] , conversation.getToUsersProfileData() : " + model.getToUsersProfileData());
            }

            // The sender takes precedence; recipients are shown only when there is no sender data.
            if (model.getFromUserProfileData() != null) {

                holder.usernameView.setText(model.getFromUserProfileData().getName());
                AppUtils.loadImageFromUrl(model.getFromUserProfileData().getImageThumbUrl(), holder.imageView, 1, context);
            } else if (model.getToUsersProfileData() != null) {

                StringBuilder userName = new StringBuilder("");
                String imageUrl = "";
                for (int i = 0; i < model.getToUsersProfileData().size(); i++) {

                    User user = (User) model.getToUsersProfileData().get(i);
                    if (user != null) {

                        // With five recipients A to E this gives "A, B, C, 2 others...". A null
                        // user is skipped, so a null at index 3 drops the count, and a null at
                        // index 0 leaves the image URL empty.
                        if (i == 0) {

                            userName.append(user.getName());
                            imageUrl = user.getImageThumbUrl();
                        } else if (i < 3) {
                            userName.append(", ").append(user.getName());
                        } else if (i == 3) {

                            // Up to three names are listed, the rest only as a count
                            userName.append(", ").append(model.getToUsersProfileData().size() - 3).append(" others...");
                        }
                    }
                }

                holder.usernameView.setText(userName.toString());
                AppUtils.loadImageFromUrl(imageUrl, holder.imageView, 1, context);
            } else {

                holder.usernameView.setText("");
                AppUtils.loadImageFromUrl("", holder.imageView, 1, context);
            }
        } catch (Exception e) {

            holder.timeView.setText("");
            holder.usernameView.setText("");
            AppUtils.loadImageFromUrl("", holder.imageView, 1, context);
            e.printStackTrace();
        }
    }

    @Override
    public ConversationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_conversationlist_item, parent, false);
        return new ConversationViewHolder(v);
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {

        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {

        return conversations.size();
    }

    /**
     * Inserts only into the displayed list and notifies a single insertion; pos must be between 0
     * and the current size.
     */
    public void insertConversation(int pos, Conversation conversation) {

        conversations.add(pos, conversation);
        notifyItemInserted(pos);
    }

    public interface OnItemClickListener {

        void onItemClick(View v, int pos);
    }

    public class ConversationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected RoundedImageView imageView;
        protected TextView subjectView, usernameView, timeView;

        public ConversationViewHolder(View v) {
            super(v);
            imageView = v.findViewById(R.id.image_view_conversation);
            subjectView = v.findViewById(R.id.textview_conversation_sublect);
            usernameView = v.findViewById(R.id.textview_conversation_username);
            timeView = v.findViewById(R.id.textview_conversation_time);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // getAdapterPosition can be -1 while the layout changes, and getConversation returns
            // null for it.
            if (itemClickListener != null) {

                itemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
