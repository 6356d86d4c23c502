/*
 * Loads, expands and saves playlists on the IntentService worker thread and reports each outcome
 * by broadcast. It also stores its current status in shared preferences so that other components
 * can query it through the static helpers. onHandleIntent dispatches on the action. LOAD reads a
 * saved file through a PlaylistSerializer and checks its age; EXPAND builds a full playlist from
 * four string-array resources with a PlaylistBuilder and may then save it; SAVE writes a playlist.
 * CANCEL runs in onStartCommand on the main thread, so it can flag the serializer and builder
 * while a worker request is still running.
 */
package com.mivorio.dev31753.app106535;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The mutable fields are volatile because onStartCommand and onDestroy run on the main thread
 * while onHandleIntent runs on the worker thread.
 */
public class Podcast7209_PlaylistManager extends IntentService
{

	private static final String		ACTION_LOAD			= "com.mivorio.dev31753.app106535.Podcast7209.PlaylistManager.action.LOAD";
	private static final String		ACTION_EXPAND		= "com.mivorio.dev31753.app106535.Podcast7209.PlaylistManager.action.EXPAND";
	private static final String		ACTION_SAVE			= "com.mivorio.dev31753.app106535.Podcast7209.PlaylistManager.action.SAVE";
	private static final String		ACTION_CANCEL		= "com.mivorio.dev31753.app106535.Podcast7209.PlaylistManager.action.CANCEL";

	/**
	 * Extra keys are used both for incoming request intents and for the outgoing broadcasts.
	 */
	private static final String		EXTRA_PLAYLIST		= "com.mivorio.dev31753.app106535.PlaylistManager.extra.PLAYLIST";
	private static final String		EXTRA_PLAYLIST_ID	= "com.mivorio.dev31753.app106535.PlaylistManager.extra.PLAYLIST_ID";
	private static final String		EXTRA_FILENAME		= "com.mivorio.dev31753.app106535.PlaylistManager.extra.FILENAME";
	private static final String		EXTRA_FILES_RES_ID	= "com.mivorio.dev31753.app106535.PlaylistManager.extra.FILES_RES_ID";
	private static final String		EXTRA_TITLES_RES_ID	= "com.mivorio.dev31753.app106535.PlaylistManager.extra.TITLES_RES_ID";
	private static final String		EXTRA_DESCRIPTIONS_RES_ID	= "com.mivorio.dev31753.app106535.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String		EXTRA_TRACK_TYPES_RES_ID	= "com.mivorio.dev31753.app106535.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String		EXTRA_MAX_AGE_MILLISECS		= "com.mivorio.dev31753.app106535.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String		EXTRA_STATUS				= "com.mivorio.dev31753.app106535.PlaylistManager.extra.STATUS";
	private static final String		EXTRA_SAVE_AFTER_EXPANDING	= "com.mivorio.dev31753.app106535.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	private static final String		BROADCAST_PLAYLIST_LOADED		= "com.mivorio.dev31753.app106535.Podcast7209.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String		BROADCAST_PLAYLIST_EXPANDED		= "com.mivorio.dev31753.app106535.Podcast7209.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String		BROADCAST_PLAYLIST_SAVED		= "com.mivorio.dev31753.app106535.Podcast7209.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String		BROADCAST_PLAYLIST_NOT_LOADED	= "com.mivorio.dev31753.app106535.Podcast7209.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String		BROADCAST_ERROR					= "com.mivorio.dev31753.app106535.Podcast7209.PlaylistManager.broadcast.ERROR";

	/**
	 * 24*60*60*1000 = 86,400,000 ms, one day; the product fits in int before it is widened to
	 * long.
	 */
	private static final long		DEFAULT_MAX_AGE_MILLS		= 24*60*60*1000;

	private static final String		PREFS_FILENAME				= "com.mivorio.dev31753.app106535.Podcast7209.PlaylistManager";
	private static final String		PREF_STATUS					= "STATUS";

	/**
	 * Replaced on each load, save and expand, and kept in fields so that a CANCEL or onDestroy on
	 * the main thread can reach the work in progress.
	 */
	private volatile PlaylistSerializer		serializer;
	private volatile PlaylistBuilder		builder;

	/**
	 * Only ever set to true, so once cancelled, later LOAD and EXPAND requests on this instance
	 * report cancellation.
	 */
	private volatile boolean		cancelled;
	/**
	 * Mirrors the value that setStatus writes to preferences.
	 */
	private volatile PlaylistStatus	status						= PlaylistStatus.UNKNOWN;


	/**
	 * Returns UNKNOWN when no status has been stored yet; a stored name that matches no
	 * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_FILENAME, MODE_PRIVATE);
		if ((prefs != null) && prefs.contains(PREF_STATUS))
		{
			status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
			String message = "got Status from prefs: " + status;
		}
		return status;
	}


	/**
	 * EXPANDING counts as loading here and as saving in isSaving, because an expand request may
	 * end with a save.
	 */
	static boolean isLoading(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = readStatus(contextWrapper);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}


