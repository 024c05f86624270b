/*
 * Advertises the device as a Bluetooth LE beacon through the AltBeacon BeaconTransmitter, using
 * identifiers and radio settings kept in CoinnPrefrence. The settings are loaded from preferences
 * when the single instance is built, and setPrefrenceBeconsInfo can replace and save them. Each
 * startTransmittingCoinn checks prerequisites, builds a fresh transmitter and starts advertising.
 * Results arrive in mAdvertiseCallback, which retries failures, records the started state and, for
 * a testing start, reports the outcome to CoinnManager, falling back to wifi registration on
 * failure. Bluetooth may be switched on to advertise, and stopTransmittingCoinn switches it off
 * again if CoinnManager recorded it as off.
 */
package in.torsaria.lighthouse.beacons;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import in.torsaria.lighthouse.R;
import in.torsaria.lighthouse.coinnUtils.CoinnManager;
import in.torsaria.lighthouse.coinnUtils.CoinnPrefrence;
import in.torsaria.lighthouse.logger.CoinLogger;
import in.torsaria.lighthouse.network.CoinnClient;

import java.util.Arrays;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.BeaconTransmitter;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class BeaconManager {
    private static final String TAG = "BeconManager";
    /**
     * Replaced on every start so that the current beaconLayout is used.
     */
    private BeaconTransmitter mBeaconTransmitter;
    private static BeaconManager instance;
    /**
     * Static; set to the application context on the first getInstance call and used by the checks
     * and callbacks.
     */
    private static Context mContext;
    private BluetoothAdapter btAdapter;
    private String beaconUUID;
    private String beaconMejorID;
    private String beaconMinerID;
    private int beaconTxPower;
    private String beaconLayout;
    private int beaconManufacturer;
    private int beaconAdvertiseMode;
    private int beaconAdvertiseTxPower;

    // Preference variables
    private CoinnPrefrence cPref;

    private CoinnManager mCoinnManager;

    private Handler mHandler;

    /**
     * Counts consecutive start failures; only onStartSuccess clears it.
     */
    private int coinnTransmitCount;

    /**
     * Set by each start and cleared by the first beaconTransmissionStatus call, so a testing start
     * reports only one outcome.
     */
    private boolean isStartforTesting;

    /**
     * Creation is not locked. The first caller's application context is kept, and later context
     * arguments are ignored.
     */
    public static BeaconManager getInstance(Context context) {
        CoinLogger.debug(TAG, "getInstance(context)");
        if (instance == null) {
            mContext = context.getApplicationContext();
            instance = new BeaconManager(mContext);
        }
        return instance;
    }

    private BeaconManager(Context context) {
        CoinLogger.debug(TAG, "constructor(context)");
        cPref = CoinnPrefrence.getInstance(context);
        mCoinnManager = CoinnManager.getInstance(context);
        // The field is always null at this point, so the default is set. loadBeconsInfo then
        // overwrites it with the stored layout or the same default.
        if (beaconLayout == null)
            beaconLayout = "m:2-3=0215,i:4-19= EE4B5D02-1FD4-4B8D-BD71-97F4DABECCC2,i:20-21,i:22-23,p:24-24";

        // Uses mContext rather than the parameter; getInstance assigns it just before
        // construction.
        BluetoothManager btMgr = (BluetoothManager) mContext.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        btAdapter = btMgr.getAdapter();
        loadBeconsInfo();
        this.mBeaconTransmitter = new BeaconTransmitter(context, new BeaconParser().setBeaconLayout(beaconLayout));
        // new Handler() binds to the Looper of the constructing thread, so the first getInstance
        // must run on a thread that has one. The delayed restart in checkPrerequisites runs on
        // that thread.
        mHandler = new Handler();
    }

    private void loadBeconsInfo() {
        CoinLogger.debug(TAG, "loadBecaonsInfo(beaconInfo)");
        // The three ids default to null, so nothing is advertised until setPrefrenceBeconsInfo has
        // stored them.
        beaconUUID = cPref.getString("PREF_BEACON_UUID", null);
        beaconMejorID = cPref.getString("PREF_BECON_MEJOR_ID", null);
        beaconMinerID = cPref.getString("PREF_BECON_MINER_ID", null);
        // A stored -1 for mode or power keeps the transmitter's own default, as
        // validateBeaconsInfo shows.
        beaconAdvertiseMode = cPref.getInt("PREF_BEACON_ADVERTISE_MODE", AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY);
        beaconAdvertiseTxPower = cPref.getInt("PREF_BEACON_ADVERTISE_TX_POWER", AdvertiseSettings.ADVERTISE_TX_POWER_HIGH);
        beaconTxPower = cPref.getInt("PREF_BECON_TXPOWER", -53);
        beaconLayout = cPref.getString("PREF_BEACON_LAYOUT", "m:2-3=0215,i:4-19= EE4B5D02-1FD4-4B8D-BD71-97F4DABECCC2,i:20-21,i:22-23,p:24-24");
        beaconManufacturer = cPref.getInt("PREF_BEACON_MANUFACTURAR", 0);

        CoinLogger.debug(TAG, "beconUUID : " + beaconUUID + "beconMejorID :" + beaconMejorID + "beconMinerID :" + beaconMinerID + "beconTxPower :" + beaconTxPower);
    }

    /**
     * beaconInfo must not be null. Every setting is replaced, including with null or 0 from an
     * unfilled BeaconInfo, and then committed. The running advertisement does not change until the
     * next start, which builds a transmitter from the new layout.
     */
    public void setPrefrenceBeconsInfo(BeaconInfo beaconInfo) {
        CoinLogger.debug(TAG, "setPrefrenceBeconsInfo(BeconInfo)");
        this.beaconUUID = beaconInfo.getBeaconUUID();
        this.beaconMejorID = beaconInfo.getBeaconMejorID();
        this.beaconMinerID = beaconInfo.getBeaconMinerID();
        this.beaconTxPower = beaconInfo.getBeaconTxPower();
        this.beaconLayout = beaconInfo.getBeaconLayout();
        this.beaconAdvertiseMode = beaconInfo.getBeaconAdvertiseMode();
        this.beaconAdvertiseTxPower = beaconInfo.getBeaconAdvertiseTxPower();
        this.beaconManufacturer = beaconInfo.getBeaconManufacturer();

        cPref.put("PREF_BEACON_UUID", beaconUUID);
        cPref.put("PREF_BECON_MEJOR_ID", beaconMejorID);
        cPref.put("PREF_BECON_MINER_ID", beaconMinerID);
        cPref.put("PREF_BECON_TXPOWER", beaconTxPower);
        cPref.put("PREF_BEACON_LAYOUT", beaconLayout);
        cPref.put("PREF_BEACON_ADVERTISE_MODE", beaconAdvertiseMode);
        cPref.put("PREF_BEACON_ADVERTISE_TX_POWER", beaconAdvertiseTxPower);
        cPref.put("PREF_BEACON_MANUFACTURAR", beaconManufacturer);
        cPref.commit();

        CoinLogger.debug(TAG, "beconUUID : " + beaconUUID + "beconMejorID :" + beaconMejorID + "beconMinerID :" + beaconMinerID + "beconTxPower :" + beaconTxPower);
    }

    public void startTransmittingCoinn() {
        startTransmittingCoinn(false);
    }

    public void startTransmittingCoinn(boolean isTesting) {
        // Stored before the checks so that the delayed restart and the retries reuse the same
        // mode.
        this.isStartforTesting = isTesting;
        CoinLogger.debug(TAG, "startTransmittingBeacons()");


        // Missing ids end the start without calling beaconTransmissionStatus, so a testing start
        // reports nothing in this case.
        if (beaconUUID == null || beaconMejorID == null || beaconMinerID == null) {
            CoinLogger.debug(TAG, "You will not be able to transmit as a Beacon,, beaconUUID : " + beaconUUID + "beaconMejorID : " + beaconMejorID + "beaconMinerID : " + beaconMinerID);
            return;
        }

        if (checkPrerequisites()) {
            // A new transmitter on each start picks up any layout saved since the previous start.
            this.mBeaconTransmitter = new BeaconTransmitter(mContext, new BeaconParser().setBeaconLayout(beaconLayout));

            // Must come after the new transmitter is built, because the settings apply to that
            // instance.
            validateBeaconsInfo();
            // Trim beacon identifiers :1, :2, :3
            beaconUUID = beaconUUID.trim();
            beaconMejorID = beaconMejorID.trim();
            beaconMinerID = beaconMinerID.trim();

            // The trimmed ids replace the fields only in memory; preferences keep the untrimmed
            // strings.
            Beacon beacon = new Beacon.Builder()
                    .setId1(beaconUUID)
                    .setId2(beaconMejorID)
                    .setId3(beaconMinerID)
                    .setManufacturer(beaconManufacturer)
                    .setTxPower(beaconTxPower)
                    .setDataFields(Arrays.asList(0L))
                    .build();

            CoinLogger.debug(TAG,"Becons Instance created,,, beaconUUID : " + beaconUUID + " beaconMejorID : " + beaconMejorID + " beaconMinerID : " +
                    beaconMinerID + " beaconManufacturer :" + beaconManufacturer + " beaconTxPower :" + beaconTxPower);

            // The outcome arrives later in mAdvertiseCallback.
            mBeaconTransmitter.startAdvertising(beacon, mAdvertiseCallback);
        } else
            CoinLogger.debug(TAG,"checkPrerequisites :false");
    }

    private void validateBeaconsInfo() {
        CoinLogger.debug(TAG, "validateBeaconsInfo(),,   beaconAdvertiseMode :" + beaconAdvertiseMode + " beaconAdvertiseTxPower :" + beaconAdvertiseTxPower);
        // -1 skips the setter; any other value, including 0, is applied.
        if (beaconAdvertiseMode != -1)
            this.mBeaconTransmitter.setAdvertiseMode(beaconAdvertiseMode);

        if (beaconAdvertiseTxPower != -1)
            this.mBeaconTransmitter.setAdvertiseTxPowerLevel(beaconAdvertiseTxPower);
    }


    /**
     * Created with the instance, and the same callback object serves every start.
     */
    private AdvertiseCallback mAdvertiseCallback = new AdvertiseCallback() {
        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            super.onStartSuccess(settingsInEffect);
            // A success clears the failure count so that later failures get their retries again.
            coinnTransmitCount = 0;
            CoinLogger.debug(TAG, "onStartSuccess(),,   settingsInEffect :" + settingsInEffect.toString() + ", isTesting "+ isStartforTesting);
            Toast.makeText(mContext, "Coinn advertise started ", Toast.LENGTH_LONG).show();
            // coinn_started is set false again in stopTransmittingCoinn, but only when cash on
            // delivery has started and the coin was transmitted.
            cPref.put("coinn_started", true);
            cPref.commit();
            beaconTransmissionStatus(true);
            // Show Dialog to user for detection ble signal
            if (!cPref.getBoolean("ble_dialog_checked", false)) {
                try {
                    Activity activity = mCoinnManager.getActivity();
                    if (activity != null)
                        showDetectionDialog(activity);
                } catch (Exception e) {
                    CoinLogger.error(TAG,e.getMessage());
                }
            }
        }

        @Override
        public void onStartFailure(int errorCode) {
            super.onStartFailure(errorCode);
            // Because only a success clears the count, a start whose first failure follows three
            // earlier unbroken failures pushes the count past 3 and reports failure at once, with
            // no retry.
            coinnTransmitCount++;
            CoinLogger.debug(TAG, "onStartFailure(),,   errorCode :" + errorCode+", isTesting "+ isStartforTesting);
            // Try three times if coinn can not be transmitted
            if (coinnTransmitCount < 3) {
                CoinLogger.debug(TAG, "Try Again to start coinn :: CoinnTransmitCount,, " + coinnTransmitCount + ",,  errorCode :" + errorCode);
                // Retries keep the testing mode of the start they repeat. Failures 1 and 2 retry;
                // the third ends it, so there are three start attempts in all.
                startTransmittingCoinn(isStartforTesting);
            } else
                beaconTransmissionStatus(false);
        }
    };

    public void stopTransmittingCoinn() {
        CoinLogger.debug(TAG, "stopTransmittingCoinn()");
        // A restart still waiting for Bluetooth to come on is cancelled too.
        mHandler.removeCallbacksAndMessages(null);
        // Neither advertising nor Bluetooth is touched when no transmitter exists; the constructor
        // always creates one.
        if (mBeaconTransmitter != null) {
            // The Toast and the coinn_started reset need both cash on delivery started and the
            // coin transmitted. Advertising stops either way.
            if (mCoinnManager != null && mCoinnManager.isCashOnDelevryStarted() && mCoinnManager.isCoinnTranmited()) {
                Toast.makeText(mContext, "Coinn advertise Stopped", Toast.LENGTH_LONG).show();
                cPref.put("coinn_started", false);
                cPref.commit();
            }
            mBeaconTransmitter.stopAdvertising();
            // Bluetooth goes off here only if it was recorded as off before Coinn enabled it.
            stopBluetooth();
        }
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean checkPrerequisites() {
        // Every failing branch except the Bluetooth-off one reports failure through
        // beaconTransmissionStatus.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CoinLogger.debug(TAG, "Bluetooth LE not supported by this device's operating system :Api Level is below 21");
            beaconTransmissionStatus(false);
            return false;
        }
        //Check if Bluetooth LE is supported by this device.
        if (!mContext.getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            CoinLogger.debug(TAG, "Bluetooth LE not supported by this device,, You will not be able to transmit as a Beacon");
            beaconTransmissionStatus(false);
            return false;

        } else//Check if bluetooth is enabled
        if (!((BluetoothManager) mContext.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().isEnabled()) {
            // Recording false marks Bluetooth as switched on by Coinn, so stopBluetooth will
            // switch it off again.
            mCoinnManager.setBTstatus(false);
            CoinLogger.debug(TAG, "Bluetooth not enabled, trying to start Bluetooth");
            // enable() does not wait for the radio, hence the fixed 4000 ms delay before retrying.
            // If Bluetooth is still off then, this branch runs again and schedules another
            // attempt. No failure is reported meanwhile.
            btAdapter.enable();
            isStartingBT = true;

            // Start Coinn Tranmittion again after 4 seconds
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startTransmittingCoinn(isStartforTesting);
                }
            }, 4000);
            return false;

        } else {
            // Once Coinn has switched Bluetooth on, this stays skipped, so the status remains
            // false and later stops keep switching Bluetooth off.
            if (!isStartingBT) {
                mCoinnManager.setBTstatus(true);
                CoinLogger.debug(TAG, "Bluetooth is already enabled");
            }
            try {
                // An exception or a null advertiser counts as missing advertising support.
                BluetoothAdapter currentAdapter = ((BluetoothManager) mContext.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
                if (currentAdapter.getBluetoothLeAdvertiser() == null)
                    throw new UnsupportedOperationException("getBluetoothLeAdvertiser returned null");
                CoinLogger.debug(TAG, "getBluetoothLeAdvertiser is available,");
            } catch (Exception e) {
                CoinLogger.debug(TAG, "Bluetooth LE advertising unavailable,,  " + "Sorry, the operating system on this device does not " + "support Bluetooth LE advertising.  As of July 2014, only the Android " + "L preview OS supports this feature in user-installed apps");
                beaconTransmissionStatus(false);
                return false;
            }
        }
        return true;
    }

    public void beaconTransmissionStatus(boolean isActive) {
        // Outside a testing start this does nothing. In testing mode the flag is cleared before
        // acting, so only the first report counts: success sets transmit mode true, and failure
        // sets it false and falls back to registration over wifi.
        if (isStartforTesting) {
            isStartforTesting = false;
            if (isActive)
                mCoinnManager.setTransmitMode(true);
            else {
                mCoinnManager.setTransmitMode(false);
                CoinnClient.getInstance().registerCoinWithWifi();
            }
        }
    }

    private void stopBluetooth() {
        // Disable BT only if it was not already enabled before Coinn started it
        if (!mCoinnManager.getBTstatus()) {
            CoinLogger.debug(TAG, "disabling Bluetooth");
            btAdapter.disable();
        } else
            CoinLogger.debug(TAG, "Coin can not be disable bluetooth");
    }

    /**
     * Set when this class enables Bluetooth; nothing in the class resets it.
     */
    private boolean isStartingBT;

    /* Show the Dialog to user about wifi/complete or ble transmission */
    private void showDetectionDialog(Activity activity) {
        CoinLogger.debug(TAG, "showDetectionDialog()");

        LayoutInflater factory = LayoutInflater.from(activity);
        // Inflated with a null parent because the AlertDialog supplies its own container.
        final View view = factory.inflate(R.layout.ble_detection_info_dialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setView(view);

        // When checked, the dialog is not shown again
        checkBox = view.findViewById(R.id.checkbox_view);
        // Both buttons save the opt-out when the box is ticked; only not_working_view also
        // triggers wifi registration.
        view.findViewById(R.id.working_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox.isChecked()) {
                    cPref.put("ble_dialog_checked", true);
                    cPref.commit();
                }
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.not_working_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox.isChecked()) {
                    cPref.put("ble_dialog_checked", true);
                    cPref.commit();
                }

                // Fall back to registering the coin over wifi
                CoinnClient.getInstance().registerCoinWithWifi();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Assigned by each showDetectionDialog call. The click listeners read this field, so they see
     * the checkbox of the most recently built dialog.
     */
    private CheckBox checkBox;
}
