/*
 * Fullscreen version of the image gallery: the same intent extras, image-only filtering, selected
 * index, depth transformer and page titles, plus an immersive mode that hides the action bar, a
 * controls view and the system bars. One Handler orders the UI changes: hideControls hides the bar
 * and controls at once and posts the system-bar hide 300 ms later, while showControls restores the
 * layout flags and posts the bar and controls 300 ms later, each first cancelling the pending
 * opposite step. Taps outside the visible controls toggle the two states, showing arms a 3000 ms
 * auto-hide, and onPostCreate arms it at 100 ms so the screen soon hides.
 */
package com.dorvono.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.util.AppUtils;
import app.util.AttachConstants;
import app.util.ImageCompressor;
import app.util.Logger;

import com.dorvono.R;
import com.dorvono.protocol.Attachment;
import com.dorvono.util.TouchImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * Full-screen image viewer that shows and hides the system UI (i.e.
 * status bar and navigation/system bar) with user interaction.
 */
public class ViewImageFullscreenActivity extends AppCompatActivity {

	/**
	 * Receives the system UI visibility flags for both states.
	 */
	private ViewPager viewPager;
	private View controlsView;
	/**
	 * Logical state that flips at once, although the visible change of the controls lags by 300
	 * ms.
	 */
	private boolean controlsVisible;
	/**
	 * Created with the activity on the main thread, so every posted runnable runs on the UI
	 * thread.
	 */
	private final Handler handler = new Handler();
	private GestureDetector tapDetector;

