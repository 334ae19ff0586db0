/*
 * Shows one full-screen app ad. After recreation the ad comes from the saved state, and on a fresh
 * start it comes from AdRepository; with no ad the activity sets AdConfig.noAd and closes at once.
 * With an ad, the views are filled from the AdObject and recoloured from AdConfig.theme, and the
 * icon is taken from the shared bitmap map in AdConfig or requested by URL. Close, Back and the
 * install button each end by calling EvraRel.showInterstitial(null) and then finish. The
 * impression is reported from onCreate, and the click is reported from the background
 * LaunchInstallTask.
 */
package activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adsplatform.R;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrarel.ads.EvraRel;

import config.AdConfig;

import dialogs.AlertDialogPrivacy;

import events.AdTracker;
import events.InstallAppService;

import storage.BitmapCache;

import utils.AdRepository;
import utils.InstallLauncher;
import utils.PackageUtils;
import utils.ResourceUtils;
import utils.ServiceUtils;

import requests.BitmapRequest;

import objects.AdObject;

public class InterstitialActivity extends AppCompatActivity {

    /**
     * Ad on screen; it is written to the saved state under "ad_object" so a recreated activity
     * keeps the same ad instead of asking AdRepository again.
     */
    private AdObject adObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Every step, super.onCreate included, sits inside a catch of Throwable, so a failure part
        // way leaves a partly built screen instead of a crash.
        try {
            super.onCreate(savedInstanceState);
            AdConfig.started = true;

            // Only a fresh start asks AdRepository for an ad; a recreation reuses the one saved in
            // onSaveInstanceState.
            if(savedInstanceState != null) {
                adObject = savedInstanceState.getParcelable("ad_object");
            } else {
                adObject = AdRepository.getAd(InterstitialActivity.this);
            }

            if(adObject != null) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                setContentView(R.layout.gap_ai);

                // Setting the status bar colour needs API 21. Theme "0" gets black, and any other
                // value, null included, gets white.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if("0".equals(AdConfig.theme)) {
                        getWindow().setStatusBarColor(Color.BLACK);
                    } else {
                        getWindow().setStatusBarColor(Color.WHITE);
                    }
                }

                // The support and framework action bars are checked separately, and whichever
                // exists is hidden.
                if(getSupportActionBar() != null) {
                    getSupportActionBar().hide();
                }
                if (getActionBar() != null) {
                    getActionBar().hide();
                }

                final ImageView ivClose = findViewById(R.id.ivClose);
                final ImageView ivInfo = findViewById(R.id.ivInfo);
                final TextView tvAppTitle = findViewById(R.id.tvAppTitle);
                final TextView tvDescription = findViewById(R.id.tvDescription);
                final LinearLayout llClickInstall = findViewById(R.id.llClickInstall);

                AdTracker adTracker = new AdTracker(InterstitialActivity.this);
                AdConfig.noAd = false;

                /** Start load image **/

                final ImageView ivIcon = findViewById(R.id.ivIconHd);
                // Icons are keyed by adObject.getIcon() in the shared map. A hit is shown
                // directly, and a miss builds a request for the quality base URL followed by that
                // key.
                Bitmap bitmap = AdConfig.getBitmapHashMap().get(adObject.getIcon());

                if(ivIcon != null) {
                    if(bitmap == null) {
                        String urlAdQuality = AdRepository.getUrlAdQuality(InterstitialActivity.this);
                        // Example: a base of "q/" and an icon key of "a.png" give the URL
                        // "q/a.png".
                        String url = urlAdQuality + adObject.getIcon();
                        BitmapRequest request = new BitmapRequest(InterstitialActivity.this, url, new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap bitmap) {
                                // On success the bitmap is shown and stored in both BitmapCache
                                // and the shared map under the same key, so a later lookup for
                                // this icon finds it in the map.
                                ivIcon.setImageBitmap(bitmap);
                                new BitmapCache(getApplicationContext())
                                        .putBitmap(adObject.getIcon(), bitmap);
                                AdConfig.getBitmapHashMap().put(adObject.getIcon(), bitmap);
                            }
                        }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                            // Errors are ignored, so the icon view keeps whatever image the layout
                            // gives it.
                            @Override
                            public void onErrorResponse(VolleyError error) { }
                        });
                    } else {
                        ivIcon.setImageBitmap(bitmap);
                    }
                }

                /** End load image **/

                if(ivClose != null) {
                    ivClose.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            showInterstitialAndFinish();
                        }
                    });
                }

                if(tvAppTitle != null) {
                    tvAppTitle.setText(adObject.getName());
                }

                if(tvDescription != null) {
                    tvDescription.setText(adObject.getDescription());
                }

                if(llClickInstall != null) {
                    llClickInstall.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // InstallLauncher.go runs first on the UI thread. The task then
                            // handles the install service and click report off the UI thread and
                            // closes this activity when it is done.
                            InstallLauncher.go(InterstitialActivity.this, adObject.getPackageName());
                            new LaunchInstallTask(InterstitialActivity.this, adObject).execute();
                        }
                    });
                }

                if(ivInfo != null) {
                    ivInfo.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            AlertDialogPrivacy alertDialogPrivacy = new AlertDialogPrivacy();
                            alertDialogPrivacy.show(getFragmentManager(), "");
                        }
                    });
                }

                // The impression is sent only on the first creation, so a rotation does not report
                // the same ad twice.
                if(savedInstanceState == null) {
                    adTracker.impression(adObject.getUserId(), adObject.getPackageName(), adObject.getCountry(), adObject.getType());
                }

                // Theme "0" switches the texts to the white colour, the install area to black, and
                // the close and info icons to other images; every other theme keeps the layout's
                // own look.
                if(AdConfig.theme != null && AdConfig.theme.equals("0")) {
                    if (tvAppTitle != null) {
                        tvAppTitle.setTextColor(ResourceUtils.getColor(InterstitialActivity.this, R.color.gap_white_1001));
                    }
                    if (tvDescription != null) {
                        tvDescription.setTextColor(ResourceUtils.getColor(InterstitialActivity.this, R.color.gap_white_1001));
                    }
                    if (llClickInstall != null) {
                        llClickInstall.setBackgroundColor(ResourceUtils.getColor(InterstitialActivity.this, R.color.gap_black_1001));
                    }
                    if (ivClose != null) {
                        ivClose.setBackgroundResource(R.drawable.gap_scb);
                        ivClose.setImageResource(R.mipmap.gap_ic_close_black);
                    }
                    if (ivInfo != null) {
                        ivInfo.setImageResource(R.mipmap.gap_ic_info_white);
                    }
                }
            } else {
                // With no ad, noAd is set and the activity closes without ever setting its content
                // view.
                AdConfig.noAd = true;
                showInterstitialAndFinish();
            }
        } catch (Throwable ignored) {}
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads the ad back under this same key when the activity is recreated.
        outState.putParcelable("ad_object", adObject);
    }

    @Override
    public void onBackPressed() {
        // Back takes the same exit path as the close icon instead of only finishing.
        showInterstitialAndFinish();
    }

    private void showInterstitialAndFinish() {
        EvraRel.showInterstitial(null);
        finish();
    }

    /**
     * As a static nested class it has no hidden link to the outer activity, but it keeps an
     * explicit reference that onPostExecute uses to finish it.
     */
    private static class LaunchInstallTask extends AsyncTask<Void, Void, Void> {

        private AdObject adObject;
        @SuppressLint("StaticFieldLeak")
        private Activity activity;

        LaunchInstallTask(Activity activity, AdObject adObject) {
            this.activity = activity;
            this.adObject = adObject;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                if(activity != null && adObject != null) {
                    // Both checks come first because together they decide which steps run: binding
                    // to the service, starting it, and reporting the click.
                    boolean appIsInstalled = PackageUtils.appIsInstalled(activity, adObject.getPackageName());
                    boolean serviceStarted = ServiceUtils.isMyServiceRunning(activity, InstallAppService.class);
                    Intent i = new Intent(activity, InstallAppService.class);
                    i.putExtra("user_id", adObject.getUserId());
                    i.putExtra("package_name", adObject.getPackageName());
                    i.putExtra("country_code", adObject.getCountry());
                    i.putExtra("ad_type", adObject.getType());
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // When the service already runs and the app is not installed, the service is
                    // bound with BIND_IMPORTANT; the connection callbacks do nothing with the
                    // binder.
                    if(serviceStarted && !appIsInstalled) {
                        activity.bindService(i, new ServiceConnection() {
                            @Override
                            public void onServiceConnected(ComponentName name, IBinder service) {
                                //ignored
                            }
                            @Override
                            public void onServiceDisconnected(ComponentName name) {
                                //ignored
                            }
                        }, Context.BIND_IMPORTANT);
                    }
                    if(!serviceStarted && !appIsInstalled && i.resolveActivity(activity.getPackageManager()) != null) {
                        activity.startService(i);
                    }
                    // A click is reported only while the target app is not installed, so tapping
                    // an ad for an installed app reports nothing.
                    if(!appIsInstalled) {
                        new AdTracker(activity).click(adObject.getUserId(), adObject.getPackageName(), adObject.getCountry(), adObject.getType());
                    }
                }
            } catch (Throwable ignored) {}
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            // Runs on the UI thread after doInBackground returns, so the activity closes only
            // after the service and click steps have been tried.
            EvraRel.showInterstitial(null);
            activity.finish();
        }
    }
}
