/*
 * Lists the users who liked an item, each row showing the username, a relative time and a profile
 * image. The time arrives as a string and is parsed to a long before being formatted. The adapter
 * holds the caller's list, and addLikes appends to that same list and redraws.
 */
package app.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;
import app.util.Logger;

import com.dorvono.R;
import com.dorvono.protocol.GetLikeResponse;
import com.dorvono.util.RoundedImageView;

import java.util.ArrayList;

public class LikesAdapter extends RecyclerView.Adapter<LikesAdapter.LikeViewHolder> {
    /**
     * The caller's list instance, shared and not copied.
     */
    private ArrayList<GetLikeResponse.Like> likes;
    Context context;


    public LikesAdapter(Context context, ArrayList<GetLikeResponse.Like> likes) {
        this.context = context;
        this.likes = likes;
    }

    @Override
    public LikeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_like, viewGroup, false);
        return new LikeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(LikeViewHolder likeViewHolder, int position) {
        GetLikeResponse.Like like = likes.get(position);
        if(Logger.isLoggable(Log.INFO)){
            Logger.log("user Name:" + like.getUsername());
        }
        likeViewHolder.nameText.setText(like.getUsername());

        // If the time string does not parse, the error is logged and 0 is passed on to the
        // relative-time formatter.
        long time = 0l;
        try {
            time = Long.parseLong(like.getTime());
        } catch (Exception e) {
            Logger.logException(e);
        }
        likeViewHolder.timeText.setText(AppUtils.formatRelativeTime(time));


        AppUtils.loadImageFromUrl(like.getImage_url(), likeViewHolder.profileImage, 1, context);
    }



    @Override
    public int getItemCount() {
        return likes.size();
    }

    public class LikeViewHolder extends RecyclerView.ViewHolder {
        private RoundedImageView profileImage;
        private TextView  timeText;
        private TextView nameText;

        public LikeViewHolder(View itemView) {
            super(itemView);
            profileImage = (RoundedImageView) itemView.findViewById(R.id.like_profile_image);
            timeText =  (TextView) itemView.findViewById(R.id.like_time);
            nameText = (TextView) itemView.findViewById(R.id.like_profile_name);
        }
    }

    /**
     * Appends to the shared list and redraws every row, not just the new ones.
     */
    public void addLikes(ArrayList<GetLikeResponse.Like> likes) {
        this.likes.addAll(likes);
        notifyDataSetChanged();
    }
}
