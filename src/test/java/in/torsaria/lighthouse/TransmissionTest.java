/*
 * Exercises starting and stopping coin transmission, either as a BLE beacon through the Bluetooth
 * LE advertiser or as a Wi-Fi P2P local service and group through P2pShadow. Helpers bind a beacon
 * or Wi-Fi device, or a beacon device the server already has. The tests then check advertisement
 * counts, the advertised bytes, Bluetooth and Wi-Fi state, P2pShadow's services and group, toasts,
 * logs and the PATCH that moves a handset to Wi-Fi. Some tests null a manager's instance field to
 * act as a restart. Others idle the main looper for set durations where the SDK posts delayed
 * work.
 */
package in.torsaria.lighthouse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;

import in.torsaria.lighthouse.beacons.BeaconManager;
import in.torsaria.lighthouse.coinnUtils.CoinnPrefrence;
import in.torsaria.lighthouse.wifi.WifiDirectManager;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.List;
import java.util.UUID;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Starting and stopping the coin, as a BLE beacon or over Wi-Fi P2P. */
public class TransmissionTest extends SdkTestBase {

    private BluetoothAdapter adapter() {
        return app.getSystemService(BluetoothManager.class).getAdapter();
    }

    /**
     * The number of advertisements currently started on the shadow advertiser; the tests show it
     * drops back to 0 after a stop.
     */
    private int advertising() {
        return ((ShadowBluetoothLeAdvertiser) shadowOf(adapter().getBluetoothLeAdvertiser())).getAdvertisementRequestCount();
    }

    /**
     * Binds a new beacon device with BLE present and Bluetooth on, then waits until the coin is
     * being transmitted.
     */
    private CoinTransmitter bindBeacon() throws Exception {
        handset(true, Manifest.permission.READ_PHONE_STATE);
        shadowOf(adapter()).setEnabled(true);
        CoinTransmitter sdk = bindNew(device(false, "", null));
        await(() -> manager.isCoinnTranmited());
        return sdk;
    }

    /**
     * Binds a phone whose beacon device the server has under other details: the lookup, then the
     * patch, which is returned and answered with the given device. A Wi-Fi patch's answer is queued.
     */
    private RecordedRequest bindFoundBeacon(String patched) throws Exception {
        // Queues three replies in order: the lookup, which finds a beacon device; the patch's
        // answer; and a Wi-Fi device for any later Wi-Fi patch.
        reply("{\"objects\":[" + device(false, "", null) + "]}");
        reply(patched);
        reply(device(true, "", null));
        init("secret").bindWithCoin(activity(), PHONE, "Ravi", "ravi@example.com", STORE);
        // The first request is the lookup; the second, the patch, is returned for the caller to
        // inspect.
        next();
        return next();
    }

    /** The next request is the move to Wi-Fi: a patch carrying the handset's MAC. */
    private void nextIsTheWifiPatch() throws Exception {
        String body = next().getBody().readUtf8();
        assertTrue(body, body.contains("\"mac_address\":\"02:00:00:00:00:00\""));
    }

    private CoinTransmitter bindWifi() throws Exception {
        // Without the BLE feature the bound device is Wi-Fi. Cash on delivery is set so that
        // startCoinTransmission goes ahead without asking the server, as OrderTest's request count
        // shows.
        handset(false, Manifest.permission.READ_PHONE_STATE);
        CoinTransmitter sdk = bindNew(device(true, "", null));
        sdk.startCashOnDelevry(true);
        return sdk;
    }

