/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a broadcast. onHandleIntent dispatches on the action. Load reads a
 * file header through a PlaylistSerializer, checks its age, and reads the full playlist only if it
 * is fresh. Expand builds a new Playlist from string-array resources with a PlaylistBuilder and
 * can then save it; save writes through a new serializer. Each stage records a PlaylistStatus both
 * in a field and in private shared preferences, where the static queries read it. Cancel requests
 * are intercepted in onStartCommand on the main thread.
 */
package com.mivorio.dev31753.app106535;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

/*
 * IntentService that loads, expands and saves a Playlist in the background.
 * <br><br>
 * Objects encapsulated are:
 * <ol>
 * <li>Playlist
 * <li>PlaylistBuilder
 * <li>PlaylistSerializer
 * </ol>
 * The current Status is kept in the shared preferences so that other components can query it.
 * Debug messages are built but not logged.
 */
public class Podcast7211_PlaylistManager extends IntentService
{
    //================================================================================
    // Constants
    //================================================================================

    protected static final String	OUR_SHARED_PREFS_NAME		= "com.mivorio.dev31753.app106535.Podcast7211.PlaylistManager";
    /**
     * Key under which setStatus stores the status enum's name() and getStatus reads it back.
     */
    protected static final String	PREF_KEY_STATUS				= "STATUS";

    // Actions
    public static final String ACTION_CANCEL                = "com.mivorio.dev31753.app106535.Podcast7211.PlaylistManager.action.CANCEL";
    /**
     * Load, save and expand are performed in onHandleIntent. Cancel is acted on in onStartCommand,
     * before the intent is queued.
     */
    public static final String ACTION_LOAD                  = "com.mivorio.dev31753.app106535.Podcast7211.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE                  = "com.mivorio.dev31753.app106535.Podcast7211.PlaylistManager.action.SAVE";
    public static final String ACTION_EXPAND                = "com.mivorio.dev31753.app106535.Podcast7211.PlaylistManager.action.EXPAND";

    // Broadcasts
    public static final String BROADCAST_ERROR              = "com.mivorio.dev31753.app106535.Podcast7211.PlaylistManager.broadcast.ERROR";
    /**
     * Every broadcast is sent with CATEGORY_DEFAULT. Error, not-loaded and saved broadcasts carry
     * the filename when there is one, and error broadcasts also carry the status name.
     */
    public static final String BROADCAST_PLAYLIST_LOADED    = "com.mivorio.dev31753.app106535.Podcast7211.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED= "com.mivorio.dev31753.app106535.Podcast7211.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED     = "com.mivorio.dev31753.app106535.Podcast7211.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED  = "com.mivorio.dev31753.app106535.Podcast7211.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    // Extras
    public static final String EXTRA_DESC_RES_ID            = "com.mivorio.dev31753.app106535.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    /**
     * Extra keys shared by incoming action intents and outgoing broadcasts; the *_RES_ID extras
     * are int resource ids of string arrays used by expand.
     */
    public static final String EXTRA_FILENAME               = "com.mivorio.dev31753.app106535.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_FILES_RES_ID           = "com.mivorio.dev31753.app106535.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS      = "com.mivorio.dev31753.app106535.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST               = "com.mivorio.dev31753.app106535.PlaylistManager.extra.PLAYLIST";
    public static final String EXTRA_PLAYLIST_ID            = "com.mivorio.dev31753.app106535.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING   = "com.mivorio.dev31753.app106535.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS                 = "com.mivorio.dev31753.app106535.PlaylistManager.extra.STATUS";
    public static final String EXTRA_TITLES_RES_ID          = "com.mivorio.dev31753.app106535.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID     = "com.mivorio.dev31753.app106535.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    //================================================================================
    // Non-static instance variables
    //================================================================================

    // Encapsulated objects that perform the real work in the background
    private volatile boolean            cancelled;
    /**
     * Kept in fields rather than locals so onStartCommand and onDestroy, which run on the main
     * thread, can cancel the object the worker thread is using; volatile makes the new reference
     * visible across those threads.
     */
    private volatile PlaylistBuilder 	builder;
    private volatile PlaylistSerializer	serializer;

    /**
     * In-memory copy of the last status written by setStatus. broadcastError and the not-loaded
     * broadcast read it, and onDestroy reads it on the main thread.
     */
    private volatile PlaylistStatus	status = PlaylistStatus.UNKNOWN;

    //================================================================================
    // Constructors
    //================================================================================

