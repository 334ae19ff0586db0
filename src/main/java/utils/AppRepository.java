/*
 * Lists installed apps from the package manager as AppInfo entries sorted by label, ignoring case.
 * The three public methods differ only in the type code they pass to getApps.
 */
package utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import models.AppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Installed apps from the package manager, sorted by name ignoring case.
 */
public class AppRepository {

    /**
     * Same numbering as the filter stored by PurchaseStore: 0 user, 1 system, 2 all.
     */
    private static final int USER_APPS = 0;
    private static final int SYSTEM_APPS = 1;
    private static final int ALL_APPS = 2;

    private PackageManager packageManager;

    public AppRepository(Context context) {
        this.packageManager = context.getPackageManager();
    }

    public ArrayList<AppInfo> getUserApps() {
        return getApps(USER_APPS);
    }

    public ArrayList<AppInfo> getSystemApps() {
        return getApps(SYSTEM_APPS);
    }

    public ArrayList<AppInfo> getAllApps() {
        return getApps(ALL_APPS);
    }

    private ArrayList<AppInfo> getApps(int type) {
        ArrayList<AppInfo> apps = new ArrayList<>();
        for(ApplicationInfo info : packageManager.getInstalledApplications(0)) {
            boolean system = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            // ALL_APPS keeps every app. Otherwise the system flag must equal whether SYSTEM_APPS
            // was requested, so USER_APPS (0) keeps only apps without FLAG_SYSTEM.
            if(type == ALL_APPS || system == (type == SYSTEM_APPS)) {
                // The label and icon are loaded here for each app that is kept.
                apps.add(new AppInfo(info.loadLabel(packageManager).toString(), info.packageName, info.loadIcon(packageManager)));
            }
        }
        Collections.sort(apps, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo a, AppInfo b) {
                // Collections.sort is stable, so apps with equal labels keep the package manager's
                // order; "alarm" sorts before "Browser".
                return a.getAppName().compareToIgnoreCase(b.getAppName());
            }
        });
        return apps;
    }
}
