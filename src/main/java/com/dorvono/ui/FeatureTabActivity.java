/*
 * Hosts the app's main screen: a tabbed pager of feature, post, calendar and (for users whose role
 * is not "T") attendance pages, under a toolbar with search, filter and notification-badge
 * actions, a navigation drawer that can switch between its menu and a list of stored accounts, and
 * a floating action menu. onCreate reads launch extras, builds the tabs and drawer, then fetches
 * courses and holidays; onResume refreshes the drawer, the visible page and the badge. Holiday and
 * course replies are written to local stores and then pushed into the cached fragments. Switching
 * accounts or returning from child activities funnels back into the same fragment refresh calls.
 */
package com.dorvono.ui;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.storage.AlertDao;
import app.storage.NotificationSettingStore;
import app.storage.PostStore;
import app.storage.ReminderStore;
import app.storage.UserStore;
import app.ui.BadgeDrawable;
import app.ui.FeatureGridFragment;
import app.util.AttachConstants;
import app.util.AppUtils;
import app.util.AttachmentUtils;
import app.util.LocaleUtils;
import app.util.Logger;
import app.util.NetworkHelper;
import app.util.PreferenceStore;
import app.util.ResponseStatus;
import com.dorvono.network.ApiClient;
import alarm.AlarmHelper;
import drawer.DrawerItem;
import drawer.DrawerListAdapter;

import com.dorvono.R;
import com.dorvono.protocol.Alert;
import com.dorvono.protocol.BaseResponse;
import com.dorvono.protocol.Course;
import com.dorvono.protocol.DeviceInfo;
import com.dorvono.protocol.GetCoursesResponse;
import com.dorvono.protocol.GetHolidayResponse;
import com.dorvono.protocol.Holiday;
import com.dorvono.protocol.Post;
import com.dorvono.protocol.User;
import com.dorvono.util.RoundedImageView;
import com.dorvono.util.SchoolApplication;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Also acts as the click listener for the drawer header and every floating action button; onClick
 * tells them apart by view id.
 */