	static boolean isExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.EXPANDING);
	}


	static boolean isSaving(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = readStatus(contextWrapper);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}


	public Podcast7209_PlaylistManager()
	{
		super("Podcast7209_PlaylistManager");
	}


	@Override
	public void onCreate()
	{
		super.onCreate();
	}


	/**
	 * A serializer is left alone while the status is SAVING so that a write in progress can
	 * finish; load work and any builder are cancelled.
	 */
	@Override
	public void onDestroy()
	{
		if ((status != PlaylistStatus.SAVING) && (serializer != null))
		{
			if (serializer.isPending() || serializer.isRunning())
			{
				serializer.cancelState = CancelState.CANCELLED;
			}
		}
		if ((builder != null) && (builder.isPending() || builder.isRunning()))
		{
			builder.cancel();
		}
		super.onDestroy();
	}


	/**
	 * Runs on the main thread before the intent is queued, so CANCEL takes effect at once instead
	 * of waiting behind the worker's current request. The super call still queues the CANCEL
	 * intent, which onHandleIntent ignores.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			String message = "onStartCommand() - action: " + action;
			if (ACTION_CANCEL.equals(action))
			{
				cancelled = true;
				if (serializer != null)
				{
					serializer.cancelState = CancelState.CANCELLED;
				}
				if (builder != null)
				{
					builder.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}


	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			String message = "onHandleIntent() - action: " + action;
			if (ACTION_LOAD.equals(action))
			{
				// LOADING is written before any work so that isLoading reports true from another
				// component during the read.
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra, a saved playlist older than one day is rejected as stale.
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLS);
				if ((filename != null) && !"".equals(filename))
				{
					message = "handleLoading: \"" + filename + "\", " + maxAgeMillisecs + ", mCancelled: " + cancelled;
					Playlist playlist = loadSavedPlaylist(filename, maxAgeMillisecs);
					// Cancellation is checked after the load, because a CANCEL may arrive while
					// the file is being read; any of the three flags turns the result into
					// CANCELLED_LOADING.
					if (!cancelled && ((serializer == null) || !serializer.isCancelled()) && ((builder == null) || !builder.isCancelled()))
					{
						if (playlist != null)
						{
							broadcastLoaded(playlist, filename);
						}
						else
						{
							// The status left by loadSavedPlaylist (STALE, NOT_FOUND,
							// ERROR_LOADING, or LOADING if the header read failed) travels in this
							// broadcast, so receivers can tell why nothing was loaded.
							broadcastNotLoaded(filename);
						}
					}
					else
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
				else
				{
					// A null or empty filename ends the request with ERROR_LOADING before any file
					// access.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
				if (playlist != null)
				{
					final String playlistId = playlist.getId();
					// Each resource id defaults to 0 when its extra is absent.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					boolean saveAfterExpanding = false;
					// A null filename still reads the save flag, and savePlaylist then rejects it
					// with ERROR_SAVING; only an empty string disables saving.
					if (!"".equals(filename))
					{
						saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}
					message = "handleExpanding: \"" + filename + "\", mCancelled: " + cancelled;
					Playlist expandedPlaylist = null;
					// Checked before building, so a service that was already cancelled skips the
					// resource reads entirely.
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						return;
					}
					else
					{
						if (playlist != null)
						{
							Resources res = getResources();
							if (res != null)
							{
								// Stored in the field before the build starts so that CANCEL or
								// onDestroy can stop it part-way.
								builder = new PlaylistBuilder(playlist.getId(), playlist.getActivityClassName());
								if (builder != null)
								{
									String[] files = res.getStringArray(filesResId);
									String[] titles = res.getStringArray(titlesResId);
									String[] descriptions = res.getStringArray(descriptionsResId);
									String[] trackTypes = res.getStringArray(trackTypesResId);
									// Copies title, description, shuffle mode and current index
									// from the request playlist, then adds tracks from the four
									// parallel arrays.
									expandedPlaylist = builder.setTitle(playlist.getTitle()).setDescription(playlist.getDescription()).setShuffleMode(playlist.getShuffleMode())
												.setCurrentIndex(playlist.getCurrentIndex()).addTracks(files, titles, descriptions, trackTypes).build();
									message = "playlist ID = " + playlist.getId() + ", activityClassName = " + playlist.getActivityClassName();
									message = "mPlaylistBuilder ID = " + builder.getId();
									message = "expandedPlaylist ID = " + (expandedPlaylist == null ? null : expandedPlaylist.getId()) + ", activityClassName = " + playlist.getActivityClassName();

								}
							}
						}
					}
					// A builder cancelled mid-build wins over any result it returned.
					if ((builder != null) && builder.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else
					{
						if (expandedPlaylist != null)
						{
							// The expanded playlist is broadcast before saving, so receivers get
							// it even if the save then ends in ERROR_SAVING.
							setStatus(PlaylistStatus.EXPANDED);
							broadcastExpanded(expandedPlaylist);
							if (saveAfterExpanding)
							{
								savePlaylist(expandedPlaylist, filename);
							}
						}
						else
						{
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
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
				// Setting SAVING here also shields the current serializer from cancellation in
				// onDestroy.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// cancellation is handled in onStartCommand()
			}
		}
	}


	/**
	 * Reads only the header first, so a stale file is rejected without reading the full playlist.
	 * The age uses a clock reading taken before readHeader; for example, with maxAgeMillisecs
	 * 86,400,000 and a timestamp two hours old, the age is 7,200,000, so the playlist is read and
	 * marked FRESH. A maxAgeMillisecs of 0 or less turns off the age check, and a timestamp in the
	 * future gives a negative age, which counts as stale. If the header read leaves the serializer
	 * cancelled or failed, null is returned and the status stays LOADING.
	 */
	private Playlist loadSavedPlaylist(String filename, long maxAgeMillisecs)
	{
		Playlist playlist = null;
		String message = "loadSavedPlaylist: \"" + filename + "\", " + maxAgeMillisecs;
		message = "Checking for playlist: " + filename;
		serializer = new PlaylistSerializer();
		if (serializer != null)
		{
			try
			{
				long nowMillisecs = System.currentTimeMillis();
				serializer.readHeader(this, filename);
				if (!serializer.isCancelled() && !serializer.isFailed())
				{
					message = "mPlaylistSerializer ID = " + serializer.id;
					long ageMillisecs = nowMillisecs - serializer.timestamp;
					if ((maxAgeMillisecs <= 0) || ((ageMillisecs >= 0) && (ageMillisecs <= maxAgeMillisecs)))
					{
						playlist = serializer.readPlaylist(this);
						message = "playlist ID = " + playlist.getId();
						message = "Playlist deemed fresh, age: " + ageMillisecs + "ms, loaded: " + filename;
						setStatus(PlaylistStatus.FRESH);
					}
					else
					{
						message = "Playlist deemed stale, age: " + ageMillisecs + "ms, rejected: " + filename;
						setStatus(PlaylistStatus.STALE);
					}
				}
			}
			catch (FileNotFoundException e)
			{
				// This handler sits ahead of the IOException handler, so a missing file is
				// reported as NOT_FOUND rather than ERROR_LOADING.
				message = "File not found, VAVAVOOM: " + filename;
				Log.w("PlaylistManager", message);
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}


	/**
	 * commit() writes synchronously, so by the time the following broadcast is sent, readStatus in
	 * a receiver already sees the new status.
	 */
	private void setStatus(PlaylistStatus newStatus)
	{
		status = newStatus;
		SharedPreferences prefs = getSharedPreferences(PREFS_FILENAME, MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null)
			{
				prefsEditor.putString(PREF_STATUS, newStatus.name());
				prefsEditor.commit();
			}
		}
	}


	/**
	 * Broadcast the loaded playlist.
	 */
	private void broadcastLoaded(Playlist playlist, String filename)
	{
		// Carries the playlist and filename but no status; receivers that need the status can call
		// readStatus.
		String message = "broadcastLoaded(), status: " + status;
		if (playlist != null)
		{
			Intent broadcast = new Intent();
			broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			broadcast.putExtra(EXTRA_PLAYLIST, playlist);
			broadcast.putExtra(EXTRA_FILENAME, filename);
			sendBroadcast(broadcast);
		}
	}


	private void broadcastNotLoaded(String filename)
	{
		String message = "broadcastNotLoaded(), status: " + status;
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		broadcast.putExtra(EXTRA_FILENAME, filename);
		sendBroadcast(broadcast);
	}


	/**
	 * The id is added separately, so receivers can match the result to their request without
	 * unparcelling the playlist.
	 */
	private void broadcastExpanded(Playlist playlist)
	{
		String message = "broadcastExpanded(), status: " + status;
		if (playlist != null)
		{
			Intent broadcast = new Intent();
			broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			broadcast.putExtra(EXTRA_PLAYLIST, playlist);
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
			sendBroadcast(broadcast);
		}
	}


	/**
	 * A null playlist, or a null or empty filename, skips straight to ERROR_SAVING and an error
	 * broadcast. After a successful write, the early return skips that error tail.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		String message = "savePlaylist(), filename: " + filename;
		message = "playlist: " + playlist;
		if ((playlist != null) && (filename != null) && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			message = "Saving playlist to: \"" + filename + "\"";
			// Assigned to the field before the write so that CANCEL can reach it; onDestroy skips
			// it because the status is SAVING.
			serializer = new PlaylistSerializer(playlist);
			message = "playlist ID = " + playlist.getId();
			message = "mPlaylistSerializer ID = " + serializer.id;
			if (serializer == null)
			{
				return;
			}
			try
			{
				serializer.writePlaylist(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				return;
			}
			catch (IOException e)
			{
				// fall through to output error
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}


	private void broadcastSaved(String filename)
	{
		String message = "broadcastSaved(), status: " + status;
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, filename);
		sendBroadcast(broadcast);
	}


	/**
	 * The filename and playlist id are added only when non-null, so receivers must treat both
	 * extras as optional; the status is always present.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		String message = "broadcastError(), status: " + status;
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
		{
			broadcast.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null)
		{
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(broadcast);
	}

}
