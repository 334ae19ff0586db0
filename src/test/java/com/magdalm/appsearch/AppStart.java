/*
 * Prints the app names that MainActivity's grid shows once its list has loaded under Robolectric,
 * one per line, and asserts nothing.
 */
package com.magdalm.appsearch;

import static activities.InterstitialActivityTest.waitFor;

import android.widget.GridView;

import app.applist.AppListAdapter;
import models.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The README's start: runs MainActivity in Robolectric and prints the names that the grid shows. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppListAdapter adapter = (AppListAdapter) ((GridView) activity.findViewById(R.id.gvApps)).getAdapter();
        // Until isLoading turns false the adapter's count may not yet hold the loaded apps.
        waitFor(() -> !adapter.isLoading());
        for(int i = 0; i < adapter.getCount(); i++) {
            System.out.println(((AppInfo) adapter.getItem(i)).getAppName());
        }
    }
}
