/*
 * Lists files from a folder in a one-column grid under a toolbar titled with the select-file
 * string. The folder is the "folderuri" extra when present, otherwise
 * AttachConstants.filesDirPath. onCreate sizes the grid first, then fills files from
 * AttachmentUtils.listVideoFiles, then hands that list to a DocFileAdapter. The adapter receives
 * the list object itself, so files must be replaced before setupAdapter runs.
 */
package com.dorvono.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dorvono.R;

import ui.DocFileAdapter;
import app.util.AttachConstants;
import app.util.AttachmentUtils;

import java.util.ArrayList;

public class PickDocFileActivity extends AppCompatActivity {

    Context context;
    /**
     * Holds the folder path that is listed; it is set once in onCreate.
     */
    String folderUri;
    private DocFileAdapter adapter;
    private GridView gridView;
    private int columnWidth;
    private ArrayList<String> files = new ArrayList<String>();



    Toolbar toolbar;

    int selectedIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.pick_doc_file_activity);

        // setStatusBarColor needs API 21, and only takes effect while
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set on the window.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.select_file));

        // Installing the toolbar as the action bar routes its home button to
        // onOptionsItemSelected.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getWindow().getDecorView().setBackgroundColor(Color.WHITE);

        context = this;

        Bundle b = getIntent().getExtras();
        folderUri = AttachConstants.filesDirPath;
        // Either a missing bundle or a null "folderuri" value keeps the default folder.
        if(b!=null && b.getString("folderuri")!=null){
            folderUri = b.getString("folderuri");
        }

        gridView = (GridView) findViewById(R.id.grid_view);
        setupGridLayout();
        // Replaces the initial empty list with a new one; setupAdapter must come after this line
        // so the adapter sees the filled list.
        files = AttachmentUtils.listVideoFiles(folderUri);
        setupAdapter();

    }

    private void setupGridLayout() {
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        int columnCount = 1;
        // 2dp converted to pixels; at a display density of 3 this is 6px.
        float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                2.0F, getResources().getDisplayMetrics());
        columnWidth = (int) ((Integer.valueOf(display.getWidth()).intValue() - (4 * padding)) / 3);
        gridView.setNumColumns(columnCount);
        // One column spans the display width minus the left and right padding; on a 1080px display
        // with 6px padding that is 1068px.
        gridView.setColumnWidth((int) (Integer.valueOf(display.getWidth()).intValue() - (2 * padding)));
        // NO_STRETCH keeps the column at the width set explicitly above.
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setPadding((int) padding, (int) padding, (int) padding,
                (int) padding);
        gridView.setHorizontalSpacing((int) padding);
        gridView.setVerticalSpacing((int) padding);
    }

    private void setupAdapter() {
        gridView = (GridView) findViewById(R.id.grid_view);
        // The adapter is built over the files list filled in onCreate.
        adapter = new DocFileAdapter(
                this, files, 100);
        gridView.setAdapter(adapter);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==android.R.id.home){
            onBackPressed();
            // Returning true consumes the home item so super never sees it.
            return true;
        }else {
            return super.onOptionsItemSelected(item);
        }
    }



    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
