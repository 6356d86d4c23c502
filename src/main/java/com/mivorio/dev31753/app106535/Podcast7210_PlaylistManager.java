/*
 * An IntentService that loads, expands and saves playlists on its worker thread and reports each
 * outcome with a broadcast. A status field tracks progress, and every change to it is mirrored
 * into SharedPreferences, so other components can query it through the static helpers without
 * binding. LOAD reads a header with PlaylistSerializer and checks its timestamp against a maximum
 * age before reading the body. EXPAND builds a new playlist from four string-array resources with
 * PlaylistBuilder, and can chain into a save. CANCEL is handled in onStartCommand on the main
 * thread while onHandleIntent may be busy, which is why the shared fields are volatile.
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

/**
 * Service to manage loading and saving of Playlist objects.  Has the ability
 * to check whether playlist objects are older than a given age.
 */
public class Podcast7210_PlaylistManager extends IntentService {
  // Actions
  public static final String
   ACTION_LOAD =
     "com.mivorio.dev31753.app106535.Podcast7210.PlaylistManager.action.LOAD",
   ACTION_EXPAND =
     "com.mivorio.dev31753.app106535.Podcast7210.PlaylistManager.action.EXPAND",
   ACTION_CANCEL =
     "com.mivorio.dev31753.app106535.Podcast7210.PlaylistManager.action.CANCEL",
   ACTION_SAVE = "com.mivorio.dev31753.app106535.Podcast7210.PlaylistManager.action.SAVE";

  // Broadcasts
  public static final String
   BROADCAST_PLAYLIST_LOADED =
     "com.mivorio.dev31753.app106535.Podcast7210.PlaylistManager.broadcast.PLAYLIST_LOADED",
   BROADCAST_PLAYLIST_NOT_LOADED =
     "com.mivorio.dev31753.app106535.Podcast7210.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED",
   BROADCAST_ERROR =
     "com.mivorio.dev31753.app106535.Podcast7210.PlaylistManager.broadcast.ERROR",
   BROADCAST_PLAYLIST_EXPANDED =
     "com.mivorio.dev31753.app106535.Podcast7210.PlaylistManager.broadcast.PLAYLIST_EXPANDED",
   BROADCAST_PLAYLIST_SAVED =
     "com.mivorio.dev31753.app106535.Podcast7210.PlaylistManager.broadcast.PLAYLIST_SAVED";

  // Intent extras
  public static final String
   EXTRA_FILENAME =
     "com.mivorio.dev31753.app106535.PlaylistManager.extra.FILENAME",
   EXTRA_MAX_AGE_MILLISECS =
     "com.mivorio.dev31753.app106535.PlaylistManager.extra.MAX_AGE_MILLISECS",
   EXTRA_PLAYLIST =
     "com.mivorio.dev31753.app106535.PlaylistManager.extra.PLAYLIST",
   EXTRA_STATUS = "com.mivorio.dev31753.app106535.PlaylistManager.extra.STATUS",
   EXTRA_PLAYLIST_ID =
     "com.mivorio.dev31753.app106535.PlaylistManager.extra.PLAYLIST_ID",
   EXTRA_SAVE_AFTER_EXPANDING =
     "com.mivorio.dev31753.app106535.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
   EXTRA_FILES_RES_ID =
     "com.mivorio.dev31753.app106535.PlaylistManager.extra.FILES_RES_ID",
   EXTRA_TITLES_RES_ID =
     "com.mivorio.dev31753.app106535.PlaylistManager.extra.TITLES_RES_ID",
   EXTRA_DESCRIPTIONS_RES_ID =
     "com.mivorio.dev31753.app106535.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
   EXTRA_TRACK_TYPES_RES_ID =
     "com.mivorio.dev31753.app106535.PlaylistManager.extra.TRACK_TYPES_RES_ID";

  // SharedPrefs
  public static final String
   PREFS_NAME =
     "com.mivorio.dev31753.app106535.Podcast7210.PlaylistManager",
   PREFS_STATUS = "STATUS";

