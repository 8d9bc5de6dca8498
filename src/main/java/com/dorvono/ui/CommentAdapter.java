/*
 * Backs a RecyclerView of comments kept in the caller's list. addComments drops comments by users
 * in the stored block list, sorts the rest newest first and appends them; blockUserComments,
 * removeComment and updateComment edit the list afterwards. Each bound row collapses text longer
 * than three lines behind a read-more toggle. It shows edit and delete for the signed-in user's
 * own comments, or block and report for everyone else's. Menu choices go to the
 * OnCommentMenuListener with the row's comment, and long presses go to the OnCommentClickListener
 * with the adapter position.
 */
package com.dorvono.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvono.R;
import com.dorvono.protocol.Comment;
import com.dorvono.util.RoundedImageView;

import app.util.Logger;
import app.util.PreferenceStore;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {

    /**
     * The same list object passed to the constructor; the adapter adds to and removes from it
     * directly.
     */
    private ArrayList<Comment> comments;
    Context context;
    private OnCommentMenuListener menuListener;
    private OnCommentClickListener itemClickListener;
    /**
     * Overwritten on each bind with the bound comment's author id, then compared with the
     * signed-in user's id to pick the menu items.
     */
    String currentUserId;

    public CommentAdapter(Context context, ArrayList<Comment> messages) {
        this.context = context;
        comments = messages;
    }

    /**
     * pos must lie between 0 and the list size inclusive, or ArrayList.add throws; only the
     * inserted row is notified, so the insert animates.
     */
    public void insertComment(Comment comment, int pos) {
        comments.add(pos, comment);
        if (pos > -1) {
            notifyItemInserted(pos);
        }
    }

    /**
     * Removes blocked authors from the passed list itself, then sorts that list in place and
     * appends it; with no stored block list, nothing is removed.
     */
    public void addComments(ArrayList<Comment> items) {
        ArrayList<String> blockedList = PreferenceStore.getBlockedUsers();
        if (Logger.isLoggable(Log.INFO)) {
            Logger.info("addItems :: original items : " + items + ", blockedList : " + blockedList);
        }
        if (blockedList != null && !blockedList.isEmpty()) {
            // Iterating a copy while removing from items avoids ConcurrentModificationException;
            // the inner break stops at the first matching blocked id.
            ArrayList<Comment> originalItemsList = new ArrayList<Comment>(items);
            for (Comment comment : originalItemsList) {
                for (String userId : blockedList) {
                    if (comment.getCommentUserId().equals(userId)) {
                        items.remove(comment);
                        break;
                    }
                }
            }
        }
        // The order is descending, so the newest comment comes first. Comments with an empty time
        // sort after timed comments and keep their relative order.
        Collections.sort(items, new Comparator<Comment>() {
            @Override
            public int compare(Comment lhs, Comment rhs) {

                if ((!TextUtils.isEmpty(lhs.getCommentTime())) && (!TextUtils.isEmpty(rhs.getCommentTime()))) {
                    if (Long.parseLong(lhs.getCommentTime()) < (Long.parseLong(rhs.getCommentTime()))) {
                        return 1;
                    }
                    else if (Long.parseLong(lhs.getCommentTime()) > (Long.parseLong(rhs.getCommentTime()))) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
                // Reached when at least one time is empty. Boolean.compare orders false before
                // true, so a timed lhs against an empty rhs gives -1 and lhs stays ahead, and two
                // empty times give 0. Example: times 100, empty, 300 sort to 300, 100, empty.
                return Boolean.compare(TextUtils.isEmpty(lhs.getCommentTime()), TextUtils.isEmpty(rhs.getCommentTime()));
            }
        });
        // The sorted batch goes after the existing comments, which are not merged into its order.
        comments.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Acts only while the given comment is still in the list, then removes every comment whose
     * author id matches it, iterating a copy so removing does not disturb the loop.
     */
    public void blockUserComments(Comment comment) {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.info("blockUserComments: cmt" + comment + ", comments list:" + comments.toString());
        }
        if (comments != null && comments.contains(comment)) {
            ArrayList<Comment> originalItemsList = new ArrayList<Comment>(comments);
            for (Comment cmt : originalItemsList) {
                if (cmt.getCommentUserId().equals(comment.getCommentUserId())) {
                    comments.remove(cmt);
                }
            }
            if (Logger.isLoggable(Log.INFO)) {
                Logger.info("Updated comments: " + comments.toString());
            }
            notifyDataSetChanged();
        }
    }

    /**
     * An out-of-range index, including NO_POSITION, gives null instead of throwing.
     */
    public Comment getComment(int i) {
        if (i >= 0 && i < comments.size()) {
            return comments.get(i);
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(final CommentViewHolder holder, int i) {
        final Comment comment = comments.get(i);
        String htm = comment.getCommentText();
        if (Logger.isLoggable(Log.INFO)) {
            Logger.info("htm : " + htm);
        }
        currentUserId = comment.getCommentUserId();

        holder.nameView.setText(comment.getUserName());
        // A missing or non-numeric time leaves t at 0, which is still passed to
        // formatRelativeTime.
        long t = 0L;
        try {
            t = Long.parseLong(comment.getCommentTime());
        } catch (Exception e) {
            Logger.logException(e);
        }

        holder.timeView.setText(AppUtils.formatRelativeTime(t));
        holder.commentTextView.setText(comment.getCommentText());
        // A recycled holder may keep a 3-line limit and a read-less label from an earlier row, so
        // the full height and the read-more label are restored before measuring.
        holder.commentTextView.setMaxLines(Integer.MAX_VALUE);
        holder.readMoreView.setText(context.getResources().getString(R.string.read_more));

        AppUtils.loadImageFromUrl(comment.getImage_url(),holder.profileImageView, 1,context);

        // Line count is only known after layout, so collapse long comments in a posted runnable
        holder.readMoreView.post(new Runnable() {
            // Belongs to this bind only, so each newly bound row starts collapsed, matching the
            // read-more label set above.
            private boolean expanded = false;
            @Override
            public void run() {

                if (Logger.isLoggable(Log.INFO)) {
                    Logger.info("Comment Text : " + holder.commentTextView.getText() + " , Line count: " + holder.commentTextView.getLineCount());
                }

                if (holder.commentTextView.getLineCount() > 3) {
                    holder.readMoreView.setVisibility(View.VISIBLE);
                    holder.commentTextView.setMaxLines(3);

                } else {
                    holder.readMoreView.setVisibility(View.GONE);
                }
                // The listener is attached even when the link is hidden, where it cannot be
                // tapped.
                holder.readMoreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!expanded) {
                            holder.readMoreView.setText(context.getResources().getString(R.string.read_less));
                            holder.commentTextView.setMaxLines(Integer.MAX_VALUE);
                            expanded = true;
                        } else {
                            holder.commentTextView.setMaxLines(3);
                            String readMoreText = context.getResources().getString(R.string.read_more);
                            holder.readMoreView.setText(readMoreText);
                            expanded = false;
                        }
                    }
                });
            }
        });

        // Example: with a stored user id of "42" and a comment author of "42", edit and delete
        // show and block and report hide; any other author gives the reverse.
        if(PreferenceStore.getUserId().equals(currentUserId)){
            holder.toolbar.getMenu().findItem(R.id.edit).setVisible(true);
            holder.toolbar.getMenu().findItem(R.id.delete).setVisible(true);
            holder.toolbar.getMenu().findItem(R.id.menu_block).setVisible(false);
            holder.toolbar.getMenu().findItem(R.id.flag_or_report).setVisible(false);
        }else {
            holder.toolbar.getMenu().findItem(R.id.edit).setVisible(false);
            holder.toolbar.getMenu().findItem(R.id.delete).setVisible(false);
            holder.toolbar.getMenu().findItem(R.id.menu_block).setVisible(true);
            holder.toolbar.getMenu().findItem(R.id.flag_or_report).setVisible(true);
        }

        // Menu actions target the comment bound here, and rebinding replaces this listener.
        // setMenuListener must have been called before any menu tap, because menuListener is used
        // without a null check.
        holder.toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                return menuListener.onMenuItemSelected(menuItem, comment);
            }
        });
    }

    @Override
    public CommentViewHolder onCreateViewHolder(final ViewGroup parent, final int position) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_comment, parent, false);
        return new CommentViewHolder(view);
    }

    /**
     * Matches by equals and notifies only the removed row; a comment not in the list is ignored.
     */
    public void removeComment(Comment comment) {
        int i = comments.indexOf(comment);
        if (i > -1) {
            comments.remove(i);
            notifyItemRemoved(i);
        }
    }

    public void setItemClickListener(OnCommentClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setMenuListener(OnCommentMenuListener menuListener) { this.menuListener = menuListener; }


    /**
     * Replaces the first comment with the same id and redraws only that row; if nothing matches,
     * the list stays unchanged.
     */
    public void updateComment(Comment t) {
        for (int i = 0; i < comments.size(); i++) {
            if (comments.get(i).getCommentId().equals(t.getCommentId())) {
                if (i > -1) {
                    comments.set(i, t);
                    notifyItemChanged(i);
                }
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    /**
     * Looks up the row views once and inflates the comment menu into the toolbar here, so binding
     * only toggles item visibility.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {

        TextView commentTextView, readMoreView;
        private RoundedImageView profileImageView;
        private TextView timeView;
        private TextView nameView;
        private Toolbar toolbar;

        public CommentViewHolder(View itemView) {
            super(itemView);
            profileImageView = (RoundedImageView) itemView.findViewById(R.id.comment_profile_image);
            timeView = (TextView) itemView.findViewById(R.id.comment_time);
            nameView = (TextView) itemView.findViewById(R.id.comment_profile_name);
            commentTextView = (TextView) itemView.findViewById(R.id.comment_comment_text);
            readMoreView = (TextView) itemView.findViewById(R.id.comment_readmore);
            toolbar = (Toolbar) itemView.findViewById(R.id.comment_toolbar);
            toolbar.inflateMenu(R.menu.menu_comment_fragment);

            itemView.setOnLongClickListener(this);
        }

        @Override
        public boolean onLongClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, getAdapterPosition());
            }

            return true;
        }
    }

    public interface OnCommentClickListener {
        public void onItemClick(View view, int position);
    }

    public interface OnCommentMenuListener {
        public boolean onMenuItemSelected(MenuItem item, Comment comment);
    }
}
