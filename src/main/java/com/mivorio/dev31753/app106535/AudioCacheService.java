/*
 * Runs as an Android service that owns an in-memory audio cache map and coordinates three helper
 * services: a loader and a saver that read and write the map under a filename, and a downloader
 * that fetches files for uris. Work arrives through onStartCommand or direct calls and is handed
 * off with startService. Results come back as broadcasts to the three receivers registered in
 * onCreate, which update the shared fields (loading, saving, pendingLoadFile, pendingSaveFile,
 * queuedLoad, loadedFile, cache) and re-broadcast outcomes under this service's own actions. The
 * CacheStore methods delegate to the current map and return fixed defaults once onDestroy has set
 * it to null.
 */
package com.mivorio.dev31753.app106535;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements CacheStore
{
    private final Handler handler = new Handler();

    static final String ACTION_START = "com.mivorio.dev31753.app106535.AudioCache.action.START";
    static final String ACTION_DOWNLOAD = "com.mivorio.dev31753.app106535.AudioCache.action.DOWNLOAD";
    static final String ACTION_SAVE_CACHE = "com.mivorio.dev31753.app106535.AudioCache.action.SAVE_CACHE";
    static final String ACTION_LOAD_CACHE = "com.mivorio.dev31753.app106535.AudioCache.action.LOAD_CACHE";
    static final String ACTION_SET_ITEM = "com.mivorio.dev31753.app106535.AudioCache.action.SET_ITEM";
    static final String ACTION_DELETE = "com.mivorio.dev31753.app106535.AudioCache.action.DELETE";

    static final String EXTRA_AUDIO_CACHE = "com.mivorio.dev31753.app106535.extra.AUDIO_CACHE";
    static final String EXTRA_FROM_URI = "com.mivorio.dev31753.app106535.extra.FROM_URI";
    static final String EXTRA_TO_PATH = "com.mivorio.dev31753.app106535.extra.TO_PATH";
    static final String EXTRA_ACCEPT_HEADER = "com.mivorio.dev31753.app106535.extra.ACCEPT_HEADER";
    static final String EXTRA_AUTOPLAY = "com.mivorio.dev31753.app106535.extra.AUTOPLAY";
    static final String EXTRA_OVERWRITE = "com.mivorio.dev31753.app106535.extra.OVERWRITE";
    static final String EXTRA_FILENAME = "com.mivorio.dev31753.app106535.extra.FILENAME";
    static final String EXTRA_FILE = "com.mivorio.dev31753.app106535.extra.FILE";
    static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev31753.app106535.extra.ERROR_MESSAGE";
    static final String EXTRA_STATUS = "com.mivorio.dev31753.app106535.extra.STATUS";
    static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.mivorio.dev31753.app106535.extra.UNACCEPTABLE_MIME_TYPES";

    static final String DEFAULT_CACHE_FILENAME = "com.mivorio.dev31753.app106535_cache.dat";

    /**
     * Set true when a load or save job is handed off, and cleared by the matching receiver on any
     * outcome or when onCreate or onDestroy reset the receivers.
     */
    boolean loading;
    boolean saving;

    private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
    private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
    CacheListener listener;

    /**
     * Replaced wholesale by the loader receiver with the map a load returns, and set to null in
     * onDestroy, which is why every delegating method checks it for null.
     */
    CacheStore cache = new AudioCacheMap();

    /**
     * Name of the file the current map came from; it stays empty until a load succeeds, and
     * requestCacheFile treats empty as nothing loaded.
     */
    String loadedFile = "";
    /**
     * Names of the load and save in flight. Replies whose filename differs are ignored, and an
     * equal name makes startLoading or startSaving refuse a duplicate. Both are null until
     * onCreate sets them to empty.
     */
    String pendingLoadFile;
    String pendingSaveFile;
    /**
     * File to load once the current save finishes; it is set by requestCacheFile and consumed by
     * the saver receiver.
     */
    String queuedLoad = "";

    /**
     * All three error broadcasts share one action and differ only in extras: this one carries the
     * message and source uri, broadcastFileError a file name, and broadcastError an empty file
     * name.
     */
    final void broadcastErrorMessage(String fromUri, String message)
    {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_ERROR_MESSAGE, message);
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        sendBroadcast(intent);
    }

    final void broadcastFileError(String file)
    {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILE, file);
        sendBroadcast(intent);
    }

    final void broadcastError()
    {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        String s = "";
        intent.putExtra(EXTRA_FILE, s);
        sendBroadcast(intent);
    }

    final void broadcastCancelled(String file)
    {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, file);
        sendBroadcast(intent);
    }

    final void broadcastStatusChange(String fromUri, CacheState statusCode)
    {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The state goes out as its enum constant name; for example, CacheState.DOWNLOADED becomes
        // the string DOWNLOADED.
        intent.putExtra(EXTRA_STATUS, statusCode.name());
        intent.putExtra(EXTRA_FILE, fromUri);
        sendBroadcast(intent);
    }

    final void broadcastSaved(String file)
    {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, file);
        sendBroadcast(intent);
    }

    final void broadcastLoaded(String file)
    {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, file);
        sendBroadcast(intent);
    }

    final void broadcastDownloading(String fromUri, String toPath)
    {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_TO_PATH, toPath);
        sendBroadcast(intent);
    }

    final void broadcastDownloaded(String fromUri, String toPath, boolean autoplay)
    {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_TO_PATH, toPath);
        intent.putExtra(EXTRA_AUTOPLAY, autoplay);
        sendBroadcast(intent);
    }

    final void broadcastDeleted(String fromUri, String toPath)
    {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_TO_PATH, toPath);
        sendBroadcast(intent);
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter)
    {
        // The registerReceiver overload with an export flag exists from API 33.
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering to these receivers, while older
        // versions use the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            registerReceiver(receiver, filter);
        }
    }

    final void startLoading(String fileName)
    {
        // Refuses a null or empty name, a missing map, and a repeat of the load already pending. A
        // different name while a load is pending replaces pendingLoadFile, so the earlier load's
        // reply no longer matches and is ignored.
        if(fileName != null && fileName.length() > 0 && cache != null && !fileName.equals(pendingLoadFile))
        {
            Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra(EXTRA_FILENAME, fileName);
            loading = true;
            // pendingLoadFile must hold the name before the reply arrives, because the loader
            // receiver only accepts a reply whose filename equals it.
            pendingLoadFile = fileName;
            startService(intent);
            // A direct load of the queued file empties the queue so that the saver receiver won't
            // start it again.
            if(fileName.equals(queuedLoad))
            {
                queuedLoad = "";
            }
        }
    }

    final void startSaving(String fileName)
    {
        if(fileName != null && fileName.length() > 0 && cache != null && !fileName.equals(pendingSaveFile))
        {
            Intent intent = new Intent(this, AudioCacheSaver.class);
            // The saver receives the whole current map as a parcelable extra, along with the
            // target filename.
            intent.putExtra(EXTRA_AUDIO_CACHE, (AudioCacheMap) cache);
            intent.putExtra(EXTRA_FILENAME, fileName);
            saving = true;
            pendingSaveFile = fileName;
            startService(intent);
        }
    }

    @Override
    public void onCreate()
    {
        // A missing map or the shared AudioCacheMap.EMPTY is swapped for a fresh map before a
        // listener is attached, so the listener is not put on the shared empty instance.
        if(cache == null || cache == AudioCacheMap.EMPTY)
        {
            cache = new AudioCacheMap();
        }
        cache.addListener(new AudioCacheServiceListener(this));
        // Each receiver is built and registered only if not already present, and onDestroy
        // unregisters and nulls it, so registrations are not doubled.
        if(downloaderReceiver == null)
        {
            IntentFilter downloaderFilter = new IntentFilter(
                    "com.mivorio.dev31753.app106535.FileDownloader.broadcast.DOWNLOADED");
            downloaderFilter.addAction("com.mivorio.dev31753.app106535.FileDownloader.broadcast.DOWNLOADING");
            downloaderFilter.addAction("com.mivorio.dev31753.app106535.FileDownloader.broadcast.CANCELLED");
            downloaderFilter.addAction("com.mivorio.dev31753.app106535.FileDownloader.broadcast.ERROR");
            downloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
            if (downloaderReceiver != null)
            {
                registerAppReceiver(downloaderReceiver, downloaderFilter);
            }
        }
        if(saverReceiver == null)
        {
            IntentFilter saverFilter = new IntentFilter(
                    "com.mivorio.dev31753.app106535.AudioCacheSaver.broadcast.SAVED");
            saverFilter.addAction("com.mivorio.dev31753.app106535.AudioCacheSaver.broadcast.CANCELLED");
            saverFilter.addAction("com.mivorio.dev31753.app106535.AudioCacheSaver.broadcast.ERROR");

            saverFilter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
            if (saverReceiver != null)
            {
                registerAppReceiver(saverReceiver, saverFilter);
                // Registering the saver and loader receivers also resets the job flags and pending
                // names. This starts from no job in flight, with empty names that the equality
                // checks can compare against.
                saving = false;
                pendingSaveFile = "";
            }
        }
        if(loaderReceiver == null)
        {
            IntentFilter loaderFilter = new IntentFilter(
                    "com.mivorio.dev31753.app106535.AudioCacheLoader.broadcast.LOADED");
            loaderFilter.addAction("com.mivorio.dev31753.app106535.AudioCacheLoader.broadcast.CANCELLED");
            loaderFilter.addAction("com.mivorio.dev31753.app106535.AudioCacheLoader.broadcast.ERROR");

            loaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null)
            {
                registerAppReceiver(loaderReceiver, loaderFilter);
                loading = false;
                pendingLoadFile = "";
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        String action = intent.getAction();
        // START and SET_ITEM do nothing here beyond having the service started.
        if (action.equals(ACTION_START))
        {
        }
        else if(action.equals(ACTION_SAVE_CACHE))
        {
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // A missing or empty filename falls back to DEFAULT_CACHE_FILENAME, so save and load
            // always get a non-empty target name.
            if(filename == null || filename.length() == 0)
            {
                filename = DEFAULT_CACHE_FILENAME;
            }
            startSaving(filename);
        }
        else if(action.equals(ACTION_LOAD_CACHE))
        {
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            if(filename == null || filename.length() == 0)
            {
                filename = DEFAULT_CACHE_FILENAME;
            }
            startLoading(filename);
        }
        else if(action.equals(ACTION_SET_ITEM))
        {
        }
        else if(action.equals(ACTION_DOWNLOAD))
        {
            String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
            boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, false);
            boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
            requestDownload(fromUri, overwrite, autoplay);
        }
        else if(action.equals(ACTION_DELETE))
        {
            String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
            deleteCachedFile(fromUri);
        }
        // With START_NOT_STICKY, a service killed by the system is not recreated until another
        // start request arrives.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Each bind hands out a new ServiceBinder wrapping this service.
        return new ServiceBinder(this);
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        // Returning true asks the system to call onRebind, not onBind, when clients bind again
        // after all have unbound.
        return true;
    }

    @Override
    public final CacheItem getItem(String fromUri)
    {
        // With no map, lookups return fixed defaults: an empty item here, -1 for getCount, empty
        // strings for text, false for flags and CacheState.NONE for state. The setters then do
        // nothing.
        return cache != null ? cache.getItem(fromUri) : CacheItem.empty();
    }

    @Override
    public final void putString(String fromUri, String title)
    {

        if(cache != null)
        {
            cache.putString(fromUri, title);
        }
    }

    @Override
    public final void setCount(String fromUri, int count)
    {

        if(cache != null)
        {
            cache.setCount(fromUri, count);
        }
    }

    @Override
    public final void setState(String fromUri, CacheState state)
    {

        if(cache != null)
        {
            cache.setState(fromUri, state);
        }
    }

    @Override
    public final void setFlag(String fromUri, boolean pinned)
    {

        if (cache != null)
        {
            cache.setFlag(fromUri, pinned);
        }
    }

    @Override
    public final void setEntry(String fromUri, int count, CacheState state)
    {

        if (cache != null)
        {
            cache.setEntry(fromUri, count, state);
        }
    }

    @Override
    public final int getCount(String fromUri)
    {

        return cache != null ? cache.getCount(fromUri) : -1;
    }

    @Override
    public final String getTitle(String fromUri)
    {

        return cache != null ? cache.getTitle(fromUri) : "";
    }

    @Override
    public final boolean isCached(String fromUri)
    {

        return cache != null ? cache.isCached(fromUri) : false;
    }

    @Override
    public final boolean isPinned(String fromUri)
    {

        return cache != null ? cache.isPinned(fromUri) : false;
    }

    @Override
    public final String getName()
    {
        return cache != null ? cache.getName() : "";
    }

    @Override
    public final String getPath(String fromUri)
    {
        return cache != null ? cache.getPath(fromUri) : "";
    }

    @Override
    public final String getUrl(String fromUri)
    {
        return cache != null ? cache.getUrl(fromUri) : "";
    }

    @Override
    public final void addListener(CacheListener listener)
    {
        // Stores one listener on the service, replacing any earlier one; it is not registered with
        // the map.
        this.listener = listener;
    }

    @Override
    public final CacheState getStateOf(String fromUri)
    {
        return cache != null ? cache.getStateOf(fromUri) : CacheState.NONE;
    }

    @Override
    public void onDestroy()
    {
        // Receivers are unregistered first, so replies to jobs still running, including the save
        // started below, are no longer handled here.
        if (downloaderReceiver != null)
        {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if(saverReceiver != null)
        {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            pendingSaveFile = "";
        }
        if(loaderReceiver != null)
        {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            pendingLoadFile = "";
        }
        // The current map is saved back to the file it came from. This must run before cache is
        // set to null, since startSaving puts the map into the intent and skips when cache is
        // null. With nothing loaded, loadedFile is empty and no save starts.
        startSaving(loadedFile);
        if(cache != null)
        {
            cache.addListener(null);
        }
        cache = null;
    }

    public final void requestCacheFile(String filename)
    {
        // Example: with nothing loaded, b.dat loads at once. With a.dat loaded, b.dat is queued
        // and a.dat is saved first, and the saver receiver then loads b.dat. Asking for a.dat
        // again only clears any queued file.
        if(filename != null && filename.length() > 0)
        {
            if(loadedFile == null || loadedFile.length() == 0)
            {
                startLoading(filename);
            }
            else if(!filename.equals(loadedFile))
            {
                queuedLoad = filename;
                startSaving(loadedFile);
            }
            else
            {
                queuedLoad = "";
            }
        }
    }

    public final void cancelDownload(String fromUri)
    {
        if(cache != null && fromUri != null && fromUri.length() > 0)
        {
            CacheState state = cache.getStateOf(fromUri);
            // Only a download in progress is cancelled, by signalling
            // the downloader service with the source uri.
            if(state != CacheState.QUEUED)
            {
                if (state == CacheState.DOWNLOADING)
                {
                    // The cancel request goes to the downloader service explicitly by class. Any
                    // CANCELLED reply it sends is handled by the downloader receiver, which sets
                    // the entry state.
                    Intent intent = new Intent("com.mivorio.dev31753.app106535.FileDownloader.action.CANCEL", null, this, FileDownloader.class);
                    intent.putExtra(EXTRA_FROM_URI, fromUri);

                    startService(intent);
                }
            }
        }
    }

    public final boolean deleteCachedFile(String fromUri)
    {
        boolean result = false;
        // Deletion is attempted only for a pinned entry while external storage is available. Once
        // those hold, the result is true even when the path is empty and nothing is deleted; the
        // result does not wait for the background task.
        if(cache != null && fromUri != null && fromUri.length() > 0 &&
                StorageUtils.isExternalStorageAvailable() && cache.isPinned(fromUri))
        {
            String path = cache.getPath(fromUri);
            result = true;
            if (path != null && path.length() > 0)
            {
                File file = new File(path);
                if (file.exists())
                {
                    DeleteFileTask dft = new DeleteFileTask(
                            new FileDeleteListener(this, fromUri, path));
                    dft.execute(path);
                }
                else
                {
                    // If the file is already gone, the entry is unpinned and set READY at once,
                    // with no task started.
                    cache.setFlag(fromUri, false);
                    cache.setState(fromUri, CacheState.READY);
                }
            }
        }
        return result;
    }

    public final boolean requestDownload(String fromUri, boolean overwrite,
            boolean autoplay)
    {
        // Returns true when a download is started or the file is reported as already cached. It
        // returns false for an empty uri, a missing map, or no external storage.
        boolean result = false;
        if (cache != null && fromUri != null && fromUri.length() > 0)
        {
            // A download is needed if overwrite is set, the entry is not pinned, or its file is
            // missing; short-circuit evaluation runs the file check only for pinned entries.
            // Example: pinned, file present and overwrite false leads to the ALREADY_IN_CACHE
            // branch.
            if (overwrite || !cache.isPinned(fromUri) ||
                    !new File(cache.getPath(fromUri)).exists())
            {
                // Without external storage, nothing changes and false is returned.
                if (StorageUtils.isExternalStorageAvailable())
                {
                    // The entry is marked QUEUED before the downloader starts. cancelDownload
                    // ignores QUEUED entries and only cancels once the receiver has set
                    // DOWNLOADING.
                    cache.setState(fromUri, CacheState.QUEUED);
                    // mkdirs creates the directory named by the map's getName, including missing
                    // parents, and does nothing if it already exists.
                    new File(cache.getName()).mkdirs();
                    String name = cache.getUrl(fromUri);
                    cache.putString(fromUri, name);
                    Intent intent = new Intent(this, FileDownloader.class);

                    intent.putExtra(EXTRA_FROM_URI, fromUri);
                    intent.putExtra(EXTRA_TO_PATH, cache.getPath(fromUri));
                    intent.putExtra(EXTRA_ACCEPT_HEADER, "audio/*");
                    intent.putExtra(EXTRA_AUTOPLAY, autoplay);
                    intent.putExtra(EXTRA_OVERWRITE, false);
                    ArrayList<String> bad = new ArrayList();
                    bad.add("text/html");
                    intent.putStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES,
                            bad);
                    startService(intent);
                    result = true;
                }
            }
            else
            {
                // Already downloaded: report it as being in the cache.
                String toPath = cache.getPath(fromUri);
                // The ALREADY_IN_CACHE broadcast carries the same uri, path and autoplay extras as
                // DOWNLOADED, so the existing file can be used without a new download.
                cache.setState(fromUri, CacheState.READY);
                Intent intent = new Intent();
                intent.setAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.ALREADY_IN_CACHE");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(EXTRA_FROM_URI, fromUri);
                intent.putExtra(EXTRA_TO_PATH, toPath);
                intent.putExtra(EXTRA_AUTOPLAY, autoplay);
                sendBroadcast(intent);
                result = true;
            }
        }
        return result;
    }
}