public class FeatureTabActivity extends AppCompatActivity
        implements View.OnClickListener
{
    /**
     * Static, so any code can ask whether some instance of this screen is in the foreground; set
     * true at the end of onResume and false in onPause.
     */
    public static boolean isResumed = false;

    Toolbar toolbar;
    private TabLayout                 tabLayout;
    private FeaturePagerAdapter       pagerAdapter;
    public  ViewPager                 viewPager;
    /**
     * Set when the launch intent carries the attendance extra; updateTabs then jumps once to page
     * 3 and clears it, so later tab rebuilds do not jump again.
     */
    private boolean                   openAttendanceOnLoad = false;
    MenuItem                          searchMenuItem,
            notificationMenuItem;
    MenuItem                          filterMenuItem;
    /**
     * Remembers whether a calendar filter is applied, so onCreateOptionsMenu can restore the right
     * filter icon after the menu is rebuilt by invalidateOptionsMenu.
     */
    private boolean                   filterActive         = false;
    SearchView                        searchView           = null;
    /**
     * Read from the launch extras; when it is 1, back on any page but the first finishes the
     * screen instead of returning to page 0.
     */
    int                               fromNotificationList = 0;
    /**
     * Field initializers run while the activity is being constructed, before attachBaseContext, so
     * the application's resources are used here instead of the activity's own.
     */
    Resources                         resources            = SchoolApplication.getInstance().getResources();
    /**
     * Parallel to menuIcons: entry i of each describes drawer row i, so both arrays must keep the
     * same length and order.
     */
    private final String[] menuTitles                      = {
        resources.getString(R.string.notification),
        resources.getString(R.string.announcement),
        resources.getString(R.string.report),
        resources.getString(R.string.reminder),
        resources.getString(R.string.action_settings),
        resources.getString(R.string.feedback),
        resources.getString(R.string.aboutus),
        resources.getString(R.string.logout),
    };

    /**
     * The icon ids double as action keys: DrawerItemClickListener switches on the clicked item's
     * icon resource, not on its position, so rows can be reordered without changing the dispatch.
     */
    private final int[] menuIcons = {
        R.drawable.ic_menu_notification,
        R.drawable.ic_announcement_72,
        R.drawable.ic_report,
        R.drawable.ic_nav_reminder,
        R.drawable.ic_nav_setting,
        R.drawable.ic_feedback,
        R.drawable.ic_nav_aboutus,
        R.drawable.ic_nav_logout,
    };

    /**
     * User id passed in the launch extras; if it differs from the stored current user, onCreate
     * makes it current before any tab or request reads the preferences.
     */
    String pendingUserId;
    /**
     * Main-looper handler created in onCreate; published as PreferenceStore.mainHandler while
     * resumed so other code can post new-alert messages that update the badge.
     */
    Handler handler;
    //Drawer Views Start
    private ArrayList<DrawerItem> drawerItems     = new ArrayList<>();
    /**
     * True while the drawer list shows the main menu, false while it shows the account list;
     * toggleAccountList flips it together with the adapter swap.
     */
    private boolean               isMainDrawerShown = true;
    DrawerLayout drawerLayout;
    ListView     drawerListView;
    DrawerListAdapter  mainMenuAdapter;
    DrawerListAdapter         accountsAdapter;
    RelativeLayout   profileLayout;
    ImageView        editDrawerIcon;
    LinearLayout     headerBottomLayout;
    RoundedImageView drawerProfileImage;
    TextView         drawerNameText;
    TextView         drawerFamilyText;
    RelativeLayout              navHeader;
    ImageView      drawerArrowIcon;
    //Drawer Views End
    //Fab Views Start
    static FloatingActionsMenu fabMenu;
    FloatingActionButton       takeAttendanceFab;
    FloatingActionButton       addCourseFab;
    FloatingActionButton       addGroupFab;
    FloatingActionButton       addPostFab;
    FloatingActionButton       addEventFab;
    RelativeLayout             fabBackground;
    //Fab Views End
    //Fragments Start
    ArrayList<Fragment>     fragments;
    /**
     * Fragments are created lazily by their getters and then reused, so the same instance is
     * placed in the pager list and found again by contains/remove in updateTabs.
     */
    private AllPostFragment postsFragment;
    private CalendarFragment           calendarFragment;
    private AttendanceCalendarFragment attendanceFragment;
    private FeatureGridFragment        featuresFragment;

    String alertId = "";


    private void showAboutApp()
    {
        Intent aboutIntent = new Intent(this, AboutAppActivity.class);
        startActivity(aboutIntent);
    }

    /**
     * Marks the create screen with 1 for the course button and 2 for the group button.
     */
    private void openCreateCourse(boolean isCourse)
    {
        Intent intent = new Intent(FeatureTabActivity.this, CreateCourseActivity.class);
        if (isCourse) {
            intent.putExtra("extra_course_or_group", 1);
        } else {
            intent.putExtra("extra_course_or_group", 2);
        }
        startActivity(intent);
    }

    /**
     * Uses request code 4, whose result onActivityResult handles by inserting the returned post at
     * the top of the post list; the buttons pass 3 for a post and 4 for an event.
     */
    private void openCreatePost(int postOrEventType)
    {
        Intent intent = new Intent(FeatureTabActivity.this, CreatePostActivity.class);
        intent.putExtra("extra_post_or_event", postOrEventType);
        startActivityForResult(intent, 4);
    }

    /**
     * The builder gets null listeners so its default dismiss-on-click does nothing special; the
     * real handlers are attached afterwards to the shown dialog's buttons.
     */
    private void showLogoutDialog()
    {

        AlertDialog.Builder builder = new AlertDialog.Builder(FeatureTabActivity.this, R.style.MyAlertDialogStyle);
        builder.setMessage(getResources().getString(R.string.logout_message));
        builder.setPositiveButton(getResources().getString(R.string.logout), null);
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        final AlertDialog dialog = builder.create();
        dialog.show();
        // getButton only returns the buttons once the dialog has been shown, which is why show()
        // runs before these lookups.
        Button clearPassword = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        clearPassword.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
                // The device info built here is what logoutUser sends to the server before local
                // data is cleared.
                DeviceInfo profile = AppUtils.buildDeviceInfo();
                logoutUser(profile);
            }

        });

        Button cancelPassword = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        cancelPassword.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
    }

    private void openProfile()
    {
        Intent profileIntent = new Intent(this, ProfileActivity.class);
        startActivity(profileIntent);
    }

    private void openSettings()
    {
        Intent settingIntent = new Intent(this, SettingPreferenceActivity.class);
        startActivity(settingIntent);
    }

    /**
     * Must run after the toolbar is set as the action bar, because the drawer toggle draws its
     * hamburger icon into that toolbar.
     */
    private void setupDrawer()
    {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle actionBarDrawerToggle =
                new ActionBarDrawerToggle(
                        this,
                        drawerLayout,
                        toolbar,
                        R.string.navigation_drawer_open,
                        R.string.navigation_drawer_close)
                {
                    @Override
                    public void onDrawerOpened(View drawerView)
                    {
                    }

                    @Override
                    public void onDrawerClosed(View drawerView)
                    {
                        // If the drawer closes while the account list is shown, switch back so the
                        // next opening starts on the main menu.
                        if (!isMainDrawerShown) {
                            toggleAccountList();
                        }
                    }
                };
        drawerLayout.setDrawerListener(actionBarDrawerToggle);
        // syncState aligns the toggle icon with the drawer's current open or closed state.
        actionBarDrawerToggle.syncState();

        NavigationView mNavigationView = (NavigationView) findViewById(R.id.nav_view);
        View header = mNavigationView.getHeaderView(0);
        profileLayout = (RelativeLayout) header.findViewById(R.id.layout_profile);
        editDrawerIcon = (ImageView) header.findViewById(R.id.menu_edit_drawer);
        editDrawerIcon.setOnClickListener(this);
        headerBottomLayout = (LinearLayout) header.findViewById(R.id.layout_header_bottom);
        headerBottomLayout.setOnClickListener(this);

        drawerProfileImage = (RoundedImageView) header.findViewById(R.id.round_image_drawer);

        drawerNameText = (TextView) header.findViewById(R.id.text_name_drawer);
        drawerFamilyText = (TextView) header.findViewById(R.id.text_family_drawer);
        navHeader = (RelativeLayout) header.findViewById(R.id.nav_header);
        drawerArrowIcon = (ImageView) header.findViewById(R.id.image_drawer_changer);
        // On SDK levels above 19 the header gets a 16-pixel top margin; setMargins takes raw
        // pixels, not density-independent units.
        if (Build.VERSION.SDK_INT > 19) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) navHeader.getLayoutParams();
            params.setMargins(0, 16, 0, 0);
            navHeader.setLayoutParams(params);
            if (Logger.isLoggable(Log.INFO)) {
                Logger.log("Navigation Height :: original :" + getResources().getDimension(R.dimen.nav_header_height) + " for kitkat : " + params.height);
            }
        }

        drawerListView = (ListView) findViewById(R.id.left_drawer);
        // Opening the profile view needs the network, so offline taps show the no-internet dialog
        // and stop.
        profileLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                if (!NetworkHelper.isNetworkAvailable(FeatureTabActivity.this)) {
                    NetworkHelper.showNoInternetDialog(FeatureTabActivity.this);
                    return;
                }

                Intent in = new Intent(FeatureTabActivity.this, ProfileViewActivity.class);

                startActivity(in);

            }
        });

        // Shared by both drawer adapters, since the list view only swaps adapters; the listener
        // branches on the clicked item's icon.
        drawerListView.setOnItemClickListener(new DrawerItemClickListener());

    }

    /**
     * Holds at most one dialog; it is reset to null on every hide so the next show creates a fresh
     * one.
     */
    private ProgressDialog progressDialog = null;

    private void showProgressDialog()
    {
        // Skips the dialog once the activity is finishing or gone, since showing a dialog on a
        // dead window would fail.
        if (AppUtils.isActivityGone(this)) {
            return;
        }

        // A dialog already on screen is reused, so overlapping requests do not stack several
        // spinners.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = AppUtils.createProgressDialog(this, "", "", AppUtils.styleBar);
            if (progressDialog != null) {
                progressDialog.show();
            }
        }
    }

    private void hideProgressDialog()
    {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        } finally {
            // Cleared in finally so a failed dismiss still leaves the field ready for a new
            // dialog.
            progressDialog = null;
        }
    }

    /**
     * Makes the given user current and reloads everything that depends on the current user:
     * holidays, courses, options menu, drawer, calendar, attendance, posts, badge and tabs.
     */
    private void swapAccountAndReload(String userId)
    {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.log("swapAccountAndReload :: userId : " + userId);
        }
        if (userId != null) {
            // Runs first because every later step reads the current user from PreferenceStore.
            AppUtils.applyCurrentUser(userId);

            loadHolidays(PreferenceStore.getAuthId(),
                         userId,
                         PreferenceStore.getUserSchoolId());
            loadCourses(userId);
        }
        // A null id skips the switch and the network reloads, but the UI below is still refreshed
        // with whatever user is current.
        invalidateOptionsMenu();
        refreshDrawer();
        // Reloads the month already selected in the calendar so the page keeps its position while
        // showing the new user's events.
        getCalendarFragment().loadEventsForMonth(getCalendarFragment().selectedYear,
                                                 getCalendarFragment().selectedMonth,
                                                 true);
        getAttendanceFragment().refreshCalendar();
        getPostsFragment().resetAndReload();
        updateNotificationBadge();
        // updateTabs re-evaluates the role, so switching between a "T" user and another user adds
        // or removes the attendance tab.
        updateTabs();
    }

    /**
     * Flips the header arrow and swaps the list between the main menu and the account list.
     */
    private void toggleAccountList()
    {
        // Drawables loaded from the same resource share a ConstantState, so comparing states tells
        // whether the arrow currently shows ic_arrow_up without keeping a separate flag.
        Drawable.ConstantState constantStateA = drawerArrowIcon.getDrawable().getConstantState();
        Drawable.ConstantState constantStateB = getResources().getDrawable(R.drawable.ic_arrow_up).getConstantState();

        if (constantStateA.equals(constantStateB)) {
            drawerArrowIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_down));
        } else {
            drawerArrowIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_up));
        }

        // The adapter is chosen from the old value of isMainDrawerShown, then the flag is
        // inverted, so the two stay paired.
        drawerListView.setAdapter(isMainDrawerShown ? accountsAdapter : mainMenuAdapter);
        isMainDrawerShown = !isMainDrawerShown;
    }

    /**
     * Builds one drawer row per stored user, marking the row whose id matches the current user as
     * selected.
     */
    private void updateAccountsList()
    {
        ArrayList<DrawerItem> accList = new ArrayList<>();

        for (User usr : UserStore.getInstance().getAllUsers()) {
            DrawerItem item = new DrawerItem();
            item.setTitle(usr.getName());
            item.setSubtitle(usr.getName());
            if (Logger.isLoggable(Log.INFO)) {
                Logger.log("updateAccountsList usr.getId() : " + usr.getId() + " , " + PreferenceStore.getUserId());
            }
            // Rows carry no icon, so a click on one falls to the default branch of the drawer
            // click handler, which treats it as an account switch.
            item.setSelected(usr.getId().equals(PreferenceStore.getUserId()));
            item.setUserId(usr.getId());
            accList.add(item);
            if (Logger.isLoggable(Log.INFO)) {
                Logger.log("item.getTitle : " + item.getTitle());
            }
        }
        accountsAdapter = new DrawerListAdapter(FeatureTabActivity.this, R.layout.drawer_list_item, accList,
                                                false);
        // The new adapter is only attached when the account list is what the drawer shows;
        // otherwise toggleAccountList attaches it later.
        if (!isMainDrawerShown) {
            drawerListView.setAdapter(accountsAdapter);
        }
    }

    /**
     * Order matters only for display: menu badges, account list, header and the role-dependent
     * action menu are all rebuilt from the current user.
     */
    private void refreshDrawer()
    {
        updateDrawerItems();
        updateAccountsList();
        updateProfileHeader();
        setupFab();
    }

    /**
     * Page 2 is the calendar in both tab layouts, so only that position refreshes the event list.
     */
    private void refreshCalendarPage(int tabPosition)
    {
        if (tabPosition == 2 && getCalendarFragment().eventAdapter != null) {
            getCalendarFragment().eventAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reports the device info to the server first and wipes local data only after a reply whose
     * status is OK, so a failed call leaves the user logged in.
     */
    private void logoutUser(final DeviceInfo profile)
    {
        showProgressDialog();
        // Sent with the current auth and user ids, which must still be stored at this point since
        // they are cleared only on success.
        retrofit2.Call<BaseResponse> logoutCall = ApiClient
                .getService()
                .updateDeviceInfo(PreferenceStore.getAuthId(), PreferenceStore.getUserId(), profile);
        logoutCall.enqueue(new retrofit2.Callback<BaseResponse>()
        {
            @Override
            public void onResponse(retrofit2.Call<BaseResponse> call, retrofit2.Response<BaseResponse> response)
            {
                if (Logger.isLoggable(Log.INFO)) {
                    Logger.log("onResponse : " + response.isSuccessful() + " , body: " + response.body());
                }
                if (response.isSuccessful()) {
                    // A successful reply with no body returns once the progress dialog is hidden;
                    // a non-OK status hides the dialog but keeps the user logged in.
                    hideProgressDialog();
                    // Callbacks arrive on the main thread, so UI work and the activity's stores
                    // can be touched directly here.
                    if (response.body() == null) {
                        return;
                    }
                    if (ResponseStatus.isNotOk("", response.body().getStatus()))
                    {
                        return;
                    } else {
                        if (Logger.isLoggable(Log.INFO)) {
                            Logger.log("Device Profile update success");
                        }

                        // Saved before clearAllUserData and written back afterwards, so the
                        // first-launch flag survives logout.
                        Boolean isFirstTime = PreferenceStore.isFirstTimeLaunch();
                        PostStore.getInstance().countPosts();
                        AlertDao.getInstance().deleteAll();
                        UserStore.getInstance().countUsers();
                        // An empty string is passed as the second argument to the alarm helper
                        // before the user data is cleared.
                        AlarmHelper.getInstance().cancelAlarms(FeatureTabActivity.this, "");
                        ReminderStore.getInstance().countReminders();
                        NotificationSettingStore.getInstance().deleteAll();
                        AppUtils.clearAllUserData();
                        PreferenceStore.setFirstTimeLaunch(isFirstTime);

                        Toast.makeText(FeatureTabActivity.this, getResources().getString(R.string.logout_success), Toast.LENGTH_SHORT).show();
                        Intent splashIntent = new Intent(FeatureTabActivity.this, LoginActivity.class);
                        startActivity(splashIntent);
                        // LoginActivity is started before finish, so the user lands on the login
                        // screen instead of leaving the app.
                        finish();
                    }
                }

            }

            @Override
            public void onFailure(retrofit2.Call<BaseResponse> call, Throwable t)
            {
                // Network failure or an unreadable reply: hide the spinner and show a generic
                // error with a hint to check the connection.
                hideProgressDialog();
                AppUtils.showMessage("", getResources().getString(R.string.alert_something_wrong) + "\n" + getResources().getString(R.string.check_internet_connection), 1,
                                        FeatureTabActivity.this);
                if (Logger.isLoggable(Log.INFO)) {
                    Logger.log("onFailure : " + t.getMessage());
                }
            }
        });

    }

    /**
     * Called from refreshDrawer on every resume, so listeners are re-attached and visibility
     * re-evaluated against the current role each time; any exception is logged instead of crashing
     * the screen.
     */
    private void setupFab()
    {
        try {
            fabBackground = (RelativeLayout) findViewById(R.id.fab_background);
            fabMenu = (FloatingActionsMenu) findViewById(R.id.feature_tab_fab_menu);
            // The full-screen background follows the menu: visible while expanded, invisible when
            // collapsed.
            fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener()
            {
                @Override
                public void onMenuCollapsed()
                {
                    if (fabBackground.getVisibility() == RelativeLayout.VISIBLE) {
                        fabBackground.setVisibility(RelativeLayout.INVISIBLE);
                    }
                }

                @Override
                public void onMenuExpanded()
                {
                    if (fabBackground.getVisibility() == RelativeLayout.INVISIBLE) {
                        fabBackground.setVisibility(RelativeLayout.VISIBLE);
                    }
                }
            });
            // While visible, a touch on the background collapses the menu and consumes the event
            // so it does not reach the page underneath.
            fabBackground.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    if (fabBackground.getVisibility() == RelativeLayout.VISIBLE) {
                        fabMenu.collapse();
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            takeAttendanceFab = (FloatingActionButton) findViewById(R.id.feature_tab_fab_take_attendance);
            takeAttendanceFab.setOnClickListener(this);
            addCourseFab = (FloatingActionButton) findViewById(R.id.feature_tab_fab_add_course);
            addCourseFab.setOnClickListener(this);
            addGroupFab = (FloatingActionButton) findViewById(R.id.feature_tab_fab_add_group);
            addGroupFab.setOnClickListener(this);
            addPostFab = (FloatingActionButton) findViewById(R.id.feature_tab_fab_add_post);
            addPostFab.setOnClickListener(this);
            addEventFab = (FloatingActionButton) findViewById(R.id.feature_tab_fab_add_event);
            addEventFab.setOnClickListener(this);

            if (Logger.isLoggable(Log.INFO)) {
                Logger.log("User Role [" + PreferenceStore.getUserRole() + "]");
            }

            // Only role "T" gets the action menu; other roles have it removed from layout with
            // GONE.
            fabMenu.setVisibility(PreferenceStore.getUserRole().equals("T") ? View.VISIBLE : View.GONE);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Fills the drawer header from stored profile fields; both text views are set from the same
     * "user_name" preference.
     */
    private void updateProfileHeader()
    {
        drawerNameText.setText(PreferenceStore.getStringDefault("user_name"));
        drawerFamilyText.setText(PreferenceStore.getStringDefault("user_name"));
        if (Logger.isLoggable(Log.INFO)) {
            Logger.log("updateProfileData URL ["
                       + PreferenceStore.getStringDefault("user_pic_url")
                       + "] , PIC NAME ["
                       + PreferenceStore.getStringDefault("user_pic_name") + "]");
        }
        // With a picture URL stored, the locally cached file named by "user_pic_name" is tried
        // first; only if it cannot be decoded is the image fetched from the URL via Glide. With no
        // URL, a placeholder is shown.
        if (!TextUtils.isEmpty(PreferenceStore.getStringDefault("user_pic_url"))) {
            Bitmap profileThumbBitmap = AttachmentUtils.loadSampledBitmap(AppUtils.getProfileImageDir(),
                                                                          PreferenceStore.getStringDefault("user_pic_name"));
            if (Logger.isLoggable(Log.INFO)) {
                Logger.log("profileThumbBitmap : " + profileThumbBitmap);
            }
            if (profileThumbBitmap != null) {
                drawerProfileImage.setImageBitmap(profileThumbBitmap);
            } else {
                AppUtils.loadImageGlide(PreferenceStore.getStringDefault("user_pic_url"),
                                  drawerProfileImage,
                                  1,
                                  PreferenceStore.getStringDefault("user_pic_name"),FeatureTabActivity.this);
            }
        } else {
            drawerProfileImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_unknown_person));
        }
    }

    /**
     * Builds or adjusts the pager's page list for the current role: role "T" gets features, posts
     * and calendar (3 fixed tabs), other roles also get attendance (4 scrollable tabs). Positions
     * 0 to 3 therefore stay the same for both roles.
     */
    private void updateTabs()
    {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.log("updateTabsinViewPager :: mFragArrayList : " + fragments);
        }
        // First call, from onCreate: tabLayout is still null there, which is why every tab-mode
        // change below is guarded.
        if (fragments == null) {
            fragments = new ArrayList<>();
            if (Logger.isLoggable(Log.INFO)) {
                Logger.log("updateTabsinViewPager :: UserRole() : " + PreferenceStore.getUserRole());
            }
            if (PreferenceStore.getUserRole().equals("T")) {
                fragments.add(getFeaturesFragment());
                fragments.add(getPostsFragment());
                fragments.add(getCalendarFragment());
                if (tabLayout != null) {
                    tabLayout.setTabMode(TabLayout.MODE_FIXED);
                }
            } else {
                fragments.add(getFeaturesFragment());
                fragments.add(getPostsFragment());
                fragments.add(getCalendarFragment());
                fragments.add(getAttendanceFragment());
                if (tabLayout != null) {
                    tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                }
            }
        } else {
            // Later calls only add or remove the attendance fragment at the end, so the other
            // three keep their positions.
            if (PreferenceStore.getUserRole().equals("T")) {
                if (fragments.contains(getAttendanceFragment())) {
                    fragments.remove(getAttendanceFragment());
                }
                if (tabLayout != null) {
                    tabLayout.setTabMode(TabLayout.MODE_FIXED);
                }
            } else {
                if (!fragments.contains(getAttendanceFragment())) {
                    fragments.add(getAttendanceFragment());
                }
                if (tabLayout != null) {
                    tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                }
            }
            // The old adapter is told about the change before a new adapter over the same list
            // replaces it.
            pagerAdapter.notifyDataSetChanged();
        }
        // A new adapter is set on every call, so the pager rebuilds its pages from the current
        // list.
        pagerAdapter = new FeaturePagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // Index 3 is the attendance page; this runs only for roles that have four tabs added
        // above.
        if (openAttendanceOnLoad && viewPager.getCurrentItem() != 3) {
            viewPager.setCurrentItem(3);
            openAttendanceOnLoad = false;
        }
    }

    /**
     * Lazy single instance; returning the same object each time is what lets updateTabs find and
     * remove it from the page list.
     */
    private AttendanceCalendarFragment getAttendanceFragment()
    {
        if (attendanceFragment == null) {
            attendanceFragment = AttendanceCalendarFragment.newInstance();
        }
        return attendanceFragment;
    }

    private FeatureGridFragment getFeaturesFragment()
    {
        if (featuresFragment == null) {
            featuresFragment = FeatureGridFragment.newInstance();
        }
        return featuresFragment;
    }

    /**
     * Fetches the school's holidays and stores each as a post of type "2", replacing all stored
     * type-"2" posts; silently skipped when offline.
     */
    private void loadHolidays(String authId, String userId, String schoolId)
    {

        if (!NetworkHelper.isNetworkAvailable(FeatureTabActivity.this)) {
            return;
        }

        retrofit2.Call<GetHolidayResponse> holidayResponseApiCall = ApiClient
                .getService()
                .getHolidayResponse(authId, userId, schoolId);
        holidayResponseApiCall.enqueue(new retrofit2.Callback<GetHolidayResponse>()
        {
            @Override
            public void onResponse(retrofit2.Call<GetHolidayResponse> call, retrofit2.Response<GetHolidayResponse> response)
            {
                if (response.isSuccessful()) {
                    if (response.body() == null) {
                        return;
                    }

                    GetHolidayResponse.HolidayData holidayData = response.body().getData();
                    if (holidayData != null) {
                        ArrayList<Holiday> holidays = (ArrayList<Holiday>) holidayData.getHolidays();
                        // All holiday posts are deleted before inserting the new ones, so holidays
                        // removed on the server disappear locally too.
                        PostStore.getInstance().deleteByPostType("2");
                        for (int holidayIndex = 0; holidayIndex < holidays.size(); holidayIndex++) {
                            Holiday singleHoliday = holidays.get(holidayIndex);
                            if (singleHoliday != null) {
                                Post post = new Post();
                                post.setPostType("2");
                                post.setPostId(singleHoliday.getHolidayId());
                                post.setTitle(singleHoliday.getName());
                                post.setStartTime(singleHoliday.getStartDate());
                                post.setEndTime(singleHoliday.getEndDate());
                                PostStore
                                        .getInstance()
                                        .insertOrUpdatePost(post.getPostId(),
                                                            post,
                                                            PreferenceStore.getUserId());
                            }
                        }
                        // If the calendar page (index 2) is showing it refreshes at once;
                        // otherwise the flag makes onPageSelected refresh it when the user next
                        // opens it.
                        if (viewPager.getCurrentItem() == 2) {
                            getCalendarFragment().refreshEvents();
                        } else {
                            getCalendarFragment().pendingRefresh = true;
                        }
                    }
                }

            }

            @Override
            public void onFailure(retrofit2.Call<GetHolidayResponse> call, Throwable t)
            {
                AppUtils.showMessage("",
                        getResources().getString(R.string.alert_something_wrong)
                        + "\n" + getResources().getString(R.string.check_internet_connection),
                        1,
                        FeatureTabActivity.this);

            }
        });

    }

    /**
     * Page 1 is the post list in both tab layouts.
     */
    private void refreshPostsPage(int tabPosition)
    {
        if (tabPosition == 1) {
            getPostsFragment().reloadPosts();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {

        // Above API 25 the context is wrapped with the language stored under
        // "key_language_support", so every resource this activity loads uses that locale.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1){
            super.attachBaseContext(LocaleUtils.setLocale(newBase,PreferenceStore.getString2("key_language_support", "")));
        }else {
            super.attachBaseContext(newBase);
        }
    }


    public void openTakeAttendance()
    {
        Intent intent = new Intent(FeatureTabActivity.this, TakeAttdSelectCourseActivity.class);
        startActivity(intent);
    }



    /**
     * Routes child results by request code: 4 comes from openCreatePost and 18 from the filter
     * action; the other codes are handled purely by the extras they carry.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (Logger.isLoggable(Log.INFO)) {
            Logger.log("onActivityResult : requestCode [" + requestCode + "], resultCode [" + resultCode + "], data [" + data + "]");
        }
        if (requestCode == 9) {
            if (data != null) {
                // For code 9, a result that is not RESULT_OK and not flagged as a blocked user
                // carries one edited or removed post to patch in place; any other result reloads
                // posts and calendar from scratch.
                if (resultCode != RESULT_OK && !data.getBooleanExtra("extra_is_user_blocked", false)) {
                    Post updatedPost = (Post) data.getExtras().getSerializable("extra_post_object");
                    Boolean mRemovepost = data.getBooleanExtra("extra_is_post_removed", false);
                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.log("updated Post : " + updatedPost);
                    }
                    if (updatedPost != null && getPostsFragment().adapter != null) {
                        getPostsFragment().adapter.updatePost(updatedPost);
                    }

                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.log("mRemovepost : " + mRemovepost);
                    }
                    // A removed post is taken out of both the post list and the calendar's event
                    // list, since events appear in both places.
                    if (mRemovepost) {
                        if (getPostsFragment().adapter != null) {
                            getPostsFragment().adapter.removePost2( updatedPost);
                        }
                        if (getCalendarFragment().eventAdapter != null) {
                            getCalendarFragment().eventAdapter.removeEvent( updatedPost);
                        }
                    }
                } else {
                    getPostsFragment().resetAndReload();
                    getCalendarFragment().refreshEvents();
                }
            }
        } else if (requestCode == 6) {
            // Patches only the comment count of the post with the returned id; nothing happens if
            // that post is not loaded in the adapter.
            if (data != null) {
                String postId = data.getExtras().getString("extra_post_id");
                String commnetcount = data.getExtras().getString("extra_comment_count");
                if (Logger.isLoggable(Log.INFO)) {
                    Logger.log("Created postid : " + postId + " , commentcount: " + commnetcount);
                }
                if (getPostsFragment().adapter != null) {
                    Post item = getPostsFragment().adapter.findPostById(postId);
                    if (item != null) {
                        item.setCommentCount(commnetcount);
                        getPostsFragment().adapter.updatePost(item);
                    }
                }

            }
        } else if (requestCode == 4) {
            if (data != null) {
                Post post = (Post) data.getExtras().getSerializable("extra_post_object");
                if (getPostsFragment().adapter != null) {
                    getPostsFragment().adapter.addPostAt(post, 0);
                    // Scrolls to the top so the newly created post at index 0 is visible.
                    getPostsFragment().recyclerView.scrollToPosition(0);
                    updateNotificationBadge();
                }
            }
        } else if (requestCode == 5) {
            if (data != null) {
                Post post = (Post) data.getExtras().getSerializable("extra_post_object");
                if (post != null && getPostsFragment().adapter != null) {
                    getPostsFragment().adapter.updatePost(post);
                }
            }

        } else if (requestCode == 18) {
            if (data != null) {
                String courseId = data.getStringExtra("extra_course_id");
                String filterType = data.getStringExtra("extra_filter_event_calendar");

                if (Logger.isLoggable(Log.INFO)) {
                    Logger.log("selectedCourseId [" + courseId + "], filterType [" + filterType + "]");
                }
                // A chosen course overrides the returned type with
                // FilterCalendarActivity.FILTER_TYPE. With no course, filterType must hold a
                // decimal integer for parseInt: for example "3" applies that type filter, while
                // "0" clears the filter and restores the plain icon.
                if (!TextUtils.isEmpty(courseId)) {
                    filterActive = true;
                    filterMenuItem.setIcon(ContextCompat.getDrawable(FeatureTabActivity.this, R.drawable.ic_filter_apply));
                    filterType = FilterCalendarActivity.FILTER_TYPE;
                    getCalendarFragment().setFilter(true, courseId, filterType);
                } else if (Integer.parseInt(filterType) > 0) {
                    filterActive = true;
                    filterMenuItem.setIcon(ContextCompat.getDrawable(FeatureTabActivity.this, R.drawable.ic_filter_apply));
                    getCalendarFragment().setFilter(true, courseId, filterType);
                } else {
                    filterActive = false;
                    filterMenuItem.setIcon(ContextCompat.getDrawable(FeatureTabActivity.this, R.drawable.ic_filter));
                    getCalendarFragment().resetFilter();
                }
            }
        } else if (requestCode == 25) {
            // Only redraws the post list; no data is reloaded for this code.
            if (getPostsFragment() != null && getPostsFragment().adapter != null) {
                getPostsFragment().adapter.notifyDataSetChanged();
            }
        } else if (requestCode == 10) {
            if (data != null) {
                // For code 10, only OK results or results flagged as a blocked user trigger a full
                // reload of posts and calendar.
                if (resultCode == RESULT_OK || data.getBooleanExtra("extra_is_user_blocked", false)) {
                    getPostsFragment().resetAndReload();
                    getCalendarFragment().refreshEvents();
                }
            }
        }
    }

    @Override
    public void onBackPressed()
    {

        // Back closes the first open layer in priority order: drawer, expanded action menu,
        // expanded search, then the notification-origin exit or a return to page 0, and only then
        // the default behaviour.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        } else if (searchView != null && !searchView.isIconified()) {
            searchView.setIconified(true);
            searchView.clearFocus();
        } else if (viewPager.getCurrentItem() != 0 && fromNotificationList == 1) {
            // opened from the notification list
            finish();
        } else if (viewPager.getCurrentItem() != 0) {
            // On any page but the first, back goes to page 0 before it can leave the screen.
            viewPager.setCurrentItem(0);
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onClick(View v)
    {
        // The header toggle works offline; every other click below opens something that needs the
        // network and is blocked with the no-internet dialog.
        if (v.getId() == R.id.layout_header_bottom) {
            toggleAccountList();
        } else {
            if (!NetworkHelper.isNetworkAvailable(FeatureTabActivity.this)) {
                NetworkHelper.showNoInternetDialog(FeatureTabActivity.this);
            } else {
                switch (v.getId()) {
                    case R.id.feature_tab_fab_take_attendance:
                        openTakeAttendance();
                        break;
                    case R.id.feature_tab_fab_add_course:
                        openCreateCourse(true);
                        break;
                    case R.id.feature_tab_fab_add_group:
                        openCreateCourse(false);
                        break;
                    case R.id.feature_tab_fab_add_post:
                        openCreatePost(3);
                        break;
                    case R.id.feature_tab_fab_add_event:
                        openCreatePost(4);
                        break;
                    case R.id.menu_edit_drawer:
                        openProfile();
                        break;
                }
            }
            // Collapses the action menu after any handled click, even if the network check failed.
            FloatingActionsMenu fabMenu = FeatureTabActivity.fabMenu;
            if (fabMenu != null) {
                fabMenu.collapse();
            }
        }

    }

    /**
     * Extras are read before any view is built because the user switch must happen before tabs and
     * requests read the current user.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_feature);
        Bundle b = getIntent().getExtras();

        if (b != null) {
            if (b.containsKey("extra_isFromNotification_list")) {
                fromNotificationList = b.getInt("extra_isFromNotification_list");
            }
            if (b.containsKey("extra_userid")) {
                pendingUserId = b.getString("extra_userid");
                // Only switches users when the passed id differs from the one already current.
                if (!pendingUserId.equals(PreferenceStore.getUserId())) {
                    AppUtils.applyCurrentUser(pendingUserId);
                }
            }
            if (b.containsKey("extra_attendance_fragment_active")) {
                openAttendanceOnLoad = true;
            }
            if (b.containsKey("extra_alertId")) {
                alertId = b.getString("extra_alertId");
            }
        }

        // Messages with what 3 or 4 carry an Alert; the badge is refreshed only when the alert
        // belongs to the current user, so alerts for other stored accounts do not change it.
        handler = new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {

                if (msg.what == 3
                    || msg.what == 4) {
                    Alert alert = (Alert) msg.obj;
                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.log("New Notification alert : " + alert);
                    }
                    if (alert.getUserID().equalsIgnoreCase(PreferenceStore.getUserId())) {
                        updateNotificationBadge();
                    }
                } else {
                    super.handleMessage(msg);
                }
            }
        };

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        viewPager = (ViewPager) findViewById(R.id.container);

        // Runs before tabLayout is assigned, so updateTabs skips the tab-mode calls here; they are
        // set explicitly after setupWithViewPager.
        updateTabs();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(final int position)
            {
                // Whichever bar was scrolled away (the post toolbar first, otherwise the calendar
                // bottom bar) is marked visible and the action menu is slid back to its resting
                // place.
                if (!(getPostsFragment().toolbarVisible)) {
                    fabMenu.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
                    getPostsFragment().toolbarVisible = true;
                } else if (!getCalendarFragment().bottomBarVisible) {
                    fabMenu.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
                    getCalendarFragment().bottomBarVisible = true;
                }
                if (Logger.isLoggable(Log.INFO)) {
                    Logger.log("ViewPager Position : " + position);
                }
                // Search is shown only on the posts page (1) and filter only on the calendar page
                // (2).
                if (searchMenuItem != null) {
                    if (position == 1) {
                        searchMenuItem.setVisible(true);
                    } else {
                        searchMenuItem.setVisible(false);
                    }
                }
                if (position == 2) {
                    if (filterMenuItem != null) {
                        filterMenuItem.setVisible(true);
                    }
                    if (getCalendarFragment().pendingRefresh) {
                        getCalendarFragment().refreshEvents();
                    }
                } else {
                    if (filterMenuItem != null) {
                        filterMenuItem.setVisible(false);
                    }
                }

                // Every page change clears any post search and collapses the search view, so
                // returning to posts shows the unfiltered list.
                searchPosts("", false);
                if (searchView != null && !searchView.isIconified()) {
                    searchView.setIconified(true);
                    searchView.clearFocus();
                    invalidateOptionsMenu();
                }
                refreshCalendarPage(position);
                refreshPostsPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });

        tabLayout = (TabLayout) findViewById(R.id.title_tabs);
        // tabLayout takes its titles from FeaturePagerAdapter.getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        if (PreferenceStore.getUserRole().equals("T")) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        } else {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
        // A limit of 3 keeps up to three pages on each side of the current one alive, so all four
        // tabs stay in memory and keep their state.
        viewPager.setOffscreenPageLimit(3);
        setupDrawer();
        // Both initial loads use the user made current above, including one switched to from the
        // launch extras.
        loadCourses(PreferenceStore.getUserId());
        loadHolidays(PreferenceStore.getAuthId(),
                     PreferenceStore.getUserId(),
                     PreferenceStore.getUserSchoolId());

    }

    /**
     * Also called again after each invalidateOptionsMenu, so it re-reads the menu items and
     * restores the badge and filter icon each time.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_feature_tab, menu);
        searchMenuItem = menu.findItem(R.id.action_search);
        filterMenuItem = menu.findItem(R.id.action_filter);
        notificationMenuItem = menu.findItem(R.id.action_notification);
        updateNotificationBadge();
        if (Logger.isLoggable(Log.INFO)) {
            Logger.log("isFilterActive : " + filterActive);
        }
        if (filterActive) {
            filterMenuItem.setIcon(ContextCompat.getDrawable(FeatureTabActivity.this, R.drawable.ic_filter_apply));
        } else {
            filterMenuItem.setIcon(ContextCompat.getDrawable(FeatureTabActivity.this, R.drawable.ic_filter));
        }
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        if (searchMenuItem != null) {
            // Text changes filter the loaded posts locally; submission searches the server when
            // online and falls back to local filtering otherwise.
            searchView = (SearchView) searchMenuItem.getActionView();
            searchView.setQueryHint(Html.fromHtml("<font color = #ffffff>Search...</font>"));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
            {
                @Override
                public boolean onQueryTextChange(String s)
                {
                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.log("onQueryTextChange query : " + s);
                    }
                    searchPosts(s, false);
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String s)
                {
                    if (NetworkHelper.isNetworkAvailable(FeatureTabActivity.this)) {
                        searchPosts(s, true);
                    } else {
                        searchPosts(s, false);
                    }
                    // Clearing focus and hiding the keyboard after submit leaves the results
                    // visible.
                    searchView.clearFocus();
                    AppUtils.hideKeyboard(FeatureTabActivity.this);
                    return true;
                }
            });

            searchView.setOnCloseListener(new SearchView.OnCloseListener()
            {
                @Override
                public boolean onClose()
                {
                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.log("onClose searchView");
                    }
                    // Closing the search restores the full post list; returning false lets the
                    // search view perform its own collapse.
                    searchPosts("", false);
                    return false;
                }
            });
        }
        if (searchView != null) {
            try {
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
                EditText mSearchText = (EditText) searchView.findViewById(R.id.search_src_text);
                try {
                    // Sets the search field's private cursor-drawable field through reflection; if
                    // the field is absent on this platform, the exception is logged and the
                    // default cursor stays.
                    Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
                    mCursorDrawableRes.setAccessible(true);
                    mCursorDrawableRes.set(mSearchText, R.drawable.cursor_color); // use the app's cursor drawable in the search field
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        return true;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Removes the registration that onResume puts under key 1.
        if (AttachConstants.dialogs.containsKey(1)) {
            AttachConstants.dialogs.remove(1);
        }
        // fabMenu is static and shared, so it is cleared only if it still points at this
        // activity's view; a newer instance that already replaced it keeps its own.
        if (fabMenu != null && fabMenu == findViewById(R.id.feature_tab_fab_menu)) {
            fabMenu = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_filter:
                // Passes the calendar's current filter so the filter screen opens with it
                // preselected; the result returns as request code 18.
                Intent intent = new Intent(FeatureTabActivity.this, FilterCalendarActivity.class);
                intent.putExtra("extra_course_id", getCalendarFragment().getFilterValue());
                intent.putExtra("extra_filter_event_calendar", getCalendarFragment().getFilterType());
                startActivityForResult(intent, 18);
                break;
            case R.id.action_notification:
                Intent notificationintent = new Intent(FeatureTabActivity.this, NotificationListActivity.class);

                startActivity(notificationintent);
                break;
        }

        // Both handled items fall through to the superclass result, so the method never reports
        // them as consumed itself.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        isResumed = false;

        // Clears the shared handler only if it is still this activity's, so an instance that has
        // since resumed keeps its registration.
        if (handler.equals(PreferenceStore.mainHandler)) {
            PreferenceStore.mainHandler = null;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Registered on every resume and removed in onDestroy; the drawer, visible page and badge
        // are refreshed because data may have changed while other screens were open.
        AttachConstants.dialogs.put(1, FeatureTabActivity.this);
        refreshDrawer();
        refreshCalendarPage(viewPager.getCurrentItem());
        refreshPostsPage(viewPager.getCurrentItem());
        isResumed = true;
        // From here until onPause, alert messages posted to PreferenceStore.mainHandler reach this
        // activity's handler.
        PreferenceStore.mainHandler = handler;
        updateNotificationBadge();
    }

    /**
     * Dispatches drawer clicks by the item's icon id; anything that matches no menu icon, such as
     * an account row, is treated as an account switch.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener
    {
        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id)
        {
            drawerLayout.closeDrawers();
            // The action runs 300 ms after the drawer starts closing, so new screens open after
            // the close animation; exceptions in the action are logged.
            drawerLayout.postDelayed(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            try {
                                                DrawerItem item = (DrawerItem) parent.getItemAtPosition(position);
                                                switch (item.getIconRes()) {
                                                    case R.drawable.ic_nav_aboutus:
                                                        showAboutApp();
                                                        break;
                                                    case R.drawable.ic_menu_notification:
                                                        if (Logger.isLoggable(Log.INFO)) {
                                                            Logger.log("Notification Clicked");
                                                        }
                                                        Intent notificationIntent = new Intent(FeatureTabActivity.this, NotificationListActivity.class);
                                                        startActivity(notificationIntent);
                                                        break;
                                                    case R.drawable.ic_report:
                                                        Intent reportIntent = new Intent(FeatureTabActivity.this, StudentReportsActivity.class);
                                                        startActivity(reportIntent);
                                                        break;
                                                    case R.drawable.ic_nav_reminder:
                                                        Intent reminderIntent = new Intent(FeatureTabActivity.this, ReminderListActivity.class);
                                                        startActivity(reminderIntent);
                                                        break;
                                                    case R.drawable.ic_nav_setting:
                                                        openSettings();
                                                        break;
                                                    case R.drawable.ic_nav_logout:
                                                        // Logout needs the network, because the device info
                                                        // is sent to the server before local data is
                                                        // cleared.
                                                        if (!NetworkHelper.isNetworkAvailable(FeatureTabActivity.this)) {
                                                            NetworkHelper.showNoInternetDialog(FeatureTabActivity.this);
                                                            return;
                                                        }
                                                        showLogoutDialog();
                                                        break;
                                                    case R.drawable.ic_feedback:
                                                        Intent feedbackIntent = new Intent(FeatureTabActivity.this, ContactUsActivity.class);
                                                        startActivity(feedbackIntent);
                                                        break;
                                                    case R.drawable.ic_announcement_72:
                                                        if (Logger.isLoggable(Log.INFO)) {
                                                            Logger.log("Alert Clicked");
                                                        }
                                                        Intent alertIntent = new Intent(FeatureTabActivity.this, AlertActivity.class);
                                                        startActivity(alertIntent);
                                                        break;
                                                    default:
                                                        // Switches only when the row's user id differs from
                                                        // the stored "user_id", so tapping the current
                                                        // account does nothing.
                                                        String userId = String.valueOf(item.getUserId());
                                                        if (!userId.equals(PreferenceStore.getStringDefault("user_id"))) {
                                                            swapAccountAndReload(userId);
                                                        }
                                                }

                                            } catch (Exception ex) {
                                                Logger.logException(ex);
                                            }
                                        }
                                    },
                                    300);

        }
    }

    /**
     * Puts the count into the icon's ic_badge layer, reusing an existing BadgeDrawable when that
     * layer already holds one, then rebuilds the drawer rows so their badges match.
     */
    public void setBadgeCount(Context context, LayerDrawable icon, String count)
    {
        BadgeDrawable badge;

        // Reuse drawable if possible
        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
        if (reuse != null && reuse instanceof BadgeDrawable) {
            badge = (BadgeDrawable) reuse;
        } else {
            badge = new BadgeDrawable(context);
        }
        badge.setCount(count);
        // mutate gives this icon its own drawable state before the layer is replaced, so other
        // users of the same icon resource are not changed.
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
        updateDrawerItems();
    }

    /**
     * Rebuilds every main-menu row from the parallel title and icon arrays and recounts the unread
     * badges.
     */
    public void updateDrawerItems()
    {
        try {
            drawerItems.clear();
            for (int i = 0; i < menuTitles.length; i++) {
                DrawerItem item = new DrawerItem();
                item.setTitle(menuTitles[i]);
                item.setIconRes(menuIcons[i]);
                // The announcement row counts unread alerts of type 1 for the current user.
                if (menuIcons[i] == R.drawable.ic_announcement_72) {
                    ArrayList<Integer> alertTypes = new ArrayList<>();
                    alertTypes.add(1);
                    item.setBadgeText(String.valueOf(AlertDao.getInstance().countUnread(PreferenceStore.getUserId(),
                                                                                        alertTypes,
                                                                                        "0")));
                } else if (menuIcons[i] == R.drawable.ic_menu_notification) {
                    // The notification row counts types 2 through 11, the same set
                    // updateNotificationBadge uses, so the drawer and toolbar show the same
                    // number.
                    ArrayList<Integer> alertTypes = new ArrayList<>();
                    alertTypes.add(2);
                    alertTypes.add(3);
                    alertTypes.add(4);
                    alertTypes.add(5);
                    alertTypes.add(6);
                    alertTypes.add(7);
                    alertTypes.add(8);
                    alertTypes.add(9);
                    alertTypes.add(10);
                    alertTypes.add(11);
                    item.setBadgeText(String.valueOf(AlertDao.getInstance().countUnread(PreferenceStore.getUserId(),
                                                                                        alertTypes,
                                                                                        "0")));
                } else {
                    item.setBadgeText("");
                }
                drawerItems.add(item);
            }
            // The new adapter is only attached while the main menu is showing; otherwise
            // toggleAccountList attaches it when switching back.
            mainMenuAdapter = new DrawerListAdapter(FeatureTabActivity.this,
                                                            R.layout.drawer_list_item,
                                                            drawerItems,
                                                            true);
            if (isMainDrawerShown) {
                drawerListView.setAdapter(mainMenuAdapter);
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Does nothing until onCreateOptionsMenu has found the notification item.
     */
    public void updateNotificationBadge()
    {

        if (notificationMenuItem != null) {
            // The menu icon must be a layer-list containing an ic_badge layer; the cast to
            // LayerDrawable relies on that.
            LayerDrawable icon = (LayerDrawable) notificationMenuItem.getIcon();

            if (icon != null) {
                ArrayList<Integer> alertTypes = new ArrayList<>();
                alertTypes.add(2);
                alertTypes.add(3);
                alertTypes.add(4);
                alertTypes.add(5);
                alertTypes.add(6);
                alertTypes.add(7);
                alertTypes.add(8);
                alertTypes.add(9);
                alertTypes.add(10);
                alertTypes.add(11);
                setBadgeCount(this,
                              icon,
                              String.valueOf(AlertDao.getInstance().countUnread(PreferenceStore.getUserId(),
                                                                                alertTypes,
                                                                                "0")));
            }
        }

    }

    /**
     * An empty keyword ends a search, while a non-empty one filters either on the server or in the
     * loaded list; either way the empty state is re-evaluated. Nothing happens before the post
     * adapter exists.
     */
    public void searchPosts(String searchKeyword, Boolean searchInRemote)
    {
        if (getPostsFragment().adapter != null) {
            // Saved filter values are restored only if a search was actually running, then the
            // adapter filter and stored keyword are cleared.
            if (TextUtils.isEmpty(searchKeyword)) {
                if (getPostsFragment().adapter.isSearching()) {
                    getPostsFragment().restoreFilterValues();
                }
                getPostsFragment().adapter.resetFilter();
                getPostsFragment().searchKeyword = "";
            } else {
                if (searchInRemote) {
                    getPostsFragment().searchPosts(searchKeyword);
                } else {
                    getPostsFragment().adapter.filter(searchKeyword);
                }
            }
            // Runs after every path so the empty message appears or disappears to match the
            // filtered result.
            getPostsFragment().showEmptyState(getResources().getString(R.string.empty_post),
                                              R.drawable.ic_image_postempty);
        }
    }

    /**
     * Lazy single instance shared by the pager and every method here that touches the post list.
     */
    public AllPostFragment getPostsFragment()
    {
        if (postsFragment == null) {
            postsFragment = AllPostFragment.newInstance(this);
        }
        return postsFragment;
    }

    public CalendarFragment getCalendarFragment()
    {
        if (calendarFragment == null) {
            calendarFragment = CalendarFragment.newInstance();
        }
        return calendarFragment;
    }

    /**
     * FragmentStatePagerAdapter over the activity's fragment list.
     */
    public class FeaturePagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter
    {
        private ArrayList<Fragment> fragments;

        public FeaturePagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments)
        {
            super(fm);
            // Keeps the activity's list by reference, so fragments added or removed in updateTabs
            // change getCount directly.
            this.fragments = fragments;
        }

        @Override
        public int getCount()
        {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            // Titles follow fixed positions: 0 features, 1 posts, 2 calendar, 3 attendance
            // (upper-cased); any other position gets no title.
            switch (position) {
                case 0:
                    return getResources().getString(R.string.features);
                case 1:
                    return getResources().getString(R.string.posts);
                case 2:
                    return getResources().getString(R.string.calendar);
                case 3:
                    return getResources().getString(R.string.attandance).toUpperCase();
            }
            return null;
        }

        @Override
        public Fragment getItem(int position)
        {
            return fragments.get(position);
        }
    }

    /**
     * Fetches the user's courses when online, stores them, and recomputes the stored transport bus
     * id; if that bus id appears or disappears, the feature grid is rebuilt from the cached
     * feature response.
     */
    public void loadCourses(String userId)
    {
        if (NetworkHelper.isNetworkAvailable(FeatureTabActivity.this)) {
            retrofit2.Call<GetCoursesResponse> courseResponsesCall = ApiClient
                    .getService()
                    .getCourses(PreferenceStore.getAuthId(), userId);
            courseResponsesCall.enqueue(new retrofit2.Callback<GetCoursesResponse>()
            {
                @Override
                public void onResponse(retrofit2.Call<GetCoursesResponse> call, retrofit2.Response<GetCoursesResponse> response)
                {
                    // Hides any progress dialog still shown before the reply is examined.
                    hideProgressDialog();
                    if (response.isSuccessful()) {
                        if (response.body() == null) {
                            return;
                        }
                        if (ResponseStatus.isNotOk("", response.body().getStatus())) {

                            return;
                        } else {
                            GetCoursesResponse dataResponse = response.body();
                            if (dataResponse.getData() != null) {
                                // Courses are stored under the current user id from
                                // PreferenceStore, not the userId argument, so callers make the
                                // user current first.
                                PreferenceStore.saveCourses(PreferenceStore.getUserId(),
                                                            response.body());

                                // The old bus id is kept so the change can be detected after the
                                // stored value is reset.
                                String oldTransportBusId = PreferenceStore.getTransportBusId(PreferenceStore.getUserId());
                                // Reset to empty, then set to the bus id of each course of type
                                // "2" with a non-empty bus id, so the last such course wins and
                                // none leaves it empty.
                                PreferenceStore.saveTransportBusId(PreferenceStore.getUserId(), "");
                                ArrayList<Course> courses = (ArrayList<Course>) response.body().getData().getCourses();
                                for (int courseIndex = 0; courseIndex < courses.size(); courseIndex++) {
                                    Course course = courses.get(courseIndex);
                                    if (!TextUtils.isEmpty(course.getCourseType()) && !TextUtils.isEmpty(course.getBusId()) &&
                                        course.getCourseType().equals("2")) {
                                        PreferenceStore.saveTransportBusId(PreferenceStore.getUserId(),
                                                                           course.getBusId());
                                    }
                                }
                                // Fires only when the bus id goes from empty to set or from set to
                                // empty: for example "" to "12" triggers it, while "12" to "15"
                                // does not.
                                if ((TextUtils.isEmpty(oldTransportBusId) && (!TextUtils.isEmpty(PreferenceStore.getTransportBusId(PreferenceStore.getUserId()))) ||
                                     (!TextUtils.isEmpty(oldTransportBusId)) && (TextUtils.isEmpty(PreferenceStore.getTransportBusId(PreferenceStore.getUserId()))))) {
                                    // Repopulates only when a feature response was cached for this
                                    // school under "features_res_last_" plus the school id.
                                    if (!TextUtils.isEmpty(PreferenceStore.getStringDefault("features_res_last_" + PreferenceStore.getUserSchoolId()))) {
                                        getFeaturesFragment().populateFeatures(PreferenceStore.getFeatureResponse(PreferenceStore.getUserSchoolId()));
                                    }
                                }
                            }
                        }

                    }

                }

                @Override
                public void onFailure(retrofit2.Call<GetCoursesResponse> call, Throwable t)
                {
                    hideProgressDialog();
                    AppUtils.showMessage("",
                            getResources().getString(R.string.alert_something_wrong)
                            + "\n" + getResources().getString(R.string.check_internet_connection),
                            1,
                            FeatureTabActivity.this);
                }
            });
        }
    }
}
