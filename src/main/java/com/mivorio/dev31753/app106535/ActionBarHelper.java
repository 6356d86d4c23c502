/*
 * Keeps one table of the app's sections and builds the shared action bar from it. Each screen
 * finds its row in SECTIONS by its own class name. setupNavigation fills a list-navigation spinner
 * with the titles in table order and starts the chosen section's activity. refreshNavigation
 * selects the current screen's row again. The same table gives the share title. handleMenuItem
 * answers the items that addCommonMenuItems inflates.
 */
package com.mivorio.dev31753.app106535;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * The app's sections (activity class and title, in the order of their numbers), the action bar's
 * list navigation over them, and the menu items every screen shares.
 */
public final class ActionBarHelper
{
    /**
     * The prefix makes each row's class name fully qualified, so it can equal
     * activity.getClass().getName() and be used in an explicit intent.
     */
    private static final String PACKAGE = "com.mivorio.dev31753.app106535.";

    /**
     * Each row is {fully qualified activity class, title}. A row's index is also its position in
     * the navigation spinner, so reordering rows reorders the spinner.
     */
    static final String[][] SECTIONS = {
        {PACKAGE + "Html5485", "Html5485"},
        {PACKAGE + "Html5486", "Html5486"},
        {PACKAGE + "Html5489", "Html5489"},
        {PACKAGE + "Html5490", "Html5490"},
        {PACKAGE + "Html5526", "Html5526"},
        {PACKAGE + "Html5527", "Html5527"},
        {PACKAGE + "Html5528", "Html5528"},
        {PACKAGE + "Html5529", "Html5529"},
        {PACKAGE + "Html5530", "Html5530"},
        {PACKAGE + "Html5531", "Html5531"},
        {PACKAGE + "Podcast7207", "Podcast7207"},
        {PACKAGE + "Podcast7208", "Podcast7208"},
        {PACKAGE + "Podcast7209", "Podcast7209"},
        {PACKAGE + "Podcast7210", "Podcast7210"},
        {PACKAGE + "Podcast7211", "Podcast7211"},
        {PACKAGE + "Podcast7212", "Podcast7212"},
        {PACKAGE + "Html14388", "Html14388"},
        {PACKAGE + "Html14389", "Html14389"},
    };

    private ActionBarHelper()
    {
    }

    /**
     * Linear search on the class name. Returns -1 when the class has no row. The context is not
     * used.
     */
    public static int findActivityIndex(Context context, String className)
    {
        for (int i = 0; i < SECTIONS.length; i++)
        {
            if (SECTIONS[i][0].equals(className))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * The index must come from findActivityIndex and be 0 or more; -1 or an index past the end
     * throws ArrayIndexOutOfBoundsException.
     */
    public static String getActivityTitle(Context context, int index)
    {
        return SECTIONS[index][1];
    }

    /** The text for "listening to ...": the screen's section title under list navigation. */
    public static String getShareTitle(Activity activity, int navigationMode)
    {
        // For example, the Podcast7207 screen has index 10 and gets the title "Podcast7207" in
        // list mode.
        final int index = findActivityIndex(activity, activity.getClass().getName());
        if (navigationMode == ActionBar.NAVIGATION_MODE_LIST && index >= 0)
        {
            return getActivityTitle(activity, index);
        }
        // Used in standard navigation mode, or for a screen that has no row.
        return activity.getString(R.string.app_name);
    }

    public static int getNavigationMode(Activity activity)
    {
        // List mode needs at least two sections to choose between. With 18 rows this is always
        // list mode.
        return SECTIONS.length > 1 ? ActionBar.NAVIGATION_MODE_LIST : ActionBar.NAVIGATION_MODE_STANDARD;
    }

    public static void setHomeEnabled(ActionBar actionBar, boolean enabled)
    {
        actionBar.setDisplayHomeAsUpEnabled(enabled);
    }

    public static void setTitle(ActionBar actionBar, String title)
    {
        actionBar.setTitle(title);
    }

    public static void setupNavigation(ActionBar actionBar, int navigationMode)
    {
        // The mode is applied before the early return, so standard mode also takes effect.
        actionBar.setNavigationMode(navigationMode);
        if (navigationMode != ActionBar.NAVIGATION_MODE_LIST)
        {
            return;
        }
        final Activity activity = getActivity(actionBar);
        final String[] titles = new String[SECTIONS.length];
        for (int i = 0; i < SECTIONS.length; i++)
        {
            titles[i] = SECTIONS[i][1];
        }
        // Titles keep the SECTIONS order, so a spinner position is the row index used in the
        // listener.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(actionBar.getThemedContext(),
            R.layout.sherlock_spinner_item, titles);
        adapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
        // The spinner shows the section title, so the plain title is hidden.
        actionBar.setDisplayShowTitleEnabled(false);
        // Computed once and captured by the listener. It is -1 for a screen with no row, so any
        // selection then starts an activity.
        final int current = findActivityIndex(activity, activity.getClass().getName());
        actionBar.setListNavigationCallbacks(adapter, new ActionBar.OnNavigationListener()
        {
            @Override
            public boolean onNavigationItemSelected(int position, long id)
            {
                // Choosing the screen that is already shown starts nothing.
                if (position != current)
                {
                    activity.startActivity(new Intent().setClassName(activity, SECTIONS[position][0]));
                }
                return true;
            }
        });
        // Without this the spinner would show the first row rather than the current screen.
        refreshNavigation(actionBar, navigationMode);
    }

    /** Selects the current screen again, e.g. when the user comes back to it. */
    public static void refreshNavigation(ActionBar actionBar, int navigationMode)
    {
        if (navigationMode == ActionBar.NAVIGATION_MODE_LIST)
        {
            final Activity activity = getActivity(actionBar);
            final int current = findActivityIndex(activity, activity.getClass().getName());
            // A screen with no row leaves the spinner's selection as it is.
            if (current >= 0)
            {
                actionBar.setSelectedNavigationItem(current);
            }
        }
    }

    /**
     * Unwraps ContextWrapper layers around the themed context until it reaches the Activity. This
     * assumes the chain ends in an Activity.
     */
    private static Activity getActivity(ActionBar actionBar)
    {
        Context context = actionBar.getThemedContext();
        while (!(context instanceof Activity))
        {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }

    public static void addCommonMenuItems(MenuInflater inflater, Menu menu)
    {
        inflater.inflate(R.menu.common_menu, menu);
    }

    public static boolean handleMenuItem(Activity activity, MenuItem item)
    {
        switch (item.getItemId())
        {
        // The about item opens managed dialog 0, and the home/up item finishes the screen. Any
        // other item returns false so the caller can handle it.
        case R.id.about:
            activity.showDialog(0);
            return true;
        case android.R.id.home:
            activity.finish();
            return true;
        default:
            return false;
        }
    }
}
