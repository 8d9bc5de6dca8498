/*
 * Shows one user's profile fetched from the server and, when that user is the signed-in one,
 * copies the returned name and picture into local preferences and the user store. onCreate reads
 * the target user id, falling back to the signed-in id, binds every view and then calls
 * loadProfile. The Retrofit callback hands the returned Profile to updateProfileData, which fills
 * the text fields, shows or hides the optional rows and picks either a local bitmap or a Glide
 * download for the photo. The edit menu item opens ProfileActivity with request code 13, and
 * onActivityResult sends the edited Profile back through the same updateProfileData. The profile
 * field is shared by this render path and the image click handler, so a tap always acts on the
 * profile rendered last.
 */
package com.dorvono.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;

import com.dorvono.network.ApiClient;
import app.storage.UserStore;
import app.util.AppUtils;
import app.util.AttachmentUtils;
import app.util.LocaleUtils;
import app.util.Logger;
import app.util.NetworkHelper;
import app.util.PreferenceStore;
import app.util.ResponseStatus;
import com.dorvono.R;
import com.dorvono.protocol.Attachment;
import com.dorvono.protocol.GetProfileResponse;
import com.dorvono.protocol.Profile;
import com.dorvono.protocol.ProfileAddress;
import com.dorvono.protocol.User;
import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;

public class ProfileViewActivity extends AppCompatActivity {

    private ImageView profileImage;
    private TextView standardText;
    private TextView divisionText;
    private TextView fullNameText;
    private TextView addressText;
    private TextView genderText;
    private TextView dobText;
    private TextView schoolNameText;
    private TextView currentYearText;
    private TextView phoneText;
    private TextView emailText;
    private TextView aadharText;
    private TextView bloodGroupText;
    private LinearLayout standardLayout;
    private LinearLayout divisionLayout;
    private LinearLayout currentYearLayout;
    /**
     * Pattern handed to AppUtils.formatGmtTime for the birth date, giving day, month and
     * four-digit year separated by dashes.
     */
    private final String dateFormat = "dd-MM-yyyy";
    /**
     * Null whenever no dialog is up; dismissProgressDialog clears it, so the next
     * showProgressDialog builds a fresh dialog instead of reusing a dismissed one.
     */
    ProgressDialog progressDialog = null;
    /**
     * Starts as an empty Profile so the image click handler can read it before any response
     * arrives; each successful load or edit result replaces it.
     */
    Profile profile = new Profile();
    /**
     * Whose profile is shown; compared with the signed-in id both to allow editing and to decide
     * whether the response is written back into local storage.
     */
    String userId = "";
    /**
     * When non-empty, this alert is marked read after the signed-in user's own profile loads
     * successfully.
     */
    String alertId = "";
    /**
     * When true, onCreate passes userId to AppUtils.applyCurrentUser before the profile is
     * requested.
     */
    boolean fromNotification = false;
    /**
     * A value of 1 makes back simply finish this screen; any other value, including the default 0,
     * navigates up to the parent activity.
     */
    int fromNotificationList = 0;

    public ProfileViewActivity() {
    }

    /** Parses a JSON address; a value that is not JSON is kept as the house field. */
    public static ProfileAddress parseAddress(String address) {
        Gson jsonConverter = new Gson();
        ProfileAddress profileAddress = new ProfileAddress();
        try {
            // On success fromJson returns a new object that replaces the blank one, so the catch
            // branch writes into the instance created just above.
            profileAddress = jsonConverter.fromJson(address, ProfileAddress.class);
        } catch (Exception unused) {
            // Text such as a plain street line is not a JSON object and fails to parse, so it is
            // kept whole in the house field instead of being dropped.
            profileAddress.setHouse(address);
        }
        return profileAddress;
    }

