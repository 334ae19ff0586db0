/*
 * Reads and writes two values in the private ad_data preferences. The data-collection grant is
 * false until the privacy dialog stores an answer, and the saved country is empty until set.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The ad code's preferences: whether data collection is granted, and the saved country.
 */
public class AdPreferences {

    private SharedPreferences preferences;

    public AdPreferences(Context context) {
        this.preferences = context.getSharedPreferences("ad_data", Context.MODE_PRIVATE);
    }

    public boolean grantedCollectData() {
        return preferences.getBoolean("granted_collect_data", false);
    }

    public void setGrantedCollectData(boolean granted) {
        // apply() updates the in-memory value at once and writes to disk in the background.
        preferences.edit().putBoolean("granted_collect_data", granted).apply();
    }

    public String getCountry() {
        return preferences.getString("country", "");
    }

    public void setCountry(String country) {
        preferences.edit().putString("country", country).apply();
    }
}
