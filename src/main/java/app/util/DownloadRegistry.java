package app.util;

import java.util.HashMap;

/**
 * The running downloads, keyed by the post time of the attachment, so a screen that is recreated
 * picks up a download still in progress. Tasks register themselves while they run.
 */
public class DownloadRegistry {
    private static final HashMap<Long, DownloadTask> tasks = new HashMap<Long, DownloadTask>();

    public static synchronized boolean hasDownload(long key) {
        return tasks.containsKey(key);
    }

    public static synchronized DownloadTask getDownload(long key) {
        return tasks.get(key);
    }

    static synchronized void register(long key, DownloadTask task) {
        tasks.put(key, task);
    }

    /**
     * Removes the entry only while it still belongs to this task.
     */
    static synchronized void unregister(long key, DownloadTask task) {
        if (tasks.get(key) == task) {
            tasks.remove(key);
        }
    }
}
