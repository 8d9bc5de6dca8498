/*
 * Adapts java.net.URL models to Glide by wrapping each URL in a GlideUrl and delegating to
 * whichever GlideUrl-to-InputStream loader the registry provides. URL loads therefore use that
 * same network pipeline.
 */
package loader;

import java.io.InputStream;
import java.net.URL;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.Options;

public class UrlLoader implements ModelLoader<URL, InputStream> {
    private final ModelLoader<GlideUrl, InputStream> glideUrlLoader;

    public UrlLoader(ModelLoader<GlideUrl, InputStream> glideUrlLoader){
      this.glideUrlLoader = glideUrlLoader;
    }

    @Override
    public LoadData<InputStream> buildLoadData(URL url, int width, int height, Options options) {
      return glideUrlLoader.buildLoadData(new GlideUrl(url), width, height, options);
    }

    @Override
    public boolean handles(URL url) {
      // Accepts every URL, so any rejection is left to the delegate's buildLoadData.
      return true;
    }

    /**
     * The default factory for {@link UrlLoader}s.
     */
    public static class Factory implements ModelLoaderFactory<URL, InputStream> {
      @Override
      public ModelLoader<URL, InputStream> build(MultiModelLoaderFactory multiFactory) {
        // The delegate is looked up in the registry each time a loader is built.
        return new UrlLoader(multiFactory.build(GlideUrl.class, InputStream.class));
      }

      @Override
      public void teardown() {
        // Do nothing.
      }
    }
  }
