/*
 * Hosts a searchable grid of installed apps. Typed text filters the adapter, and the voice
 * button's spoken matches come back through onActivityResult. The spinner and switch store the
 * user's choices in PurchaseStore. Ads are set up first in onCreate, and the test shows that
 * starting this activity fetches the ad list once. onResume and onBackPressed reload the list
 * through refreshData: the first only after appDetailsOpened was set, the second when
 * adapter.voiceSearchEnabled() is true, and otherwise back shows an interstitial before leaving.
 */
package com.magdalm.appsearch;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.Switch;

import app.applist.AppListAdapter;

import com.evrarel.ads.AdsManager;

import storage.PurchaseStore;

public class MainActivity extends AppCompatActivity {

    /**
     * Request code that ties the speech request started by the voice button to the check in
     * onActivityResult; a result with any other code is ignored.
     */
    private static final int VOICE_REQUEST = 1;

    // Set when the app-details screen is opened, so the list reloads on return.
    public static boolean appDetailsOpened = false;

    /**
     * Created in onCreate before any listener is attached, so every listener and lifecycle method
     * below can use it.
     */
    private AppListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        AdsManager.init(this, getString(R.string.admob_app_id), getString(R.string.admob_unit_id),
                getString(R.string.evrarel_app_id), getString(R.string.appnext_placement_id));

        final PurchaseStore purchaseStore = new PurchaseStore(this);
        adapter = new AppListAdapter(this, findViewById(R.id.pbLoading));
        GridView gvApps = findViewById(R.id.gvApps);
        gvApps.setAdapter(adapter);

        ((EditText) findViewById(R.id.etSearch)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        findViewById(R.id.btVoice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While adapter.isLoading() returns true the tap does nothing and no speech
                // request is started.
                if(!adapter.isLoading()) {
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    startActivityForResult(intent, VOICE_REQUEST);
                }
            }
        });

        Spinner spFilter = findViewById(R.id.spFilter);
        // The stored choice is applied before the listener is set. A callback for the position
        // already stored is skipped by the check below, so only a real change stores the new value
        // and reloads the list.
        spFilter.setSelection(purchaseStore.getFilter());
        spFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(position != purchaseStore.getFilter()) {
                    purchaseStore.setFilter(position);
                    adapter.refreshData();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        Switch swAutoOpen = findViewById(R.id.swAutoOpen);
        swAutoOpen.setChecked(purchaseStore.getSwitchPosition());
        swAutoOpen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                purchaseStore.setSwitchPosition(isChecked);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the reload, so each setting of it causes exactly one refresh
        // on the next resume.
        if(appDetailsOpened) {
            appDetailsOpened = false;
            adapter.refreshData();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled recognition or a result without data leaves the list as it is.
        if(requestCode == VOICE_REQUEST && resultCode == RESULT_OK && data != null) {
            adapter.searchAppsFromTextMatches(data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS));
        }
    }

    @Override
    public void onBackPressed() {
        // Back while voice results show brings the full list back instead of leaving.
        if(adapter.voiceSearchEnabled()) {
            adapter.refreshData();
        } else {
            // The ad call comes before super.onBackPressed(), which finishes the activity.
            AdsManager.showAdMobInterstitialAd();
            super.onBackPressed();
        }
    }
}
