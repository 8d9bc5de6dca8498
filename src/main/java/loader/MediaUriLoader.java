/*
 * Glide model loader for media store video Uris that supplies the system video thumbnail as an
 * InputStream. It does so only when the requested size is thumbnail-sized and the TARGET_FRAME
 * option equals -1; otherwise buildLoadData returns null and another loader must handle the
 * request. The nested Factory creates a new loader on each build call and releases nothing in
 * teardown.
 */
package loader;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.load.resource.bitmap.VideoDecoder;

import java.io.InputStream;

import com.bumptech.glide.signature.ObjectKey;
import com.bumptech.glide.load.data.mediastore.MediaStoreUtil;
import com.bumptech.glide.load.data.mediastore.ThumbFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.Options;

/**
 * Loads a thumbnail {@link InputStream} for media store video Uris when a thumbnail sized
 * image is requested and the frame option is -1.
 */
public class MediaUriLoader implements ModelLoader<Uri, InputStream> {

  private final Context context;

  public MediaUriLoader(Context context){
    this.context = context.getApplicationContext();
  }

  @Override
  public boolean handles(Uri uri) {
    return MediaStoreUtil.isMediaStoreVideoUri(uri);
  }

  @Override
  public ModelLoader.LoadData<InputStream> buildLoadData(Uri uri, int width, int height, Options options) {
    // Both conditions must hold; asking for a specific frame or a larger size makes this loader
    // decline.
    if (MediaStoreUtil.isThumbnailSize(width, height) && isUnlimited(options)) {
      return new ModelLoader.LoadData<>(new ObjectKey(uri), ThumbFetcher.buildVideoFetcher(context, uri));
    } else {
      return null;
    }
  }

  /**
   * Returns true only when TARGET_FRAME is exactly -1.
   */
  private boolean isUnlimited(Options options) {
    Long timeout = options.get(VideoDecoder.TARGET_FRAME);
    // The null check has to come first, because comparing the Long with -1 unboxes it and would
    // throw on null.
    return timeout != null && timeout == -1;
  }

  public static class Factory implements ModelLoaderFactory<Uri, InputStream> {

    private final Context context;

    public Factory(Context context){
      this.context = context;
    }

    @Override
    public ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory multiFactory) {
      return new MediaUriLoader(context);
    }

    @Override
    public void teardown() {
      // Do nothing.
    }
  }
}
