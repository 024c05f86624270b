/*
 * Shared fixture for the SDK's Robolectric tests. Before each test it clears the SDK singletons'
 * static instance fields and the P2pShadow state, starts a MockWebServer and points the
 * coinn.sandbox.url property at it, so each test begins from nothing. Tests queue replies with
 * reply before the SDK call that needs them, because MockWebServer answers in queue order. They
 * then use next, await and settle, which poll while idling the main looper so that callbacks
 * posted there run. bindNew chains these steps into a full bind of a new device.
 */
package in.torsaria.lighthouse;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;

import in.torsaria.lighthouse.beacons.BeaconManager;
import in.torsaria.lighthouse.coinnUtils.CoinnManager;
import in.torsaria.lighthouse.coinnUtils.CoinnPrefrence;
import in.torsaria.lighthouse.coinnUtils.DeviceConfig;
import in.torsaria.lighthouse.logger.CoinLogger;
import in.torsaria.lighthouse.network.CoinnClient;
import in.torsaria.lighthouse.network.sdk.CoinCallManager;
import in.torsaria.lighthouse.network.sdk.CoinnEnvironment;
import in.torsaria.lighthouse.wifi.WifiDirectManager;
import in.torsaria.lighthouse.wifi.WifiHelper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs each test against a fresh MockWebServer and fresh SDK singletons, as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    /**
     * Device JSON template with three format slots: is_wifi_adapter, the contents of order_set,
     * and an optional store field with its trailing comma. Fill it through device().
     */
    protected static final String DEVICE = "{\"id\":7,\"coinn_uuid\":\"2f234454-cf6d-4a0f-adf2-f4911ba9ffa6\","
            + "\"major\":\"11\",\"minor\":\"12\",\"is_wifi_adapter\":%s,\"order_set\":[%s],%s"
            + "\"config\":{\"uuid\":\"2f234454-cf6d-4a0f-adf2-f4911ba9ffa6\",\"tx_power\":\"-59\",\"tlm_version\":\"0\","
            + "\"device_altbeacon_layout\":\"m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24\",\"device_manufacturer\":\"0x004c\","
            + "\"advertise_mode\":\"1\",\"advertise_tx_power\":\"2\"}}";

    /**
     * The phone that bindNew binds; the request lines and order bodies in the tests are matched
     * against it.
     */
    protected static final String PHONE = "9876543210";
    protected static final String STORE = "9000000001";

    protected MockWebServer server;
    protected Application app;
    /**
     * Taken after the singletons are reset, so it is the instance created for this test.
     */
    protected CoinnManager manager;
    protected Activity activity;

    @Before
    public void startServer() throws Exception {
        // Each class must declare a static field named instance, or getDeclaredField throws and
        // every test fails in setup.
        for (Class<?> c : new Class<?>[]{CoinTransmitter.class, CoinnClient.class, CoinCallManager.class,
                CoinnPrefrence.class, DeviceConfig.class, CoinnManager.class, BeaconManager.class,
                WifiDirectManager.class, WifiHelper.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            // The field is static, so the target object is null.
            f.set(null, null);
        }
        CoinLogger.enableLogs();
        P2pShadow.localServices.clear();
        P2pShadow.group = null;
        server = new MockWebServer();
        server.start();
        // Points the sandbox URL at this test's server, ahead of any init in the test.
        System.setProperty("coinn.sandbox.url", server.url("/").toString());
        app = RuntimeEnvironment.getApplication();
        manager = CoinnManager.getInstance(app);
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /**
     * For example, device(true, "", null) gives a Wi-Fi device with no orders and no store.
     * Passing "{\"id\":3}" as orders gives order_set [{"id":3}], and a store value becomes
     * "store":<value>, placed before config.
     */
    protected static String device(boolean wifi, String orders, String store) {
        return String.format(DEVICE, wifi, orders, store == null ? "" : "\"store\":" + store + ",");
    }

    /**
     * Queues a 200 reply; replies are served one per request, in the order they were queued.
     */
    protected void reply(String json) {
        server.enqueue(new MockResponse().setBody(json));
    }

    protected void reply(int code, String json) {
        server.enqueue(new MockResponse().setResponseCode(code).setBody(json));
    }

    /**
     * Initialises the SDK for the sandbox with the given secret and returns the resulting
     * singleton.
     */
    protected CoinTransmitter init(String secret) {
        CoinTransmitter.init(app, "client", secret, CoinnEnvironment.SANDBOX);
        return CoinTransmitter.getInstance();
    }

    /** Grants the permissions and, with ble, the BLE feature, as the handset and its user would. */
    protected void handset(boolean ble, String... permissions) {
        shadowOf(app).grantPermissions(permissions);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, ble);
    }

    /** A new foreground activity, held here so that the SDK's weak reference to it stays. */
    protected Activity activity() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        return activity;
    }

    /** The next request the SDK sends, running the main looper meanwhile as Android would. */
    protected RecordedRequest next() throws InterruptedException {
        // Polls up to 250 times with a 20 ms wait, about five seconds in all. The main looper is
        // idled between tries so that callbacks which send the next request can run.
        for (int i = 0; i < 250; i++) {
            RecordedRequest request = server.takeRequest(20, TimeUnit.MILLISECONDS);
            if (request != null)
                return request;
            shadowOf(Looper.getMainLooper()).idle();
        }
        fail("no request sent");
        // fail throws, so this return is never reached; Java still requires it.
        return null;
    }

    /** Binds a phone the server doesn't know yet; the server creates the given device. */
    protected CoinTransmitter bindNew(String device) throws InterruptedException {
        // The empty lookup answers the first request, and the given device answers the create that
        // follows.
        reply("{\"objects\":[]}");
        reply(device);
        CoinTransmitter sdk = init("secret");
        sdk.bindWithCoin(activity(), PHONE, "Ravi", "ravi@example.com", STORE);
        // Both requests must be taken before waiting on the flag, so a missing one fails the test
        // here.
        next();
        next();
        await(() -> manager.isCoinEnabled());
        return sdk;
    }

    /** Puts the app's process in the background or the foreground, as ActivityManager reports it. */
    public static void inBackground(Application app, boolean background) {
        // Builds a single process entry named after the package, with IMPORTANCE_CACHED for
        // background and IMPORTANCE_FOREGROUND otherwise. It replaces any process list set
        // earlier.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = background ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
    }

    protected static boolean logged(String text) {
        // Matches a substring of any message in ShadowLog, under any tag.
        return ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains(text));
    }

    /** Runs the main looper until the condition holds. */
    protected void await(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked first, so one that already holds returns without sleeping.
        // Otherwise the loop runs up to 250 rounds of 20 ms, and the final assertTrue fails the
        // test if the condition still does not hold.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Runs the main looper until every reply has been handled; nothing further is sent. */
    protected void settle() throws InterruptedException {
        // Runs a fixed 15 rounds of 20 ms, about 300 ms. It is used where a test next asserts that
        // nothing more happened, so there is no condition to wait on.
        for (int i = 0; i < 15; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
