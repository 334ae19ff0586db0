/*
 * Starts from an intent carrying package_name, user_id, country_code and ad_type, and registers a
 * receiver for package-added broadcasts. When the named package arrives, the receiver unregisters
 * itself, reports the install through AdTracker and stops the service. Broadcasts for other
 * packages are ignored.
 */
package events;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Waits for the app named by "package_name" to be installed, reports the install and stops.
 */
public class InstallAppService extends Service {

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Without an intent no receiver is registered; START_NOT_STICKY keeps the system from
        // restarting the service after it is killed.
        if(intent != null) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            filter.addDataScheme("package");
            registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent added) {
                    // Read from the starting intent captured above, not from the broadcast.
                    String packageName = intent.getStringExtra("package_name");
                    // The broadcast's data has the form package:<name>, so the scheme-specific
                    // part is the package name; package:com.example.other, for example, does not
                    // match com.example.notes.
                    if(packageName != null && packageName.equals(added.getData().getSchemeSpecificPart())) {
                        unregisterReceiver(this);
                        new AdTracker(context).install(intent.getStringExtra("user_id"), packageName,
                                intent.getStringExtra("country_code"), intent.getStringExtra("ad_type"));
                        stopSelf();
                    }
                }
            }, filter);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
