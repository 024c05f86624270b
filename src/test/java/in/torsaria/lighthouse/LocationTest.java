/*
 * Drives updateLocation and the LocateMe service under Robolectric. Virtual time is advanced with
 * idleFor on the main looper, and the app is switched between background and foreground with
 * inBackground. Each service test binds a new handset first, and that bind uses two of the
 * requests counted. The remaining requests are location patches: timed pings for a store handset,
 * or fixes for a delivery handset.
 */
package in.torsaria.lighthouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import in.torsaria.lighthouse.receiver.StartServiceReceiver;
import in.torsaria.lighthouse.services.LocateMe;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

/** Locations sent by the app and by the background service. */
public class LocationTest extends SdkTestBase {

    /**
     * Before any bind, updateLocation has no device to patch and sends nothing.
     */
    @Test
    public void updateLocationPatchesTheCreatedDeviceAndOrdersStartTheCoin() throws Exception {
        handset(true, Manifest.permission.READ_PHONE_STATE);
        CoinTransmitter sdk = init("secret");
        sdk.updateLocation(12.97, 77.59);
        settle();
        assertEquals(0, server.getRequestCount());

        bindNew(device(false, "", null));
        // Bluetooth is switched on so that the BLE transmission started by the orders can proceed.
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        // A reply whose order set holds one order. locationUpdateResponce starts transmission and
        // marks cash on delivery as started.
        reply(device(false, "{\"id\":3}", null));
        sdk.updateLocation(12.97, 77.59);
        assertEquals("PATCH /external/v1/device/7/ HTTP/1.1", next().getRequestLine());
        await(() -> manager.isCashOnDelevryStarted());
        await(() -> manager.isCoinnTranmited());
    }

    @Test
    public void aStoreHandsetPingsEveryFiveMinutesInTheBackground() throws Exception {
        // The store is open from 09:00 until two hours from now, so the service keeps pinging.
        LocateMe service = startLocateMe("{\"operation_time_start\":\"09:00\",\"operation_time_end\":\"" + hour(+2) + "\"}");
        inBackground(app, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // With no fix from the service, the ping sends the 0.0 coordinates of an unset
        // DeliveryLocation.
        assertEquals("{\"latitude\":0.0,\"longitude\":0.0}", next().getBody().readUtf8());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        next();
        inBackground(app, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        settle();
        // Two bind requests plus the two background pings. The ten minutes spent in the foreground
        // add no pings.
        assertEquals(4, server.getRequestCount());
        assertFalse(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aStoreHandsetStopsAtClosingAndTheAlarmStartsItAtOpening() throws Exception {
        // Closing is the start of the current hour, which has already passed, so the service stops
        // at its first check without pinging.
        LocateMe service = startLocateMe("{\"operation_time_start\":\"" + hour(+3) + "\",\"operation_time_end\":\"" + hour(0) + "\"}");
        inBackground(app, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        settle();
        assertEquals(2, server.getRequestCount());
        assertTrue(shadowOf(service).isStoppedBySelf());
        service.onDestroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Example: at 10:20, opening at 13:00 is 2 h 40 min away, which is 2.67 hours and rounds
        // to 3.
        long hours = Math.round((alarm.getTriggerAtMs() - Calendar.getInstance().getTimeInMillis()) / 3_600_000.0);
        assertEquals(3, hours);
        assertEquals(StartServiceReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // Firing the alarm runs StartServiceReceiver, which starts LocateMe again.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LocateMe.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aDeliveryHandsetSendsFixesAfterItsFirstTenSecondsInTheBackground() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocateMe service = startLocateMe(null);
        Location fix = new Location("fused");
        fix.setLatitude(12.97);
        fix.setLongitude(77.59);
        inBackground(app, true);
        // This first fix arrives in the background but within the first ten seconds, so it is not
        // sent.
        service.onLocationChanged(fix);
        // Moves the start time 11 seconds back, so later fixes fall after the ten-second warm-up.
        ReflectionHelpers.setField(service, "startLocationTime", Calendar.getInstance().getTimeInMillis() - 11_000);
        inBackground(app, false);
        // A fix received in the foreground is not sent either.
        service.onLocationChanged(fix);
        inBackground(app, true);
        service.onLocationChanged(fix);
        // Only the third fix reaches the server: it comes after the warm-up and arrives in the
        // background.
        assertEquals("{\"latitude\":12.97,\"longitude\":77.59}", next().getBody().readUtf8());
        settle();
        assertEquals(3, server.getRequestCount());
        // no Play services app here: the connection fails and the service stops
        await(() -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aDeliveryHandsetWithoutTheLocationPermissionOnlyLogs() throws Exception {
        // Without ACCESS_COARSE_LOCATION, the service logs the missing permission and keeps
        // running.
        LocateMe service = startLocateMe(null);
        assertTrue(logged("Location permission is not granted"));
        settle();
        assertFalse(shadowOf(service).isStoppedBySelf());
    }

    /** Binds a new handset (a store's own when store is given) and starts the service it asks for. */
    private LocateMe startLocateMe(String store) throws Exception {
        handset(true, Manifest.permission.READ_PHONE_STATE);
        bindNew(device(false, "", store));
        // The bind must have started LocateMe, and its intent is reused to build the service.
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull(intent);
        // Queues two replies for requests the service makes later.
        reply(device(false, "", store));
        reply(device(false, "", store));
        return Robolectric.buildService(LocateMe.class, intent).create().startCommand(0, 1).get();
    }

    private static String hour(int fromNow) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR_OF_DAY, fromNow);
        // Truncates to the whole hour, so the result is always a time of the form HH:00.
        return new SimpleDateFormat("HH:00").format(calendar.getTime());
    }
}
