/*
 * An IntentService that loads, expands and saves playlists one intent at a time on its worker
 * thread, and announces each outcome with a broadcast. It records every step as a PlaylistStatus
 * in a private SharedPreferences file, so other components can ask whether work is under way
 * through the static helpers without binding. onStartCommand runs on the main thread before an
 * intent is queued, so a cancel intent can set the cancelled flag and cancel the current
 * serializer or builder while onHandleIntent is still busy with an earlier intent. Loading reads a
 * header first to check its age, and expanding can go straight on to saving.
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

public class Podcast7212_PlaylistManager extends IntentService
{
	static final String TAG = "PlaylistManager";

	static final String PREFERENCES_FILE = "com.mivorio.dev31753.app106535.Podcast7212.PlaylistManager";
	static final String PREFERENCES_STATUS = "STATUS";

	static final String extraFilename = "com.mivorio.dev31753.app106535.PlaylistManager.extra.FILENAME";
	static final String extraMaxAgeMillis = "com.mivorio.dev31753.app106535.PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String extraPlaylist = "com.mivorio.dev31753.app106535.PlaylistManager.extra.PLAYLIST";
	static final String extraPlaylistId = "com.mivorio.dev31753.app106535.PlaylistManager.extra.PLAYLIST_ID";
	static final String extraFilesResId = "com.mivorio.dev31753.app106535.PlaylistManager.extra.FILES_RES_ID";
	static final String extraTitlesResId = "com.mivorio.dev31753.app106535.PlaylistManager.extra.TITLES_RES_ID";
	static final String extraDescriptionsResId = "com.mivorio.dev31753.app106535.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String extraTrackTypesResId = "com.mivorio.dev31753.app106535.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static final String extraSaveAfterExpanding = "com.mivorio.dev31753.app106535.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	static final String extraStatus = "com.mivorio.dev31753.app106535.PlaylistManager.extra.STATUS";

	static final String broadcastPlaylistLoaded = "com.mivorio.dev31753.app106535.Podcast7212.PlaylistManager.broadcast.PLAYLIST_LOADED";
	static final String broadcastPlaylistNotLoaded = "com.mivorio.dev31753.app106535.Podcast7212.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	static final String broadcastPlaylistExpanded = "com.mivorio.dev31753.app106535.Podcast7212.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	static final String broadcastPlaylistSaved = "com.mivorio.dev31753.app106535.Podcast7212.PlaylistManager.broadcast.PLAYLIST_SAVED";

	static final String broadcastError = "com.mivorio.dev31753.app106535.Podcast7212.PlaylistManager.broadcast.ERROR";

	static final String actionLoadPlaylist = "com.mivorio.dev31753.app106535.Podcast7212.PlaylistManager.action.LOAD";
	static final String actionExpandPlaylist = "com.mivorio.dev31753.app106535.Podcast7212.PlaylistManager.action.EXPAND";
	static final String actionSavePlaylist = "com.mivorio.dev31753.app106535.Podcast7212.PlaylistManager.action.SAVE";
	static final String actionCancel = "com.mivorio.dev31753.app106535.Podcast7212.PlaylistManager.action.CANCEL";

	/**
	 * Set only by a cancel intent, and checked by the load and expand branches once their work
	 * returns.
	 */
	private volatile boolean cancelled;
	/**
	 * Replaced on each load or save, so onStartCommand and onDestroy act on whichever serializer
	 * was created last.
	 */
	private volatile PlaylistSerializer serializer;
	private volatile PlaylistBuilder builder;
	/**
	 * Mirrors the value last written by setStatus, and it is the status that error and not-loaded
	 * broadcasts carry.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Podcast7212_PlaylistManager()
	{
		super("Podcast7212_PlaylistManager");
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	public void onDestroy()
	{
		// A serializer that is saving is left alone so the write can finish; only a pending or
		// running load is cancelled.
		if (status != PlaylistStatus.SAVING &&
			serializer != null &&
			(serializer.isPending() || serializer.isRunning()))
		{
			serializer.cancelState = CancelState.CANCELLED;
		}

		if (builder != null &&
			(builder.isPending() || builder.isRunning()))
		{
			builder.cancel();
		}

		super.onDestroy();
	}

	/**
	 * Returns null unless the header reads cleanly and is fresh enough; the outcome goes into the
	 * status rather than the return value.
	 */
	private Playlist loadSavedPlaylist(String filename, long maxAgeMillis)
	{

		Playlist playlist = null;

		serializer = new PlaylistSerializer();

		if (serializer != null)
		{
			try
			{
				// Taken before the header is read, so slow file access does not add to the age.
				long now = System.currentTimeMillis();

				serializer.readHeader(this, filename);

				// Only load playlist if serializer was not cancelled.
				if (!serializer.isCancelled() &&
					!serializer.isFailed())
				{

					long age = now - serializer.timestamp;

					// A maxAgeMillis of zero or less turns the age check off. Example: with a
					// limit of 86,400,000 and a header 90,000,000 ms old, age exceeds the limit,
					// so the status becomes STALE and nothing is read. A negative age, from a
					// timestamp after now, is also treated as stale.
					if (maxAgeMillis > 0 &&
						(age < 0 || age > maxAgeMillis))
					{

						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						playlist = serializer.readPlaylist(this);

						setStatus(PlaylistStatus.FRESH);
					}
				}
			}
			catch (FileNotFoundException e)
			{
				Log.w(TAG, "File not found, VAVAVOOM: " + filename);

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
	 * commit() writes synchronously, so a readStatus call from elsewhere sees the new value as
	 * soon as this returns.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;

		SharedPreferences sharedPreferences = getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);

		if (sharedPreferences != null)
		{
			SharedPreferences.Editor editor = sharedPreferences.edit();

			if (editor != null)
			{
				editor.putString(PREFERENCES_STATUS, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Returns UNKNOWN when nothing has been stored yet. valueOf throws IllegalArgumentException if
	 * the stored string is not a PlaylistStatus name.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);

		if (sharedPreferences != null &&
			sharedPreferences.contains(PREFERENCES_STATUS))
		{
			status = PlaylistStatus.valueOf(sharedPreferences.getString(PREFERENCES_STATUS, PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}

	/**
	 * A null playlist or a null or empty filename is rejected with ERROR_SAVING and an error
	 * broadcast, and nothing is written.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{

		if (playlist == null ||
			filename == null ||
			"".equals(filename))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);

			broadcastError(filename, null);

			return;
		}

		// Set before the serializer exists, so onDestroy sees SAVING and does not cancel the
		// write.
		setStatus(PlaylistStatus.SAVING);

		serializer = new PlaylistSerializer(playlist);

		if (serializer != null)
		{
			try
			{
				serializer.writePlaylist(this, filename);

				setStatus(PlaylistStatus.SAVED);

				Intent intent = new Intent();
				intent.setAction(broadcastPlaylistSaved);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra(extraFilename, filename);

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

	/**
	 * Receivers tell the kind of failure apart by the status name. The filename and playlist id
	 * extras are present only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId)
	{

		Intent intent = new Intent();
		intent.setAction(broadcastError);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(extraStatus, status.name());

		if (filename != null)
		{
			intent.putExtra(extraFilename, filename);

		}
		if (playlistId != null)
		{
			intent.putExtra(extraPlaylistId, playlistId);
		}
		sendBroadcast(intent);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			String action = intent.getAction();

			if (actionLoadPlaylist.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);

				String filename = intent.getStringExtra(extraFilename);
				// With no extra, the default of 86,400,000 ms (24 hours) applies.
				long maxAgeMillis = intent.getLongExtra(extraMaxAgeMillis, 86400000L);
				Playlist playlist = null;

				if (filename != null &&
					!"".equals(filename))
				{

					playlist = loadSavedPlaylist(filename, maxAgeMillis);

					// Load counts as cancelled if the flag is set or the serializer or builder
					// reports cancellation, whichever the cancel reached first.
					if (!cancelled &&
						(serializer == null || !serializer.isCancelled()) &&
						(builder == null || !builder.isCancelled()))
					{
						if (playlist != null)
						{

							if (playlist != null)
							{
								Intent localIntent = new Intent();
								localIntent.setAction(broadcastPlaylistLoaded);
								localIntent.addCategory(Intent.CATEGORY_DEFAULT);
								localIntent.putExtra(extraPlaylist, playlist);
								localIntent.putExtra(extraFilename, filename);

								sendBroadcast(localIntent);
							}
						}
						else
						{

							// The status explains why no playlist came back, for example STALE or
							// NOT_FOUND.
							Intent localIntent = new Intent();
							localIntent.setAction(broadcastPlaylistNotLoaded);
							localIntent.addCategory(Intent.CATEGORY_DEFAULT);
							localIntent.putExtra(extraStatus, status.name());
							localIntent.putExtra(extraFilename, filename);

							sendBroadcast(localIntent);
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
					setStatus(PlaylistStatus.ERROR_LOADING);

					broadcastError(filename, null);
				}
			}
			else if (actionExpandPlaylist.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);

				Playlist emptyPlaylist = intent.getParcelableExtra(extraPlaylist);
				Playlist expandedPlaylist = null;

				if (emptyPlaylist != null)
				{
					String playlistId = emptyPlaylist.getId();
					// Each id must name a string-array resource. A missing extra gives 0, and
					// getStringArray throws Resources.NotFoundException for an id that does not
					// exist.
					int filesResId = intent.getIntExtra(extraFilesResId, 0);
					int titlesResId = intent.getIntExtra(extraTitlesResId, 0);
					int descriptionsResId = intent.getIntExtra(extraDescriptionsResId, 0);
					int trackTypesResId = intent.getIntExtra(extraTrackTypesResId, 0);
					String filename = intent.getStringExtra(extraFilename);
					// A null filename still makes this true when the extra is set. savePlaylist
					// then rejects it with ERROR_SAVING after the expanded broadcast has gone out.
					boolean shouldSave = !"".equals(filename) && intent.getBooleanExtra(extraSaveAfterExpanding, false);

					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, emptyPlaylist.getId());
						return;
					}
					else if (emptyPlaylist != null)
					{
						Resources resources = getResources();

						if (resources != null)
						{
							builder = new PlaylistBuilder(emptyPlaylist.getId(), emptyPlaylist.getActivityClassName());

							if (builder != null)
							{
								String[] filenames = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);

								expandedPlaylist = builder
									.setKey(emptyPlaylist.getKey())
									.setTitle(emptyPlaylist.getTitle())
									.setSubtitle(emptyPlaylist.getSubtitle())
									.setImageUrl(emptyPlaylist.getImageUrl())
									.addTracks(filenames, titles, descriptions, trackTypes)
									.build();

							}
						}
					}

					// A builder cancelled during build takes priority over any playlist it
					// returned.
					if (builder != null &&
						builder.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);

						broadcastError(null, playlistId);
					}
					else if (expandedPlaylist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);

						if (expandedPlaylist != null)
						{
							// Sent before any save, so receivers get the expanded playlist even if
							// saving it fails.
							Intent localIntent = new Intent();
							localIntent.setAction(broadcastPlaylistExpanded);
							localIntent.addCategory(Intent.CATEGORY_DEFAULT);
							localIntent.putExtra(extraPlaylist, expandedPlaylist);
							localIntent.putExtra(extraPlaylistId, expandedPlaylist.getId());

							sendBroadcast(localIntent);
						}

						if (shouldSave)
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
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);

					broadcastError(null, null);
				}
			}
			else if (actionSavePlaylist.equals(action))
			{
				// savePlaylist sets SAVING again, or ERROR_SAVING if its inputs are rejected.
				setStatus(PlaylistStatus.SAVING);

				Playlist playlist = intent.getParcelableExtra(extraPlaylist);
				String filename = intent.getStringExtra(extraFilename);

				savePlaylist(playlist, filename);
			}
			else if (actionCancel.equals(action))
			{
				// Cancellation is handled in onStartCommand().
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			String action = intent.getAction();

			if (actionCancel.equals(action))
			{
				// Runs on the main thread, so it takes effect during the intent being handled
				// rather than waiting in the queue. stopSelf leads to onDestroy.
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

	static boolean isExpanding(ContextWrapper context)
	{
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Both checks read the persisted status, so they work from any component with a
	 * ContextWrapper.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);

		return status == PlaylistStatus.LOADING ||
			status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);

		return status == PlaylistStatus.SAVING ||
			status == PlaylistStatus.EXPANDING;
	}
}
