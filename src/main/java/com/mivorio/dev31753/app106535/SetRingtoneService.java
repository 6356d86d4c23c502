/*
 * Each intent is handled on the IntentService worker thread. Its extras name the item, an optional
 * asset folder and the sound type. The file is copied byte for byte into the matching public
 * folder and registered as a new MediaStore audio row flagged for that type, and that row's URI
 * becomes the system default. An exception in any of these steps switches the broadcast action to
 * the error one, so a receiver learns the outcome only from the action string.
 */
package com.mivorio.dev31753.app106535;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies an audio item (an asset, or a file on this device) to the ringtone, notification or
 * alarm folder and sets it as that default sound; broadcasts RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService {
    /**
     * Every extra key and both result actions are this prefix plus a suffix, so senders and
     * receivers must build them the same way.
     */
    static final String PREFIX = "com.mivorio.dev31753.app106535.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String result = PREFIX + "RINGTONE_SET";
        try {
            AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
            String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
            // A missing type counts as a ringtone; any value other than notification or alarm also
            // goes to the ringtones folder below.
            int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
            String directory = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                    : type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
            File dir = Environment.getExternalStoragePublicDirectory(directory);
            // The result of mkdirs is not checked; if the folder is missing, the FileOutputStream
            // below throws and the error action is sent.
            dir.mkdirs();
            // The file name is the last path segment of the item's URI, e.g. "sounds/bell.mp3"
            // gives "bell.mp3"; an existing file of that name is overwritten.
            String name = item.getUri().substring(item.getUri().lastIndexOf('/') + 1);
            File file = new File(dir, name);
            // With a folder, assets open under it, e.g. folder "tones" and URI "bell.mp3" open
            // "tones/bell.mp3"; non-asset items are read as a path on the device.
            InputStream in = item.isAsset()
                    ? getAssets().open(folder == null || folder.length() == 0 ? item.getUri() : folder + "/" + item.getUri())
                    : new FileInputStream(item.getUri());
            OutputStream out = null;
            try {
                out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                // Both streams are closed whether or not the copy finished, and this happens
                // before the row pointing at the file is inserted.
                in.close();
                if (out != null) {
                    out.close();
                }
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            // For the three known types only the matching flag is true, so the row is listed under
            // that kind alone.
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            // The content URI is picked from the file's path, and the inserted row's URI goes
            // straight to RingtoneManager for the same type.
            Uri uri = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
            RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
        } catch (Exception e) {
            result = PREFIX + "ERROR";
        }
        Intent broadcast = new Intent(result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(broadcast);
    }
}
