/*
 * Identifies a delivery person by phone, name and email, each a nullable String with a getter and
 * setter.
 */
package in.torsaria.lighthouse.network.request;

/**
 * No toString is overridden, so printing an instance shows only the class name and hash code.
 */
public class IsDeviceCreatedRequest {

    private String phone;
    private String delivery_boy_name;
    private String delivery_boy_email;

    public String getDelivery_boy_email() {
        return delivery_boy_email;
    }

    public void setDelivery_boy_email(String delivery_boy_email) {
        this.delivery_boy_email = delivery_boy_email;
    }

    public String getDelivery_boy_name() {
        return delivery_boy_name;
    }

    public void setDelivery_boy_name(String delivery_boy_name) {
        this.delivery_boy_name = delivery_boy_name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
