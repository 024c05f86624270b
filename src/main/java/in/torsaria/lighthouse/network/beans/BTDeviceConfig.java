/*
 * Holds the beacon transmission settings for one device as plain text values, each read and
 * written through a getter and setter pair. CreateDeviceResponse keeps one of these as its config
 * and calls this toString from its own toString, so this text ends up nested inside the device
 * summary.
 */
package in.torsaria.lighthouse.network.beans;

public class BTDeviceConfig {

    /**
     * Every field is a String, including the power levels and the TLM version, so nothing here
     * parses, range-checks or defaults them, and an unset field stays null.
     */
    private String advertise_mode;
    private String advertise_tx_power;
    private String device_altbeacon_layout;
    private String device_manufacturer;
    private String tlm_version;
    private String tx_power;
    private String uuid;

    public String getAdvertise_mode() {
        return advertise_mode;
    }

    public void setAdvertise_mode(String advertise_mode) {
        this.advertise_mode = advertise_mode;
    }

    public String getAdvertise_tx_power() {
        return advertise_tx_power;
    }

    public void setAdvertise_tx_power(String advertise_tx_power) {
        this.advertise_tx_power = advertise_tx_power;
    }

    public String getDevice_altbeacon_layout() {
        return device_altbeacon_layout;
    }

    public void setDevice_altbeacon_layout(String device_altbeacon_layout) {
        this.device_altbeacon_layout = device_altbeacon_layout;
    }

    public String getDevice_manufacturer() {
        return device_manufacturer;
    }

    public void setDevice_manufacturer(String device_manufacturer) {
        this.device_manufacturer = device_manufacturer;
    }

    public String getTlm_version() {
        return tlm_version;
    }

    public void setTlm_version(String tlm_version) {
        this.tlm_version = tlm_version;
    }

    public String getTx_power() {
        return tx_power;
    }

    public void setTx_power(String tx_power) {
        this.tx_power = tx_power;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String toString() {
        // Builds a three-line summary; any null field prints as the word null through string
        // concatenation rather than throwing.
        return  "BTDeviceConfig :- "
                + "uuid : " + this.uuid
                + ", tx_power : " + this.tx_power
                + ", tlm_version : " + this.tlm_version + "\n"
                + " device_manufacturer" + this.device_manufacturer
                + ", device_altbeacon_layout : " + this.device_altbeacon_layout + "\n"
                + " advertise_tx_power : " + this.advertise_tx_power
                + ", advertise_mode : " + this.advertise_mode;
    }

}
