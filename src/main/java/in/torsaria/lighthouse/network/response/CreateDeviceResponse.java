/*
 * Describes one registered device: its id, beacon identifiers, adapter flag, MAC address, status,
 * its BTDeviceConfig and the orders tied to it. GetDevicesResponce wraps a list of these. Apart
 * from toString, every member is a plain getter or setter, and toString nests the config and order
 * list summaries.
 */
package in.torsaria.lighthouse.network.response;

import in.torsaria.lighthouse.network.beans.BTDeviceConfig;
import in.torsaria.lighthouse.network.beans.StoreTypeInfo;

import java.util.List;

public class CreateDeviceResponse {

    /**
     * The int and boolean fields default to 0 and false, so an absent id cannot be told apart from
     * an id of 0 here.
     */
    private int id;
    private String coinn_uuid;
    private boolean is_wifi_adapter;
    private String mac_address;
    /**
     * Major and minor are Strings, so no numeric bounds are checked.
     */
    private String major;
    private String minor;
    private String status;
    /**
     * Entries are OrderListResponse objects, which do not override toString, so in the summary
     * each prints as its class name and hash code.
     */
    private List<OrderListResponse> order_set;
    private BTDeviceConfig config;
    /**
     * Present only for a store's own handset; carries its opening hours.
     */
    private StoreTypeInfo store;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCoinn_uuid() {
        return coinn_uuid;
    }

    public void setCoinn_uuid(String coinn_uuid) {
        this.coinn_uuid = coinn_uuid;
    }

    public boolean is_wifi_adapter() {
        return is_wifi_adapter;
    }

    public void setIs_wifi_adapter(boolean is_wifi_adapter) {
        this.is_wifi_adapter = is_wifi_adapter;
    }

    public String getMac_address() {
        return mac_address;
    }

    public void setMac_address(String mac_address) {
        this.mac_address = mac_address;
    }

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public String getMinor() {
        return minor;
    }

    public void setMinor(String minor) {
        this.minor = minor;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<OrderListResponse> getOrder_set() {
        return order_set;
    }

    public void setOrder_set(List<OrderListResponse> order_set) {
        this.order_set = order_set;
    }

    public BTDeviceConfig getConfig() {
        return config;
    }

    public void setConfig(BTDeviceConfig config) {
        this.config = config;
    }

    public StoreTypeInfo getStore() {
        return store;
    }

    public void setStore(StoreTypeInfo store) {
        this.store = store;
    }

    @Override
    public String toString() {
        // The null checks on config and order_set produce the same null text that plain
        // concatenation would; the store field is left out of the summary.
        return "CreateDeviceResponse :-"
                + ", id : " + this.id
                + " coinn_uuid : " + this.coinn_uuid
                + ", major : " + this.major
                + ", minor " + this.minor + "\n"
                + " is_wifi_adapter " + this.is_wifi_adapter
                + ", mac_address " + this.mac_address + "\n"
                + " status" + this.status
                + ", config " + (this.config != null ? this.config.toString() : null)
                + "\n order_set " + (this.order_set != null ? this.order_set.toString() : null);
    }
}
