/*
 * Mirrors an order record: its id, timestamps, customer and delivery contacts, merchant details,
 * payment text, status and reason, resource URI, UUID and vendor. Apart from id, app_installed and
 * the OrderStatus-typed status, every field is a String, so dates, amounts and locations stay
 * unparsed. Each field has a plain getter and setter, and toString joins them into a multi-line
 * summary.
 */
package in.torsaria.lighthouse.network.response;

import in.torsaria.lighthouse.network.request.OrderStatus;

public class CreateOrderResponse {

    /**
     * The id and app_installed fields default to 0 and false when never set, which cannot be
     * distinguished from those real values.
     */
    private int id;
    /**
     * Time values such as added_on and delivery_reached_at stay as raw text, so any ordering or
     * comparison must parse them first.
     */
    private String added_on;
    private boolean app_installed;
    /**
     * Bill details are one String here, whereas CreateOrderRequest holds a BillDetails object, so
     * the two cannot be passed to each other directly.
     */
    private String bill_details;
    private String bill_number;
    private String customer_email;
    private String customer_phone;
    /**
     * The delivery person's phone sits beside the customer's phone; both are unformatted Strings
     * with no normalisation.
     */
    private String delivery_boy_phone;
    /**
     * The delivery_location field is free text, separate from the latitude and longitude Strings
     * kept in OrderListResponse.
     */
    private String delivery_location;
    private String delivery_reached_at;
    private String external_merchant;
    private String external_merchant_location;
    /**
     * This uses the OrderStatus type from the request package, and that type's own toString
     * decides how it appears in the summary.
     */
    private OrderStatus order_status;
    private String order_status_reason;
    private String payment;
    private String resource_uri;
    private String uuid;
    private String vendor;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAdded_on() {
        return added_on;
    }

    public void setAdded_on(String added_on) {
        this.added_on = added_on;
    }

    public boolean isApp_installed() {
        return app_installed;
    }

    public void setApp_installed(boolean app_installed) {
        this.app_installed = app_installed;
    }

    public String getBill_details() {
        return bill_details;
    }

    public void setBill_details(String bill_details) {
        this.bill_details = bill_details;
    }

    public String getBill_number() {
        return bill_number;
    }

    public void setBill_number(String bill_number) {
        this.bill_number = bill_number;
    }

    public String getCustomer_email() {
        return customer_email;
    }

    public void setCustomer_email(String customer_email) {
        this.customer_email = customer_email;
    }

    public String getCustomer_phone() {
        return customer_phone;
    }

    public void setCustomer_phone(String customer_phone) {
        this.customer_phone = customer_phone;
    }

    public String getDelivery_boy_phone() {
        return delivery_boy_phone;
    }

    public void setDelivery_boy_phone(String delivery_boy_phone) {
        this.delivery_boy_phone = delivery_boy_phone;
    }

    public String getDelivery_location() {
        return delivery_location;
    }

    public void setDelivery_location(String delivery_location) {
        this.delivery_location = delivery_location;
    }

    public String getDelivery_reached_at() {
        return delivery_reached_at;
    }

    public void setDelivery_reached_at(String delivery_reached_at) {
        this.delivery_reached_at = delivery_reached_at;
    }

    public String getExternal_merchant() {
        return external_merchant;
    }

    public void setExternal_merchant(String external_merchant) {
        this.external_merchant = external_merchant;
    }

    public String getExternal_merchant_location() {
        return external_merchant_location;
    }

    public void setExternal_merchant_location(String external_merchant_location) {
        this.external_merchant_location = external_merchant_location;
    }

    /**
     * Returns the stored OrderStatus reference, which is null until setOrder_status is called.
     */
    public OrderStatus getOrder_status() {
        return order_status;
    }

    public void setOrder_status(OrderStatus order_status) {
        this.order_status = order_status;
    }

    public String getOrder_status_reason() {
        return order_status_reason;
    }

    public void setOrder_status_reason(String order_status_reason) {
        this.order_status_reason = order_status_reason;
    }

    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    /**
     * The resource_uri and uuid fields are stored verbatim; nothing here builds or checks them.
     */
    public String getResource_uri() {
        return resource_uri;
    }

    public void setResource_uri(String resource_uri) {
        this.resource_uri = resource_uri;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    @Override
    public String toString() {
        // Output groups about three fields per line and labels added_on as Time. Unset reference
        // fields print as null rather than throwing, and order_status_reason is not included.
        return "CreateOrderResponse :: "
                + ", "
                + "id :" + this.id
                + " , Time : " + this.added_on
                + ", app_installed : " + this.app_installed + "\n"
                + " bill_details : " + this.bill_details
                + ", bill_number : " + this.bill_number
                + ", customer_email : " + this.customer_email + "\n"
                + " customer_phone : " + this.customer_phone
                + ", delivery_boy_phone : " + this.delivery_boy_phone
                + ", delivery_location : " + this.delivery_location + "\n"
                + " delivery_reached_at : " + this.delivery_reached_at
                + ", external_merchant : " + this.external_merchant
                + ", external_merchant_location : " + this.external_merchant_location + "\n"
                + " payment : " + this.payment
                + ", order_status : " + this.order_status
                + ", resource_uri : " + this.resource_uri + "\n"
                + " uuid : " + this.uuid
                + ", vendor : " + this.vendor;
    }
}
