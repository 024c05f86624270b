/*
 * Plain mutable holder for one set of beacon settings. It is filled through setters and passed to
 * BeaconManager.setPrefrenceBeconsInfo, which copies every field into its own state and saves
 * them.
 */
package in.torsaria.lighthouse.beacons;

public class BeaconInfo {

    /**
     * BeaconManager trims the three identifiers and will not advertise unless all of them are
     * non-null.
     */
    private String beaconUUID;
    private String beaconMejorID;
    private String beaconMinerID;
    /**
     * Goes to Beacon.Builder.setTxPower, separately from beaconAdvertiseTxPower below.
     */
    private int beaconTxPower;
    /**
     * Parser layout; BeaconManager builds a new transmitter from it on each start.
     */
    private String beaconLayout;
    private int beaconManufacturer;
    /**
     * BeaconManager treats -1 here and in beaconAdvertiseTxPower as "keep the transmitter's
     * setting". An unset int field is 0, not -1, so 0 is applied.
     */
    private int beaconAdvertiseMode;
    private int beaconAdvertiseTxPower;

    public String getBeaconUUID() {
        return beaconUUID;
    }

    public void setBeaconUUID(String beaconUUID) {
        this.beaconUUID = beaconUUID;
    }

    public String getBeaconMejorID() {
        return beaconMejorID;
    }

    public void setBeaconMejorID(String beaconMejorID) {
        this.beaconMejorID = beaconMejorID;
    }

    public String getBeaconMinerID() {
        return beaconMinerID;
    }

    public void setBeaconMinerID(String beaconMinerID) {
        this.beaconMinerID = beaconMinerID;
    }

    public int getBeaconTxPower() {
        return beaconTxPower;
    }

    public void setBeaconTxPower(int beaconTxPower) {
        this.beaconTxPower = beaconTxPower;
    }

    public String getBeaconLayout() {
        return beaconLayout;
    }

    public void setBeaconLayout(String beaconLayout) {
        this.beaconLayout = beaconLayout;
    }


    public int getBeaconManufacturer() {
        return beaconManufacturer;
    }

    public void setBeaconManufacturer(int beaconManufacturer) {
        this.beaconManufacturer = beaconManufacturer;
    }

    public int getBeaconAdvertiseMode() {
        return beaconAdvertiseMode;
    }

    public void setBeaconAdvertiseMode(int beaconAdvertiseMode) {
        this.beaconAdvertiseMode = beaconAdvertiseMode;
    }

    public int getBeaconAdvertiseTxPower() {
        return beaconAdvertiseTxPower;
    }

    public void setBeaconAdvertiseTxPower(int beaconAdvertiseTxPower) {
        this.beaconAdvertiseTxPower = beaconAdvertiseTxPower;
    }
}
