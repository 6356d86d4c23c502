package com.mivorio.dev31753.app106535;

import android.app.Activity;
import android.widget.Toast;

/** Closes the "getting track info" dialog and says that no track info could be had. */
final class NullItemRunnable implements Runnable {
	final Activity activity;

	NullItemRunnable(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
