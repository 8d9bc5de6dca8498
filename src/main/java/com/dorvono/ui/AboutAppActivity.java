/*
 * Shows the app version, a contact mail address and a website, and turns taps on the last two into
 * outside intents. onCreate fills the three views from PreferenceStore.versionName and string
 * resources and registers the activity as their click listener. onClick reads the text back from
 * the views, so each intent carries exactly what is displayed.
 */
package com.dorvono.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.LocaleUtils;
import app.util.PreferenceStore;

import com.dorvono.R;

public class AboutAppActivity extends AppCompatActivity implements View.OnClickListener {

    TextView versionView, websiteView;
    TextView mailView;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Above API 25 the base context is wrapped with the language saved under
        // key_language_support (empty string as default); older versions keep the system locale.
        if(Build.VERSION.SDK_INT>25) {
            super.attachBaseContext(LocaleUtils.setLocale(newBase, PreferenceStore.getString2("key_language_support", "")));
        } else super.attachBaseContext(newBase);
    }

    @Override
    public void onClick(View v) {

        if(v.getId()==R.id.about_app_website)
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + websiteView.getText().toString())));
        else if(v.getId()==R.id.about_app_mail) {

            Intent email = new Intent(Intent.ACTION_SEND);
            email.setType("text/plain");
            String id=mailView.getText().toString();
            // EXTRA_EMAIL expects a String array of recipients, so the single displayed address is
            // wrapped in one.
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{id});
            startActivity(email);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_about_app);
        versionView = (TextView) findViewById(R.id.about_app_version);
        mailView=(TextView)findViewById(R.id.about_app_mail);
        websiteView=(TextView)findViewById(R.id.about_app_website);
        versionView.setText(PreferenceStore.versionName);
        mailView.setText(getString(R.string.mail_id));
        websiteView.setText(getString(R.string.app_website));
        mailView.setOnClickListener(this);
        websiteView.setOnClickListener(this);
    }
}