	/**
	 * Restarts the auto-hide timer whenever it is touched.
	 */
	private final View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			// Returning false lets the controls still handle the touch themselves; the touch only
			// pushes the auto-hide back.
			resetAutoHideTimer(3000);
			return false;
		}
	};

	ArrayList<Attachment> attachments = new ArrayList<Attachment>();
	Attachment selectedAttachment;

	/**
	 * Removing first keeps a single auto-hide pending, so each call moves the deadline: touches at
	 * 0 ms and 2000 ms with 3000 ms delays hide at 5000 ms.
	 */
	private void resetAutoHideTimer(int delayMillis) {
		handler.removeCallbacks(autoHideRunnable);
		handler.postDelayed(autoHideRunnable, delayMillis);
	}

	private final Runnable autoHideRunnable = new Runnable() {
		@Override
		public void run() {
			hideControls();
		}
	};

	private final Runnable hideUiRunnable = new Runnable() {

		@SuppressLint("InlinedApi")
		@Override
		public void run() {
			// FULLSCREEN and HIDE_NAVIGATION hide the status and navigation bars, IMMERSIVE_STICKY
			// keeps them hidden after a swipe reveals them briefly, and the LAYOUT flags keep
			// content laid out as if the bars were gone, so the image does not jump.
			viewPager.setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}

	};

	private final Runnable showUiRunnable = new Runnable() {

		@Override
		public void run() {

			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.show();
			}
			controlsView.setVisibility(View.VISIBLE);
		}

	};

	/**
	 * Cancels a pending show so a quick show then hide cannot bring the controls back after they
	 * were hidden.
	 */
	private void hideControls() {

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}
		controlsView.setVisibility(View.GONE);
		controlsVisible = false;
		handler.removeCallbacks(showUiRunnable);
		handler.postDelayed(hideUiRunnable, 300);
	}

	@SuppressLint("InlinedApi")
	private void showControls() {
		// Clears the hiding flags but keeps the layout flags, so the bars return over the content
		// without resizing it.
		viewPager.setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
		controlsVisible = true;
		handler.removeCallbacks(hideUiRunnable);
		handler.postDelayed(showUiRunnable, 300);
		resetAutoHideTimer(3000);
	}

	private void toggleControls() {
		if (controlsVisible) {
			hideControls();
		} else {
			showControls();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_image_fullscreen);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		
		// Matches the layout's starting state; the 100 ms timer armed in onPostCreate then hides
		// everything.
		controlsVisible = true;
		controlsView = findViewById(R.id.fullscreen_content_controls);
		controlsView.setOnTouchListener(touchListener);
		tapDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				Rect controlsRect = new Rect();
				// Global visible bounds and raw event coordinates are both in screen space; a tap
				// on the visible controls returns false and does not toggle.
				if (controlsView.getVisibility() == View.VISIBLE && controlsView.getGlobalVisibleRect(controlsRect)
						&& controlsRect.contains((int) e.getRawX(), (int) e.getRawY())) {
					return false;
				}
				toggleControls();
				return true;
			}
		});

		viewPager = findViewById(R.id.view_pager);

		// Clicks that reach the pager itself also toggle the controls.
		viewPager.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toggleControls();
			}
		});

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			attachments = (ArrayList<Attachment>) bundle.getSerializable("extra_attachment_array");
			selectedAttachment = (Attachment) bundle.getSerializable("extra_attachment_obj");
		}

		if (Logger.isLoggable(Log.INFO))
			Logger.log("Attachment Array : " + attachments + " , Selected Attachment : " + selectedAttachment);

		if (attachments != null && attachments.size() > 0) {

			if (Logger.isLoggable(Log.INFO))
				Logger.log("ViewImage mAttachmentArr size pre [" + attachments.size() + "]");

			ArrayList<Attachment> filterArr = new ArrayList<Attachment>();
			int currentImageIndex = 0;
			for (int i = 0; i < attachments.size(); i++) {
				Attachment attachment = attachments.get(i);
				if (attachment.getFileType() == AttachConstants.FileType.image) {
					filterArr.add(attachment);
					// remember where the selected attachment lands among the images
					if (selectedAttachment != null && attachment.getFileName().equalsIgnoreCase(selectedAttachment.getFileName())) {
						currentImageIndex = filterArr.size() - 1;
					}
				}
			}

			attachments.clear();
			attachments.addAll(filterArr);

			if (Logger.isLoggable(Log.INFO))
				Logger.log("ViewImage mAttachmentArr size post [" + attachments.size() + "]");

			if (Logger.isLoggable(Log.INFO))
				Logger.log("currentImageindex : " + currentImageIndex);

			AttachmentPagerAdapter attachmentPagerAdapter = new AttachmentPagerAdapter(attachments);
			viewPager.setAdapter(attachmentPagerAdapter);
			viewPager.setCurrentItem(currentImageIndex);
			if (AttachConstants.sdkVersion > 10) {
				viewPager.setPageTransformer(true, new DepthPageTransformer());
			}

			viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}

				@Override
				public void onPageSelected(int position) {
					getSupportActionBar().setTitle((position + 1) + " of " + attachments.size());
				}
			});

			if (bundle != null && !TextUtils.isEmpty(bundle.getString("extra_course_name"))) {
				String courseName = bundle.getString("extra_course_name");
				getSupportActionBar().setTitle(courseName.toUpperCase());
			} else {
				getSupportActionBar().setTitle((currentImageIndex + 1) + " of " + attachments.size());
			}

		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Feeding every event to the detector before normal dispatch lets it see taps even when a
		// child view consumes them; its result is ignored so dispatch is unchanged. The null check
		// covers events arriving before onCreate assigns it.
		if (tapDetector != null) {
			tapDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs once the view is set up, so the bars and controls hide 100 ms after launch unless
		// the user touches first.
		resetAutoHideTimer(100);
	}

	public class DepthPageTransformer implements ViewPager.PageTransformer {
		private final float minScale = 0.75f;

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public void transformPage(View view, float position) {
			int pageWidth = view.getWidth();

			if (position < -1) { // [-Infinity,-1)
				// This page is way off-screen to the left.
				view.setAlpha(0);

			} else if (position <= 0) { // [-1,0]
				view.setAlpha(1);
				view.setTranslationX(0);
				view.setScaleX(1);
				view.setScaleY(1);
			} else if (position <= 1) { // (0,1]
				view.setAlpha(1 - position);
				view.setTranslationX(pageWidth * -position);
				float scaleFactor = minScale + (1 - minScale) * (1 - Math.abs(position));
				view.setScaleX(scaleFactor);
				view.setScaleY(scaleFactor);

			} else { // (1,+Infinity]
				// This page is way off-screen to the right.
				view.setAlpha(0);
			}
		}
	}

	/**
	 * Joins directory and name by plain concatenation; a missing file or any exception while
	 * decoding gives null.
	 */
	private Bitmap loadBitmap(String parentDir, String fileName) {
		Bitmap bitmap = null;
		try {
			File f = new File(parentDir + fileName);
			if (f != null && f.exists()) {
				return new ImageCompressor(this, false).decodeSampledBitmap(f.getAbsolutePath());
			} else
				return bitmap;
		} catch (Exception e) {
			// unreadable file: no bitmap
		}
		return bitmap;
	}

	private class AttachmentPagerAdapter extends PagerAdapter {
		ArrayList<Attachment> attachments = new ArrayList<Attachment>();

		private AttachmentPagerAdapter(ArrayList<Attachment> attachments) {
			this.attachments = attachments;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Number of pages.
		 */
		@Override
		public int getCount() {
			return attachments.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// Returned whatever happens, so the pager always has an object for the position.
			TouchImageView touchImagView = new TouchImageView(ViewImageFullscreenActivity.this);
			try {
				Attachment attach = attachments.get(position);
				if (attach != null) {

					String parentDir;

					if (attach.getFile() != null)
						parentDir = attach.getFile().getParent() + "/";
					else
						parentDir = AppUtils.getImagesDir();

					if (Logger.isLoggable(Log.INFO))
						Logger.log("isFileExistsAtPat [" + AppUtils.fileExists(parentDir, attach.getFileName()) + "]");

					// No URL fallback here: when the file is missing or fails to decode, the
					// returned view stays empty and is never added to the container.
					if (AppUtils.fileExists(parentDir, attach.getFileName())) {
						Bitmap attachBitmap = loadBitmap(parentDir, attach.getFileName());

						if (Logger.isLoggable(Log.INFO))
							Logger.log("Image bitmap [" + attachBitmap + "]");

						if (attachBitmap != null) {
							touchImagView.setScaleType(ImageView.ScaleType.FIT_CENTER);
							touchImagView.setImageBitmap(attachBitmap);

							container.addView(touchImagView, 0);
						}
					}
				}

			} catch (Exception e) {
				// Logged and swallowed; the returned view may then be absent from the container.
				Logger.logException(e);
			}

			return touchImagView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(((ImageView) object));
		}

	}
}
