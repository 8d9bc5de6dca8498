/*
 * Shows course users as rows with an avatar, a name and a checkbox, and records each check state
 * in static collections on SelectUsersActivity that outlive the adapter. Binding a row registers
 * its user in checkedUsers and includedIds with a default that depends on editFlag. Each checkbox
 * change updates checkedUsers, selectedIds and the userChecked flag in
 * SelectUsersActivity.allUsers, then refreshes the fragment's select-all box. The adapter keeps a
 * full list and a visible list: filterUsers narrows the visible one by name, showAllUsers restores
 * it, and the filtered flag decides whether clearUsers also empties the full list.
 */
package com.dorvono.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvono.R;
import com.dorvono.protocol.CourseUser;
import com.dorvono.util.RoundedImageView;

import java.util.ArrayList;

import app.util.Logger;
import app.util.AppUtils;

public class SelectUsersAdapter extends RecyclerView.Adapter<SelectUsersAdapter.SelectUserViewHolder>
{
    private ArrayList<CourseUser> allUsers;
    private ArrayList<CourseUser> visibleUsers;
    UserListFragment selectionListener;
    private Context context;
    private boolean filtered;
    /**
     * Adapter fields shared by every row; each gesture overwrites them, and only the down and up
     * of the current gesture are compared.
     */
    float touchDownX=0, touchUpX=0;
    /**
     * Horizontal travel, in pixels, beyond which a touch counts as a swipe and not a tap.
     */
    final int swipeThreshold = 150;