  // ////////////////////////////////////////////////////////////////////////
  // MEMBER VARIABLES
  // ////////////////////////////////////////////////////////////////////////
  private volatile PlaylistSerializer serializer;
  /**
   * Kept in a field, like serializer, so that onStartCommand and onDestroy can reach the builder
   * of an expansion that is running and cancel it.
   */
  private volatile PlaylistBuilder builder;
  /**
   * Set only by a CANCEL action and never cleared in this class. For the rest of this instance,
   * LOAD reports CANCELLED_LOADING and EXPAND returns before building.
   */
  private volatile boolean cancelled;
  /**
   * Starts as UNKNOWN and is changed only through setStatus. The error and not-loaded broadcasts
   * send status.name(), so it must be set before they are sent.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  // ////////////////////////////////////////////////////////////////////////
  // CONSTRUCTION
  // ////////////////////////////////////////////////////////////////////////
  public Podcast7210_PlaylistManager() {
    // The name given to super names the worker thread that runs onHandleIntent.
    super("Podcast7210_PlaylistManager");
  }

  // ////////////////////////////////////////////////////////////////////////
  // INTERNAL
  // ////////////////////////////////////////////////////////////////////////
  /**
   * Loads the saved playlist from the specified filename, checking to see if
   * too much time has elapsed since the playlist was retrieved.
   * 
   * @param filename
   *          the filename to retrieve.
   * @param maxAgeMillis
   *          the maximum age of the playlist, in milliseconds
   * @return the playlist loaded.  If file not found or an error occurs,
   *  returns null
   *
   */
   private Playlist loadSavedPlaylist(String filename, long maxAgeMillis) {
      // Stays null when the header read is cancelled or fails, when the file is stale or missing,
      // or when an IOException occurs. The caller tells these cases apart by the status.
      Playlist playlist = null;

      // See if the file already exists
      serializer = new PlaylistSerializer();
      if(serializer != null) {
         try {
            // The current time is taken before the header is read and is used as "now" when
            // computing the file's age.
            long filetime = System.currentTimeMillis();
            serializer.readHeader(this, filename);
            // This branch leaves the status unchanged, so it is still LOADING from onHandleIntent.
            // The caller then sees the serializer's cancelled flag, or broadcasts NOT_LOADED with
            // status LOADING.
            if(serializer.isCancelled() || serializer.isFailed()) {
               // Cancelled or error
            } else {
               // Example: with maxAgeMillis 86400000 and a timestamp 90000000 ms old, age is
               // 90000000, which is above the limit, so the result is STALE and null.
               long age = filetime - serializer.timestamp;
               // A negative age, meaning the timestamp lies in the future, also counts as stale. A
               // maxAgeMillis of 0 or less turns off the age check completely.
               if(maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                  setStatus(PlaylistStatus.STALE);
               } else {
                  // The body is read from the same serializer instance, after readHeader has
                  // succeeded.
                  playlist = serializer.readPlaylist(this);
                  setStatus(PlaylistStatus.FRESH);
               }
            }
         } catch(FileNotFoundException e) {
            Log.w("PlaylistManager", "File not found, VAVAVOOM: " + filename);
            // NOT_FOUND is what broadcastNotLoaded5 later reports to receivers.
            setStatus(PlaylistStatus.NOT_FOUND);
         } catch(IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
         }
      }
      return playlist;
   }

  /**
   * Reads the current PlaylistManager status from SharedPreferences.
   * 
   * @param context
   *          a Context object to gain access to SharedPreferences
   * @return the current PlaylistManager status.
   * @throws IllegalArgumentException
   *           the prefs string constant did not match any PlaylistManager
   *           status values. See {@link PlaylistStatus}
   */
  static PlaylistStatus readStatus(ContextWrapper context) {
    // Returned as is when the key was never written.
    PlaylistStatus statusTmp = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs =
      context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    if(prefs != null && prefs.contains(PREFS_STATUS)) {
      // valueOf throws IllegalArgumentException for a stored string that is not a PlaylistStatus
      // name. The default is never used, because contains has already confirmed the key exists.
      statusTmp =
        PlaylistStatus.valueOf(prefs.getString(
          PREFS_STATUS,
          PlaylistStatus.UNKNOWN.name()));
   }
   return statusTmp;
  }

