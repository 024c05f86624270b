/*
 * Stores the SDK's registration, carrier, device and mode values in the shared CoinnPrefrence, and
 * sends each start or stop of transmission to BeaconManager or WifiDirectManager according to the
 * saved mode. Every method here that writes a value commits it before returning. A server device
 * reply is saved by initBeaconsInfo or initWifiInfo: both first record the device id and store
 * hours, then pass the transport settings to their manager. locationUpdateResponce starts
 * transmission when the reply lists orders.
 */
package in.torsaria.lighthouse.coinnUtils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import in.torsaria.lighthouse.beacons.BeaconInfo;
import in.torsaria.lighthouse.beacons.BeaconManager;
import in.torsaria.lighthouse.logger.CoinLogger;
import in.torsaria.lighthouse.network.beans.BTDeviceConfig;
import in.torsaria.lighthouse.network.beans.StoreTypeInfo;
import in.torsaria.lighthouse.network.response.CreateDeviceResponse;
import in.torsaria.lighthouse.wifi.TransmitWifiInfo;
import in.torsaria.lighthouse.wifi.WifiDirectManager;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The SDK's state, kept in CoinnPrefrence, and the dispatch of a transmission to the BLE beacon or
 * to Wi-Fi by the transmit mode.
 */
public class CoinnManager {

    private static final String TAG = "CoinnManager";

    private static CoinnManager instance;

    private final Context mContext;

    private final CoinnPrefrence cPref;

    /**
     * Starts as an empty reference, so getActivity returns null instead of throwing before
     * setActivity has run. Because the reference is weak, it can also become null once the
     * activity is collected.
     */
    private WeakReference<Activity> activity = new WeakReference<>(null);

    /**
     * Creates the one instance lazily under the class lock, so two threads can't build two of
     * them. It keeps the application context, so later calls ignore the context they pass.
     */
    public static synchronized CoinnManager getInstance(Context context) {
        if (instance == null)
            instance = new CoinnManager(context.getApplicationContext());
        return instance;
    }

    private CoinnManager(Context context) {
        mContext = context;
        cPref = CoinnPrefrence.getInstance(context);
    }

    public boolean isCoinEnabled() {
        return cPref.getBoolean("is_coin_registerd", false);
    }

    public void setCoinRegistered(boolean registered) {
        cPref.put("is_coin_registerd", registered);
        cPref.commit();
    }

    /**
     * Stores only the id. initBeaconsInfo and initWifiInfo write the same DEVICE_ID key, together
     * with the store values.
     */
    public void initDeviceResponce(int deviceId) {
        cPref.put("DEVICE_ID", deviceId);
        cPref.commit();
    }

    public String getCarrierNumber() {
        return cPref.getString("CARRIER_NUMBER", null);
    }

    public void setCarrierNumber(String number) {
        cPref.put("CARRIER_NUMBER", number);
        cPref.commit();
    }

    /**
     * A typed number as the server keys it: digits only, the last ten where a country code or
     * trunk prefix comes before them.
     */
    public String getPhone(String number) {
        // Example: "+91 98765-43210" becomes "919876543210", which has twelve digits, so the last
        // ten give "9876543210". A null number throws NullPointerException here.
        String digits = number.replaceAll("[^0-9]", "");
        return digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
    }

    /**
     * Compares the carrier's details with the ones saved by the last call, and saves the new ones.
     */
    public boolean isHandsetDetailsChanged(String name, String email, String phone, String storeNumber) {
        // TextUtils.equals treats two nulls as equal, so on the first call any non-null argument
        // counts as a change.
        boolean changed = !TextUtils.equals(name, cPref.getString("CARRIER_NAME", null))
                || !TextUtils.equals(email, cPref.getString("CARRIER_EMAIL", null))
                || !TextUtils.equals(phone, cPref.getString("CARRIER_PHONE", null))
                || !TextUtils.equals(storeNumber, cPref.getString("STORE_NUMBER", null));
        // The values are saved whether or not they changed, so a second call with the same values
        // returns false.
        cPref.put("CARRIER_NAME", name);
        cPref.put("CARRIER_EMAIL", email);
        cPref.put("CARRIER_PHONE", phone);
        cPref.put("STORE_NUMBER", storeNumber);
        cPref.commit();
        return changed;
    }

    public void cashOnDelevryStarted(boolean started) {
        cPref.put("CASH_ON_DELEVRY_KEY", started);
        cPref.commit();
    }

    public boolean isCashOnDelevryStarted() {
        return cPref.getBoolean("CASH_ON_DELEVRY_KEY", false);
    }

    /**
     * @param isBle true: the coin is transmitted as a BLE beacon; false: over Wi-Fi
     */
    public void setTransmitMode(boolean isBle) {
        cPref.put("IS_BLE_TRANSMITTER", isBle);
        cPref.commit();
    }

    public boolean isBleTransmitterDevice() {
        // Defaults to true, so transmission goes to the beacon until setTransmitMode(false) has
        // been saved.
        return cPref.getBoolean("IS_BLE_TRANSMITTER", true);
    }

