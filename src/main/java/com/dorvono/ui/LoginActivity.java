/*
 * Logs a user in, or skips the form when an auth id is already saved. A submit checks that both
 * fields are filled and that the network is up, then calls authorize. A 200 status saves "auth_id"
 * and chains into getUsers, which reads that saved id. The user list is filtered of admin
 * accounts, and each remaining user is stored with notification settings taken from the current
 * preferences. The last user becomes current, alarms are scheduled, device info is sent, and the
 * feature tab replaces this screen. Both calls share one progress dialog, which each response
 * hides before acting.
 */
package com.dorvono.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import alarm.AlarmHelper;
import app.storage.NotificationSettingStore;
import app.storage.UserStore;
import app.util.AppUtils;
import app.util.LocaleUtils;
import app.util.Logger;
import app.util.NetworkHelper;
import app.util.PreferenceStore;
import app.util.ResponseStatus;

import com.dorvono.R;
import com.dorvono.firebase.RequestRefreshTokenService;
import com.dorvono.protocol.AuthorizeResponse;
import com.dorvono.protocol.BaseResponse;
import com.dorvono.protocol.DeviceInfo;
import com.dorvono.protocol.NotificationSetting;
import com.dorvono.protocol.User;
import com.dorvono.protocol.UsersResponse;
import com.dorvono.util.SchoolApplication;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Callback;
import com.dorvono.network.ApiClient;

import java.util.ArrayList;
import java.util.Calendar;


