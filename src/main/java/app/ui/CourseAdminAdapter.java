/*
 * Shows one card per course admin in a RecyclerView. onCreateViewHolder inflates the card layout,
 * AuthorViewHolder looks up its five views once, and onBindViewHolder fills them from the
 * CourseAdmin at each position. The adapter keeps a reference to the list it was given rather than
 * a copy, so later changes to that list reach the cards only after the owner notifies the adapter.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvono.R;
import com.dorvono.protocol.CourseAdmin;

import app.util.AppUtils;

import java.util.ArrayList;

public class CourseAdminAdapter extends RecyclerView.Adapter<CourseAdminAdapter.AuthorViewHolder> {
    private ArrayList<CourseAdmin> admins;
    Context context;
    ArrayList<Integer> selectedIds;

    /**
     * Caches the view lookups so that binding a recycled card does not search its layout again.
     */
    public class AuthorViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private TextView roleText;
        private TextView phoneText;
        private TextView emailText;
        private ImageView imageView;

        public AuthorViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.courseinfo_profile_name);
            roleText = (TextView) view.findViewById(R.id.courseinfo_designation);
            phoneText = (TextView) view.findViewById(R.id.courseinfo_text_mobile);
            emailText = (TextView) view.findViewById(R.id.courseinfo_text_email);
            imageView = (ImageView) view.findViewById(R.id.courseinfo_profile_image);
        }
    }

    /**
     * The context supplies the role labels and is handed to the image loader while binding;
     * selectedIds starts empty.
     */
    public CourseAdminAdapter(Context context, ArrayList<CourseAdmin> courseAdmins) {
        this.context = context;
        this.admins = courseAdmins;
        this.selectedIds = new ArrayList<>();
    }

    @Override
    public AuthorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed with attachToRoot false, so the card gets the RecyclerView's layout
        // parameters but RecyclerView itself decides when to add it.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_courseinfo_author, parent, false);

        return new AuthorViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Counts the shared list directly, so the count matches the positions onBindViewHolder
        // reads from it.
        return this.admins.size();
    }

    @Override
    public void onBindViewHolder(final AuthorViewHolder holder, int position) {
        final CourseAdmin admin = admins.get(position);
        // The role arrives as text and must hold a whole number, since Integer.parseInt throws
        // NumberFormatException otherwise; "2" gives 2, while "admin" throws. A number outside 1
        // to 3 matches no branch below and leaves roleText as it was.
        int type  = Integer.parseInt(admin.getRole());
        holder.nameText.setText(admin.getCreatorName());

        // role: 1 = creator, 2 = admin, 3 = viewer
        if (type == 1) {
            holder.roleText.setText(context.getResources().getString(R.string.creator));
        }else if (type == 2) {
            holder.roleText.setText(context.getResources().getString(R.string.admin));
        }else if (type == 3) {
            holder.roleText.setText(context.getResources().getString(R.string.viewer));
        }

        // Fields are shown only when a value is present and hidden otherwise, so a recycled view
        // does not keep text from an earlier item.
        if (!TextUtils.isEmpty(admin.getPhone())) {
            holder.phoneText.setVisibility(View.VISIBLE);
            holder.phoneText.setText(admin.getPhone());
        } else {
            holder.phoneText.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(admin.getEmail())) {
            holder.emailText.setVisibility(View.VISIBLE);
            holder.emailText.setText(admin.getEmail());
        } else {
            holder.emailText.setVisibility(View.GONE);
        }
        // An empty thumbnail URL shows the default picture instead of whatever image the recycled
        // view last held.
        if (!TextUtils.isEmpty(admin.getImageThumbUrl())) {
            AppUtils.loadImageFromUrl(admin.getImageThumbUrl(), holder.imageView, 1, context);
        } else {
            holder.imageView.setImageResource(R.drawable.ic_unknown_person);
        }
   }

}
