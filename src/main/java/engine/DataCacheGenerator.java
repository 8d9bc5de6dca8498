/*
 * Finds a disk-cached, already transformed copy of the requested data and starts fetching it
 * through a model loader that can read the cache file. startNext keeps its search position in
 * fields, so repeated calls resume where the last call stopped. The fetcher answers through
 * onDataReady or onLoadFailed, which forward to the callback tagged as disk-cache data.
 */
package engine;

import fetch.DataFetcher;
import java.io.File;
import java.util.List;
import load.DataSource;
import load.Key;
import load.Transformation;
import model.ModelLoader;

/**
 * Generates {@link ModelLoader.LoadData}s using cache files from disk that contain
 * downsampled/transformed data.
 */
class DataCacheGenerator implements LoadGenerator, DataFetcher.DataCallback<Object> {

    private Key sourceKey;
    private final DecodeHelper<?> helper;
    private final LoadGenerator.Callback callback;
    private int sourceIdIndex;
    /**
     * Starts at -1 so that the search loop's first step lands on the pair (0, 0).
     */
    private int loadDataListIndex = -1;

    private List<ModelLoader<File, ?>> modelLoaders;
    private int modelLoaderIndex;
    private DataCacheKey originalKey;
    private volatile ModelLoader.LoadData<?> loadData;
    private File cacheFile;

    DataCacheGenerator(DecodeHelper<?> helper, LoadGenerator.Callback cb) {
        this.helper = helper;
        this.callback = cb;
    }

    @Override
    public boolean startNext() {
        List<Key> sourceIds = helper.getCacheKeys();
        if (sourceIds.isEmpty()) {
            return false;
        }
        List<Class<?>> decodePath = helper.getResourceClasses();
        if (decodePath.isEmpty()) {
            // Only a File target may legitimately have no resource classes to decode to.
            if (File.class.equals(helper.getTargetClass())) {
                return false;
            }
            throw new IllegalStateException(
                    "Failed to find any load path from " + helper.getModelClass() + " to " + helper.getTargetClass());
        }

        // Advances the resource class first, then the cache key. With 2 keys and 3 classes, the
        // pairs tried are (0,0), (0,1), (0,2), (1,0), (1,1), (1,2), and then the method returns
        // false. A hit whose file yields an empty loader list keeps the loop going.
        while (modelLoaders == null || !hasNextModelLoader()) {
            loadDataListIndex++;
            if (loadDataListIndex >= decodePath.size()) {
                sourceIdIndex++;
                if (sourceIdIndex >= sourceIds.size()) {
                    return false;
                }

                loadDataListIndex = 0;
            }

            Key sourceId = sourceIds.get(sourceIdIndex);
            Class<?> resourceClass = decodePath.get(loadDataListIndex);
            Transformation transformation = helper.getTransformation(resourceClass);
            originalKey = new DataCacheKey(
                    helper.getArrayPool(), sourceId, helper.getSignature(), helper.getWidth(), helper.getHeight(),
                    transformation, resourceClass, helper.getOptions());
            cacheFile = helper.getDiskCache().get(originalKey);
            if (cacheFile != null) {
                this.sourceKey = sourceId;
                modelLoaders = helper.getModelLoaders(cacheFile);
                modelLoaderIndex = 0;
            }
        }

        loadData = null;
        boolean started = false;
        // Tries the current file's loaders in order, and the first usable one starts the fetch. If
        // none is usable, the result is false and modelLoaderIndex is left exhausted, so the next
        // call moves on to the next pair.
        while (!started && hasNextModelLoader()) {
            ModelLoader<File, ?> modelLoader = modelLoaders.get(modelLoaderIndex++);
            loadData =
                    modelLoader.buildLoadData(cacheFile, helper.getWidth(), helper.getHeight(), helper.getOptions());
            if (loadData != null && helper.hasLoadPath(loadData.fetcher.getDataClass())) {
                started = true;
                loadData.fetcher.loadData(helper.getPriority(), this);
            }
        }
        return started;
    }

    private boolean hasNextModelLoader() {
        return modelLoaderIndex < modelLoaders.size();
    }

    @Override
    public void cancel() {
        // Reads the volatile field once, so a reset to null at the start of startNext cannot land
        // between the check and the call.
        ModelLoader.LoadData<?> local = loadData;
        if (local != null) {
            local.fetcher.cancel();
        }
    }

    @Override
    public void onDataReady(Object data) {
        // Reports the cache key the file was found under as sourceKey, and the full DataCacheKey
        // as the last argument.
        callback.onFetcherReady(sourceKey, data, loadData.fetcher,
                DataSource.RESOURCE_DISK_CACHE, originalKey);
    }

    @Override
    public void onLoadFailed(Exception e) {
        callback.onFetcherFailed(originalKey, e, loadData.fetcher,
                DataSource.RESOURCE_DISK_CACHE);
    }
}