    @Override
    public void onBindViewHolder(SelectUserViewHolder holder, int position) {

        try {

            if (Logger.isLoggable(Log.INFO)) Logger.log("onBindViewHolder position : " + position);
            final CourseUser user = visibleUsers.get(position);
            if (Logger.isLoggable(Log.INFO)) Logger.log("user : " + user);

            if (user != null) {

                if (Logger.isLoggable(Log.INFO))
                    Logger.log("contains userid : [" + user.getId() + "] " + SelectUsersActivity.checkedUsers.containsKey(user.getId()));

                // In mode 2 users start checked, otherwise unchecked. Only users seen for the
                // first time get this default, so a state set earlier survives rebinding and
                // filtering.
                boolean defaultState = SelectUsersActivity.editFlag == 2;

                if (!SelectUsersActivity.checkedUsers.containsKey(user.getId())) {
                    SelectUsersActivity.checkedUsers.put(user.getId(), defaultState);
                }
                if (!SelectUsersActivity.includedIds.contains(user.getId())) {
                    SelectUsersActivity.includedIds.add(user.getId());
                }

                //set name and image to each user
                holder.nameView.setText(user.getName());
                AppUtils.loadImageFromUrl(user.getImageThumbUrl(), holder.avatarView, 1, context);

                // Users with role 1 get no visible checkbox and a disabled row, and a disabled
                // view does not call its touch listener, so tapping the row cannot toggle them
                // either.
                if(user.getUserCourseRole() != 1){
                    holder.checkBox.setVisibility(View.VISIBLE);
                    holder.itemLayout.setEnabled(true);
                }else {
                    holder.checkBox.setVisibility(View.INVISIBLE);
                    holder.itemLayout.setEnabled(false);
                }

                // A recycled holder still carries the listener of the user it showed before;
                // clearing it first stops the setChecked below from writing that user's state.
                holder.checkBox.setOnCheckedChangeListener(null);
                // The entry always exists here because of the put above, and only boolean values
                // are stored, so unboxing never meets null.
                if (SelectUsersActivity.checkedUsers.get(user.getId())) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        SelectUsersActivity.checkedUsers.put(user.getId(), isChecked);
                        // in mode 2 the id list tracks the unchecked users, otherwise the checked ones
                        if (SelectUsersActivity.editFlag == 2) {
                            if (!isChecked) {
                                if (!SelectUsersActivity.selectedIds.contains(user.getId())) {
                                    SelectUsersActivity.selectedIds.add(user.getId());
                                }
                            } else {
                                if (SelectUsersActivity.selectedIds.contains(user.getId())) {
                                    SelectUsersActivity.selectedIds.remove(user.getId());
                                }
                            }
                        } else {
                            if (isChecked) {
                                if (!SelectUsersActivity.selectedIds.contains(user.getId())) {
                                    SelectUsersActivity.selectedIds.add(user.getId());
                                }
                            } else {
                                if (SelectUsersActivity.selectedIds.contains(user.getId())) {
                                    SelectUsersActivity.selectedIds.remove(user.getId());
                                }
                            }
                        }
                        // Keeps the matching entry in the activity's full user list in step, as 1
                        // for checked and 0 for unchecked; only the first user with that id is
                        // updated.
                        for (CourseUser u: SelectUsersActivity.allUsers){
                            if(u.getId().equals(user.getId())){
                                u.setUserChecked(isChecked ? 1 : 0);
                                break;
                            }
                        }
                        selectionListener.updateSelectAllCheckBox();
                    }
                });
                // a tap on the row toggles the checkbox, a horizontal swipe does not
                holder.itemLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN: {
                                touchDownX = motionEvent.getX();
                                break;
                            }
                            case MotionEvent.ACTION_UP: {
                                touchUpX = motionEvent.getX();
                                // Example: a press at x 40 released at x 250 travels 210 pixels,
                                // more than 150, and leaves the box alone; released at x 100 it
                                // travels 60 and toggles it. The toggle goes through setChecked,
                                // so the listener above records the change.
                                if (Math.abs(touchUpX - touchDownX) > swipeThreshold){
                                    break;
                                }else {
                                    holder.checkBox.setChecked(!holder.checkBox.isChecked());
                                }
                            }
                        }
                        // Returning true consumes every event, so the row's own click handling
                        // never runs.
                        return true;
                    }
                });
            }
            } catch(Exception e){
            // Binding errors are printed and swallowed, so a failing row keeps its old contents.
            e.printStackTrace();
        }
    }

    /**
     * Copies the users into two new lists, one full and one visible.
     */
    public SelectUsersAdapter(Context context, ArrayList<CourseUser> users, UserListFragment selectionListener) {
        this.context = context;
        this.selectionListener = selectionListener;
        visibleUsers = new ArrayList<>();
        allUsers = new ArrayList<>();
        visibleUsers.addAll(users);
        allUsers.addAll(users);
    }

    /**
     * Adds to the visible list only, so these users are gone after showAllUsers or a new filter,
     * both of which rebuild from the full list.
     */
    public void appendUsers(ArrayList<CourseUser> users){
        visibleUsers.addAll(users);
        notifyDataSetChanged();
    }

    public boolean isFiltered(){
        return filtered;
    }

    @Override
    public SelectUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.select_user_list_item, parent, false);

        return new SelectUserViewHolder(itemView);
    }

    public void clearUsers(){
        visibleUsers.clear();
        // A new list (not a search) replaces the full list too, as UserListFragment does with SelectUsersActivity.allUsers.
        if (!filtered) allUsers.clear();
        notifyDataSetChanged();
    }

    public void showAllUsers() {
        filtered = false;
        visibleUsers = new ArrayList<>();
        visibleUsers.addAll(allUsers);
        notifyDataSetChanged();
    }

    /**
     * Case-insensitive substring match over the full list, so an empty word matches everyone. The
     * filtered flag is left as it is; setFiltered is what sets it.
     */
    public void filterUsers(String searchWord) {

        visibleUsers = new ArrayList<>();
        String lower = searchWord.toString().toLowerCase();
        for (CourseUser t : allUsers) {
            if (t.getName().toLowerCase().contains(lower)) {
                visibleUsers.add(t);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Empties the visible list without notifying, so the view keeps showing the old rows until a
     * later call such as appendUsers or filterUsers notifies.
     */
    public void setFiltered(boolean filter) {
        filtered = filter;
        visibleUsers = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return visibleUsers.size();
    }

    /**
     * Adds to both lists, unlike appendUsers.
     */
    public void addUsers(ArrayList<CourseUser> users) {
        visibleUsers.addAll(users);
        allUsers.addAll(users);
        notifyDataSetChanged();
    }

    public class SelectUserViewHolder extends RecyclerView.ViewHolder
    {
        protected RoundedImageView avatarView;
        protected TextView nameView;
        protected CheckBox checkBox;
        protected RelativeLayout itemLayout;

        public SelectUserViewHolder(View itemView) {
            super(itemView);

            avatarView = (RoundedImageView) itemView.findViewById(R.id.imageViewUser);
            nameView = (TextView) itemView.findViewById(R.id.textViewUserName);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkBoxSingle);
            itemLayout =(RelativeLayout) itemView.findViewById(R.id.item_layout);
        }
    }
}