    public void startTransmittingCoinn() {
        // The mode is read at each call, so a mode change between start and stop sends the stop to
        // the other transport.
        if (isBleTransmitterDevice())
            BeaconManager.getInstance(mContext).startTransmittingCoinn();
        else
            WifiDirectManager.getInstance(mContext).startWifiTransmitter();
    }

    public void stopTransmittingCoinn() {
        if (isBleTransmitterDevice())
            BeaconManager.getInstance(mContext).stopTransmittingCoinn();
        else
            WifiDirectManager.getInstance(mContext).stopWifiNetworkService();
    }

    /**
     * A test transmission as a beacon; its failure moves the handset to Wi-Fi.
     */
    public void startCoinnForTesting() {
        BeaconManager.getInstance(mContext).startTransmittingCoinn(true);
    }

    public boolean isCoinnTranmited() {
        // This flag is read here, but no method of this class writes it.
        return cPref.getBoolean("coinn_started", false);
    }

    public void initBeaconsInfo(CreateDeviceResponse response) {
        // Device info is saved first, so the device id and store hours are in place whatever the
        // config holds.
        saveDeviceInfo(response);
        BeaconInfo info = new BeaconInfo();
        info.setBeaconUUID(response.getCoinn_uuid());
        info.setBeaconMejorID(response.getMajor());
        info.setBeaconMinerID(response.getMinor());
        BTDeviceConfig config = response.getConfig();
        // Without a config, only UUID, major and minor are set. With one, an unparseable number
        // falls back to 0 for TX power and manufacturer, and to -1 for advertise mode and
        // advertise TX power.
        if (config != null) {
            info.setBeaconLayout(config.getDevice_altbeacon_layout());
            info.setBeaconTxPower(toInt(config.getTx_power(), 0));
            info.setBeaconManufacturer(toInt(config.getDevice_manufacturer(), 0));
            info.setBeaconAdvertiseMode(toInt(config.getAdvertise_mode(), -1));
            info.setBeaconAdvertiseTxPower(toInt(config.getAdvertise_tx_power(), -1));
        }
        BeaconManager.getInstance(mContext).setPrefrenceBeconsInfo(info);
    }

    /**
     * The Wi-Fi service is named by the device's coinn_uuid and carries the carrier's number.
     */
    public void initWifiInfo(CreateDeviceResponse response) {
        saveDeviceInfo(response);
        // getCarrierNumber returns null here unless setCarrierNumber has run before.
        TransmitWifiInfo info = new TransmitWifiInfo(response.getCoinn_uuid(), "60606", getCarrierNumber());
        WifiDirectManager.getInstance(mContext).setPrefrenceWifiInfo(info);
    }

    private void saveDeviceInfo(CreateDeviceResponse response) {
        StoreTypeInfo store = response.getStore();
        cPref.put("DEVICE_ID", response.getId());
        // Without a store, the flag is false and both times are put as null. SharedPreferences
        // treats a null string as removing the key, so the time getters then return null.
        cPref.put("IS_STORE_TYPE", store != null);
        cPref.put("START_SERVICE_TIME", store != null ? store.getOperation_time_start() : null);
        cPref.put("END_SERVICE_TIME", store != null ? store.getOperation_time_end() : null);
        cPref.commit();
    }

    /**
     * A decimal or 0x number, else the fallback.
     */
    private static int toInt(String value, int fallback) {
        // Example: " 0x10 " is trimmed and decodes to 16, and "-3" decodes to -3. A null value
        // throws NullPointerException and "abc" throws NumberFormatException; both are
        // RuntimeExceptions, so both give the fallback.
        try {
            return Integer.decode(value.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    public boolean isStoreType() {
        return cPref.getBoolean("IS_STORE_TYPE", false);
    }

    public String getStartServiceTime() {
        return cPref.getString("START_SERVICE_TIME", null);
    }

    public String getEndServiceTime() {
        return cPref.getString("END_SERVICE_TIME", null);
    }

    /**
     * Orders in the reply start the transmission, as CoinTransmitter.startCoinTransmission does.
     */
    public void locationUpdateResponce(CreateDeviceResponse response) {
        // Does nothing for a null reply or a missing or empty order set, and this method never
        // stops transmission.
        if (response != null && response.getOrder_set() != null && response.getOrder_set().size() > 0) {
            CoinLogger.debug(TAG, "orders pending, start transmitting coinn");
            startTransmittingCoinn();
            cashOnDelevryStarted(true);
        }
    }

    /**
     * @param enabled whether Bluetooth was on before the SDK needed it
     */
    public void setBTstatus(boolean enabled) {
        cPref.put("BT_STATUS", enabled);
        cPref.commit();
    }

    public boolean getBTstatus() {
        // Defaults to true when no value has been saved.
        return cPref.getBoolean("BT_STATUS", true);
    }

    public void setActivity(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public Activity getActivity() {
        return activity.get();
    }

    public boolean isApplicationBroughtToBackground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only the first process named after the package decides the result. A null
                // process list, or no matching process, counts as being in the background.
                if (context.getPackageName().equals(process.processName))
                    return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return true;
    }
}
