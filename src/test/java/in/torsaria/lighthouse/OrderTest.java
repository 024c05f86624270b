/*
 * Drives order creation and the cash-on-delivery flag through the SDK against the mock server from
 * SdkTestBase. Each test first shows that an SDK that was only initialised, not bound, does
 * nothing visible. It then binds a new device with bindNew, queues the server's reply and checks
 * the request that goes out and the toast, log or flag that follows. The flag is read through the
 * shared CoinnManager and can be set by the app or by a broadcast to ServerUpdateDeleveryReceiver.
 */
package in.torsaria.lighthouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import in.torsaria.lighthouse.receiver.ServerUpdateDeleveryReceiver;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Orders and the cash on delivery flag. */
public class OrderTest extends SdkTestBase {

    /**
     * Queued as the server's answer to a successful order POST, after which the test expects the
     * flag and the success toast.
     */
    private static final String ORDER = "{\"id\":1,\"uuid\":\"u-1\",\"customer_phone\":\"9123456780\","
            + "\"delivery_boy_phone\":\"9876543210\",\"bill_number\":\"B-1001\",\"payment\":\"250.0\","
            + "\"order_status\":{\"status\":\"created\"}}";

    /**
     * Places the same order each time and varies only the customer phone; PHONE is passed as the
     * carrier, and it shows up as carrier_phone in the POST body.
     */
    private void order(CoinTransmitter sdk, String customer) {
        sdk.createOrder(customer, "B-1001", 250.0, PHONE, "Fresh Mart", "Fresh Mart Koramangala",
                "12 MG Road", 12.97, 77.59);
    }

    @Test
    public void createOrderPostsTheOrderAndStartsCashOnDelivery() throws Exception {
        handset(true, Manifest.permission.READ_PHONE_STATE);
        CoinTransmitter sdk = init("secret");
        order(sdk, "9123456780");
        settle();
        // Before binding, createOrder sends no request at all, so the count is still 0 after the
        // looper has run.
        assertEquals(0, server.getRequestCount());

        // The bind consumes the two replies that bindNew queues, so the ORDER reply queued next
        // answers the order POST.
        bindNew(device(false, "", null));
        reply(ORDER);
        order(sdk, "9123456780");
        RecordedRequest post = next();
        assertEquals("POST /external/v1/order/ HTTP/1.1", post.getRequestLine());
        String body = post.getBody().readUtf8();
        // The amount 250.0 goes out as the string "250.0" under bill_details, and the latitude
        // 12.97 as "12.97".
        assertTrue(body, body.contains("\"bill_details\":{\"bill_number\":\"B-1001\",\"subtotal\":\"250.0\"}")
                && body.contains("\"delivery_latitude\":\"12.97\"") && body.contains("\"carrier_phone\":\"9876543210\""));
        await(() -> manager.isCashOnDelevryStarted());
        assertEquals("Order success..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRejectedOrderIsOnlyLoggedAndAFailedOneShowsAToast() throws Exception {
        handset(true, Manifest.permission.READ_PHONE_STATE);
        CoinTransmitter sdk = bindNew(device(false, "", null));
        // With a 400 reply, the error_message is expected only in the log, and no toast is shown.
        reply(400, "{\"error\":\"BAD_REQUEST\",\"error_message\":\"customer_phone is required\"}");
        order(sdk, null);
        next();
        await(() -> logged("customer_phone is required"));
        assertNull(ShadowToast.getTextOfLatestToast());

        // A dropped connection, unlike an HTTP error, ends in an "Order failed : " toast and
        // leaves cash on delivery off.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        order(sdk, "9123456780");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Order failed : "));
        assertFalse(manager.isCashOnDelevryStarted());
    }

    @Test
    public void cashOnDeliveryIsSetByTheAppOrByTheBroadcast() throws Exception {
        handset(true, Manifest.permission.READ_PHONE_STATE);
        CoinTransmitter sdk = init("secret");
        sdk.startCashOnDelevry(true);
        // While unbound, startCashOnDelevry(true) does not set the flag.
        assertFalse(manager.isCashOnDelevryStarted());

        bindNew(device(false, "", null));
        sdk.startCashOnDelevry(true);
        sdk.startCoinTransmission();
        settle();
        // The two requests are the bind's lookup and create; once bound with the flag set,
        // startCoinTransmission sends nothing further.
        assertEquals(2, server.getRequestCount());

        app.sendBroadcast(new Intent(app, ServerUpdateDeleveryReceiver.class).putExtra("CASH_ON_DELEVRY_KEY", false));
        // Receivers run on the main looper, so it is idled before the flag is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(manager.isCashOnDelevryStarted());
        // With the flag cleared, start asks for the device with my_orders=1; this reply lists no
        // orders, so the waiting toast appears.
        reply(device(false, "", null));
        sdk.startCoinTransmission();
        assertEquals("GET /external/v1/device/?phone=9876543210&my_orders=1 HTTP/1.1", next().getRequestLine());
        await(() -> "Coin can't be transmitted,, waiting for cash on delevry".equals(ShadowToast.getTextOfLatestToast()));

        app.sendBroadcast(new Intent(app, ServerUpdateDeleveryReceiver.class).putExtra("CASH_ON_DELEVRY_KEY", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.isCashOnDelevryStarted());
    }
}