   /**
    * Saves the specified playlist to the specified filename.  Also broadcasts
    * (1) PLAYLIST_SAVED or (2) ERROR.
    * 
    * @param playlist The playlist to save.
    * @param filename The filename to save to.
    * 
    */
   private void savePlaylist5(Playlist playlist, String filename) {
      // A null playlist, or a null or empty filename, skips the write and falls through to
      // ERROR_SAVING and the error broadcast.
      if(playlist != null
         && filename != null
         && ! "".equals(filename)) {
         // While the status is SAVING, onDestroy does not cancel the serializer, so a write that
         // has started can finish.
         setStatus(PlaylistStatus.SAVING);
         serializer = new PlaylistSerializer(playlist);
         if(serializer == null) {
            return;
         } else {
            try {
               serializer.writePlaylist(this, filename);
               setStatus(PlaylistStatus.SAVED);
               broadcastSaved5(filename);
               // Returning here keeps a successful save out of the error path below.
               return;
            } catch(IOException e) {
               e.printStackTrace();
            }
         }
      }
      // Reached for invalid arguments or an IOException. The error broadcast carries ERROR_SAVING
      // and the filename, if there is one.
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError5(filename, null);
   }

  /**
   * Sets member variable status and saves status in SharedPreferences.
   * 
   * @param newStatus
   *          the new status to set
   */
  private void setStatus(PlaylistStatus newStatus) {
    // The field is updated first because the broadcasts sent afterwards read it.
    status = newStatus;

    // Set the status in SharedPreferences
    SharedPreferences prefs =
       getSharedPreferences(
          PREFS_NAME,
          Context.MODE_PRIVATE);
    if(prefs != null) {
       SharedPreferences.Editor prefsEditor = prefs.edit();
       if(prefsEditor != null) {
          prefsEditor.putString(PREFS_STATUS, newStatus.name());
          // commit writes synchronously, so readStatus in another component sees the new value
          // before this thread moves on.
          prefsEditor.commit();
       }
    }
 }

   /**
    * Broadcasts a PLAYLIST_SAVED broadcast.
    * 
    * @param filename The filename that was saved to.
    * 
    */
   private void broadcastSaved5(String filename) {
      Intent intent = new Intent();
      intent.setAction(BROADCAST_PLAYLIST_SAVED);
      // Every broadcast from this service has CATEGORY_DEFAULT and one of the BROADCAST_ actions.
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra(EXTRA_FILENAME, filename);
      sendBroadcast(intent);
   }

   /**
    * Broadcasts a PLAYLIST_LOADED broadcast.
    * 
    * @param playlist The playlist that was loaded.
    * @param filename The filename that was loaded from.
    * 
    */
   private void broadcastLoaded5(Playlist playlist, String filename) {
      // A null playlist sends nothing at all. onHandleIntent only calls this with a non-null one.
      if(playlist != null) {
         Intent intent = new Intent();
         intent.setAction(BROADCAST_PLAYLIST_LOADED);
         intent.addCategory(Intent.CATEGORY_DEFAULT);
         intent.putExtra(EXTRA_PLAYLIST, playlist);
         intent.putExtra(EXTRA_FILENAME, filename);
         sendBroadcast(intent);
      }
   }

   /**
    * Broadcasts a PLAYLIST_NOT_LOADED broadcast with the current status.
    * 
    * @param filename The filename that could not be loaded.
    * 
    */
   private void broadcastNotLoaded5(String filename) {
      Intent intent = new Intent();
      intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      // The status explains why nothing was loaded, for example STALE, NOT_FOUND, ERROR_LOADING or
      // LOADING.
      intent.putExtra(EXTRA_STATUS, status.name());
      intent.putExtra(EXTRA_FILENAME, filename);
      sendBroadcast(intent);
   }

