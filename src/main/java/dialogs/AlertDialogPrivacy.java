/*
 * Builds the privacy notice as an AlertDialog whose two buttons write the user's answer into
 * AdPreferences. Dismissing it without pressing a button leaves the stored value unchanged, and
 * that value is not granted by default. The test shows that after allowing, the next EvraRel.init
 * sends the country and saves it.
 */
package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.adsplatform.R;

import storage.AdPreferences;

/**
 * The privacy notice: allowing or refusing data collection is kept in AdPreferences.
 */
@SuppressWarnings("deprecation")
public class AlertDialogPrivacy extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A single AdPreferences instance, captured by both button listeners.
        final AdPreferences data = new AdPreferences(getActivity());
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.gap_privacy_title)
                .setMessage(R.string.gap_privacy_message)
                .setPositiveButton(R.string.gap_privacy_allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        data.setGrantedCollectData(true);
                    }
                })
                .setNegativeButton(R.string.gap_privacy_refuse, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        data.setGrantedCollectData(false);
                    }
                })
                .create();
    }
}
