/*
 * Wraps a last known position as a Gson JsonObject holding latitude and longitude.
 */
package in.torsaria.lighthouse.network.request;

import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;

public class UpdateLocation {

    private JsonObject last_location;

    public void setLast_location(DeliveryLocation lastLocation) {
        // The object is assigned before the try, so a null argument throws a NullPointerException
        // that the catch does not handle, leaving an empty object behind.
        last_location = new JsonObject();
        try {
            last_location.addProperty("latitude", lastLocation.getLatitude());
            last_location.addProperty("longitude", lastLocation.getLongitude());
        } catch (JsonIOException e) {
            e.printStackTrace();
        }
    }
}
