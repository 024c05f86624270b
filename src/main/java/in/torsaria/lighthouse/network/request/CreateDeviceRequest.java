/*
 * Request body that Gson turns into JSON, with each field name used as its key, such as
 * carrier_phone. Gson leaves out null fields by default.
 */
package in.torsaria.lighthouse.network.request;

import in.torsaria.lighthouse.network.beans.Handset;

/**
 * Device body of the create and patch calls. Unset strings are left out of the JSON;
 * is_wifi_adapter is always sent, false unless set.
 */
public class CreateDeviceRequest {

    private String carrier_name;
    private String carrier_phone;
    private String carrier_email;
    /**
     * Sent as a nested object holding the handset's details.
     */
    private Handset carrier_handset;
    private String store_phone;
    /**
     * A primitive boolean, so it has no null state and always appears in the JSON.
     */
    private boolean is_wifi_adapter;
    /**
     * Only present when set, which the tests show happens for Wi-Fi devices.
     */
    private String mac_address;

    public void setCarrier_name(String carrier_name) {
        this.carrier_name = carrier_name;
    }

    public void setCarrier_phone(String carrier_phone) {
        this.carrier_phone = carrier_phone;
    }

    public void setCarrier_email(String carrier_email) {
        this.carrier_email = carrier_email;
    }

    public void setCarrier_handset(Handset carrier_handset) {
        this.carrier_handset = carrier_handset;
    }

    public void setStore_phone(String store_phone) {
        this.store_phone = store_phone;
    }

    public void setIs_wifi_adapter(boolean is_wifi_adapter) {
        this.is_wifi_adapter = is_wifi_adapter;
    }

    public void setMac_address(String mac_address) {
        this.mac_address = mac_address;
    }
}