   /**
    * Broadcasts a PLAYLIST_EXPANDED broadcast.
    * 
    * @param playlist The expanded playlist.
    * 
    */
   private void broadcastExpanded5(Playlist playlist) {
      if(playlist != null) {
         Intent intent = new Intent();
         intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
         intent.addCategory(Intent.CATEGORY_DEFAULT);
         intent.putExtra(EXTRA_PLAYLIST, playlist);
         // The id also goes as a separate string extra, the same key the error broadcast uses.
         intent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
         sendBroadcast(intent);
      }
   }

  /**
   * Sends ERROR with the current status. The filename and playlist id are added only when they are
   * non-null. LOAD and SAVE pass a filename, EXPAND passes an id, and a missing playlist passes
   * neither.
   */
  private void broadcastError5(String filename, String playlistId) {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_ERROR);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_STATUS, status.name());
    if(filename != null) {
       intent.putExtra(EXTRA_FILENAME, filename);
    }
    if(playlistId != null) {
       intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }
    sendBroadcast(intent);
  }

  /**
   * Works from the persisted status, so any ContextWrapper in the same app can call it. Like
   * readStatus, it throws if the stored value is not a valid name.
   */
  static boolean isExpanding(ContextWrapper context) {
    boolean isExpanding = false;
    PlaylistStatus status = readStatus(context);
    if(status == PlaylistStatus.EXPANDING) {
      isExpanding = true;
    }
    return isExpanding;
  }

  /**
   * True for LOADING or EXPANDING. Useful before starting work that must not overlap with them.
   */
  static boolean isLoadingOrExpanding(ContextWrapper context) {
    boolean isLoadingOrExpanding = false;
    PlaylistStatus status = readStatus(context);
    if(status == PlaylistStatus.LOADING
       || status == PlaylistStatus.EXPANDING) {
      isLoadingOrExpanding = true;
    }
    return isLoadingOrExpanding;
  }

  /**
   * True for SAVING or EXPANDING. EXPAND can lead to a save, so both count.
   */
  static boolean isSavingOrExpanding(ContextWrapper context) {
     boolean isSavingOrExpanding = false;
     PlaylistStatus status = readStatus(context);
     if(status == PlaylistStatus.SAVING
        || status == PlaylistStatus.EXPANDING) {
        isSavingOrExpanding = true;
     }
     return isSavingOrExpanding;
  }

  // ////////////////////////////////////////////////////////////////////////
  // SERVICE OVERRIDES
  // ////////////////////////////////////////////////////////////////////////
  @Override
  public void onCreate() {
    super.onCreate();
  }

  @Override
  public void onDestroy() {
     // The serializer is left alone while SAVING. The builder is cancelled regardless of status if
     // it is running or pending.
     if(status != PlaylistStatus.SAVING && serializer != null) {
        if(serializer.isRunning() || serializer.isPending()) {
           serializer.cancelState = CancelState.CANCELLED;
        }
     }
     if(builder != null) {
        if(builder.isRunning() || builder.isPending()) {
           builder.cancel();
        }
     }
     super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if(intent != null) {
      final String action = intent.getAction();

      if(ACTION_LOAD.equals(action)) {
        // Set before validation, so isLoadingOrExpanding already reports true while the request is
        // checked.
        setStatus(PlaylistStatus.LOADING);

        // Get the intent extras
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        // Defaults to one day when the extra is absent. Passing 0 or less disables the staleness
        // check.
        long maxAgeMillis =
          intent.getLongExtra(
            EXTRA_MAX_AGE_MILLISECS,
            86400000L); // one day

        // Check the filename
        if(filename == null || "".equals(filename)) {
           setStatus(PlaylistStatus.ERROR_LOADING);
           broadcastError5(filename, null);
        } else {
          Playlist playlist = loadSavedPlaylist(filename, maxAgeMillis);
          // Cancellation is checked after the load. A cancel that arrives mid-load reports
          // CANCELLED_LOADING even if a playlist was read. The builder left from an earlier EXPAND
          // is checked as well.
          if(cancelled
            || ((serializer != null) && (serializer.isCancelled())
            || ((builder != null) && (builder.isCancelled())))) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError5(filename, null);
          } else {
            if(playlist != null) {
              broadcastLoaded5(playlist, filename);
            } else {
              // Also used for STALE and NOT_FOUND, which are normal outcomes rather than errors.
              broadcastNotLoaded5(filename);
            }
          }
        }
      } else if(ACTION_EXPAND.equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);

        // Get the extras
        Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
        // EXPAND needs the source playlist as a Parcelable extra. Its id and metadata seed the
        // builder.
        if(playlist == null) {
          // No playlist to expand
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError5(null, null);
        } else {
          String playlistId = playlist.getId();

          // Get the other intent extras
          int filesResId =
            intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          int titlesResId =
            intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          int descriptionsResId =
            intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          int trackTypesResId =
            intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          String filename =
            intent.getStringExtra(EXTRA_FILENAME);
          // Requires both a non-empty filename and the flag. A null filename passes this test, and
          // savePlaylist5 then reports ERROR_SAVING.
          boolean saveAfterExpanding =
            (! "".equals(filename))
            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

          Playlist expandedPlaylist = null;
          // A cancel that arrives before building returns right away, without touching the
          // builder.
          if(cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError5(null, playlist.getId());
            return;
          } else if(playlist != null) {
            Resources resources = getResources();
            if(resources != null) {
              // A new builder is made for each expansion and stored in the field, so a CANCEL can
              // stop it.
              builder =
                new PlaylistBuilder(playlist.getId(), playlist.getActivityClassName());
              if(builder != null) {
                String[] files =
                  resources.getStringArray(filesResId);
                String[] titles =
                  resources.getStringArray(titlesResId);
                String[] descriptions =
                  resources.getStringArray(descriptionsResId);
                String[] trackTypes =
                  resources.getStringArray(trackTypesResId);
                // Copies the source's title, description, image URL and link, then adds tracks
                // from the four parallel arrays.
                expandedPlaylist = builder
                   .setTitle(playlist.getTitle())
                   .setDescription(playlist.getDescription())
                   .setImageUrl(playlist.getImageUrl())
                   .setLink(playlist.getLink())
                   .addTracks(files, titles, descriptions, trackTypes)
                   .build();
              } // if(builder != null)
            } // if(resources != null)
          } // if(playlist != null)
          // A cancel during the build wins over any result the build produced.
          if(builder != null && builder.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError5(null, playlistId);
          } else {
             if(expandedPlaylist != null) {
                setStatus(PlaylistStatus.EXPANDED);
                broadcastExpanded5(expandedPlaylist);
                // The save runs after the EXPANDED broadcast. Receivers get EXPANDED first, then
                // SAVED or ERROR with ERROR_SAVING.
                if(saveAfterExpanding) {
                   savePlaylist5(expandedPlaylist, filename);
                }
             } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError5(null, playlistId);
             }
          }
        }
      } else if(ACTION_SAVE.equals(action)) {
         // Setting SAVING first stops onDestroy from cancelling the serializer during the write.
         setStatus(PlaylistStatus.SAVING);

         // Get the intent extras
         Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
         String filename = intent.getStringExtra(EXTRA_FILENAME);
         savePlaylist5(playlist, filename);
      } else if(ACTION_CANCEL.equals(action)) {
        // Cancelling is handled in onStartCommand()
      }
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if(intent != null) {
      final String action = intent.getAction();

      // Handled here, before super queues the intent, so the cancel reaches a serializer or
      // builder that onHandleIntent is using at that moment. stopSelf then ends the service.
      if(ACTION_CANCEL.equals(action)) {
        cancelled = true;
        if(serializer != null) {
          serializer.cancelState = CancelState.CANCELLED;
        }
        if(builder != null) {
          builder.cancel();
        }
        stopSelf();
      }
    }
    // super still queues every intent, including CANCEL, which onHandleIntent ignores.
    return super.onStartCommand(intent, flags, startId);
 }
}
