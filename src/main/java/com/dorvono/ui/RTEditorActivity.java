/*
 * Runs a rich-text editor that starts from text passed in the intent and returns the edited
 * content as HTML. onCreate builds an RTManager from the saved state, registers whichever of the
 * three toolbars exist in the layout plus the single editor, and loads the initial text.
 * onSaveInstanceState and onDestroy forward to that same manager. The done action puts the HTML
 * into extra_post_description with a success result and finishes.
 */
package com.dorvono.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import app.ui.StoragePermissionActivity;

import com.dorvono.R;
import com.onegravity.rteditor.RTEditText;
import com.onegravity.rteditor.api.RTApi;
import com.onegravity.rteditor.api.media.RTMediaFactoryImpl;
import com.onegravity.rteditor.api.RTProxyImpl;
import com.onegravity.rteditor.api.format.RTFormat;

public class RTEditorActivity extends StoragePermissionActivity {

    /**
     * Created in onCreate; owns toolbar and editor registration and is later used for saving state
     * and teardown.
     */
    private com.onegravity.rteditor.RTManager editorController;
    private RTEditText editText;

    @Override
    protected void onCreate(Bundle bundle) {
        String string;
        // On first launch the initial text comes from the intent's message; on recreation it stays
        // null so no text is pushed over the restored editor.
        if (bundle == null) {
            Intent intent = getIntent();
            getIntentString(intent, "subject");
            string = getIntentString(intent, "message");
        } else {
            bundle.getString("subject", "");
            string = null;
        }
        super.onCreate(bundle);
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            // Both are needed for setStatusBarColor to take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        setTheme(R.style.ThemeLight);
        setContentView(R.layout.rte_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.add_description));
        // A description passed in the intent replaces the initial text
        Bundle extras = getIntent().getExtras();
        // This runs on recreation too, so a description extra present overrides the null set for
        // restored state.
        if (extras != null && extras.containsKey("extra_post_description")) {
            string = extras.getString("extra_post_description");
        }
        // The manager receives the saved bundle so its own state carries over a recreation.
        RTApi editorConfig = new RTApi(this, new RTProxyImpl(this), new RTMediaFactoryImpl(this, true));
        this.editorController = new com.onegravity.rteditor.RTManager(editorConfig, bundle);
        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.rte_toolbar_container);
        com.onegravity.rteditor.RTToolbar rTToolbar = (com.onegravity.rteditor.RTToolbar) findViewById(R.id.rte_toolbar);
        // Each toolbar is optional in the layout; only those found are registered, all in the same
        // container.
        if (rTToolbar != null) {
            this.editorController.registerToolbar(viewGroup, rTToolbar);
        }
        com.onegravity.rteditor.RTToolbar rTToolbar2 = (com.onegravity.rteditor.RTToolbar) findViewById(R.id.rte_toolbar_character);
        if (rTToolbar2 != null) {
            this.editorController.registerToolbar(viewGroup, rTToolbar2);
        }
        com.onegravity.rteditor.RTToolbar rTToolbar3 = (com.onegravity.rteditor.RTToolbar) findViewById(R.id.rte_toolbar_paragraph);
        if (rTToolbar3 != null) {
            this.editorController.registerToolbar(viewGroup, rTToolbar3);
        }
        RTEditText rTEditText = (RTEditText) findViewById(R.id.rtEditText_1);
        this.editText = rTEditText;
        this.editorController.registerEditor(rTEditText, true);
        // Null text leaves the editor as registered, either empty or holding restored content.
        if (string != null) {
            this.editText.setRichTextEditing(true, string);
        }
        this.editText.requestFocus();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.create_post, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a manager that was never created.
        com.onegravity.rteditor.RTManager controller = this.editorController;
        if (controller != null) {
            controller.onDestroy(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (itemId != R.id.action_done) {
            return false;
        } else {
            Intent intent = new Intent();
            intent.putExtra("extra_post_description", this.editText.getText(RTFormat.HTML));
            // -1 is Activity.RESULT_OK, the value the caller checks before reading the
            // description.
            setResult(-1, intent);
            finish();
            return true;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The manager's state goes into the same bundle that the constructor in onCreate reads
        // back on recreation.
        this.editorController.onSaveInstanceState(bundle);
    }
}