public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
  EditText usernameInput;
  EditText passwordInput;
  Button submitButton;
  String username,password;
  TextView webAppUrl;

  /**
   * Shared by the authorize and getUsers calls; hideProgress returns it to null.
   */
  ProgressDialog progressDialog = null;

  @Override
  protected void attachBaseContext(Context newBase) {
    // Above API 25 the saved language is wrapped into the base context; older versions keep the
    // system locale.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
      super.attachBaseContext(LocaleUtils.setLocale(newBase, PreferenceStore.getString2("key_language_support", "")));
    } else
      super.attachBaseContext(newBase);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The translucent status bar is requested only from API 20 on.
    if (Build.VERSION.SDK_INT>Build.VERSION_CODES.KITKAT) {

      Window w = getWindow();
      w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    // A saved auth id means an earlier login. The form layout is never set in this case, since
    // openFeatureTab finishes this activity at once.
    if (!TextUtils.isEmpty(PreferenceStore.getAuthId())) {
      openFeatureTab();
    }else {
      setContentView(R.layout.activity_login_new);

      usernameInput = (EditText) findViewById(R.id.login_username);
      passwordInput = (EditText) findViewById(R.id.login_password);
      submitButton = (Button) findViewById(R.id.login_submit);
      webAppUrl = (TextView) findViewById(R.id.web_app_url);

      submitButton.setOnClickListener(this);
      webAppUrl.setOnClickListener(this);
    }

  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.login_submit) {
      username = usernameInput.getText().toString();
      password = passwordInput.getText().toString();

      if (validateInput(username, password)) {
        login(username, password);
      }
    }else if (v.getId() == R.id.web_app_url){
       Intent openURL = new Intent (Intent.ACTION_VIEW);
        openURL.setData(Uri.parse("http://"+webAppUrl.getText().toString()));
       startActivity(openURL);
    }
  }

  private void login(final String username, final String password) {
    // When offline, a dialog is shown and the method returns before any progress dialog appears.
    if (!NetworkHelper.isNetworkAvailable(this)) {
      NetworkHelper.showNoInternetDialog(this);
      return;
    }

    showProgress();
    ApiClient.getService().authorize(username, password).enqueue(new Callback<AuthorizeResponse>() {
      @Override
      public void onResponse(Call<AuthorizeResponse> apiCall, Response<AuthorizeResponse> apiResponse) {
        hideProgress();

        // Non-success HTTP replies and empty bodies show an alert after the progress dialog
        // closes.
        if (!apiResponse.isSuccessful() || apiResponse.body() == null) {
          AppUtils.showMessage("", getResources().getString(R.string.alert_something_wrong), 1, LoginActivity.this);
          return;
        }

        // The status is a field of the body, separate from the HTTP code. 200 with data saves the
        // id and continues; 442 shows the login failure. Any other status, or 200 without data,
        // ends silently once progress is hidden.
        if (apiResponse.body().getStatus() == 200) {
          if (apiResponse.body().getData() != null) {
            String authId = apiResponse.body().getData().getAuthId();
            if(Logger.isLoggable(Log.INFO))Logger.log("authId received");
            // Must be saved before fetchUsers, which reads "auth_id" back from preferences instead
            // of taking it as a parameter.
            PreferenceStore.savePref("auth_id", authId);
            fetchUsers();

          }
        } else if (apiResponse.body().getStatus() == 442) {
          AppUtils.showMessage(getResources().getString(R.string.login_fail), getResources().getString(R.string.login_fail_msg),2,LoginActivity.this );
        }

      }

      @Override
      public void onFailure(Call<AuthorizeResponse> apiCall, Throwable throwable) {
        AppUtils.showMessage("",getResources().getString(R.string.alert_something_wrong) + "\n" + getResources().getString(R.string.check_internet_connection), 1, LoginActivity.this);
        hideProgress();
      }
    });
  }

  /**
   * Fixed values are sent as "0" for rooted and "1" for OS family. The timezone is the system zone
   * ID, and the FCM token is read from preferences, where it may still be empty.
   */
  private DeviceInfo buildDeviceInfo() {
    DeviceInfo deviceInfo = new DeviceInfo();
    deviceInfo.setBuild(Build.VERSION.RELEASE);
    deviceInfo.setClientVersion(PreferenceStore.versionName);
    deviceInfo.setFcmToken(PreferenceStore.getStringDefault("fcm_token"));
    deviceInfo.setImei(AppUtils.getImei(SchoolApplication.getInstance()));
    deviceInfo.setIsRooted("0");
    deviceInfo.setModel(Build.MODEL);
    deviceInfo.setOsFamily("1");
    deviceInfo.setOsVersion(String.valueOf(Build.VERSION.SDK_INT));
    deviceInfo.setTimezone(Calendar.getInstance().getTimeZone().getID());

    return deviceInfo;
  }

  private void fetchUsers() {
    // Shows a new dialog, because the authorize response has already hidden the first one.
    showProgress();
    ApiClient.getService().getUsers(PreferenceStore.getStringDefault("auth_id"))
        .enqueue(new Callback<UsersResponse>() {
          @Override
          public void onFailure(Call<UsersResponse> apiCall, Throwable throwable) {
            hideProgress();
            AppUtils.showMessage("", getResources().getString(R.string.alert_something_wrong)+"\n"+
                getResources().getString(R.string.check_internet_connection),
                1, LoginActivity.this);
          }

          @Override
          public void onResponse(Call<UsersResponse> apiCall, Response<UsersResponse> apiResponse) {
            hideProgress();

            if (!apiResponse.isSuccessful() || apiResponse.body() == null) {
              AppUtils.showMessage("", getResources().getString(R.string.alert_something_wrong), 1, LoginActivity.this);
              return;
            }
            // A non-ok status or missing data ends the flow without opening the feature tab.
            if (ResponseStatus.isNotOk("", apiResponse.body().getStatus()))
              return;
            if (apiResponse.body().getData() == null)
              return;
            if(Logger.isLoggable(Log.INFO))Logger.log("response user : " + apiResponse.body().getData());
            ArrayList<User> users = (ArrayList<User>) apiResponse.body().getData().getUser();
            String uid = "";
            // drop admin accounts; a login with only an admin account fails
            for (int i=0;i<users.size();i++){
              if(users.get(i).getRole().equals("A") && users.size()==1) {
                users.remove(i);
                // refused: no saved session to skip the form with
                PreferenceStore.savePref("auth_id", "");
                AppUtils.showMessage("",getResources().getString(R.string.login_fail_msg),2,
                    LoginActivity.this);
                return;
              }
              if(users.get(i).getRole().equals("A")){
                users.remove(i);
                // Stepping back re-checks the index the next element shifted into after the
                // removal.
                i--;
              }
            }

            // Stores every remaining user; uid ends as the last user's id. If the list is empty,
            // uid stays "" and no current user is applied, but the steps below still run.
            for (int i = 0; i < users.size(); i++) {
              User user = users.get(i);
              uid = user.getId();
              if(Logger.isLoggable(Log.INFO))Logger.log("insertOrUpdateUser for : " + uid);
              UserStore.getInstance().insertOrUpdateUser(user.getId(), user);
              saveNotificationSettings(user.getId());
            }
            if (!TextUtils.isEmpty(uid))
              AppUtils.applyCurrentUser(uid);
            // Logout cancels the reminder and daily alarms; a login sets them again.
            AlarmHelper.getInstance().scheduleAlarms(LoginActivity.this, "");
            updateDeviceInfo3(buildDeviceInfo());
            Toast.makeText(LoginActivity.this, getResources().getString(R.string.login_success), Toast.LENGTH_SHORT).show();
            // openFeatureTab finishes this activity, so back from the feature tab does not return
            // to the login form.
            openFeatureTab();
          }
        });
  }

  private boolean validateInput(String username, String password) {
    // TextUtils.isEmpty checks only for null or zero length, so input made only of spaces passes.
    if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
      AppUtils.showMessage(getResources().getString(R.string.login), getResources().getString(R.string.all_field_required), 2, LoginActivity.this);
      return false;
    } else {
      return true;
    }
  }

  private void openFeatureTab() {
    Intent intent = new Intent(this, FeatureTabActivity.class);
    startActivity(intent);
    finish();
  }

  private void showProgress() {
    // Does nothing once the activity is finishing or gone. A new dialog is created only when none
    // is showing, so repeated calls do not stack dialogs.
    if (!AppUtils.isActivityGone(this)){
      if (progressDialog == null || !progressDialog.isShowing()) {
        progressDialog = AppUtils.createProgressDialog(this, "", "", AppUtils.styleBar);
        // createProgressDialog may return null; the field then stays null and no dialog is shown.
        if (progressDialog != null) {
          progressDialog.show();
        }
      }
    }
  }

  private void hideProgress() {
    try {
      if ((progressDialog != null) && progressDialog.isShowing()) {
        progressDialog.dismiss();
      }
    } catch (Exception e) {
      Logger.logException(e);
    }finally {
      progressDialog = null;
    }
  }

  private void saveNotificationSettings(String uid) {
    NotificationSetting notificationSetting = new NotificationSetting();
    notificationSetting.setUserID(uid);
    // Reads the same global preferences for every user, with defaults of visible for each
    // notification kind, 1 for vibration and light, and an empty tone, so each uid starts with
    // identical settings.
    notificationSetting.setPostEventNotificationShow(PreferenceStore.getBoolean2("key_post_event_noti_visible", true));
    notificationSetting.setExamNotificationShow(PreferenceStore.getBoolean2("key_exam_result_noti_visible", true));
    notificationSetting.setAttendanceNotificationShow(PreferenceStore.getBoolean2("key_attendance_noti_visible", true));
    notificationSetting.setAgendaNotificationShow(PreferenceStore.getBoolean2("key_agenda_noti_visible", true));
    notificationSetting.setNotificationVibrationMode(String.valueOf(PreferenceStore.getInt2("key_vibrate", 1)));
    notificationSetting.setNotificationLightColor(String.valueOf(PreferenceStore.getInt2("key_light", 1)));
    notificationSetting.setNotificationTone(PreferenceStore.getString2("key_notification_tone", ""));

    // Saved under the uid passed in, so each user in the loop gets their own settings.
    NotificationSettingStore.getInstance().save(uid, notificationSetting);
  }

  private void updateDeviceInfo3(final DeviceInfo deviceInfo2) {
    // With no FCM token yet, no server call is made; the refresh-token service is started instead.
    if (TextUtils.isEmpty(deviceInfo2.getFcmToken())) {
      if(Logger.isLoggable(Log.INFO))Logger.log("FCM token empty....so request new token and then update DeviceInfo");
      Intent intent = new Intent(this, RequestRefreshTokenService.class);
      startService(intent);
    } else {
      if(Logger.isLoggable(Log.INFO))Logger.log("DeviceInfo update with FCM token [" + deviceInfo2.getFcmToken() + "]");

      // Sends the auth id and user id read back from preferences, together with the device info.
      ApiClient.getService().updateDeviceInfo(PreferenceStore.getAuthId(), PreferenceStore.getUserId(), deviceInfo2)
          .enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> apiCall, Response<BaseResponse> apiResponse) {
              if(Logger.isLoggable(Log.INFO))Logger.log("onResponse : " + apiResponse.isSuccessful() + " , body: " + apiResponse.body());
              // Non-success replies, empty bodies and non-ok statuses are dropped without telling
              // the user; only a network failure shows an alert.
              if (!apiResponse.isSuccessful() || apiResponse.body() == null)
                return;
              if (ResponseStatus.isNotOk("", apiResponse.body().getStatus()))
                return;
              if (Logger.isLoggable(Log.INFO)) Logger.log("Device Profile update success");
            }

            @Override
            public void onFailure(Call<BaseResponse> apiCall, Throwable throwable) {
              if(Logger.isLoggable(Log.INFO))Logger.log("onFailure : " + throwable.getMessage());
              AppUtils.showMessage("", getResources().getString(R.string.alert_something_wrong)+"\n"+getResources().getString(R.string.check_internet_connection),
                  1,LoginActivity.this);
            }
          });
    }

  }

}
