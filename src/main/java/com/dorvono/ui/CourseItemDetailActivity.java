/*
 * Shows the details of one course or group passed in through intent extras, then fetches the admin
 * list from the server and fills a RecyclerView with it. onCreate reads the Course object and its
 * id from the extras and binds the views. It hides the schedule and date rows when the entry is
 * not a course, starts the network call, then paints the local fields through showCourse. After
 * layout, DescriptionLineCheck clamps the description to three lines. Its expanded flag is shared
 * with ReadMoreToggle so the read more link can switch between full and clamped text.
 */
package com.dorvono.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.CourseAdminAdapter;
import com.dorvono.network.ApiClient;
import app.util.AppUtils;
import app.util.AttachmentUtils;
import app.util.LocaleUtils;
import app.util.Logger;
import app.util.PreferenceStore;
import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import com.dorvono.R;
import com.dorvono.protocol.Course;
import com.dorvono.protocol.CourseAdmin;
import com.dorvono.protocol.CourseInfoResponse;

import java.util.ArrayList;

public class CourseItemDetailActivity extends AppCompatActivity {

	private Toolbar toolbar;
	ImageView imageView;
	TextView courseNameView, titleView, descriptionView, locationView,
			standardView, divisionView, startDateView, endDateView,readMoreView;
	TextView scheduleView, descriptionTitleView, locationTitleView,
			standardTitleView, startDateTitleView, endDateTitleView,adminTitleView;
	/**
	 * Both come from the launching intent; courseId is sent with the course info request and
	 * forwarded to the timetable screen.
	 */
	String  courseId;
	Course course;
	RecyclerView recyclerView;
	/**
	 * Stays unset until a course info reply arrives with a non-null admin list, so the admin list
	 * shows nothing until then.
	 */
	RecyclerView.Adapter adapter;

	/**
	 * Fetches course info asynchronously for the given auth, user and course ids, and only the
	 * admin list of the reply is used. A failed call shows an error dialog. A reply that does not
	 * pass the status check or has no body or data leaves the screen unchanged.
	 */
	private void loadCourseInfo(String authId, String userId, String courseId) {

		Call<CourseInfoResponse> courseInfoCall = ApiClient.getService()
				.getCourseInfo(authId, userId, courseId);

		// onFailure = failure callback, onResponse = response callback
		courseInfoCall.enqueue(new Callback<CourseInfoResponse>() {
			@Override
			public void onFailure(
					Call<CourseInfoResponse> courseInfoCall,
					Throwable t) {
				// Both strings are joined with a newline so the generic alert and the connection
				// hint appear in one dialog.
				AppUtils.showMessage(
						"",
						getResources().getString(
								R.string.alert_something_wrong)
								+ "\n"
								+ getResources().getString(
										R.string.check_internet_connection),
						1, CourseItemDetailActivity.this);
			}

			@Override
			public void onResponse(
					Call<CourseInfoResponse> courseInfoCall,
					Response<CourseInfoResponse> response) {

				if (response.isSuccessful() && response.body() != null
						&& response.body().getData() != null) {

					if (Logger.isLoggable(Log.INFO))
						Logger.log("Data: " + response.body().getData()); //$NON-NLS-1$

					ArrayList<CourseAdmin> courseAdminArrayList;
					courseAdminArrayList = (ArrayList<CourseAdmin>) response.body().getData().getAdmin();

					// A null admin collection skips the adapter entirely, leaving the admin list
					// empty.
					if(courseAdminArrayList !=null){

						for(int i=0;i<courseAdminArrayList.size();i++){

							int priority = Integer.parseInt(courseAdminArrayList.get(i).getRole());

							if(priority == 1){
									String name = courseAdminArrayList.get(i).getCreatorName();
									break;
							}
						}

						// The adapter is built from the application context, and the layout
						// manager set in onCreate must already be in place when it is attached
						// here.
						adapter = new CourseAdminAdapter(getApplicationContext(), courseAdminArrayList);

						recyclerView.setAdapter(adapter);
					}
				}
			}
		});
	}

