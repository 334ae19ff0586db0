/*
 * Runs the house interstitial end to end under Robolectric against an HttpServer started for each
 * test. setUp points AdConfig.server at that server and builds MainActivity, whose start fetches
 * the ad list once. show() waits for that list, opens InterstitialActivity through
 * EvraRel.showInterstitial and records the callback's flag in closed. The tests then drive the
 * screen and count the logged requests by substring.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.adsplatform.R;
import com.evrarel.ads.EvraRel;
import com.magdalm.appsearch.MainActivity;
import com.sun.net.httpserver.HttpServer;

import config.AdConfig;
import storage.AdPreferences;
import events.InstallAppService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The house ad, from the app's start (EvraRel.init) and EvraRel.showInterstitial, against a small ad server in the test. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialActivityTest {

    /** Serves stubs/adserver and records each request's path and query. */
    public static class AdServer {
        /**
         * Written by the server's handler thread while the test thread reads it, hence a
         * copy-on-write list.
         */
        final List<String> requests = new CopyOnWriteArrayList<>();
        String ads;
        public HttpServer server;

        public String start() throws Exception {
            // Port 0 lets the system pick a free port, which the next line reads back.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            // The replacement makes the icon URLs in the stub list point at this server, so icon
            // downloads are logged as well.
            ads = new String(Files.readAllBytes(Paths.get("stubs/adserver/ads")), "UTF-8").replace("http://localhost:8089/", base);
            server.createContext("/", exchange -> {
                String path = exchange.getRequestURI().getPath();
                // A request without a query is logged like /icons/notes.png?null, which still
                // matches count("/icons/").
                requests.add(path + "?" + exchange.getRequestURI().getQuery());
                byte[] body = path.equals("/ads") ? ads.getBytes("UTF-8")
                        : path.startsWith("/icons/") ? Files.readAllBytes(Paths.get("stubs/adserver" + path)) : new byte[0];
                // A length of -1 tells HttpServer that there is no body.
                exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            server.start();
            return base;
        }

        public long count(String part) {
            // Counts by substring, so "/ads?" counts every list fetch and "event=impression"
            // counts every impression report.
            return requests.stream().filter(r -> r.contains(part)).count();
        }
    }

    public static void waitFor(BooleanSupplier condition) {
        // At most 1000 rounds of about 5 ms each, so roughly five seconds pass before the
        // assertion fails with "timed out".
        for(int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            // Runs queued main-looper tasks, which include Volley's response deliveries.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    final AdServer adServer = new AdServer();
    /**
     * An array so the callback lambda can write to it; null means the callback has not run yet.
     */
    final Boolean[] closed = new Boolean[1];
    MainActivity host;

    @Before
    public void setUp() throws Exception {
        AdConfig.server = adServer.start();
        // The bitmap map is static, so entries left by an earlier test would hide an icon
        // download.
        AdConfig.getBitmapHashMap().clear();
        // setup() takes the activity through create, start and resume, which triggers the first
        // /ads fetch.
        host = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        adServer.server.stop(0);
    }

    /** Waits for the list that the app's start fetched and opens the interstitial with a callback. */
    ActivityController<InterstitialActivity> show() {
        // Exactly one fetch and a readable stored ad must exist before opening, so the screen has
        // an ad to render.
        waitFor(() -> adServer.count("/ads?") == 1 && utils.AdRepository.getAd(host) != null);
        EvraRel.showInterstitial(success -> closed[0] = success);
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(InterstitialActivity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(InterstitialActivity.class, opened).setup();
    }

    @Test
    public void adIsShownWithIconAndOneImpressionInTheDarkTheme() {
        ActivityController<InterstitialActivity> controller = show();
        InterstitialActivity activity = controller.get();
        TextView title = activity.findViewById(R.id.tvAppTitle);
        // The stub list holds two ads and one is chosen at random, so the title tells which one to
        // expect.
        String ad = title.getText().toString().equals("Quick Notes") ? "notes" : "weather";
        assertEquals(ad.equals("notes") ? "Write it down before you forget it." : "Today's forecast at a glance.",
                ((TextView) activity.findViewById(R.id.tvDescription)).getText().toString());
        waitFor(() -> ((ImageView) activity.findViewById(R.id.ivIconHd)).getDrawable() != null);
        // One icon download, cached in the bitmap map under its file name.
        assertEquals(1, adServer.count("/icons/" + ad + ".png"));
        assertNotNull(AdConfig.getBitmapHashMap().get(ad + ".png"));
        waitFor(() -> adServer.count("event=impression") == 1);
        assertEquals(1, adServer.count("package_name=com.example." + ad));

        assertEquals(Color.WHITE, title.getCurrentTextColor());
        assertEquals(Color.BLACK, ((ColorDrawable) activity.findViewById(R.id.llClickInstall).getBackground()).getColor());

        // Recreation must keep the same ad. A second init fetches the list again but adds neither
        // an impression nor an icon download.
        controller.recreate();
        assertEquals(title.getText().toString(), ((TextView) controller.get().findViewById(R.id.tvAppTitle)).getText().toString());
        EvraRel.init(host, "appsearch");
        waitFor(() -> adServer.count("/ads?") == 2);
        assertEquals(1, adServer.count("event=impression"));
        assertEquals(1, adServer.count("/icons/"));
    }

    @Test
    public void installOpensTheStoreStartsTheServiceAndReportsClickAndInstall() {
        InterstitialActivity activity = show().get();
        // Clicking the install area must open the store, finish with success, start
        // InstallAppService and report one click.
        activity.findViewById(R.id.llClickInstall).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        String packageName = store.getData().getQueryParameter("id");
        assertEquals("market://details?id=" + packageName, store.getDataString());
        waitFor(activity::isFinishing);
        assertTrue(closed[0]);
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(InstallAppService.class.getName(), service.getComponent().getClassName());
        waitFor(() -> adServer.count("event=click") == 1);

        ServiceController<InstallAppService> controller = Robolectric.buildService(InstallAppService.class, service).create().startCommand(0, 1);
        // The service must ignore a broadcast for another package.
        host.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(host.getPackageManager()).installPackage(info);
        host.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
        waitFor(() -> adServer.count("event=install") == 1);
        // user_id is 7 for the notes ad and 9 for the weather ad in the stub list; country and
        // type come from the intent the service received.
        assertEquals(1, adServer.count("event=install&app_code=appsearch&user_id=" + (packageName.endsWith("notes") ? "7" : "9")
                + "&package_name=" + packageName + "&country=US&type=1"));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void closeAndBackGiveTheCallbackTheSuccessFlag() {
        InterstitialActivity activity = show().get();
        // The close button and back must each finish the activity and pass true to the callback.
        activity.findViewById(R.id.ivClose).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(closed[0]);

        // Reset so that each show proves the callback ran again.
        closed[0] = null;
        activity = show().get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(closed[0]);

        closed[0] = null;
        // A null theme must not stop the screen from opening and closing.
        AdConfig.theme = null;
        activity = show().get();
        activity.findViewById(R.id.ivClose).performClick();
        assertTrue(closed[0]);
    }

    @Test
    public void noStoredAdLeavesAtOnce() {
        // With an empty ads array, the next fetch stores it and getAd returns null. The screen
        // must then set noAd, finish with true and inflate no layout.
        adServer.ads = "{\"url\": \"\", \"ads\": []}";
        EvraRel.init(host, "appsearch");
        waitFor(() -> adServer.count("/ads?") == 2 && utils.AdRepository.getAd(host) == null);
        EvraRel.showInterstitial(success -> closed[0] = success);
        InterstitialActivity activity = Robolectric.buildActivity(InterstitialActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertTrue(AdConfig.noAd);
        assertTrue(activity.isFinishing());
        assertTrue(closed[0]);
        assertNull(activity.findViewById(R.id.tvAppTitle));
    }

    @Test
    public void privacyChoiceDecidesWhetherInitReadsTheCountryAndNullFilterSendsNoFilter() {
        InterstitialActivity activity = show().get();
        // Before any privacy choice, the first fetch sends an empty country.
        assertEquals(1, adServer.count("/ads?country=&app_code=appsearch&filter=0&type=0"));
        activity.findViewById(R.id.ivInfo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is shown through the main looper, so the looper is idled before and after the
        // click.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new AdPreferences(host).grantedCollectData());

        // After allowing, init sends country=US and saves it. AdConfig.filter stays null while the
        // query still carries filter=0.
        EvraRel.init(host, "appsearch", null, EvraRel.GAME);
        waitFor(() -> adServer.count("/ads?") == 2);
        assertEquals(1, adServer.count("/ads?country=US&app_code=appsearch&filter=0&type=0"));
        assertEquals("US", new AdPreferences(host).getCountry());
        assertNull(AdConfig.filter);
    }
}
