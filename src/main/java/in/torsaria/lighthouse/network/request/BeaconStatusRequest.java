/*
 * Carries a beacon's status and the reason for it as two text fields with plain getters and
 * setters; no value is checked, so either may be null or empty.
 */
package in.torsaria.lighthouse.network.request;

public class BeaconStatusRequest {

    private String beacon_status;
    private String beacon_status_reason;

    public String getBeacon_status() {
        return beacon_status;
    }

    public void setBeacon_status(String beacon_status) {
        this.beacon_status = beacon_status;
    }

    public String getBeacon_status_reason() {
        return beacon_status_reason;
    }

    public void setBeacon_status_reason(String beacon_status_reason) {
        this.beacon_status_reason = beacon_status_reason;
    }
}
