/*
 * Runs the SDK's init and bindWithCoin against a mock server under Robolectric. Each test sets up
 * the handset's BLE support and permissions, queues the server's replies in the order the SDK will
 * ask, then reads the recorded requests back in the same order with next. Results that the SDK
 * writes in Retrofit callbacks are posted to the main thread, so the tests await them instead of
 * checking them at once. settle followed by a request count shows that no further calls were made.
 */
package in.torsaria.lighthouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import in.torsaria.lighthouse.coinnUtils.CoinnPrefrence;
import in.torsaria.lighthouse.services.LocateMe;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Init, logs, and every branch of binding the handset. */
public class BindTest extends SdkTestBase {

    @Test
    public void bindingANewPhoneLooksItUpThenCreatesTheDevice() throws Exception {
        // A BLE-capable handset with the phone permission. The empty lookup list that follows
        // makes the bind create a new device.
        handset(true, Manifest.permission.READ_PHONE_STATE);
        reply("{\"objects\":[]}");
        reply(device(false, "", null));

        // The typed number is reduced by getPhone: "919876543210" keeps its last ten digits,
        // "9876543210", which is what both the lookup query and the create body carry.
        init("secret").bindWithCoin(activity(), "+91 98765-43210", "Ravi", "ravi@example.com", STORE);

        RecordedRequest lookup = next();
        assertEquals("GET /external/v1/device/?phone=9876543210 HTTP/1.1", lookup.getRequestLine());
        // The header joins the client id and the secret given to init.
        assertEquals("OAuth client:secret", lookup.getHeader("Authorization"));
        RecordedRequest create = next();
        assertEquals("POST /external/v1/device/ HTTP/1.1", create.getRequestLine());
        String body = create.getBody().readUtf8();
        // A BLE handset sends is_wifi_adapter as false and leaves mac_address out, because that
        // field stays unset.
        assertTrue(body, body.contains("\"carrier_phone\":\"9876543210\"") && body.contains("\"is_wifi_adapter\":false")
                && body.contains("\"store_phone\":\"9000000001\"") && !body.contains("mac_address"));
        // Awaited because the registration flag is set in a callback that runs later on the main
        // looper.
        await(() -> manager.isCoinEnabled());
        assertTrue(manager.isBleTransmitterDevice());
        // A completed bind also starts the LocateMe service.
        assertEquals(LocateMe.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void anEmptySecretSendsNothing() throws Exception {
        handset(true, Manifest.permission.READ_PHONE_STATE);
        // With an empty secret, the bind stops before any request is made.
        init("").bindWithCoin(activity(), PHONE, "Ravi", "ravi@example.com", STORE);
        settle();
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void initWithoutAnEnvironmentUsesProduction() throws Exception {
        // Points production at the mock server and sandbox at a port where nothing answers, so a
        // request that arrives proves production was chosen.
        System.setProperty("coinn.production.url", server.url("/").toString());
        System.setProperty("coinn.sandbox.url", "http://localhost:9/");
        handset(true, Manifest.permission.READ_PHONE_STATE);
        reply("{\"objects\":[]}");
        CoinTransmitter.init(app, "client", "secret");
        CoinTransmitter.getInstance().bindWithCoin(activity(), PHONE, "Ravi", "ravi@example.com", STORE);
        assertEquals("OAuth client:secret", next().getHeader("Authorization"));
    }

    @Test
    public void enableLogTurnsTheSdkLogOffAndOn() throws Exception {
        // Binding with an empty phone only logs an error. Running that bind once with logging off
        // and once with it on shows that enableLog controls the CoinnSDK tag.
        CoinTransmitter sdk = init("");
        sdk.enableLog(false);
        ShadowLog.clear();
        sdk.bindWithCoin(null, "", "Ravi", "ravi@example.com", STORE);
        assertFalse(ShadowLog.getLogs().stream().anyMatch(item -> item.tag.contains("CoinnSDK")));
        sdk.enableLog(true);
        sdk.bindWithCoin(null, "", "Ravi", "ravi@example.com", STORE);
        assertTrue(logged("device and store mobile number can not be Null/Empty"));
    }

    @Test
    public void anEmptyPhoneOrStoreNumberOnlyLogsAnError() throws Exception {
        handset(true, Manifest.permission.READ_PHONE_STATE);
        CoinTransmitter sdk = init("secret");
        // Each empty argument is rejected on its own, and both cases give the same log line.
        sdk.bindWithCoin(activity(), "", "Ravi", "ravi@example.com", STORE);
        sdk.bindWithCoin(activity(), PHONE, "Ravi", "ravi@example.com", "");
        settle();
        assertEquals(0, server.getRequestCount());
        assertTrue(logged("device and store mobile number can not be Null/Empty"));
    }

    @Test
    public void aHandsetWithoutBleIsCreatedAsAWifiAdapterWithItsMac() throws Exception {
        // Without BLE, the handset is created as a Wi-Fi adapter. Its body carries the MAC the
        // handset reports, and the saved mode becomes Wi-Fi.
        handset(false, Manifest.permission.READ_PHONE_STATE);
        reply("{\"objects\":[]}");
        reply(device(true, "", null));
        init("secret").bindWithCoin(activity(), PHONE, "Ravi", "ravi@example.com", STORE);
        next();
        String body = next().getBody().readUtf8();
        assertTrue(body, body.contains("\"is_wifi_adapter\":true") && body.contains("\"mac_address\":\"02:00:00:00:00:00\""));
        await(() -> manager.isCoinEnabled());
        assertFalse(manager.isBleTransmitterDevice());
    }

    @Test
    public void withoutThePhonePermissionNoDeviceIsCreated() throws Exception {
        // The phone permission is not granted. The lookup still goes out, but creating the device
        // is refused with a Toast.
        handset(true);
        reply("{\"objects\":[]}");
        init("secret").bindWithCoin(activity(), PHONE, "Ravi", "ravi@example.com", STORE);
        next();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Failed to bind with coin, Phone permission is not granted", ShadowToast.getTextOfLatestToast());
        // Only the lookup reached the server.
        assertEquals(1, server.getRequestCount());
        assertFalse(manager.isCoinEnabled());
    }

    @Test
    public void aFoundDeviceWithChangedDetailsIsPatchedWithOrWithoutTheMac() throws Exception {
        handset(true, Manifest.permission.READ_PHONE_STATE);
        // The lookup finds the server's device 7. The details saved on the handset are still
        // empty, so they count as changed and the device is patched instead of created.
        reply("{\"objects\":[" + device(false, "", null) + "]}");
        reply(device(false, "", null));
        CoinTransmitter sdk = init("secret");
        sdk.bindWithCoin(activity(), PHONE, "Ravi", "ravi@example.com", STORE);
        next();
        RecordedRequest patch = next();
        assertEquals("PATCH /external/v1/device/7/ HTTP/1.1", patch.getRequestLine());
        assertFalse(patch.getBody().readUtf8().contains("mac_address"));
        await(() -> manager.isCoinEnabled());
        assertEquals(LocateMe.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // the server has it as a Wi-Fi adapter: the patch carries the MAC
        reply("{\"objects\":[" + device(true, "", null) + "]}");
        reply(device(true, "", null));
        // The name changes and the server now lists the device as a Wi-Fi adapter. So the patch
        // carries the MAC, and the saved mode switches away from BLE.
        sdk.bindWithCoin(activity(), PHONE, "Ravi Kumar", "ravi@example.com", STORE);
        next();
        String body = next().getBody().readUtf8();
        assertTrue(body, body.contains("\"mac_address\":\"02:00:00:00:00:00\"") && body.contains("\"carrier_name\":\"Ravi Kumar\""));
        await(() -> !manager.isBleTransmitterDevice());
    }

    @Test
    public void aFoundUnchangedDeviceOnlyLoadsItsBeaconInfo() throws Exception {
        handset(true, Manifest.permission.READ_PHONE_STATE);
        reply("{\"objects\":[" + device(false, "", null) + "]}");
        reply(device(false, "", null));
        CoinTransmitter sdk = init("secret");
        sdk.bindWithCoin(activity(), PHONE, "Ravi", "ravi@example.com", STORE);
        next();
        next();
        await(() -> manager.isCoinEnabled());
        // Clears the saved beacon UUID so the test can see it being written again. Putting a null
        // string removes the key.
        CoinnPrefrence.getInstance(app).put("PREF_BEACON_UUID", (String) null);
        CoinnPrefrence.getInstance(app).commit();

        reply("{\"objects\":[" + device(false, "", null) + "]}");
        // The details are unchanged, so only the lookup is sent and the beacon info is reloaded
        // from its reply, for a total of three requests.
        sdk.bindWithCoin(activity(), PHONE, "Ravi", "ravi@example.com", STORE);
        next();
        await(() -> CoinnPrefrence.getInstance(app).getString("PREF_BEACON_UUID", null) != null);
        settle();
        assertEquals(3, server.getRequestCount());
    }

    @Test
    public void aReinstalledHandsetWithoutBleMovesItsBeaconDeviceToWifi() throws Exception {
        handset(false, Manifest.permission.READ_PHONE_STATE);
        // Pre-saves the same details so that they read as unchanged. The device is patched anyway,
        // because this handset lacks BLE while the server holds a beacon device.
        manager.isHandsetDetailsChanged("Ravi", "ravi@example.com", PHONE, STORE);
        reply("{\"objects\":[" + device(false, "", null) + "]}");
        reply(device(true, "", null));
        init("secret").bindWithCoin(activity(), PHONE, "Ravi", "ravi@example.com", STORE);
        next();
        RecordedRequest patch = next();
        assertEquals("PATCH /external/v1/device/7/ HTTP/1.1", patch.getRequestLine());
        assertTrue(patch.getBody().readUtf8().contains("\"is_wifi_adapter\":true"));
        assertTrue(manager.isCoinEnabled());
        assertFalse(manager.isBleTransmitterDevice());
    }

    @Test
    public void aNullFirstDeviceIsPatchedOverWifi() throws Exception {
        handset(true, Manifest.permission.READ_PHONE_STATE);
        // A null first object is expected to lead to a patch carrying the MAC, even on a BLE
        // handset.
        reply("{\"objects\":[null]}");
        reply(device(true, "", null));
        init("secret").bindWithCoin(activity(), PHONE, "Ravi", "ravi@example.com", STORE);
        next();
        RecordedRequest patch = next();
        assertTrue(patch.getBody().readUtf8().contains("\"mac_address\":\"02:00:00:00:00:00\""));
        await(() -> manager.isCoinEnabled());
    }

    @Test
    public void aRefusedClientEndsTheBindAsUnauthorised() throws Exception {
        handset(true, Manifest.permission.READ_PHONE_STATE);
        // A 401 reply ends the bind: the server's message is logged, and the SDK sends no second
        // request, saves no registration and starts no service.
        reply(401, "{\"error\":\"UNAUTHORIZED\",\"error_message\":\"client id or secret is wrong\"}");
        init("secret").bindWithCoin(activity(), PHONE, "Ravi", "ravi@example.com", STORE);
        next();
        await(() -> logged("401"));
        assertTrue(logged("client id or secret is wrong"));
        settle();
        assertEquals(1, server.getRequestCount());
        assertFalse(manager.isCoinEnabled());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
