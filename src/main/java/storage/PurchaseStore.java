package storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's choices, kept in shared preferences.
 */
public class PurchaseStore {

    private SharedPreferences preferences;

    public PurchaseStore(Context context) {
        this.preferences = context.getSharedPreferences("purchase_store", Context.MODE_PRIVATE);
    }

    // 0 user apps, 1 system apps, 2 all apps.
    public int getFilter() {
        return preferences.getInt("filter", 0);
    }

    public void setFilter(int filter) {
        preferences.edit().putInt("filter", filter).apply();
    }

    // When on, voice search opens the first match that can be opened.
    public boolean getSwitchPosition() {
        return preferences.getBoolean("switch_position", false);
    }

    public void setSwitchPosition(boolean on) {
        preferences.edit().putBoolean("switch_position", on).apply();
    }
}
