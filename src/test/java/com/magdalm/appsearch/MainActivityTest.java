/*
 * Robolectric tests of the app list screen. setUp registers four packages with the shadow package
 * manager, builds MainActivity, takes the grid's AppListAdapter and settles until loading ends.
 * Each test then works the screen through typed search, the filter spinner, voice results,
 * auto-open, taps and returning from app details. It checks the grid through shown() or the
 * intents the activity started.
 */
package com.magdalm.appsearch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static activities.InterstitialActivityTest.waitFor;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.Switch;

import app.applist.AppListAdapter;
import models.AppInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fixture: Maps and calculator are launchable user apps, Map Notes is a user app with no launcher
 * activity, and Settings is a system app. The default list also holds "App Search", giving four
 * entries sorted without regard to case, so "calculator" comes before "Map Notes".
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private AppListAdapter adapter;

    @Before
    public void setUp() {
        PackageManager pm = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager();
        install(pm, "com.example.maps", "Maps", false, true);
        install(pm, "com.example.calc", "calculator", false, true);
        install(pm, "com.example.mapnotes", "Map Notes", false, false);
        install(pm, "com.android.settings", "Settings", true, true);
        // The flag is static and survives the previous test, so it is reset before the activity is
        // built.
        MainActivity.appDetailsOpened = false;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        adapter = (AppListAdapter) grid().getAdapter();
        settle();
    }

    /**
     * Registers a package with a fixed label. When launchable, it also adds a MAIN/LAUNCHER
     * activity named packageName + ".Main", so launch queries can resolve the app.
     */
    static void install(PackageManager pm, String packageName, String label, boolean system, boolean launchable) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // FLAG_SYSTEM is what puts Settings in the system-only filter and keeps it out of the
        // default list.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(pm).installPackage(info);
        if(launchable) {
            ComponentName main = new ComponentName(packageName, packageName + ".Main");
            shadowOf(pm).addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(pm).addIntentFilterForActivity(main, filter);
        }
    }

    private GridView grid() {
        return activity.findViewById(R.id.gvApps);
    }

    /** Runs the main looper until the background loads are done and the progress bar is gone. */
    private void settle() {
        View progress = activity.findViewById(R.id.pbLoading);
        waitFor(() -> {
            // Idling on every poll runs work posted back to the main thread; without it the
            // progress bar would never be hidden.
            shadowOf(Looper.getMainLooper()).idle();
            return progress.getVisibility() == View.GONE && !adapter.isLoading();
        });
    }

    private List<String> shown() {
        List<String> names = new ArrayList<>();
        for(int i = 0; i < adapter.getCount(); i++) {
            names.add(((AppInfo) adapter.getItem(i)).getAppName());
        }
        return names;
    }

    /**
     * Taps the voice button, checks that it asked for speech recognition, returns the given words
     * as recognition results and settles.
     */
    private void speak(String... words) {
        activity.findViewById(R.id.btVoice).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent request = shadow.getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.getAction());
        shadow.receiveResult(request, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(words))));
        settle();
    }

    @Test
    public void startShowsUserAppsSortedWithSections() {
        assertEquals(Arrays.asList("App Search", "calculator", "Map Notes", "Maps"), shown());
        assertArrayEquals(new String[]{"A", "C", "M"}, adapter.getSections());
        // Section 2 is "M", whose first item, "Map Notes", sits at position 2.
        assertEquals(2, adapter.getPositionForSection(2));
        // A null convertView makes the adapter build a fresh row for position 3.
        View row = adapter.getView(3, null, grid());
        assertEquals("Maps", ((android.widget.TextView) row.findViewById(R.id.tvName)).getText().toString());
    }

    @Test
    public void filterChoiceIsKeptAndReloadsTheGrid() {
        ((Spinner) activity.findViewById(R.id.spFilter)).setSelection(1);
        settle();
        assertEquals(Arrays.asList("Settings"), shown());
        ((Spinner) activity.findViewById(R.id.spFilter)).setSelection(2);
        settle();
        assertEquals(Arrays.asList("App Search", "calculator", "Map Notes", "Maps", "Settings"), shown());
        // The spinner index (2 = all apps) is persisted in PurchaseStore.
        assertEquals(2, new storage.PurchaseStore(activity).getFilter());
    }

    @Test
    public void typedSearchMatchesNameOrPackage() {
        ((EditText) activity.findViewById(R.id.etSearch)).setText("MAP");
        // Typed filtering lands asynchronously and ignores case, so "MAP" matches both "Map"
        // names.
        waitFor(() -> shown().equals(Arrays.asList("Map Notes", "Maps")));
        ((EditText) activity.findViewById(R.id.etSearch)).setText("calc");
        waitFor(() -> shown().equals(Arrays.asList("calculator")));
    }

    @Test
    public void voiceSearchShowsMatchesAndBackBringsTheFullList() {
        // Each spoken word is matched on its own: "calculator" finds calculator and "maps" finds
        // Maps. "Map Notes" is left out because "maps" occurs in neither its name nor
        // com.example.mapnotes.
        speak("maps", "calculator");
        assertEquals(Arrays.asList("calculator", "Maps"), shown());
        assertTrue(adapter.voiceSearchEnabled());
        // Auto-open is off, so matching starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // With voice results showing, back restores the full four-item list instead of finishing
        // the activity.
        activity.onBackPressed();
        settle();
        assertFalse(activity.isFinishing());
        assertEquals(4, adapter.getCount());
    }

    @Test
    public void voiceSearchWithNoMatchReloadsTheFullList() {
        // With no match, voice mode is not kept and the full list comes back.
        speak("weather");
        assertFalse(adapter.voiceSearchEnabled());
        assertEquals(4, adapter.getCount());
    }

    @Test
    public void autoOpenStartsTheFirstMatchThatOpens() {
        ((Switch) activity.findViewById(R.id.swAutoOpen)).setChecked(true);
        // "map" matches Map Notes first, but it has no launcher activity, so the first match that
        // opens is Maps.
        speak("map");
        assertEquals(Arrays.asList("Map Notes", "Maps"), shown());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.maps", opened.getComponent().getPackageName());
    }

    @Test
    public void tapOpensTheAppAndLongPressOpensDetailsThenReloadsOnReturn() {
        // Position 1 is calculator in the sorted default list.
        View item = adapter.getView(1, null, grid()).findViewById(R.id.llItem);
        item.performClick();
        assertEquals("com.example.calc", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

        // A long press opens the system details screen with a package: URI and sets the static
        // flag.
        item.performLongClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.example.calc", details.getDataString());
        assertTrue(MainActivity.appDetailsOpened);

        // A package is installed while the user is away; the pause/resume pair then plays the
        // return to the screen.
        install(activity.getPackageManager(), "com.example.new", "New App", false, true);
        controller.pause().resume();
        settle();
        // On return the flag is cleared and the list is reloaded, which is why the new app now
        // appears.
        assertFalse(MainActivity.appDetailsOpened);
        assertTrue(shown().contains("New App"));
    }
}
