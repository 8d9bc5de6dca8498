/*
 * Shows a PDF one page at a time as a bitmap, with previous and next buttons and the page position
 * in the title. The file name comes from the "extra_file_name" intent extra and the file from
 * "extra_file_path". On first open the asset of that name is copied to that file, and that copy is
 * then opened with a PdfRenderer. openRenderer2 must succeed before showPage runs, and
 * updateButtons and onClick read the page that showPage leaves open. The page index survives activity recreation through the
 * saved-state bundle, and all renderer resources are closed in onDestroy.
 */
package com.dorvono.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvono.R;

import app.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PdfViewActivity extends AppCompatActivity
        implements OnClickListener {

     /**
      * Used three ways: as the asset name, as the file name in the docs directory, and as the base
      * of the title.
      */
     private String fileName;
    private ImageView imageView;
    private Button previousButton;
    private Button nextButton;

    /**
     * These three are opened in openRenderer2 and showPage and released together in closeRenderer;
     * at most one page is open at a time.
     */
    private PdfRenderer renderer;
    private PdfRenderer.Page currentPage;
    private ParcelFileDescriptor fileDescriptor;

    /**
     * Read only for the first showPage; after that the current index is taken from currentPage.
     */
    private int currentPageIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_view);
        fileName=getIntent().getStringExtra("extra_file_name");
        setTitle(fileName);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        imageView = (ImageView) findViewById(R.id.image);
        previousButton = (Button) findViewById(R.id.previous);
        nextButton = (Button) findViewById(R.id.next);

        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        currentPageIndex = 0;

        if (savedInstanceState != null) {
            // A missing key falls back to 0, so a bundle saved with no open page restarts at the
            // first page.
            currentPageIndex = savedInstanceState.getInt("current_page_index", 0);
        }

        // If opening fails, showPage is never reached, and the user only sees a toast with the
        // exception message.
        try {
            openRenderer2(this);
            showPage(currentPageIndex);
        } catch (IOException exception) {
            exception.printStackTrace();
            Toast.makeText(this, "Error! " + exception.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Close failures are printed and otherwise ignored, since the activity is going away
            // anyway.
            closeRenderer();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if(itemId == android.R.id.home) {
            onBackPressed();
        }
        // The home item is not consumed here: after going back, the call still reaches super and
        // its result is returned.
        return super.onOptionsItemSelected(item);
    }


    private void openRenderer2(Context context) throws IOException {

        File file = new File(getIntent().getStringExtra("extra_file_path"));

        if(Logger.isLoggable(Log.INFO)) Logger.info("openRenderer() :: File : "+file.getAbsolutePath());

        // Copy the bundled asset to storage the first time it is opened
        if(!file.exists()) {
            boolean copied = false;
            try {
                try (InputStream asset = context.getAssets().open(fileName);
                     FileOutputStream output = new FileOutputStream(file)) {
                    final byte[] buffer = new byte[1024];
                    int size;
                    // read returns -1 at end of stream; each pass writes only the size bytes actually read
                    // into the 1024-byte buffer.
                    while ((size = asset.read(buffer)) != -1) {
                        output.write(buffer, 0, size);
                    }
                }
                copied = true;
            } finally {
                if (!copied) {
                    file.delete();
                }
            }
        }

        // The descriptor stays open for the renderer's whole lifetime and is closed only in
        // closeRenderer.
        fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);

        if (fileDescriptor != null) {
            renderer = new PdfRenderer(fileDescriptor);
        }
    }


    /**
     * Closes in dependency order: the page belongs to the renderer, and the renderer reads from
     * the descriptor.
     */
    private void closeRenderer() throws IOException {
        if (null != currentPage) {
            currentPage.close();
        }
        if (null != renderer) {
            renderer.close();
        }
        if (null != fileDescriptor) {
            fileDescriptor.close();
        }
    }

    private void showPage(int index) {
        // An index at or beyond the page count is ignored and the current page stays shown; with 5
        // pages, index 5 returns here.
        if (renderer.getPageCount() <= index) {
            return;
        }

        // PdfRenderer allows only one open page, so the previous page must be closed before
        // openPage.
        if (null != currentPage) {
            currentPage.close();
        }

        currentPage = renderer.openPage(index);

        int width;
        int height;

        // Scale the page by the whole-number part of densityDpi / 100
        width = currentPage.getWidth()*(getResources().getDisplayMetrics().densityDpi / 100);
        // Because the division is on integers, densityDpi 480 and 420 both give a factor of 4, so
        // a 612×792 page becomes a 2448×3168 bitmap.
        height = currentPage.getHeight()*(getResources().getDisplayMetrics().densityDpi / 100);


        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A null clip and null transform render the whole page scaled to fill the bitmap.
        currentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        imageView.setImageBitmap(bitmap);
        updateButtons();
    }

    /**
     * With index 2 of 3 pages, previous is enabled, next is disabled and the title ends "(3 / 3)".
     * This replaces the plain title set in onCreate.
     */
    private void updateButtons() {
        int index = currentPage.getIndex();
        int pageCount = renderer.getPageCount();
        previousButton.setEnabled(0 != index);
        nextButton.setEnabled(index + 1 < pageCount);
        setTitle(fileName+" ("+(index + 1)+" / "+pageCount+")");
    }

    @Override
    public void onClick(View view) {
        // Steps relative to the open page. Disabled buttons keep the index in range, and showPage
        // also rejects indexes past the end.
        if (null == currentPage) {
            return;
        }
        switch (view.getId()) {
            case R.id.previous: {
                showPage(currentPage.getIndex() - 1);
                break;
            }
            case R.id.next: {
                showPage(currentPage.getIndex() + 1);
                break;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved when no page was opened, so a restart after a failed open begins at
        // page 0.
        if (null != currentPage) {
            outState.putInt("current_page_index", currentPage.getIndex());
        }
    }


}
