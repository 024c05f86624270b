package in.torsaria.lighthouse.coinnUtils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import in.torsaria.lighthouse.logger.CoinLogger;
import in.torsaria.lighthouse.network.beans.Handset;

/**
 * What the SDK reads off the handset: its details for the server, its Wi-Fi MAC and what it can
 * transmit with.
 */
public class DeviceConfig {

    private static final String TAG = "DeviceConfig";

    private static DeviceConfig instance;

    private final Context mContext;

    public static synchronized DeviceConfig getInstance(Context context) {
        if (instance == null)
            instance = new DeviceConfig(context.getApplicationContext());
        return instance;
    }

    /**
     * Null until getInstance(context) has run.
     */
    public static DeviceConfig getInstance() {
        return instance;
    }

    private DeviceConfig(Context context) {
        mContext = context;
    }

    /**
     * The IMEI is left out where the system refuses it (no READ_PHONE_STATE, or Android 10 and
     * later for apps).
     */
    public Handset gethandsetDetails() {
        Handset handset = new Handset();
        try {
            TelephonyManager telephony = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            handset.setImei_code(telephony.getDeviceId());
        } catch (SecurityException e) {
            CoinLogger.debug(TAG, "IMEI not readable : " + e.getMessage());
        }
        handset.setOs_version(Build.VERSION.RELEASE);
        handset.setName(Build.MODEL);
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            handset.setApp_version_code(Integer.toString(info.versionCode));
            handset.setApp_version_number(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            CoinLogger.error(TAG, e.getMessage());
        }
        return handset;
    }

    public String getDeviceMacAddress() {
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo().getMacAddress();
    }

    /**
     * True when the handset can't advertise over BLE, so it transmits over Wi-Fi.
     */
    public boolean isWifiTransmitDevice() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                || !mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isJellybean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
