/*
 * Shows the current user's courses as a tappable list and hands the choice back to the caller as
 * an activity result. Tapping a course name finishes with result code 19 and that course's id in
 * extra_course_id. The clear menu item finishes with the same code and an empty id. The adapter
 * starts empty and is filled once in onCreate.
 */
package com.dorvono.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;
import app.util.LocaleUtils;
import app.util.Logger;
import app.util.PreferenceStore;

import com.dorvono.R;
import com.dorvono.protocol.CourseBasicInfo;

import java.util.ArrayList;

public class CourseListActivity extends AppCompatActivity {

	/**
	 * Replaced by the incoming extra when one is present; on exit it holds the id returned to the
	 * caller, and the reset action returns it empty.
	 */
	private String mSelectedCourseId = ""; //$NON-NLS-1$
	RecyclerView recyclerView;
	RelativeLayout emptyLayout;
	TextView messageView;
	ImageView emptyImage;
	CourseListAdapter adapter;
	
	@Override
	protected void attachBaseContext(Context lcontext) {

		// Above API 25 the language stored under key_language_support is applied to the base
		// context; lower levels use the context unchanged.
		if (Build.VERSION.SDK_INT > 25) {

			String language = PreferenceStore.getString2("key_language_support", "");

			Context context = LocaleUtils.setLocale(lcontext, language);
			super.attachBaseContext(context);
		} else {
			super.attachBaseContext(lcontext);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_list);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			mSelectedCourseId = bundle
					.getString("extra_course_id");

			if (Logger.isLoggable(Log.INFO))
				Logger.log("CourseListActivity :: mSelectedCourseId [" //$NON-NLS-1$
						+ mSelectedCourseId + "]"); //$NON-NLS-1$
		}
		recyclerView = (RecyclerView) findViewById(R.id.recycle_course_name_list);
		emptyLayout = (RelativeLayout) findViewById(R.id.postempty);
		messageView = (TextView) findViewById(R.id.text_msg);
		emptyImage = (ImageView) findViewById(R.id.postempty_image);


		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

		recyclerView.setLayoutManager(linearLayoutManager);
		// Created with an empty list and filled by addCourses below, which also triggers the
		// redraw.
		adapter = new CourseListAdapter(this,new ArrayList<CourseBasicInfo>());

		recyclerView.setAdapter(adapter);

		// Courses are read for the stored user id only at creation, so the list does not refresh
		// while the screen stays open.
		ArrayList<CourseBasicInfo> courseList = AppUtils.getCoursesWithWeeklyTime(PreferenceStore.getUserId());

		if (Logger.isLoggable(Log.INFO))
			Logger.log("courseList [" + courseList + "]"); //$NON-NLS-1$ //$NON-NLS-2$

		adapter.addCourses(courseList);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// The filter menu is reused, with its reset item relabelled using the clear string.
		getMenuInflater().inflate(R.menu.filter, menu);
		MenuItem item = menu.findItem(R.id.action_filter_reset);
		item.setTitle(getResources().getString(R.string.clear));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		int id = item.getItemId();
		switch (id) {

			case android.R.id.home: {
				onBackPressed();
				break;
			}			
			// Resets the selection, returning code 19 with an empty extra_course_id so the caller
			// can tell no course was picked.
			case R.id.action_filter_reset:{
				mSelectedCourseId="";
				Intent intent = new Intent();
				intent.putExtra("extra_course_id", mSelectedCourseId);
				setResult(19, intent);
				finish();
				break;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Keeps two lists that the constructor and addCourses fill identically; only displayedCourses
	 * drives binding and the item count.
	 */
	public class CourseListAdapter extends
	RecyclerView.Adapter<CourseListAdapter.CourseViewHolder> {

		private Context context;
		private ArrayList<CourseBasicInfo> displayedCourses;
		private ArrayList<CourseBasicInfo> allCourses;


		/**
		 * Copies the given items into fresh lists, so later additions to or removals from the
		 * caller's list do not reach the adapter.
		 */
		public CourseListAdapter(Context context, ArrayList<CourseBasicInfo> courseList) {

			this.context = context;
			displayedCourses = new ArrayList<>();
			allCourses = new ArrayList<>();

			displayedCourses.addAll(courseList);
			allCourses.addAll(courseList);


		}

		public class CourseViewHolder extends RecyclerView.ViewHolder {
			protected TextView courseNameView;

			public CourseViewHolder(final View itemView) {
				super(itemView);
				courseNameView = (TextView) itemView
						.findViewById(R.id.course_name_course_item);
			}

		}

		@Override
		public void onBindViewHolder(CourseViewHolder holder, int position) {
			
			// Exceptions while binding a row are logged instead of propagating out of the
			// RecyclerView.
			try {
				CourseBasicInfo courseBasicInfo = displayedCourses.get(position);
				if (courseBasicInfo != null) {
					if (Logger.isLoggable(Log.INFO))
						Logger.log("courseBasicInfo.getCourseName() : [" //$NON-NLS-1$
								+ courseBasicInfo.getCourseName() + "] "); //$NON-NLS-1$
					
					holder.courseNameView.setText(courseBasicInfo.getCourseName());
					// The listener captures this row's course, so a tap returns that course's id
					// with result code 19 and closes the list.
					holder.courseNameView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mSelectedCourseId = courseBasicInfo.getCourseId();
							Intent intent = new Intent();
							intent.putExtra("extra_course_id", mSelectedCourseId);
							setResult(19, intent);
							finish();
						}
					});

				}
			} catch (Exception e) {
				Logger.logException(e);
			}
		}


		@Override
		public CourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			// Rows are inflated without attaching, so the RecyclerView adds them itself.
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.course_list_item, parent, false);
			return new CourseViewHolder(itemView);
		}

		@Override
		public int getItemCount() {
			return displayedCourses.size();
		}

		/**
		 * Appends rather than replaces, so passing the same list twice shows each course twice.
		 * notifyDataSetChanged then redraws the whole list.
		 */
		public void addCourses(ArrayList<CourseBasicInfo> courseList) {

			displayedCourses.addAll(courseList);
			allCourses.addAll(courseList);

			notifyDataSetChanged();

		}
	}
}
