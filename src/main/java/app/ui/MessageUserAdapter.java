/*
 * Adapter that shows a fixed list of users, each as a name and a thumbnail loaded from the user's
 * image URL. The list passed to the constructor is copied into two internal lists, and rows are
 * drawn from users.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvono.R;
import com.dorvono.protocol.User;
import com.dorvono.util.RoundedImageView;

import java.util.ArrayList;

import app.util.AppUtils;
import app.util.Logger;

public class MessageUserAdapter extends RecyclerView.Adapter<MessageUserAdapter.MessageViewHolder> {

    /**
     * Both lists are filled from the same constructor argument, so callers' later changes to that
     * list do not reach the adapter.
     */
    private ArrayList<User> allUsers;
    private ArrayList<User> users;
    private Context context;

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.message_user_list_item, viewGroup, false);
        return new MessageViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // The row count is the size of users, which nothing shown changes after construction.
        return users.size();
    }

    @Override
    public void onBindViewHolder(MessageViewHolder genericViewHolder, int i) {

        // An exception while binding is printed and the row is left as it was. A null user also
        // leaves the row unchanged.
        try {
            final User user = users.get(i);

            if (Logger.isLoggable(Log.INFO)) {
                Logger.log("user : " + user);
            }

            if (user != null) {

                genericViewHolder.nameView.setText(user.getName());
                AppUtils.loadImageFromUrl(user.getImageThumbUrl(), genericViewHolder.avatarView,
                        1, context);
            }
        } catch (Exception esie) {
            esie.printStackTrace();
        }
    }

    /**
     * Both lists are new ArrayLists filled with addAll, so a null users argument throws here.
     */
    public MessageUserAdapter(Activity context, ArrayList<User> users) {
        this.context = context;
        this.users = new ArrayList<>();
        allUsers = new ArrayList<>();
        this.users.addAll(users);
        allUsers.addAll(users);
    }

    public class MessageViewHolder extends RecyclerView.ViewHolder {
        protected RoundedImageView avatarView;
        protected TextView nameView;
        protected RelativeLayout itemLayout;

        /**
         * Looks up the row's views by id once per holder, so binding only sets values.
         */
        public MessageViewHolder(View v) {
            super(v);
            avatarView = (RoundedImageView) v.findViewById(R.id.message_imageViewUser);
            nameView = (TextView) v.findViewById(R.id.message_textViewUserName);
            itemLayout = (RelativeLayout) v.findViewById(R.id.message_item_layout);
        }
    }
}
