package com.mivorio.dev31753.app106535;

import android.os.AsyncTask;

import java.io.File;

/** Deletes the file at the given path off the main thread and reports whether it went. */
final class DeleteFileTask extends AsyncTask<String, Void, Boolean>
{
    private final BooleanCallback callback;

    DeleteFileTask(BooleanCallback callback)
    {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths)
    {
        return new File(paths[0]).delete();
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        callback.onResult(result);
    }
}