    /**
     * With no network only the no-internet dialog appears and nothing is requested; otherwise the
     * call is sent asynchronously with the stored auth id and the result arrives on one of the two
     * callbacks below.
     */
    private void loadProfile(final String userId) {
        if (NetworkHelper.isNetworkAvailable(this)) {
            // Shown before the call is enqueued; both callbacks dismiss it as their first UI step.
            showProgressDialog();
            ApiClient.getService().getProfile(PreferenceStore.getAuthId(), userId).enqueue(new Callback<GetProfileResponse>() {
                @Override
                public void onResponse(final Call<GetProfileResponse> apiCall, final Response<GetProfileResponse> apiResponse) {
                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.log("onResponse : " + apiResponse.isSuccessful() + " , body: " + String.valueOf(apiResponse.body()));
                    }
                    ProfileViewActivity.this.dismissProgressDialog();
                    // A response counts only when HTTP succeeded, a body exists and ResponseStatus
                    // does not flag its status; any other case ends silently, with the dialog
                    // already gone.
                    if (apiResponse.isSuccessful() && apiResponse.body() != null && !ResponseStatus.isNotOk("", apiResponse.body().getStatus())) {
                        if (Logger.isLoggable(Log.INFO)) {
                            Logger.log("Profile : " + apiResponse.body().getData());
                        }
                        if (apiResponse.body().getData() != null) {
                            ProfileViewActivity.this.updateProfileData(apiResponse.body().getData());
                            // Only when viewing oneself are the cached user and the stored
                            // preferences refreshed, so they match what the server returned.
                            if (userId.equals(PreferenceStore.getUserId())) {
                                User user = UserStore.getInstance().getUser(PreferenceStore.getUserId());
                                // The name is built as first, middle and last joined by single
                                // spaces. A missing middle name counts as empty.
                                user.setName(buildFullName(apiResponse.body().getData()));
                                // Image URL, thumbnail URL and file name are copied together so
                                // the stored user never mixes pictures from two responses.
                                user.setImageUrl(apiResponse.body().getData().getImageUrl());
                                user.setImageThumbUrl(apiResponse.body().getData().getImageThumbUrl());
                                user.setImageName(apiResponse.body().getData().getImageName());
                                PreferenceStore.savePref("user_name", user.getName());
                                PreferenceStore.savePref("user_pic_url", user.getImageUrl());
                                PreferenceStore.savePref("user_pic_thumb_url", user.getImageThumbUrl());
                                PreferenceStore.savePref("user_pic_name", user.getImageName());
                                UserStore.getInstance().updateUser(PreferenceStore.getUserId(), user);
                                // The alert is marked read only on this own-profile path and only
                                // after the data has been saved.
                                if (!TextUtils.isEmpty(ProfileViewActivity.this.alertId)) {
                                    AppUtils.markAlertRead(ProfileViewActivity.this.alertId);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(final Call<GetProfileResponse> apiCall, final Throwable th) {
                    ProfileViewActivity.this.dismissProgressDialog();
                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.log("onFailure : " + th.getMessage());
                    }
                    // Any transport failure shows the same generic message with a connectivity
                    // hint; the screen keeps whatever it showed before.
                    AppUtils.showMessage("", ProfileViewActivity.this.getResources().getString(R.string.alert_something_wrong) + "\n" + ProfileViewActivity.this.getResources().getString(R.string.check_internet_connection), 1, ProfileViewActivity.this);
                }
            });
            return;
        }
        NetworkHelper.showNoInternetDialog(this);
    }

    /**
     * Used for both the on-screen name and the stored user name, so the two always show the same
     * string.
     */
    private static String buildFullName(Profile p) {
        String middleName = p.getMiddleName();
        return p.getName() + " " + (middleName == null ? "" : middleName) + " " + p.getLastName();
    }

    /**
     * Empty or null addresses leave the view untouched, keeping its earlier text; otherwise the
     * raw string is kept as the tag and the parsed full address is displayed.
     */
    private static void setAddressText(TextView textView, String address) {
        if (!TextUtils.isEmpty(address)) {
            textView.setTag(address);
            textView.setText(parseAddress(address).getFullAddress());
        }
    }

    /**
     * Nothing is shown once AppUtils.isActivityGone reports true, and no second dialog is stacked
     * while one is showing; a null from createProgressDialog simply means no dialog appears.
     */
    private void showProgressDialog() {
        if (!AppUtils.isActivityGone(this)) {
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = AppUtils.createProgressDialog(this, "", "", AppUtils.styleBar);
                if (progressDialog != null) {
                    progressDialog.show();
                }
            }
        }
    }

    /**
     * Dismissing may throw once the window has gone; the exception is only logged, and finally
     * clears the field in every case so showProgressDialog can start over.
     */
    private void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            this.progressDialog = null;
        }
    }