	@Override
	protected void attachBaseContext(Context lcontext) {

		// On API levels above 25 the base context is wrapped with the language saved under
		// key_language_support, empty when unset, so resources resolve in that locale. Older
		// levels keep the context they were given.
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
		setContentView(R.layout.activity_course_item_detail);

		toolbar = (Toolbar) findViewById(R.id.course_item_detail_toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			courseId = bundle.getString("extra_course_id");
			course = (Course) bundle.getSerializable("extra_course_object");
			if (Logger.isLoggable(Log.INFO))
				Logger.log("CourseID : " + courseId + ", mCourse : " + course); //$NON-NLS-1$
		}

		setTitle(course.getCourseName());
		recyclerView = (RecyclerView) findViewById(R.id.courseitem_recycler);
		
		imageView = (ImageView) findViewById(R.id.course_item_detail_image);
		titleView = (TextView) findViewById(R.id.course_item_course_detail_title);
		descriptionView = (TextView) findViewById(R.id.course_item_description);
		locationView = (TextView) findViewById(R.id.course_item_location);
		standardView = (TextView) findViewById(R.id.course_item_standard);
		startDateView = (TextView) findViewById(R.id.course_item_start_date);
		endDateView = (TextView) findViewById(R.id.course_item_end_date);
		scheduleView = (TextView) findViewById(R.id.course_item_schedule);
		courseNameView = (TextView) findViewById(R.id.course_item_name);
		divisionView = (TextView) findViewById(R.id.course_item_division);
		readMoreView = (TextView) findViewById(R.id.course_item_readmore);

		descriptionTitleView = (TextView) findViewById(R.id.course_item_description_title);
		locationTitleView = (TextView) findViewById(R.id.course_item_location_title);
		standardTitleView = (TextView) findViewById(R.id.course_item_standard_title);
		startDateTitleView = (TextView) findViewById(R.id.course_item_start_date_title);
		endDateTitleView = (TextView) findViewById(R.id.course_item_end_date_title);
		adminTitleView=(TextView) findViewById(R.id.course_item_admin_title);

		// For an entry whose isCourse is false, the header switches to the group title and the
		// schedule link and both date rows are hidden. The location, standard and division rows
		// stay visible.
		if(!course.isCourse()){
			titleView.setText(getResources().getString(R.string.detail_group));

			scheduleView.setVisibility(View.GONE);
			startDateTitleView.setVisibility(View.GONE);
			startDateView.setVisibility(View.GONE);
			endDateTitleView.setVisibility(View.GONE);
			endDateView.setVisibility(View.GONE);

		}

		recyclerView.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		
		// The request is asynchronous, so the reply lands after showCourse below has already
		// filled the local fields.
		loadCourseInfo(PreferenceStore.getAuthId(),
				PreferenceStore.getUserId(), courseId);
		
		// Opens TimeTableBasic for the same course id; the link is hidden for groups, so only
		// courses reach it.
		scheduleView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CourseItemDetailActivity.this,
						TimeTableBasic.class);
				intent.putExtra("extra_course_id", courseId);
				startActivity(intent);
			}
		});

		// The header fields come from the Course object in the intent, not from the server reply.
		showCourse(course);

		// Posted so it runs after the description has been laid out. Before layout getLineCount
		// returns 0, and the read more link would never appear.
		descriptionView.post(new DescriptionLineCheck(this));



	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// handle arrow click here
		if (item.getItemId() == android.R.id.home) {
			// The toolbar home arrow behaves like the back key.
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Fills the header from a Course; a null course leaves every view as the layout defined it.
	 * Empty location, standard or division show a dash, while an empty description hides both
	 * itself and its title.
	 */
	private void showCourse(Course course) {
		if (course != null) {

			// A bitmap cached in the course image directory is preferred. Only when it cannot be
			// loaded is the image fetched from the course's URL into the same view.
			Bitmap courseBitmap = AttachmentUtils.loadSampledBitmap(
					AppUtils.getCourseImageDir(), course.getImageName());
			if (Logger.isLoggable(Log.INFO))
				Logger.log("courseBitmap : " + courseBitmap); //$NON-NLS-1$

			if (courseBitmap != null) {
				imageView.setImageBitmap(courseBitmap);
			} else {
				AppUtils.loadImageFromUrl(course.getImageUrl(), imageView,
						2, this);
			}
			courseNameView.setText(course.getCourseName());

			if (TextUtils.isEmpty(course.getDescription())) {
				descriptionView.setVisibility(View.GONE);
				descriptionTitleView.setVisibility(View.GONE);
			} else {
				descriptionView.setVisibility(View.VISIBLE);
				descriptionTitleView.setVisibility(View.VISIBLE);
				descriptionView.setText(course.getDescription());
			}

			if (TextUtils.isEmpty(course.getLocation())) {
				locationView.setText("-");
			} else {
				locationView.setText(course.getLocation());
			}

			if (TextUtils.isEmpty(course.getStandard())) {
				standardView.setText("-");
			} else {
				standardView.setText(course.getStandard());
			}

			if (TextUtils.isEmpty(course.getDivision())) {
				divisionView.setText("-");
			} else {
				divisionView.setText(course.getDivision());
			}


			// Dates are numeric strings passed to formatGmtTime with the pattern dd MMM yyyy. An
			// empty value or one not above zero leaves the view at its layout text. A non-numeric
			// value throws NumberFormatException, which is logged, and if the start date throws,
			// the end date is not set either.
			try {

				if (!TextUtils.isEmpty(course.getStartDate())
						&& Long.parseLong(course.getStartDate()) > 0) {
					startDateView.setText(AppUtils.formatGmtTime(
							Long.parseLong(course.getStartDate()),
							"dd MMM yyyy"));
				}

				if (!TextUtils.isEmpty(course.getEndDate())
						&& Long.parseLong(course.getEndDate()) > 0) {
					endDateView.setText(AppUtils.formatGmtTime(
							Long.parseLong(course.getEndDate()),
							"dd MMM yyyy"));
				}
			} catch (Exception e) {
				Logger.logException(e);
			}

		}
	}

	/**
	 * Decides once, after layout, whether the description needs clamping. More than three lines
	 * shows the read more link and limits the text to three lines; otherwise the link stays
	 * hidden. expanded starts false because the text then begins either clamped or short enough.
	 */
	class DescriptionLineCheck implements Runnable{

		boolean expanded;
		final CourseItemDetailActivity activity;
		DescriptionLineCheck(CourseItemDetailActivity activity){
			this.activity = activity;
			expanded =false;
		}
		@Override
		public void run() {

			if (Logger.isLoggable(Log.INFO))
				Logger.log("Description Text : " + descriptionView.getText()
				+ " , Line count: " + descriptionView.getLineCount()); //$NON-NLS-1$

			int lineCount = descriptionView.getLineCount();
			if(lineCount > 3){
				activity.readMoreView.setVisibility(View.VISIBLE);
				activity.descriptionView.setMaxLines(3);
			}
			else{
				readMoreView.setVisibility(View.GONE);
			}
			// The toggle is attached even when the link is hidden, and it holds this object so
			// both share the same expanded flag.
			readMoreView.setOnClickListener(new ReadMoreToggle(this));
		}
		
	}
	/**
	 * Flips the description between three lines and unlimited lines, swapping the link text
	 * between read_more and read_less. For example, a five-line description first shows three
	 * lines. The first tap shows all five with read_less, and a second tap returns to three with
	 * read_more.
	 */
	class ReadMoreToggle implements View.OnClickListener{

		final DescriptionLineCheck check;
		ReadMoreToggle(final DescriptionLineCheck check){
			this.check =check;
		}
		@Override
		public void onClick(View v) {

			if (!check.expanded) {

				check.activity.readMoreView.setText(check.activity.getResources().getString(R.string.read_less));
				check.activity.descriptionView.setMaxLines(Integer.MAX_VALUE);
				check.expanded = true;
			} else {

				check.activity.descriptionView.setMaxLines(3);
				check.activity.readMoreView.setText(check.activity.getResources().getString(R.string.read_more));
				check.expanded = false;
			}
		}
		
	}
}