    public Podcast7211_PlaylistManager()
    {
        // Name given to the IntentService worker thread that runs onHandleIntent.
        super("Podcast7211_PlaylistManager");
    }

    //================================================================================
    // Methods
    //================================================================================

    /*
     * Reads the Status stored in the shared preferences, UNKNOWN if none is stored.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper)
    {
        // Stays UNKNOWN when the preferences file or the key is absent, so callers never get null.
        PlaylistStatus			freshness           = PlaylistStatus.UNKNOWN;
        // Static and takes a ContextWrapper, so any activity or service can read the status
        // without a reference to a running instance of this service.
        SharedPreferences ourSharedPrefs    = contextWrapper.getSharedPreferences(OUR_SHARED_PREFS_NAME, Context.MODE_PRIVATE);

        if      (ourSharedPrefs != null)
        {
            if (ourSharedPrefs.contains(PREF_KEY_STATUS))
            {
                // PlaylistStatus.valueOf throws IllegalArgumentException if the stored name no longer
                // matches a Status constant. Renaming a constant therefore breaks reading values
                // that were already stored.
                freshness       = PlaylistStatus.valueOf(ourSharedPrefs.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }

        return  freshness;
    }

    /*
     * Loads a saved playlist, rejecting it if it is older than maxAgeMilliseconds (when positive).
     */
    private Playlist loadPlaylist(String	filename, long	maxAgeMilliseconds)
    {

        // Null is returned for every outcome except a fresh, successfully read playlist; the
        // reason is left in the status.
        Playlist 			loadedPlaylist      = null;

        // Stored in the field so a cancel from onStartCommand or onDestroy can set this
        // serializer's cancelState while it reads.
        serializer				= new PlaylistSerializer();
        if	(serializer != null)
        {
            try 
            {
                // Captured before the header is read, so the time spent reading does not add to
                // the computed age.
                long	now = System.currentTimeMillis();
                // Only the header is read first; the full playlist is read further down, and only
                // if the timestamp passes the age check.
                serializer.readHeader(this, filename);
                // A cancelled or failed header read returns null without changing the status,
                // which stays at LOADING as set by onHandleIntent.
                if      (serializer.isCancelled()  ||  serializer.isFailed())
                {
                    // Nothing was loaded
                }
                else
                {
                    long	age = now - serializer.timestamp;
                    // A maxAgeMilliseconds of zero or less disables the check. Example: with a max
                    // of 86400000 and a timestamp 90000000 ms old, age exceeds the max and the
                    // status becomes STALE. A timestamp later than now gives a negative age and is
                    // also treated as stale.
                    if (maxAgeMilliseconds > 0L  &&  (age < 0L  ||  age > maxAgeMilliseconds) )
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else
                    {
                        loadedPlaylist	= serializer.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            }
            catch (FileNotFoundException fnfex)
            {
                // A missing file yields NOT_FOUND rather than ERROR_LOADING, so receivers of the
                // not-loaded broadcast can tell the two apart.
                Log.w("PlaylistManager", "File not found, VAVAVOOM: " + filename);
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ioex)
            {
                ioex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return loadedPlaylist;
    }

    /**
     * Sets ERROR_SAVING or SAVED and broadcasts the outcome; it is called both for ACTION_SAVE and
     * after an expand when saving was requested.
     */
    private void savePlaylist(Playlist	playlist, String filename)
    {

        // A null playlist or a null or empty filename is rejected before any serializer is
        // created; the error broadcast then carries the filename only if it is non-null.
        if (playlist == null  ||  filename == null  || "".equals(filename))
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
        else
        {
            setStatus(PlaylistStatus.SAVING);
            // Replaces any serializer left from an earlier request, so onDestroy checks the save
            // in progress.
            serializer	= new PlaylistSerializer(playlist);

            if (serializer != null)
            {
				try
				{
					serializer.writePlaylist(this, filename);
					// SAVED is committed before the broadcast goes out, so a receiver that calls
					// getStatus sees the new value.
					setStatus(PlaylistStatus.SAVED);

					Intent intent = new Intent();
					intent.setAction(Podcast7211_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra(Podcast7211_PlaylistManager.EXTRA_FILENAME, filename);
					sendBroadcast(intent);
				}
				catch (IOException e)
				{
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
        }
    }

	/**
	 * Updates the field first, so broadcastError calls that follow report this status, and then
	 * persists it for other components.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		SharedPreferences ourSharedPrefs        = getSharedPreferences(OUR_SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		if      (ourSharedPrefs != null)
		{
			SharedPreferences.Editor editor     = ourSharedPrefs.edit();
			if      (editor != null)
			{
				editor.putString(PREF_KEY_STATUS, status.name());
				// commit() writes synchronously, so the stored status is already current when the
				// broadcasts that follow a setStatus call are sent.
				editor.commit();
			}
		}
	}

	/**
	 * The status sent is whatever the field holds at call time. Every caller therefore calls
	 * setStatus first; reversing that order would broadcast the previous status.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction(Podcast7211_PlaylistManager.BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status name can be turned back into a Status with PlaylistStatus.valueOf.
		intent.putExtra(Podcast7211_PlaylistManager.EXTRA_STATUS, status.name());
		if (filename != null)
		{
			intent.putExtra(Podcast7211_PlaylistManager.EXTRA_FILENAME, filename);
		}
		if (playlistId != null)
		{
			intent.putExtra(Podcast7211_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(intent);
	}

	//================================================================================
    // Status queries
    //================================================================================

	static boolean isExpanding(ContextWrapper context)
    {
        // True only during an expand. isLoading and isSaving below also report true in this state,
        // because an expand can end with a save.
        return  (getStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoading(ContextWrapper context)
    {
        PlaylistStatus status = getStatus(context);

		return  (status == PlaylistStatus.LOADING  ||  status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper context)
    {
        PlaylistStatus status = getStatus(context);

        return  (status == PlaylistStatus.SAVING  ||  status == PlaylistStatus.EXPANDING);
    }

    //================================================================================
    // Lifecycle methods
    //================================================================================

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    /**
     * Runs on the main thread while the worker may still be inside a serializer or builder call,
     * so cancellation here goes through their own state.
     */
    @Override
    public void onDestroy()
    {
        // Saving is never cancelled
        if (this.status == PlaylistStatus.SAVING)
        {
        }
        else if (serializer != null)
        {
            // Only a running or pending serializer is marked cancelled.
            if (serializer.isRunning()  ||  serializer.isPending())
            {
                serializer.cancelState = CancelState.CANCELLED;
            }
        }

        // Unlike the serializer, the builder is cancelled even while status is SAVING.
        if (builder != null  &&  (builder.isRunning()  ||  builder.isPending()) )
        {
            builder.cancel();
        }

        super.onDestroy();
    }

    //================================================================================
    // IntentService methods
    //================================================================================

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if	(intent	!= null)
        {
            String action = intent.getAction();

            // Each action is handled to completion before the next queued intent starts, because
            // IntentService runs one intent at a time on a single worker thread.
            if      (ACTION_LOAD.equals(action))
            {
                setStatus(PlaylistStatus.LOADING);

                String filename				= intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to 86400000 ms, which is 24 hours, when the intent carries no max-age
                // extra.
                long	maxAgeMilliseconds	= intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                String	resultFilename;

                // A null or empty filename skips the serializer entirely and reports
                // ERROR_LOADING.
                if      (filename == null  ||  "".equals(filename))
                {
                    resultFilename  = filename;

                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(resultFilename, null);
                }
                else
                {
                    Playlist 	loadedPlaylist 		= loadPlaylist(filename, maxAgeMilliseconds);
                    resultFilename  = filename;

                    // Treated as cancelled if the service-wide flag is set, or if either the
                    // serializer or the builder reports cancellation; the builder can be left over
                    // from an earlier expand on this instance.
                    if	(cancelled	?
                            true
                            :
                            (serializer	!= null	?
                                    serializer.isCancelled()
                                    :
                                    false)
                                    ||
                                    (	builder		!= null	?
                                            builder.isCancelled()
                                            :
                                            false)
                            )
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(resultFilename, null);
                    }
                    else
                    {
                        if      (loadedPlaylist             != null)
                        {
                            if (loadedPlaylist != null)
                            {
                                Intent loadedIntent = new Intent();
                                loadedIntent.setAction(Podcast7211_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
                                loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                loadedIntent.putExtra(Podcast7211_PlaylistManager.EXTRA_PLAYLIST, loadedPlaylist);
                                loadedIntent.putExtra(Podcast7211_PlaylistManager.EXTRA_FILENAME, filename);
                                sendBroadcast(loadedIntent);
                            }
                        }
                        else
                        {
                            // Sent for stale, missing, failed or unreadable files; the status name
                            // distinguishes them, for example STALE versus NOT_FOUND. A cancelled
                            // or failed header read leaves it as LOADING.
                            Intent notLoadedIntent = new Intent();
                            notLoadedIntent.setAction(Podcast7211_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
                            notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            notLoadedIntent.putExtra(Podcast7211_PlaylistManager.EXTRA_STATUS, status.name());
                            notLoadedIntent.putExtra(Podcast7211_PlaylistManager.EXTRA_FILENAME, filename);
                            sendBroadcast(notLoadedIntent);
                        }
                    }
                }
            }
            else if (ACTION_EXPAND.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);

                // Without a Playlist extra the whole expand is skipped and reported as
                // ERROR_EXPANDING with no playlist id.
                Playlist    playlistOriginal = intent.getParcelableExtra(EXTRA_PLAYLIST);
                if  (playlistOriginal != null)
                {
					String  playlistId  = playlistOriginal.getId();
					// A missing resource-id extra yields 0. getStringArray further down throws
					// Resources.NotFoundException for an id that does not exist, and that
					// exception is not caught here.
					int filesResId          = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId         = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId   = intent.getIntExtra(EXTRA_DESC_RES_ID, 0);
                    int trackTypesResId     = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String  filename        = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs both the extra set to true and a filename other than "". A null
                    // filename still passes this test, and savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterward   = !"".equals(filename)
                            &&  intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					Playlist expandedPlaylist = null;

                    // The cancelled flag is set in onStartCommand and is not cleared anywhere in
                    // this class. Once it is set, every later expand handled by this instance ends
                    // here.
                    if	(cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistOriginal.getId());
                        return;
                    }
                    else
                    {
                        Resources resources		= getResources();

                        if	(playlistOriginal != null
                                &&
                                resources != null
                                )
                        {
                            // Stored in the field so onStartCommand and onDestroy can cancel the
                            // build while addTracks or build runs.
                            builder		=
                                    new PlaylistBuilder(	playlistOriginal.getId(),
                                            playlistOriginal.getActivityClassName()
                                    );
                            if	(builder != null)
                            {
                                // All four arrays are looked up from the intent's ids and handed
                                // to addTracks together.
                                String[]	files			= resources.getStringArray(filesResId);
                                String[]	titles			= resources.getStringArray(titlesResId);
                                String[]	descriptions	= resources.getStringArray(descriptionsResId);
                                String[]	trackTypes		= resources.getStringArray(trackTypesResId);

                                expandedPlaylist
                                        =
                                        builder
                                                .setTitle(playlistOriginal.getTitle())
                                                .setDescription(playlistOriginal.getDescription())
                                                .setImageUrl(playlistOriginal.getImageUrl())
                                                .setCategory(playlistOriginal.getCategory())
                                                .addTracks(files, titles, descriptions, trackTypes)
                                                .build();
                            }
                        }
                    }

                    // Checked before the result, so a cancelled build reports CANCELLED_EXPANDING
                    // even when build returned a playlist.
                    if      (builder  !=  null  &&  builder.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (expandedPlaylist != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (expandedPlaylist != null)
                        {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction(Podcast7211_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            expandedIntent.putExtra(Podcast7211_PlaylistManager.EXTRA_PLAYLIST, expandedPlaylist);
                            expandedIntent.putExtra(Podcast7211_PlaylistManager.EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(expandedIntent);
                        }

                        // The save happens after the expanded broadcast has gone out. Its own
                        // outcome arrives as a separate saved or error broadcast.
                        if      (saveAfterward)
                        {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    }
                    else
                    {
                        // Reached when no builder was created or when build returned null.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action))
            {
                // Set here and again inside savePlaylist; setting it first lets isSaving report
                // true from the start of the request.
                setStatus(PlaylistStatus.SAVING);

                Playlist    playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
                String      filename = intent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(playlist, filename);
            }
            else if	(ACTION_CANCEL.equals(action))
            {
                // Cancelling is handled in onStartCommand()
            }
        }
    }

    // The service is starting, due to a call to startService()
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Runs on the main thread for every startService call, before super queues the intent.
        // This lets a cancel reach work that is already running on the worker thread.
        if	(intent	!= null)
        {
            String action = intent.getAction();

            if	(ACTION_CANCEL.equals(action))
            {
				// Volatile, so the worker thread sees it at its next check in onHandleIntent.
				cancelled       = true;
				if      (serializer != null)
				{
					serializer.cancelState =
							CancelState.CANCELLED;
				}
				if      (builder != null)
				{
					builder.cancel();
				}
				// Stops the service, which leads to onDestroy and its own cancellation of any
				// running serializer or builder.
				stopSelf();
			}
		}

		// The super call queues every intent, the cancel intent included; onHandleIntent does
		// nothing for ACTION_CANCEL.
		return super.onStartCommand(intent, flags, startId);
	}
}
