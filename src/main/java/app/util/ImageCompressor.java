package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import app.ui.PdfFolderAdapter;

/**
 * Decodes an image file scaled down for display: to preview size for an attachment tile, or to
 * the screen size for the full viewer. The file itself is left unchanged.
 */
public class ImageCompressor {
    private static final int PREVIEW_SIZE = 300;

    private final Context context;
    private final boolean preview;

    public ImageCompressor(Context context, boolean preview) {
        this.context = context;
        this.preview = preview;
    }

    /**
     * Returns null when the file is missing or cannot be decoded.
     */
    public Bitmap decodeSampledBitmap(String filePath) {
        if (preview) {
            return PdfFolderAdapter.decodeSampledBitmap(filePath, PREVIEW_SIZE, PREVIEW_SIZE);
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return PdfFolderAdapter.decodeSampledBitmap(filePath, metrics.widthPixels, metrics.heightPixels);
    }
}
