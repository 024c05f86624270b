/*
 * Drives a host app's use of the SDK end to end under Robolectric against a sandbox server,
 * printing what happens instead of asserting. The one test sets up the simulated handset and
 * initialises the SDK. It then calls SDK methods through step, which prints a name, makes the call
 * and pumps the main looper via run so that replies and Toasts appear. Between binding and
 * ordering it moves the app to the background and, if a service was started, builds that service
 * and may feed it a location fix. Each input is a system property with a default.
 */
package in.torsaria.lighthouse.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;

import in.torsaria.lighthouse.CoinTransmitter;
import in.torsaria.lighthouse.SdkTestBase;
import in.torsaria.lighthouse.network.sdk.CoinnEnvironment;
import in.torsaria.lighthouse.services.LocateMe;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The example: a host app's part and no more, against the server in stubs/. Values come from
 * system properties (-Dphone=... and so on); it prints what came back and asserts nothing.
 * mvn -q test -Dtest=ExampleHost -Dcoinn.sandbox.url=http://localhost:8000/
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    /**
     * Text of the Toast last seen by run, kept across calls so a Toast that stays the latest for
     * many polls is printed once.
     */
    private String lastToast;

    @Test
    public void runAsADeliveryApp() throws Exception {
        // Sends the Android log to standard output, so the SDK's own log lines, enabled below,
        // interleave with the step lines.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        // the handset and its user: permissions, BLE and Bluetooth
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // flag defaults to true, so BLE and Bluetooth are on unless -Dble=false or
        // -Dbluetooth=false is given.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, flag("ble"));
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(flag("bluetooth"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkTestBase.inBackground(app, false);

        CoinTransmitter.init(app, prop("coinn.id", "demo-id"), prop("coinn.secret", "demo-secret"), CoinnEnvironment.SANDBOX);
        CoinTransmitter sdk = CoinTransmitter.getInstance();
        sdk.enableLog(true);
        String phone = prop("phone", "9876543210");
        String store = prop("store", "9000000001");
        step("bindWithCoin", () -> sdk.bindWithCoin(activity, phone, prop("name", "Ravi Kumar"),
                prop("email", "ravi@example.com"), store));
        say("detection dialog shown: " + (ShadowAlertDialog.getLatestAlertDialog() != null));

        // The app goes to the background; Android starts the service that the SDK asked for.
        SdkTestBase.inBackground(app, true);
        // Null when nothing was started, and then the whole service part is skipped.
        Intent started = shadowOf(app).getNextStartedService();
        say("service started by the SDK: " + started);
        if (started != null) {
            LocateMe service = Robolectric.buildService(LocateMe.class, started).create().startCommand(0, 1).get();
            say("five minutes later");
            // Advances the looper clock five minutes, running tasks posted with delays up to then.
            // The following run waits 10.5 real seconds, so the fix arrives after the first ten.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
            run(10_500);
            // When phone equals store the handset counts as the store's own and gets no fix.
            if (!phone.equals(store)) {
                // a delivery handset: the fused location service's part, connected, then a fix
                // after the first ten seconds
                Location fix = new Location("fused");
                fix.setLatitude(Double.parseDouble(prop("lat", "12.9716")));
                fix.setLongitude(Double.parseDouble(prop("lng", "77.5946")));
                step("location service: onConnected, onLocationChanged", () -> {
                    service.onConnected(null);
                    service.onLocationChanged(fix);
                });
            }
        }
        SdkTestBase.inBackground(app, false);

        // Parsed into locals because both updateLocation and createOrder need them. A non-numeric
        // property throws NumberFormatException and fails the test.
        double lat = Double.parseDouble(prop("lat", "12.9716"));
        double lng = Double.parseDouble(prop("lng", "77.5946"));
        step("updateLocation", () -> sdk.updateLocation(lat, lng));
        // Called both before and after createOrder so the output shows the reply in each state.
        step("startCoinTransmission", sdk::startCoinTransmission);
        step("createOrder", () -> sdk.createOrder(prop("customer", "9123456780"), prop("bill", "B-1001"),
                Double.parseDouble(prop("amount", "250.0")), phone, prop("vendor", "Fresh Mart"),
                prop("merchant", "Fresh Mart Koramangala"), prop("address", "12 MG Road, Bengaluru"), lat, lng));
        step("startCoinTransmission", sdk::startCoinTransmission);
        step("stopCoinTransmission", sdk::stopCoinTransmission);
        step("startCashOnDelevry(false)", () -> sdk.startCashOnDelevry(false));
    }

    /**
     * Each step gets a fixed 1.5 seconds of pumping, so a slower reply prints under a later step's
     * name.
     */
    private void step(String name, Runnable call) throws InterruptedException {
        say(name);
        call.run();
        run(1500);
    }

    /** Runs the main looper while the replies arrive, and prints each new Toast. */
    private void run(long millis) throws InterruptedException {
        // 1500 ms becomes 1,500,000,000 ns. With a 20 ms sleep per pass, that is roughly 75 polls.
        for (long end = System.nanoTime() + millis * 1_000_000; System.nanoTime() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            String toast = ShadowToast.getTextOfLatestToast();
            if (toast != null && !toast.equals(lastToast))
                say("Toast: " + toast);
            lastToast = toast;
        }
    }

    private static void say(String line) {
        System.out.println("== " + line);
    }

    private static String prop(String name, String fallback) {
        return System.getProperty(name, fallback);
    }

    private static boolean flag(String name) {
        // parseBoolean is false for anything but "true" in any case, so -Dble=yes turns BLE off.
        return Boolean.parseBoolean(prop(name, "true"));
    }
}
