/*
 * Glide model loader that turns a media store image Uri into an InputStream of the system
 * thumbnail, but only for thumbnail-sized requests; for any other size buildLoadData returns null
 * and this loader offers nothing. The nested Factory creates a new loader on each build call and
 * holds nothing, so its teardown has no work to do.
 */
package loader;

import android.content.Context;
import android.net.Uri;

import java.io.InputStream;

import com.bumptech.glide.signature.ObjectKey;
import com.bumptech.glide.load.data.mediastore.MediaStoreUtil;
import com.bumptech.glide.load.data.mediastore.ThumbFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.Options;

/**
 * Loads a thumbnail {@link InputStream} for media store image Uris when a thumbnail sized
 * image is requested.
 */
public class ContentUriLoader implements ModelLoader<Uri, InputStream> {

  private final Context context;

  public ContentUriLoader(Context context) {
    // Only the application context is kept, so the loader does not retain a short-lived Activity.
    this.context = context.getApplicationContext();
  }

  @Override
  public boolean handles(Uri uri) {
    return MediaStoreUtil.isMediaStoreImageUri(uri);
  }

  @Override
  public ModelLoader.LoadData<InputStream> buildLoadData(Uri uri, int width, int height,
                                            Options options) {
    if (MediaStoreUtil.isThumbnailSize(width, height)) {
      // The data is keyed by the Uri alone, and the fetcher reads the media store thumbnail for
      // that image.
      return new ModelLoader.LoadData<>(new ObjectKey(uri), ThumbFetcher.buildImageFetcher(context, uri));
    } else {
      return null;
    }
  }

  public static class Factory implements ModelLoaderFactory<Uri, InputStream> {
    private final Context context;

    public Factory(Context context) {
      this.context = context;
    }

    @Override
    public ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory multiFactory) {
      return new ContentUriLoader(context);
    }

    @Override
    public void teardown() {
      // Do nothing.
    }
  }
}