    /**
     * Fields that come back null or empty hide their whole row (8 is View.GONE). A row hidden this
     * way is shown again when a later update has a value.
     */
    private void updateProfileData(Profile profile) {
        this.profile = profile;
        if (Logger.isLoggable(Log.INFO)) {
            Logger.log("my profile data: " + this.profile);
        }
        // Standard and division rows test only for null, so an empty string keeps the row visible
        // with blank text, whereas the current year row below also hides on an empty string.
        if (this.profile.getStandard() != null) {
            this.standardText.setText(this.profile.getStandard());
            this.standardLayout.setVisibility(View.VISIBLE);
        } else {
            this.standardLayout.setVisibility(View.GONE);
        }
        if (this.profile.getDivision() != null) {
            this.divisionText.setText(this.profile.getDivision());
            this.divisionLayout.setVisibility(View.VISIBLE);
        } else {
            this.divisionLayout.setVisibility(View.GONE);
        }
        this.fullNameText.setText(buildFullName(this.profile));
        setAddressText(this.addressText, this.profile.getAddress());
        this.phoneText.setText(this.profile.getPhone());
        this.emailText.setText(this.profile.getEmail());
        if (Logger.isLoggable(Log.INFO)) {
            Logger.log("BirthdAY MILL : " + this.profile.getBirthDateMillis());
        }
        // Any exception while formatting the birth millis leaves the date blank instead of
        // aborting the rest of the update.
        try {
            this.dobText.setText(AppUtils.formatGmtTime(this.profile.getBirthDateMillis(), dateFormat));
        } catch (Exception unused) {
            this.dobText.setText("");
        }
        this.genderText.setText(this.profile.getGender());
        this.schoolNameText.setText(this.profile.getSchoolName());
        if (!TextUtils.isEmpty(this.profile.getCurrentYear())) {
            this.currentYearText.setText(this.profile.getCurrentYear());
            this.currentYearLayout.setVisibility(View.VISIBLE);
        } else {
            this.currentYearLayout.setVisibility(View.GONE);
        }
        this.bloodGroupText.setText(this.profile.getBloodGroup());
        this.aadharText.setText(this.profile.getAadharId());
        if (Logger.isLoggable(Log.INFO)) {
            Logger.log("updateProfileData URL [" + this.profile.getImageUrl() + "] image NAME [" + this.profile.getImageName() + "]");
        }
        // A copy named by imageName in the profile image directory is tried first; only when it
        // cannot be decoded is Glide asked to fetch the URL.
        if (!TextUtils.isEmpty(this.profile.getImageUrl())) {
            Bitmap loadSampledBitmap = AttachmentUtils.loadSampledBitmap(AppUtils.getProfileImageDir(), this.profile.getImageName());
            if (Logger.isLoggable(Log.INFO)) {
                Logger.log("profileBitmap : " + loadSampledBitmap);
            }
            if (loadSampledBitmap != null) {
                this.profileImage.setImageBitmap(loadSampledBitmap);
            } else {
                AppUtils.loadImageGlide(this.profile.getImageUrl(), this.profileImage, 1, this.profile.getImageName(), this);
            }
        } else {
            // With no URL the placeholder replaces any photo left from an earlier update.
            this.profileImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_unknown_person));
        }
    }

    @Override
    protected void attachBaseContext(Context context) {
        // Above API 25 the base context is wrapped with the language saved under
        // key_language_support; older versions keep the system context unchanged.
        if (Build.VERSION.SDK_INT > 25) {
            super.attachBaseContext(LocaleUtils.setLocale(context, PreferenceStore.getString2("key_language_support", "")));
        } else {
            super.attachBaseContext(context);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Logger.isLoggable(Log.INFO)) {
            Logger.log("onActivityResult : requestCode [" + requestCode + "], resultCode [" + resultCode + "], data [" + data + "]");
        }
        // 13 is the request code used when the edit item launches ProfileActivity; the returned
        // Profile replaces the field, but the view is redrawn only when it is non-null.
        if (requestCode == 13 && data != null) {
            this.profile = (Profile) data.getExtras().getSerializable("extra_profile_update_object");
            if (Logger.isLoggable(Log.INFO)) {
                Logger.log("Profile Update : " + this.profile);
            }
            if (this.profile != null) {
                updateProfileData(this.profile);
            }
        }
    }

    @Override
    public void onBackPressed() {
        Logger.log("isFromNotificationList ; " + this.fromNotificationList);
        // Opened from the notification list, back returns there by finishing; any other origin
        // goes up to the declared parent.
        if (this.fromNotificationList == 1) {
            finish();
        } else {
            // Navigate up to the parent, rebuilding the task stack when needed
            Intent upIntent = NavUtils.getParentActivityIntent(this);
            // An existing parent is reused rather than stacked again.
            upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // When this screen runs outside its parent's task, a new back stack holding the parent
            // is built; otherwise the existing parent is brought forward with this screen removed
            // above it.
            if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities();
            } else {
                NavUtils.navigateUpTo(this, upIntent);
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_profile_view);
        // Every extra is optional; a missing one keeps the field's default.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.userId = extras.getString("extra_userid");
            if (extras.containsKey("extra_isFromNotification")) {
                this.fromNotification = extras.getBoolean("extra_isFromNotification", false);
            }
            if (extras.containsKey("extra_isFromNotification_list")) {
                this.fromNotificationList = extras.getInt("extra_isFromNotification_list", 0);
            }
            if (extras.containsKey("extra_alertId")) {
                this.alertId = extras.getString("extra_alertId");
            }
        }
        // An absent or empty user id means the signed-in user's own profile is shown.
        if (TextUtils.isEmpty(this.userId)) {
            this.userId = PreferenceStore.getUserId();
        }
        if (this.fromNotification) {
            AppUtils.applyCurrentUser(this.userId);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.profileImage = (ImageView) findViewById(R.id.image_drawer_profile);
        this.standardText = (TextView) findViewById(R.id.profile_text_standard);
        this.divisionText = (TextView) findViewById(R.id.profile_text_division);
        this.fullNameText = (TextView) findViewById(R.id.profile_text_first_name);
        this.addressText = (TextView) findViewById(R.id.profile_text_address);
        this.genderText = (TextView) findViewById(R.id.profile_text_gender);
        this.dobText = (TextView) findViewById(R.id.profile_text_dob);
        this.schoolNameText = (TextView) findViewById(R.id.profile_text_school_name);
        this.currentYearText = (TextView) findViewById(R.id.profile_text_current_year);
        this.phoneText = (TextView) findViewById(R.id.profile_text_phone);
        this.emailText = (TextView) findViewById(R.id.profile_text_email);
        this.aadharText = (TextView) findViewById(R.id.profile_text_adhar_num);
        this.bloodGroupText = (TextView) findViewById(R.id.profile_text_blood_grp);
        this.standardLayout = (LinearLayout) findViewById(R.id.linear_standard);
        this.divisionLayout = (LinearLayout) findViewById(R.id.linear_division);
        this.currentYearLayout = (LinearLayout) findViewById(R.id.linear_curent_year);
        // Must come after the view binding, because the response handler writes straight into
        // these views.
        loadProfile(this.userId);
        this.profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no image name a not-available message appears; with a name but no file on
                // disk the tap does nothing.
                if (!TextUtils.isEmpty(ProfileViewActivity.this.profile.getImageName())) {
                    File file = new File(AppUtils.getProfileImageDir(), ProfileViewActivity.this.profile.getImageName());
                    Attachment attachment = new Attachment();
                    attachment.setFilePath(file.getAbsolutePath());
                    attachment.setFile(file);
                    attachment.setFileName(file.getName());
                    attachment.setFileUrl(ProfileViewActivity.this.profile.getImageUrl());
                    // The viewer gets a one-item list plus the same attachment as its current
                    // item, titled with the profile's first name.
                    ArrayList arrayList = new ArrayList();
                    if (file.exists()) {
                        arrayList.add(attachment);
                        Intent intent = new Intent(ProfileViewActivity.this, ViewImageActivity.class);
                        intent.putExtra("extra_attachment_array", arrayList);
                        intent.putExtra("extra_attachment_obj", attachment);
                        intent.putExtra("extra_course_name", ProfileViewActivity.this.profile.getName());
                        ProfileViewActivity.this.startActivity(intent);
                    }
                } else {
                    AppUtils.showMessage("", ProfileViewActivity.this.getResources().getString(R.string.picnotavailable), 2, ProfileViewActivity.this);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.log("Option Item : userid : " + this.userId + " , Config userID : " + PreferenceStore.getUserId());
        }
        // Only the signed-in user's own profile can be edited
        if (PreferenceStore.getUserId().equals(this.userId)) {
            // Other users' profiles inflate nothing, so the edit item never appears for them.
            getMenuInflater().inflate(R.menu.activity_profile_view, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // Items other than home and edit fall through to the superclass; home goes through
        // onBackPressed so up and back follow the same rules.
        if (itemId != android.R.id.home) {
            if (itemId == R.id.profile_view_edit) {
                // The edited Profile comes back through onActivityResult under request code 13.
                startActivityForResult(new Intent(this, ProfileActivity.class), 13);
            }
            return super.onOptionsItemSelected(menuItem);
        }
        onBackPressed();
        return true;
    }
}
