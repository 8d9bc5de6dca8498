/*
 * Shows conversations in two swipeable tabs, inbox at position 0 and outbox at 1, backed by lazily
 * created fragments in a pager adapter. On creation it picks the role opposite to the signed-in
 * user's and requests that role's course users when CreateConversationActivity's shared cache has
 * none. The create button, wired on every resume, opens CreateConversationActivity with request
 * code 21 when a network is available. A conversation returned from it is put at the top of the
 * outbox tab. Back and Up both navigate to the parent activity.
 */
package com.dorvono.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.util.AppUtils;
import app.util.LocaleUtils;
import app.util.Logger;
import app.util.NetworkHelper;
import app.util.PreferenceStore;

import com.dorvono.R;
import com.dorvono.protocol.Conversation;
import com.dorvono.protocol.User;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConversationTabActivity extends AppCompatActivity {

	private TabLayout tabLayout;
	private ViewPager viewPager;
	private Toolbar toolbar;
	/**
	 * These positions must match the order of the addFragment calls in setupPager.
	 */
	int inboxIndex = 0;
	int outboxIndex = 1;
	InboxFragment inboxFragment;
	OutboxFragment outboxFragment;
	FloatingActionButton createFab;
	RelativeLayout fabBackground;
	/**
	 * Static, so it is shared by all instances. Each onCreate replaces it with an empty map.
	 */
	public static HashMap<String, User> users;
    private String userType = "S";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conversation_tab);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
		}

		toolbar = (Toolbar) findViewById(R.id.toolbar);

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		users = new HashMap<String, User>();
		viewPager = (ViewPager) findViewById(R.id.conversation_pager);
		createFab=findViewById(R.id.conversation_fab_create_conversation);

		setupPager(viewPager);

		tabLayout = (TabLayout) findViewById(R.id.conversation_tabs);
		tabLayout.setupWithViewPager(viewPager);

        // A user with role "T" looks up "S" users, and any other role looks up "T" users.
        if (PreferenceStore.getUserRole().equals("T")) {
            userType = "S";
        } else {
            userType = "T";
        }
        ArrayList<com.dorvono.protocol.CourseUser> courseAllUserArray = CreateConversationActivity.courseUsersByRole.get(userType);

        if (Logger.isLoggable(Log.INFO))	Logger.info("ConversationTabActivity :: courseAllUserArray : " + courseAllUserArray);

        // The request is made only when the cache has no list for that role or the list is empty.
        if (courseAllUserArray == null || courseAllUserArray.size() <= 0) {
            AppUtils.requestCourseUsers(userType);
        }
    }
	
	@Override
	protected void attachBaseContext(Context newBase) {
		// Above API 25 the saved language is applied to the base context before resources load.
		// Older versions keep the original context.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.N_MR1) {
			String languageCode = PreferenceStore.getString2("key_language_support",
					"");
			super.attachBaseContext(
					LocaleUtils.setLocale(newBase,
							languageCode));
		} else {
			super.attachBaseContext(newBase);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode,final  int resultCode,final  Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Logger.isLoggable(Log.INFO))
		Logger.info("onActivityResult : requestCode [" + requestCode + "], resultCode [" + resultCode + "], data [" + data + "]");

		// 21 is the request code used by the create button in setupFab.
		if (requestCode == 21) {
			if(data != null) {
				Bundle args = data.getExtras();
				Conversation createdConversation = (Conversation) args.getSerializable("extra_conversation_object");

				if (createdConversation != null) {
					if (Logger.isLoggable(Log.INFO))
						Logger.info("createdConversation : " + createdConversation);
					// The outbox tab is selected first. Then the new conversation is inserted at
					// index 0 and the list scrolls there, so it is visible.
					viewPager.setCurrentItem(outboxIndex);
					getOutboxFragment().adapter.insertConversation(0, createdConversation);
					getOutboxFragment().recyclerView.scrollToPosition(0);
					getOutboxFragment().showEmptyState(getResources().getString(R.string.empty_outbox), R.drawable.ic_message_gray48);


				}

			}
		}
	}

	@Override
	public void onBackPressed() {
		if (Logger.isLoggable(Log.INFO))	Logger.info("onBackPressed conversation tab activity:");
		// CLEAR_TOP with SINGLE_TOP reuses an existing parent instance instead of stacking a new
		// one.
		Intent upIntent = NavUtils.getParentActivityIntent(this);
		upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// When the parent is not in this task, a fresh back stack up to the parent is built and
		// started.
		if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
			TaskStackBuilder.create(this)
					.addNextIntentWithParentStack(upIntent)
					.startActivities();
		} else {
			NavUtils.navigateUpTo(this, upIntent);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
		   // Only home is consumed here. Other items go to the superclass.
		   return true;
		}  

	   return super.onOptionsItemSelected(item); 
	}

	/**
	 * Created once and cached, so setupPager and later callers share the same fragment instance.
	 */
	private InboxFragment getInboxFragment() {
		if (inboxFragment == null) {
			inboxFragment = InboxFragment.newInstance(this);
		}
		return inboxFragment;
	}

	private OutboxFragment getOutboxFragment() {
		if (outboxFragment == null) {
			outboxFragment = OutboxFragment.newInstance(this);
		}
		return outboxFragment;
	}

	private void setupPager(ViewPager viewPager) {

		ConversationPagerAdapter adapter = new ConversationPagerAdapter(getSupportFragmentManager());

		adapter.addFragment(getInboxFragment(), getResources().getString(R.string.inbox_title));
		adapter.addFragment(getOutboxFragment(), getResources().getString(R.string.outbox_title));

		viewPager.setAdapter(adapter);

	}

	/**
	 * Keeps fragments and titles in parallel lists, so the title at position i belongs to the
	 * fragment at position i.
	 */
	class ConversationPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
		private final List<Fragment> fragments = new ArrayList<>();
		private final List<String> titles = new ArrayList<>();

		public ConversationPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		/**
		 * The call order sets each tab's position.
		 */
		public void addFragment(Fragment fragment, String title) {
			fragments.add(fragment);
			titles.add(title);
		}
	}

	/**
	 * Runs on every resume, re-setting the click listener and showing the button. Any exception is
	 * logged only when INFO logging is enabled.
	 */
	private void setupFab(){

		try {
			fabBackground = (RelativeLayout) findViewById(R.id.fab_backgroundpost);
			createFab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!NetworkHelper.isNetworkAvailable(ConversationTabActivity.this)) {
						NetworkHelper.showNoInternetDialog(ConversationTabActivity.this);
					} else {
						Intent createConversationIntent = new Intent(ConversationTabActivity.this, CreateConversationActivity.class);
						startActivityForResult(createConversationIntent, 21);

					}
				}

			});
			createFab.setVisibility(View.VISIBLE);
		}catch(Exception e){
			if(Logger.isLoggable(Log.INFO))	Logger.logException(e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		setupFab();
	}
}
