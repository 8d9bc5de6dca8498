/*
 * Shows course users with checkboxes for choosing message recipients, and keeps the selection in
 * static collections of SelectMessageUserActivity so it survives list changes and searches.
 * Binding seeds each user's checked state in selectedUserMap. A checkbox change updates
 * selectedUserIds, selectedCourseUsers and userBuffer, then tells the fragment to refresh its
 * select-all box. When selectMode is 2 the meaning is inverted: users start checked, and
 * unchecking one adds it to the selected ids. A tap on the row with little horizontal movement
 * toggles the checkbox, so taps go through the same path.
 */
package com.dorvono.ui;

import android.app.Activity;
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

import app.util.AppUtils;
import app.util.Logger;

import java.util.ArrayList;

public class SelectMessageUserAdapter extends RecyclerView.Adapter<SelectMessageUserAdapter.UserViewHolder> {

	private Context								context;
	private ArrayList<CourseUser>				displayedUsers;
	private ArrayList<CourseUser>				allUsers;
	/**
	 * Set only by setMultiSelect and cleared by clearSearch; binding never reads it.
	 */
	private boolean								multiSelect;
	UserListFragment listener ;
	
	public class UserViewHolder extends RecyclerView.ViewHolder
	{
		protected RoundedImageView avatarView;
	    protected TextView nameView;
	    protected CheckBox checkBox;
	    protected RelativeLayout itemLayout;
	    
	    public UserViewHolder(View v)
	    {
	      super(v);
	      avatarView = (RoundedImageView) v.findViewById(R.id.message_imageViewUser);
	      nameView = (TextView) v.findViewById(R.id.message_textViewUserName);
	      checkBox = (CheckBox) v.findViewById(R.id.message_checkBoxSingle);
	      itemLayout = (RelativeLayout) v.findViewById(R.id.message_item_layout) ;
	    }
	    
	  }
	
	public SelectMessageUserAdapter (Activity context, ArrayList<CourseUser> users,UserListFragment listener)
	{
		this.context = context;
		this.listener = listener;
		displayedUsers = new ArrayList<CourseUser>();
		allUsers = new ArrayList<CourseUser>();
		displayedUsers.addAll(users);
		allUsers.addAll(users);
	}


	// add the user to the array if absent.
	private void addUserIfAbsent(ArrayList<CourseUser> users , CourseUser user){
		boolean absent = false;
		for(int i =0 ; i<users.size();i++){
			if(users.get(i).getId().equals(user.getId())){
				if(Logger.isLoggable(Log.INFO))
					Logger.log("USER already added...");
				absent = true;
				break;
			}
		}
		if(!absent){
			users.add(user);
			if(Logger.isLoggable(Log.INFO))
				Logger.log("USER added...");
		}
	}


	//remove the user from the array.
	private void removeUser(ArrayList<CourseUser> users , CourseUser user){
		// Stops at the first match, so at most one entry with the id is removed.
		for(int i =0 ; i<users.size() ;i++){
			if(users.get(i).getId().equals(user.getId())){
				users.remove(i);
				if(Logger.isLoggable(Log.INFO))
					Logger.log("USER removed...");
				break;
			}
		}
	}


	/**
	 * Skips null users and moves users whose id is already selected to the front of the batch.
	 * Each of these goes to index 0, so their order reverses: [A, B, C] with A and C selected
	 * becomes [C, A, B]. The batch is appended after the users already held.
	 */
	public void addUsers(ArrayList<CourseUser> users)
	{
		ArrayList<CourseUser> selectedUsers = new ArrayList<>();
		for(int i=0 ;i<users.size();i++){
			CourseUser user = users.get(i);
			if(user != null){

				if(SelectMessageUserActivity.selectedUserIds.contains(user.getId())){
					selectedUsers.add(0 , user);
				}else{
					selectedUsers.add(user);
				}
			}
		}

		displayedUsers.addAll(selectedUsers);
		allUsers.addAll(selectedUsers);
		notifyDataSetChanged();
	}

	/**
	 * Adds to displayedUsers only, so clearSearch and filterUsers, which rebuild from allUsers,
	 * drop these users.
	 */
	public void appendUsers(ArrayList<CourseUser> users)
	{

		displayedUsers.addAll(users);

		notifyDataSetChanged();
	}

	public boolean isMultiSelect() { return multiSelect; }


	/**
	 * Shared by every row's touch listener, so the last press on any row sets touchDownX.
	 */
	float touchDownX=0 , touchUpX=0;
	final int swipeThreshold = 150;

