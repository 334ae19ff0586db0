/*
 * Works from the package manager's launch intent. checkOpenApp reports whether one exists, openApp
 * starts it and does nothing when there is none, and goToAppDetails opens the system settings page
 * for the package.
 */
package utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class AppLauncher {

    public static boolean checkOpenApp(Context context, String packageName) {
        return context.getPackageManager().getLaunchIntentForPackage(packageName) != null;
    }

    public static void openApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if(intent != null) {
            context.startActivity(intent);
        }
    }

    public static void goToAppDetails(Context context, String packageName) {
        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)));
    }
}