    @Test
    public void startCoinTransmissionAsksTheServerUnlessCashOnDeliveryStarted() throws Exception {
        CoinTransmitter sdk = bindBeacon();
        // The stop ends advertising at once and sends a device request, which the queued reply
        // answers.
        sdk.stopCoinTransmission();
        reply(device(false, "", null));
        next();
        assertEquals(0, advertising());

        // With the flag off, start asks for the device with my_orders=1. An empty order_set gives
        // the waiting toast and no advertisement.
        reply(device(false, "", null));
        sdk.startCoinTransmission();
        assertEquals("GET /external/v1/device/?phone=9876543210&my_orders=1 HTTP/1.1", next().getRequestLine());
        await(() -> "Coin can't be transmitted,, waiting for cash on delevry".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, advertising());

        // A server error is logged under the CoinDelivery error tag rather than shown to the user.
        reply(500, "{\"error_message\":\"orders are unavailable\"}");
        sdk.startCoinTransmission();
        next();
        await(() -> ShadowLog.getLogsForTag("**CoinnSDK**ERROR* CoinDelivery").stream()
                .anyMatch(l -> l.msg.contains("orders are unavailable")));

        // One order in order_set sets the flag and starts one advertisement.
        reply(device(false, "{\"id\":3}", null));
        sdk.startCoinTransmission();
        next();
        await(() -> manager.isCashOnDelevryStarted() && advertising() == 1);

        // With the flag set, the restart advertises again at once, before the remaining request is
        // taken.
        sdk.stopCoinTransmission();
        sdk.startCoinTransmission();
        assertEquals(1, advertising());
        next();
    }

    @Test
    public void stopCoinTransmissionStopsAtOnceAndClearsTheFlagOnlyWithoutOrders() throws Exception {
        CoinTransmitter sdk = bindBeacon();
        sdk.startCashOnDelevry(true);
        reply(device(false, "{\"id\":3}", null));
        // With one order still listed, the stop ends advertising but the flag stays set.
        sdk.stopCoinTransmission();
        assertEquals(0, advertising());
        next();
        settle();
        assertTrue(manager.isCashOnDelevryStarted());

        // With no orders listed, the stop's reply clears the flag.
        reply(device(false, "", null));
        sdk.stopCoinTransmission();
        next();
        await(() -> !manager.isCashOnDelevryStarted());
    }

