/*
 * Hosts a two-page ViewPager for one post, with likes on page 0 and comments on page 1, built from
 * intent extras. The extra "extra_like_comment_name" picks the opening tab. On back or up, the
 * activity returns result code 6 with the post id and the comments fragment's current count, then
 * finishes. The pager adapter writes back into commentFragment whenever it instantiates the
 * comments page, so the count comes from the fragment actually shown.
 */
package com.dorvono.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.ui.LikesFragment;
import app.util.AppUtils;
import app.util.LocaleUtils;
import app.util.Logger;
import app.util.PreferenceStore;

import com.dorvono.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class LikeCommentActivity extends AppCompatActivity {
  
  Bundle postBundle;
  private ViewPager viewPager;
  private TabLayout tabLayout;
  LikesFragment likeFragment;
  CommentsFragment commentFragment;
  
  String likeCommentName;
  String postId;
  String courseId;
  String commentCount;
  /**
   * Defaults to true when the intent has no "extra_comment_permission".
   */
  Boolean commentPermission;

  /**
   * Created once on first use. TabPagerAdapter.instantiateItem may later replace the field with
   * the instance the pager really holds.
   */
  private CommentsFragment getCommentFragment() {
    if (commentFragment == null) {
      commentFragment = CommentsFragment.newInstance(postId, courseId, commentCount, commentPermission, likeCommentName);
    }
    return commentFragment;
  }
  
  private LikesFragment getLikeFragment() {
    if (likeFragment == null) {
      likeFragment = LikesFragment.newInstance(postId, courseId, likeCommentName);
    }
    return likeFragment;
  }
  
  /**
   * The order of addFragment fixes the tab positions: likes at 0 and comments at 1, which the
   * setCurrentItem calls in onCreate rely on.
   */
  private void setupViewPager(ViewPager viewPager) {
    TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
    adapter.addFragment(getLikeFragment(), getResources().getString(R.string.like));
    adapter.addFragment(getCommentFragment(), getResources().getString(R.string.comment));
    viewPager.setAdapter(adapter);
  }
  
  @Override
  protected void attachBaseContext(Context newBase) {
    // The saved language is applied only above API 25; on older versions the base context is
    // passed through unchanged.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
      super.attachBaseContext(LocaleUtils.setLocale(newBase, PreferenceStore.getString2("key_language_support", "")));
    } else
      super.attachBaseContext(newBase);
  }
  
  @Override
  public void onBackPressed() {
    // Reads the count from the fragment's field, so comments added on this screen show up in the
    // result.
    String commentCount = getCommentFragment().commentCount;
    if(Logger.isLoggable(Log.INFO))Logger.log("comment count : " + commentCount);
    Intent data = new Intent();
    data.putExtra("extra_comment_count", commentCount);
    data.putExtra("extra_post_id", postId);
    setResult(6, data);
    finish();
  
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_like_comment);
    
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    likeCommentName = getIntent().getStringExtra("extra_like_comment_name");
    postId = getIntent().getStringExtra("extra_post_id");
    courseId = getIntent().getStringExtra("extra_course_id");
    commentCount = getIntent().getStringExtra("extra_comment_count");
    commentPermission = getIntent().getBooleanExtra("extra_comment_permission", true);
    
    if(Logger.isLoggable(Log.INFO))Logger.log("commentPermission [" + commentPermission+ "]");

    postBundle =new Bundle();
    postBundle.putString("PostID",postId);
    viewPager = (ViewPager) findViewById(R.id.like_comment_pager);
    setupViewPager(viewPager);
    
    tabLayout = (TabLayout) findViewById(R.id.like_comment_tabs);
    // The tab titles come from the adapter's getPageTitle, and a tab tap switches the pager page.
    tabLayout.setupWithViewPager(viewPager);
    
    // The match is case-sensitive; any value other than "Like" or "Comment" leaves the pager on
    // its first page.
    if(likeCommentName.equals("Like")){
      viewPager.setCurrentItem(0);
    }
    if(likeCommentName.equals("Comment")){
      viewPager.setCurrentItem(1);
    }
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int i, float v, int i1) {
      
      }
      @Override
      public void onPageScrollStateChanged(int i) {
      }
      @Override
      public void onPageSelected(int i) {
        // Closes the soft keyboard on every page change, for example when leaving the comments tab
        // with the input focused.
        AppUtils.hideKeyboard(LikeCommentActivity.this);
      }
    });
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if(item.getItemId() == android.R.id.home) {
      onBackPressed();
    }
    return super.onOptionsItemSelected(item);
  }
  
  class TabPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    
    public TabPagerAdapter(FragmentManager fm) {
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
     * FragmentStatePagerAdapter can hand back a fragment restored from saved state instead of
     * calling getItem. Capturing it here keeps commentFragment pointing at the live comments page
     * and not at a detached copy.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      Object item = super.instantiateItem(container, position);
      if (item instanceof CommentsFragment) {
        commentFragment = (CommentsFragment) item;
      }
      return item;
    }
    
    public void addFragment(Fragment fragment, String title) {
      fragments.add(fragment);
      titles.add(title);
    }
  }
}
