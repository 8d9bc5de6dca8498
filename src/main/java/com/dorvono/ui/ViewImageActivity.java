/*
 * Shows a swipeable gallery of the image attachments passed in the launching intent. onCreate
 * reads the attachment list and the selected attachment from the extras, keeps only image-type
 * entries, finds where the selected one lands in that filtered list, and gives the list to
 * AttachmentPagerAdapter, which builds one TouchImageView per page. Each page decodes a local copy
 * through loadBitmap when the file exists and otherwise asks AppUtils.loadImageFromUrl to fetch it
 * from the attachment's URL. DepthPageTransformer animates swipes, and the toolbar title follows
 * the current page as "n of total" unless a course name extra replaces the first title.
 */
package com.dorvono.ui;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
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

public class ViewImageActivity extends AppCompatActivity {

	/**
	 * Replaced by the intent extra when extras exist, so it can become null, which skips the whole
	 * pager setup. After filtering it holds only image attachments, and both the adapter and the
	 * title listener read this same list.
	 */
	ArrayList<Attachment> attachments = new ArrayList<Attachment>();
	/**
	 * Matched against the list by file name, ignoring case, not by object identity.
	 */
	Attachment selectedAttachment;

	Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_images);
		// setStatusBarColor only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
		// FLAG_TRANSLUCENT_STATUS cleared, hence both flag calls before the colour.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Solid black status bar
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(ContextCompat.getColor(this, R.color.black));
		}

		ViewPager imagePager = findViewById(R.id.view_pager);
		toolbar = findViewById(R.id.toolbar);
		toolbar.setBackgroundColor(getResources().getColor(R.color.transparent));

		// The toolbar must be installed as the action bar first, otherwise the getSupportActionBar
		// calls below have no bar to configure.
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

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

			// Example: [notes.pdf, a.jpg, b.jpg] with selected "B.JPG" gives filterArr [a.jpg,
			// b.jpg] and index 1. With no match the index stays 0, and with repeated names the
			// last match wins.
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

			// Copies the filtered entries back into the field rather than keeping filterArr, so
			// the page listener's count and the adapter see only images.
			attachments.clear();
			attachments.addAll(filterArr);

			if (Logger.isLoggable(Log.INFO))
				Logger.log("ViewImage mAttachmentArr size post [" + attachments.size() + "]");

			if (Logger.isLoggable(Log.INFO))
				Logger.log("currentImageindex : " + currentImageIndex);

			AttachmentPagerAdapter attachmentPagerAdapter = new AttachmentPagerAdapter(attachments);
			imagePager.setAdapter(attachmentPagerAdapter);
			// Must follow setAdapter, because ViewPager ignores setCurrentItem while it has no
			// adapter.
			imagePager.setCurrentItem(currentImageIndex);
			// The transformer's @TargetApi is Honeycomb, so it is installed only when this value
			// is above 10.
			if (AttachConstants.sdkVersion > 10) {
				// true asks for reverse drawing order, so the page on the right is drawn beneath
				// the current one while it fades and shrinks.
				imagePager.setPageTransformer(true, new DepthPageTransformer());
			}

			imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}

				@Override
				public void onPageSelected(int position) {
					// Positions are zero-based: position 2 of 5 images shows "3 of 5".
					getSupportActionBar().setTitle((position + 1) + " of " + attachments.size());
				}
			});


			// A course name replaces only the initial title; the first page change puts the
			// counter back.
			if (bundle != null && !TextUtils.isEmpty(bundle.getString("extra_course_name"))) {
				String courseName = bundle.getString("extra_course_name");
				getSupportActionBar().setTitle(courseName.toUpperCase());
			} else {
				getSupportActionBar().setTitle((currentImageIndex + 1) + " of " + attachments.size());
			}

		}

	}

	/**
	 * position is the page's offset from the centred page: 0 is centred, -1 one page to the left,
	 * 1 one page to the right.
	 */
	public class DepthPageTransformer implements ViewPager.PageTransformer {
		private final float minScale = 0.75f;

		@Override
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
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
				// Example at position 0.5: alpha 0.5, translation cancels half the pager's own
				// slide so the page stays put, and scale is 0.75 + 0.25 × 0.5 = 0.875.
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
	 * Joins directory and name by plain concatenation, so parentDir must end with a separator. A
	 * missing file or any exception thrown while decoding yields null.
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

	/**
	 * Keeps the same list reference the activity filtered, not a copy.
	 */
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

			// A view is returned even when loading fails or throws, so the pager always gets an
			// object for the position.
			TouchImageView touchImagView = new TouchImageView(ViewImageActivity.this);
			try {
				Attachment attach = attachments.get(position);
				if (attach != null) {

					String parentDir;

					// The trailing "/" is what lets loadBitmap concatenate directory and file name
					// into a path.
					if (attach.getFile() != null)
						parentDir = attach.getFile().getParent() + "/";
					else
						parentDir = AppUtils.getImagesDir();

					if (Logger.isLoggable(Log.INFO))
						Logger.log("isFileExistsAtPat [" + AppUtils.fileExists(parentDir, attach.getFileName()) + "]");

					if (AppUtils.fileExists(parentDir, attach.getFileName())) {
						Bitmap attachBitmap = loadBitmap(parentDir, attach.getFileName());

						if (Logger.isLoggable(Log.INFO))
							Logger.log("Image bitmap [" + attachBitmap + "]");

						// A file that exists but fails to decode falls back to the URL, the same
						// as a missing file.
						if (attachBitmap != null) {
							touchImagView.setScaleType(ImageView.ScaleType.FIT_CENTER);
							touchImagView.setImageBitmap(attachBitmap);
						}

						else {
							AppUtils.loadImageFromUrl(attach.getFileUrl(), touchImagView, 3, ViewImageActivity.this);
						}

					}

					else {
						AppUtils.loadImageFromUrl(attach.getFileUrl(), touchImagView, 3, ViewImageActivity.this);
					}

					// Added only for a non-null attachment; for a null entry the view is returned
					// without being attached to the container.
					container.addView(touchImagView, 0);

				}

				touchImagView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (Logger.isLoggable(Log.INFO))
							Logger.log("clicked...clicked...clicked...");
					}
				});

			} catch (Exception e) {
				Logger.logException(e);
			}

			return touchImagView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(((ImageView) object));
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The toolbar's up arrow acts like Back; the event still goes on to the superclass.
			case android.R.id.home:
				onBackPressed();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

}
