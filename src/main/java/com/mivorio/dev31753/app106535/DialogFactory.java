/*
 * Builds and fills the About dialog: createDialog makes an AlertDialog with a placeholder message,
 * and prepareDialog must then get that same dialog, since it casts to AlertDialog, to write the
 * version text.
 */
package com.mivorio.dev31753.app106535;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

/** Dialog 0 of every screen: the About dialog, opened from the common menu item. */
public final class DialogFactory
{
    private DialogFactory()
    {
    }

    public static Dialog createDialog(Activity activity)
    {
        // The empty message is only a placeholder that prepareDialog replaces.
        return new AlertDialog.Builder(activity).setTitle(R.string.app_name)
            .setMessage("").setPositiveButton(android.R.string.ok, null).create();
    }

    public static void prepareDialog(Dialog dialog)
    {
        final Context context = dialog.getContext();
        // If the package lookup fails the version stays "" and the message is still written.
        String version = "";
        try
        {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }
        ((AlertDialog) dialog).setMessage(context.getString(R.string.about_version, version));
    }
}
