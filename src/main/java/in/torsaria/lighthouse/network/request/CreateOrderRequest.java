/*
 * Gathers what is needed to place an order: customer and carrier phone numbers, delivery
 * coordinates and location text, vendor, merchant and a BillDetails object. Callers fill it
 * through setters, and nothing is validated, so any field can stay null.
 */
package in.torsaria.lighthouse.network.request;

import in.torsaria.lighthouse.network.beans.BillDetails;

public class CreateOrderRequest {

    private String customer_phone;
    private String carrier_phone;
    /**
     * Latitude and longitude are kept as Strings, so no numeric range such as -90 to 90 is
     * enforced and malformed text passes through unchanged.
     */
    private String delivery_latitude;
    private String delivery_longitude;
    private String vendor;
    private String merchant;
    /**
     * Unlike CreateOrderResponse, which holds bill details as a String, this side keeps a
     * structured BillDetails object.
     */
    private BillDetails bill_details;
    private String delivery_location;

    public String getCustomer_phone() {
        return customer_phone;
    }

    public void setCustomer_phone(String customer_phone) {
        this.customer_phone = customer_phone;
    }

    public String getCarrier_phone() {
        return carrier_phone;
    }

    public void setCarrier_phone(String carrier_phone) {
        this.carrier_phone = carrier_phone;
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

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getMerchant() {
        return merchant;
    }

    public void setMerchant(String merchant) {
        this.merchant = merchant;
    }

    public BillDetails getBill_details() {
        return bill_details;
    }

    public void setBill_details(BillDetails bill_details) {
        this.bill_details = bill_details;
    }

    public String getDelivery_location() {
        return delivery_location;
    }

    public void setDelivery_location(String delivery_location) {
        this.delivery_location = delivery_location;
    }

    @Override
    public String toString() {
        // The summary leaves out bill_details and delivery_location, so those two values never
        // show in text built from it; null fields print as null.
        return "CreateOrderRequest :: "
                + ", "
                + "customer_phone : " + this.customer_phone
                + ", carrier_phone : " + this.carrier_phone + "\n"
                + " delivery_latitude : " + this.delivery_latitude
                + " , delivery_longitude : " + this.delivery_longitude
                + ", vendor : " + this.vendor + "\n"
                + " merchant :" + this.merchant;
    }
}