    @Test
    public void theBeaconAdvertisesTheStoredSettingsAfterARestart() throws Exception {
        CoinTransmitter sdk = bindBeacon();
        BeaconManager before = BeaconManager.getInstance(app);
        // Nulling the instance acts as a restart, so the new BeaconManager builds its
        // advertisement from stored settings rather than from the old instance.
        ReflectionHelpers.setStaticField(BeaconManager.class, "instance", null);
        sdk.startCashOnDelevry(true);
        sdk.startCoinTransmission();
        assertNotSame(before, BeaconManager.getInstance(app));
        shadowOf(Looper.getMainLooper()).idle();

        UUID uuid = UUID.fromString("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6");
        // This is the payload expected from the layout in DEVICE, under the device_manufacturer
        // key. It holds bytes 0x02 0x15, the 16 UUID bytes, major 11 and minor 12 as two bytes
        // each, and tx power -59: 2+16+2+2+1 = 23 bytes.
        byte[] expected = ByteBuffer.allocate(23).put((byte) 0x02).put((byte) 0x15)
                .putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits())
                .putShort((short) 11).putShort((short) 12).put((byte) -59).array();
        byte[] sent = ((ShadowBluetoothLeAdvertiser) shadowOf(adapter().getBluetoothLeAdvertiser()))
                .getLastAdvertisingData().getManufacturerSpecificData().get(0x004c);
        assertArrayEquals(expected, sent);
        // The config's advertise_mode 1 and advertise_tx_power 2 reach the advertise settings, as
        // their logged text shows.
        assertTrue(logged("mAdvertiseMode=1, mAdvertiseTxPowerLevel=2"));
    }

    @Test
    public void aBeaconNeedsItsThreeIdentifiers() throws Exception {
        // BLE is present but nothing is bound, so no identifiers are stored and the start must not
        // advertise.
        handset(true);
        shadowOf(adapter()).setEnabled(true);
        init("secret");
        BeaconManager.getInstance(app).startTransmittingCoinn();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, advertising());
        assertTrue(logged("You will not be able to transmit as a Beacon"));
    }

    @Test
    public void aTestStartWithoutBleMovesTheHandsetToWifi() throws Exception {
        handset(false, Manifest.permission.READ_PHONE_STATE);
        // Without BLE, the patch that answers the lookup carries no MAC; the Wi-Fi patch follows
        // as a separate request.
        assertFalse(bindFoundBeacon(device(false, "", null)).getBody().readUtf8().contains("mac_address"));
        nextIsTheWifiPatch();
        assertFalse(manager.isBleTransmitterDevice());
    }

    @Test
    public void bluetoothIsTurnedOffAgainOnlyWhenTheSdkTurnedItOn() throws Exception {
        CoinTransmitter sdk = bindBeacon();
        reply(device(false, "", null));
        // Bluetooth was already on before the SDK acted, so a stop leaves it on.
        sdk.stopCoinTransmission();
        assertTrue(adapter().isEnabled());
        next();

        // With Bluetooth off, starting turns it on, and the advertisement starts only after a
        // delay that 4 seconds of looper time covers.
        shadowOf(adapter()).setEnabled(false);
        sdk.startCashOnDelevry(true);
        sdk.startCoinTransmission();
        assertTrue(adapter().isEnabled());
        assertEquals(0, advertising());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, advertising());
        reply(device(false, "", null));
        sdk.stopCoinTransmission();
        // Here the SDK turned Bluetooth on, so the stop turns it off again.
        assertFalse(adapter().isEnabled());
        next();

        // a stop before Bluetooth came on cancels the pending restart
        sdk.startCashOnDelevry(true);
        sdk.startCoinTransmission();
        assertTrue(adapter().isEnabled());
        reply(device(false, "", null));
        sdk.stopCoinTransmission();
        next();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(adapter().isEnabled());
    }

    @Test
    public void aTestStartWhileBluetoothIsOffStillFallsBackToWifi() throws Exception {
        handset(true, Manifest.permission.READ_PHONE_STATE);
        // The extra data field makes the advertisement too large. Once Bluetooth comes on and the
        // delay passes, the start fails and the Wi-Fi patch goes out.
        bindFoundBeacon(device(false, "", null).replace("p:24-24", "p:24-24,d:25-40"));
        await(() -> adapter().isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        nextIsTheWifiPatch();
    }

    @Test
    public void aTestStartWithoutAnLeAdvertiserFallsBackToWifi() throws Exception {
        handset(true, Manifest.permission.READ_PHONE_STATE);
        shadowOf(adapter()).setEnabled(true);
        // Robolectric's adapter gives no LE advertiser in airplane mode, though Bluetooth is on
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        bindFoundBeacon(device(false, "", null));
        nextIsTheWifiPatch();
    }

    @Test
    public void aRefusedAdvertisementIsTriedThreeTimesThenTheTestMovesToWifi() throws Exception {
        handset(true, Manifest.permission.READ_PHONE_STATE);
        shadowOf(adapter()).setEnabled(true);
        // a layout whose data field makes the advertisement too large for BLE
        bindNew(device(false, "", null).replace("p:24-24", "p:24-24,d:25-40"));
        // The answer for the Wi-Fi patch that follows the failures.
        reply(device(true, "", null));
        // The test expects three failures but only two retry logs, because the first attempt is
        // not a retry.
        await(() -> ShadowLog.getLogs().stream().filter(l -> l.msg.startsWith("onStartFailure()")).count() == 3);
        assertEquals(2, ShadowLog.getLogs().stream().filter(l -> l.msg.startsWith("Try Again to start coinn")).count());
        assertFalse(manager.isCoinnTranmited());
        nextIsTheWifiPatch();
        await(() -> !manager.isBleTransmitterDevice());
    }

    @Test
    public void theDetectionDialogStoresTheOptOutAndNotWorkingMovesToWifi() throws Exception {
        CoinTransmitter sdk = bindBeacon();
        // Binding a beacon shows the detection dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Working closes the dialog; with the box unchecked, ble_dialog_checked stays false.
        dialog.findViewById(R.id.working_view).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(CoinnPrefrence.getInstance(app).getBoolean("ble_dialog_checked", false));

        sdk.startCashOnDelevry(true);
        sdk.startCoinTransmission();
        shadowOf(Looper.getMainLooper()).idle();
        // A later start shows the dialog again.
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) dialog.findViewById(R.id.checkbox_view)).setChecked(true);
        reply(device(true, "", null));
        // Not working stores the checked box and patches device 7, the id in DEVICE, with the MAC,
        // which moves the handset to Wi-Fi.
        dialog.findViewById(R.id.not_working_view).performClick();
        assertTrue(CoinnPrefrence.getInstance(app).getBoolean("ble_dialog_checked", false));
        RecordedRequest patch = next();
        assertEquals("PATCH /external/v1/device/7/ HTTP/1.1", patch.getRequestLine());
        assertTrue(patch.getBody().readUtf8().contains("\"mac_address\":\"02:00:00:00:00:00\""));
        assertFalse(manager.isBleTransmitterDevice());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void wifiTransmissionAddsTheServiceAndGroupAndStopRemovesThem() throws Exception {
        CoinTransmitter sdk = bindWifi();
        // Acts as a restart of the Wi-Fi manager before starting.
        ReflectionHelpers.setStaticField(WifiDirectManager.class, "instance", null);
        sdk.startCoinTransmission();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Coin advertise started ", ShadowToast.getTextOfLatestToast());
        assertEquals(1, P2pShadow.localServices.size());
        // The service's supplicant query strings are hex, so each expected text is hex-encoded and
        // matched against the lowercased record.
        List<String> query = ReflectionHelpers.callInstanceMethod(P2pShadow.localServices.get(0), "getSupplicantQueryList");
        String record = String.join(" ", query).toLowerCase();
        assertTrue(record, record.contains(hex("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6")));
        assertTrue(record, record.contains(hex("TRANSMITTER_NUMBER=9876543210")));
        assertTrue(record, record.contains(hex("LISTEN_PORT=60606")));
        assertTrue(record, record.contains(hex("TRANSMITTER_NAME_KEY=Ravi")));
        assertNotNull(P2pShadow.group);
        // Exactly one WiFiReceiver is registered while transmitting, and none after the stop.
        assertEquals(1, wifiReceivers());

        reply(device(true, "", null));
        sdk.stopCoinTransmission();
        assertTrue(P2pShadow.localServices.isEmpty());
        assertEquals(0, wifiReceivers());
        // The group is removed later than the stop returns, so the test awaits it rather than
        // asserting at once.
        await(() -> P2pShadow.group == null);
        next();
    }

    @Test
    public void wifiThatIsOffIsTurnedOnBeforeTheServiceIsCreated() throws Exception {
        CoinTransmitter sdk = bindWifi();
        WifiManager wifi = app.getSystemService(WifiManager.class);
        // With Wi-Fi off, start turns it on at once but creates the service only after a delay,
        // which 3 seconds of looper time covers.
        wifi.setWifiEnabled(false);
        sdk.startCoinTransmission();
        assertTrue(wifi.isWifiEnabled());
        assertTrue(P2pShadow.localServices.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, P2pShadow.localServices.size());
    }

    @Test
    public void aBusyFrameworkOrUnsupportedP2pFails() throws Exception {
        CoinTransmitter sdk = bindWifi();
        org.robolectric.shadows.ShadowWifiP2pManager p2p = shadowOf(app.getSystemService(WifiP2pManager.class));
        // The next P2P action fails with BUSY and gives the failure toast; with no new failure
        // set, the following start succeeds.
        p2p.setNextActionFailure(WifiP2pManager.BUSY);
        sdk.startCoinTransmission();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Coin advertise Failed, Please restart Wifi", ShadowToast.getTextOfLatestToast());

        sdk.startCoinTransmission();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Coin advertise started ", ShadowToast.getTextOfLatestToast());

        // P2P_UNSUPPORTED gives the same failure toast.
        p2p.setNextActionFailure(WifiP2pManager.P2P_UNSUPPORTED);
        sdk.startCoinTransmission();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Coin advertise Failed, Please restart Wifi", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Counts registered receivers whose class simple name is WiFiReceiver.
     */
    private long wifiReceivers() {
        return shadowOf(app).getRegisteredReceivers().stream()
                .filter(w -> w.broadcastReceiver.getClass().getSimpleName().equals("WiFiReceiver")).count();
    }

    /**
     * Writes two lowercase hex digits per byte of the text in the platform's default charset; for
     * example, "A" gives 41.
     */
    private static String hex(String text) {
        StringBuilder out = new StringBuilder();
        for (byte b : text.getBytes()) out.append(String.format("%02x", b));
        return out.toString();
    }
}
