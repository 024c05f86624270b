package in.torsaria.lighthouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;

public class BindTest extends SdkTestBase {

    @Test
    public void bindingANewPhoneLooksItUpThenCreatesTheDevice() throws Exception {
        handset(true, Manifest.permission.READ_PHONE_STATE);
        reply("{\"objects\":[]}");
        reply(device(false, "", null));

        init("secret").bindWithCoin(activity(), "+91 98765-43210", "Ravi", "ravi@example.com", "9000000001");

        RecordedRequest lookup = next();
        assertEquals("GET /external/v1/device/?phone=9876543210 HTTP/1.1", lookup.getRequestLine());
        assertEquals("OAuth client:secret", lookup.getHeader("Authorization"));
        RecordedRequest create = next();
        assertEquals("POST /external/v1/device/ HTTP/1.1", create.getRequestLine());
        String body = create.getBody().readUtf8();
        assertTrue(body, body.contains("\"carrier_phone\":\"9876543210\"") && body.contains("\"is_wifi_adapter\":false"));
        await(() -> manager.isCoinEnabled());
    }

    @Test
    public void anEmptySecretSendsNothing() throws Exception {
        handset(true, Manifest.permission.READ_PHONE_STATE);
        init("").bindWithCoin(activity(), "9876543210", "Ravi", "ravi@example.com", "9000000001");
        settle();
        assertEquals(0, server.getRequestCount());
    }
}
