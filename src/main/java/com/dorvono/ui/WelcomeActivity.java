/*
 * Runs a one-time onboarding slideshow and then routes to the notification-permission screen or
 * the login screen. onCreate checks PreferenceStore's first-launch flag: a returning user is
 * forwarded at once with no layout; otherwise it builds three parallel resource arrays that
 * OnboardingPagerAdapter indexes by page position, draws one dot per page, and wires Skip and
 * Next. Page changes recolour the dots and turn Next into "got it" on the last page, where Next
 * then finishes. Forwarding clears the first-launch flag so later launches skip the slides.
 */
package com.dorvono.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.util.AppUtils;
import app.util.LocaleUtils;
import app.util.Logger;
import app.util.PreferenceStore;

import com.dorvono.R;

public class WelcomeActivity extends AppCompatActivity {

	private ViewPager viewPager;
	private OnboardingPagerAdapter pagerAdapter;
	private LinearLayout dotsLayout;
	private TextView[] dots;
	/**
	 * Icons, titles and descriptions are parallel by page; titles.length is the page count
	 * everywhere, so the other two need at least that many entries.
	 */
	private int[] icons;
	private int[] titles;
	private int[] descriptions;

	private Button skipButton;
	private Button nextButton;

	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int position) {
		}

		@Override
		public void onPageSelected(int position) {
			updateDots(position);
			
			// On the last page Skip is pointless, so it hides, and Next's click handler finishes
			// instead of advancing.
			if (position == titles.length - 1) {
				nextButton.setText(getString(R.string.got_it));
				skipButton.setVisibility(View.GONE);
			} else {
				nextButton.setText(getString(R.string.next));
				skipButton.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	protected void attachBaseContext(Context newBase) {
		// The saved language is applied to the base context only above N_MR1; older versions keep
		// the incoming context unchanged.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
			String lang = PreferenceStore.getString2("key_language_support", "");
			super.attachBaseContext(LocaleUtils.setLocale(newBase, lang));
		} else {
			super.attachBaseContext(newBase);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A returning user never gets a layout, so the view fields stay null on this path.
		if (!PreferenceStore.isFirstTimeLaunch()) {
			launchNextScreen();
		} else {
			// Together with makeStatusBarTransparent, this draws the slides behind a see-through
			// status bar.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// lay the content out behind the status bar
				getWindow().getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			}
			setContentView(R.layout.activity_welcome);
			viewPager = (ViewPager) findViewById(R.id.view_pager);
			dotsLayout = (LinearLayout) findViewById(R.id.layoutDots);
			skipButton = (Button) findViewById(R.id.btn_skip);
			nextButton = (Button) findViewById(R.id.btn_next);

			icons = new int[] { R.drawable.ic_feature_1, R.drawable.ic_feature_2, R.drawable.ic_feature_3,
					R.drawable.ic_feature_4, R.drawable.ic_feature_5,R.drawable.ic_feature_7,
					R.drawable.ic_feature_8, R.drawable.ic_feature_9 };

			titles = new int[] { R.string.feature_title_1, R.string.reminder, R.string.feature_title_3,
					R.string.feature_title_4, R.string.feature_title_5,R.string.feature_title_7,
					R.string.feature_title_8, R.string.feature_title_9 };

			descriptions = new int[] { R.string.feature_discription_1, R.string.feature_discription_2,
					R.string.feature_discription_3, R.string.feature_discription_4, R.string.feature_discription_5,
					R.string.feature_discription_7,
					R.string.feature_discription_8, R.string.feature_discription_9};

			// Draws the dots for page 0 now, because the page listener fires only on later
			// changes.
			updateDots(0);

			makeStatusBarTransparent();
			pagerAdapter = new OnboardingPagerAdapter();
			viewPager.setAdapter(pagerAdapter);
			viewPager.addOnPageChangeListener(pageChangeListener);

			skipButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finishOnboarding();
				}
			});

			nextButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With 8 pages, Next on index 7 gives 8, which is not below 8, so onboarding
					// finishes.
					int next = getRelativeItemIndex(1);
					if (next < titles.length) {
						viewPager.setCurrentItem(next);
					} else {
						finishOnboarding();
					}
				}
			});
		}
	}

	// Rebuilds the page indicator dots, highlighting the one at position.
	private void updateDots(int position) {
		// Rebuilt on every call; removeAllViews drops the previous dots so their number stays
		// equal to the page count.
		dots = new TextView[titles.length];
		int[] colorsActive = getResources().getIntArray(R.array.array_dot_active);
		int[] colorsInactive = getResources().getIntArray(R.array.array_dot_inactive);

		dotsLayout.removeAllViews();
		for (int i = 0; i < dots.length; i++) {

			if (Logger.isLoggable(Log.INFO))
				Logger.log("Dots Length :" + dots.length);

			dots[i] = new TextView(this);
			dots[i].setText(Html.fromHtml("&#8226;"));
			dots[i].setTextSize(35);
			// Every dot uses the inactive colour at index position, and the current dot is then
			// recoloured from the active array at that same index, e.g. position 3 uses
			// colorsInactive[3] and colorsActive[3]. Both colour arrays therefore need an entry
			// per page.
			dots[i].setTextColor(colorsInactive[position]);
			dotsLayout.addView(dots[i]);
		}

		// Guards against indexing an empty dot array when there are no pages.
		if (dots.length > 0)
			dots[position].setTextColor(colorsActive[position]);
	}

	private void makeStatusBarTransparent() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			// setStatusBarColor has an effect only when the window draws the system bar
			// backgrounds.
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		}
	}

	private int getRelativeItemIndex(int i) {
		return this.viewPager.getCurrentItem() + i;
	}

	private void launchNextScreen() {
		PreferenceStore.setFirstTimeLaunch(false);
		// finish() in both branches takes the welcome screen off the back stack, so Back does not
		// return to it.
		if (!AppUtils.canPostNotifications(WelcomeActivity.this)) {
			startActivity(new Intent(WelcomeActivity.this, NotificationPermissionActivity.class));
			finish();
		} else {
			startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
			finish();
		}
	}

	private void finishOnboarding() {
		PreferenceStore.setFirstTimeLaunch(false);
		launchNextScreen();
	}

	public class OnboardingPagerAdapter extends PagerAdapter {

		private LayoutInflater inflater;

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
			this.inflater = (LayoutInflater) getSystemService("layout_inflater");

			// Inflated with attachToRoot false so the view can be added explicitly below and
			// returned as the page's key object.
			View view = this.inflater.inflate(R.layout.welcome_slide, container, false);

			ImageView imageview = (ImageView) view.findViewById(R.id.welcome_imageview);
			TextView tv_title = (TextView) view.findViewById(R.id.welcome_feature_title);
			TextView tv_desc = (TextView) view.findViewById(R.id.welcome_feature_discription);

			imageview.setImageResource(icons[position]);
			tv_title.setText(titles[position]);
			tv_desc.setText(descriptions[position]);
			container.addView(view);

			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

}