	@Override
	public void onBindViewHolder(UserViewHolder holder, final int position) {
		try {
			if(Logger.isLoggable(Log.INFO))
				Logger.log("onBindViewHolder position : "+position );
			final CourseUser user = displayedUsers.get(position);
			if(Logger.isLoggable(Log.INFO))
				Logger.log("user : "+user );
			if(user == null)
				return;

			if(Logger.isLoggable(Log.INFO)){
				Logger.log("contains userid : ["+user.getId()+"] "+ SelectMessageUserActivity.selectedUserMap.containsKey(user.getId()));
			}
			// A user bound for the first time starts checked in select mode 2 and unchecked
			// otherwise; later binds keep the stored state.
			boolean def = SelectMessageUserActivity.selectMode == 2;

			if(!SelectMessageUserActivity.selectedUserMap.containsKey(user.getId())){
				SelectMessageUserActivity.selectedUserMap.put(user.getId() , def);
			}

			// Records each bound id once.
			if(!SelectMessageUserActivity.pendingIds.contains(user.getId())){
				SelectMessageUserActivity.pendingIds.add(user.getId());
			}

			holder.nameView.setText(user.getName());
			AppUtils.loadImageFromUrl(user.getImageThumbUrl(), holder.avatarView, 1, context);
			if(user.getUserCourseRole() == 1){
				// Role 1 hides the checkbox but keeps its space in the layout; the row's touch
				// handler can still toggle it.
				holder.checkBox.setVisibility(View.INVISIBLE);
			}else{
				holder.checkBox.setVisibility(View.VISIBLE);
			}
			// Removes the listener left by whichever user this recycled card showed before, so
			// restoring the checked state does not fire it.
			holder.checkBox.setOnCheckedChangeListener(null);
			// The seeding above guarantees an entry for this id, so unboxing never meets null.
			if (SelectMessageUserActivity.selectedUserMap.get(user.getId()))
				holder.checkBox.setChecked(true);
			else

				holder.checkBox.setChecked(false);

			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(Logger.isLoggable(Log.INFO)) {
						Logger.log("setOnCheckedChangeListener isChecked : " + isChecked + " for user : " + user.getName());
					}
					SelectMessageUserActivity.selectedUserMap.put(user.getId() , isChecked);


					// In mode 2 an unchecked box adds the user to the selected ids and list and a
					// checked box removes it; in other modes it is the reverse.
					if(SelectMessageUserActivity.selectMode == 2) {

						if (!isChecked) {
							if(Logger.isLoggable(Log.INFO)){
								Logger.log("is conteain ID for add : "+ SelectMessageUserActivity.selectedUserIds.contains(user.getId()));
							}
							if (!SelectMessageUserActivity.selectedUserIds.contains(user.getId())) {
								SelectMessageUserActivity.selectedUserIds.add(user.getId());
							}
							addUserIfAbsent(SelectMessageUserActivity.selectedCourseUsers , user);
						} else {
							if(Logger.isLoggable(Log.INFO)){
								Logger.log("is conteain ID for remove : "+ SelectMessageUserActivity.selectedUserIds.contains(user.getId()));
							}
							if(SelectMessageUserActivity.selectedUserIds.contains(user.getId())){
								SelectMessageUserActivity.selectedUserIds.remove(user.getId());
							}
							removeUser(SelectMessageUserActivity.selectedCourseUsers , user);
						}
					}else{
						if (isChecked) {

							if(Logger.isLoggable(Log.INFO)){
								Logger.log("is conteain ID for add : "+ SelectMessageUserActivity.selectedUserIds.contains(user.getId()));
							}

							if (!SelectMessageUserActivity.selectedUserIds.contains(user.getId())) {
								SelectMessageUserActivity.selectedUserIds.add(user.getId());
							}
							addUserIfAbsent(SelectMessageUserActivity.selectedCourseUsers , user);
						} else {

							if(Logger.isLoggable(Log.INFO)){
								Logger.log("is conteain ID for remove : "+ SelectMessageUserActivity.selectedUserIds.contains(user.getId()));
							}

							if(SelectMessageUserActivity.selectedUserIds.contains(user.getId())){
								SelectMessageUserActivity.selectedUserIds.remove(user.getId());
							}
							removeUser(SelectMessageUserActivity.selectedCourseUsers , user);
						}

					}

					// Mirrors the new state onto the first buffered user with this id, as 1 or 0.
					for(CourseUser user1 : SelectMessageUserActivity.userBuffer){
						if(user1.getId().equals(user.getId())){
							user1.setUserChecked(isChecked?1:0);
							break;
						}
					}

					listener.updateSelectAllCheckBox();
				}});

			holder.itemLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN: {
							touchDownX = event.getX();
							break;
						}
						case MotionEvent.ACTION_UP: {
							touchUpX = event.getX();
							float deltaX = touchUpX - touchDownX;
							// A release within 150 pixels of the press counts as a tap and toggles
							// the box, which runs the listener above; a longer movement changes
							// nothing, and the event is consumed either way.
							if (Math.abs(deltaX) <= swipeThreshold) {
								holder.checkBox.setChecked(!holder.checkBox.isChecked());
							}
							break;
						}


					}
					return true;
				}
			});

		}catch (Exception e){
			// Drops the listeners and the name so the card neither acts for nor shows the previous
			// user after a failed bind.
			holder.checkBox.setOnCheckedChangeListener(null);
			holder.itemLayout.setOnTouchListener(null);
			holder.nameView.setText("");
			e.printStackTrace();
		}
	}

	 @Override
	 public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
	        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_message_user_list_item, parent, false);
	        return new UserViewHolder(v);
	    }
	  
	  @Override
	  public int getItemCount()
	  {
	    return displayedUsers.size();
	  }
	  
	public void clearUsers()
	{
		displayedUsers.clear();
		notifyDataSetChanged();
	}

	/**
	 * Also resets multiSelect to false, and puts displayedUsers on a new list that holds every
	 * user in allUsers.
	 */
	public void clearSearch()
	{
		multiSelect = false;
		displayedUsers = new ArrayList<CourseUser>();
		displayedUsers.addAll(allUsers);
		notifyDataSetChanged();
	}

	/**
	 * Keeps the users whose name contains the filter text, ignoring case, on a new list built from
	 * allUsers.
	 */
	public void filterUsers(String filterText)
	{
		displayedUsers = new ArrayList<CourseUser>();
		String filter = filterText.toString().toLowerCase();
		for (CourseUser user : allUsers)
		{
			if (user.getName().toLowerCase().contains(filter))
				displayedUsers.add(user);
		}
		notifyDataSetChanged();

	}

	/**
	 * Replaces displayedUsers with an empty list and notifies the adapter.
	 */
	public void setMultiSelect(boolean isMultiSelect)
	{
		multiSelect = isMultiSelect;
		displayedUsers = new ArrayList<CourseUser>();
		notifyDataSetChanged();
	}

}
