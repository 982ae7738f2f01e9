/*
 * Base for the screen tests. Before each test it starts Backend, resets it and routes the JVM's
 * http and https traffic to it through the proxy system properties. It also offers static helpers
 * that place the device, sign a user in, create activities, follow the activity the app last asked
 * to start, pump the main looper until a condition holds, and gather visible text. The Geo shadow
 * and placeDevice share one static address list, so placeDevice must run before the app geocodes
 * if the app is to get an address. The helpers are static so that lambdas and the subclasses' own
 * static helpers can call them.
 */
package cn.ralrizo.user;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import cn.ralrizo.user.util.UserData;
import standin.Backend;
import standin.TlsProxy;

/**
 * Starts the backend stand-in, points the JVM's http and https proxies at it (https through TlsProxy),
 * and drives screens as a user would. TLS is the JDK's (Conscrypt off), as the stand-ins' TLS server
 * and Qiniu's OkHttp need.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.Geo.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTestBase {

    /** The device's geocoder: answers with the address that {@link #placeDevice} gave it. */
    @Implements(Geocoder.class)
    public static class Geo {
        /**
         * Starts empty, so until placeDevice runs, every geocode lookup gets an empty list.
         */
        static List<Address> addresses = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // Ignores the coordinates and the max: any point the app asks about gets the one
            // address set by placeDevice.
            return addresses;
        }
    }

    /** Puts the device at a place: a last known GPS fix and the geocoder's address for it. */
    public static void placeDevice(double lat, double lng, String city, String district) {
        Context app = RuntimeEnvironment.getApplication();
        // Both fine and coarse location are granted, so the app's permission check passes
        // whichever one it asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(20);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address address = new Address(Locale.CHINA);
        address.setLocality(city);
        address.setSubLocality(district);
        address.setPostalCode("621000");
        // A new list is built rather than the old one being cleared, so a list the app already
        // received is not changed under it.
        Geo.addresses = new ArrayList<>();
        Geo.addresses.add(address);
    }

    @Before
    public void startBackend() throws Exception {
        int port = Backend.start();
        // reset follows start on every test, so each test begins from Backend's reset state even
        // after another test edited Backend.data().
        Backend.reset();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("https.proxyHost", "127.0.0.1");
        // https goes to TlsProxy's port, not Backend's. The trust store points at TlsProxy's
        // keystore so the JDK accepts its certificate, which needs the JDK's TLS that
        // ConscryptMode OFF selects.
        System.setProperty("https.proxyPort", String.valueOf(TlsProxy.start()));
        System.setProperty("javax.net.ssl.trustStore", TlsProxy.KEYSTORE.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", TlsProxy.PASSWORD);
    }

    /** Runs the main looper, with the network answering in between, until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) {
        // The limit is 15 seconds of wall time, not looper time, because network answers arrive
        // from real threads.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling comes first, so tasks already posted run before the first check, and a
            // condition that already holds returns without sleeping.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, which is what ends the otherwise endless loop.
                fail("timed out");
            }
            try {
                // The 20 ms pause gives the network threads real time to post their results to the
                // looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Marks a user as signed in by storing the id and phone through UserData, where the app reads
     * them; call it before starting the screen that checks them.
     */
    public static void login(String userId, String phone) {
        new UserData(RuntimeEnvironment.getApplication()).setUserId(userId);
        new UserData(RuntimeEnvironment.getApplication()).setPhone(phone);
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup runs create, start, postCreate, resume and visible, so the returned activity is
        // laid out and showing.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The next activity the app asked to start, created and shown. */
    @SuppressWarnings("unchecked")
    public static Activity follow() throws ClassNotFoundException {
        // getNextStartedActivity consumes the intent, unlike the peekNextStartedActivity used by
        // the tests, so a second follow gets the next request.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            fail("no activity started");
        }
        // Only explicit intents work here, because the class is loaded by the component's name.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return start(cls, intent);
    }

    /** Every visible text under the view, one per line. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        // A hidden or gone view drops its whole subtree, so it returns before visiting children.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Empty texts are skipped, so blank labels add no blank lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    public static String texts(Activity activity) {
        // Starts from the decor view, so text anywhere in the activity's window is included.
        return texts(activity.getWindow().getDecorView());
    }
}
