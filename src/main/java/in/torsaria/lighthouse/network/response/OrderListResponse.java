/*
 * Summarises one order attached to a device: its id, when it was added, a delivery location range
 * and delivery coordinates, each with a getter and setter.
 */
package in.torsaria.lighthouse.network.response;

/**
 * No toString override exists, so the default one from Object is what appears when
 * CreateDeviceResponse prints its order list.
 */
public class OrderListResponse {

    private int id;
    private String delivery_location_range;
    private String added_on;
    /**
     * The coordinates and the location range are Strings, so no numeric parsing or bounds check
     * happens here.
     */
    private String delivery_latitude;
    private String delivery_longitude;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDelivery_location_range() {
        return delivery_location_range;
    }

    public void setDelivery_location_range(String delivery_location_range) {
        this.delivery_location_range = delivery_location_range;
    }

    public String getAdded_on() {
        return added_on;
    }

    public void setAdded_on(String added_on) {
        this.added_on = added_on;
    }

    public String getDelivery_latitude() {
        return delivery_latitude;
    }

    public void setDelivery_latitude(String delivery_latitude) {
        this.delivery_latitude = delivery_latitude;
    }

    public String getDelivery_longitude() {
        return delivery_longitude;
    }

    public void setDelivery_longitude(String delivery_longitude) {
        this.delivery_longitude = delivery_longitude;
    }

}
