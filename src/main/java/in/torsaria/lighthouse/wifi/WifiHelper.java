/*
 * Wraps WifiManager to check and switch station Wi-Fi and to detect a hotspot through the hidden
 * isWifiApEnabled method. startWifi and stopWifi work as a pair. startWifi records in
 * wifiEnableByCoinn and wifiStatus whether Wi-Fi was already on or was switched on here. stopWifi
 * uses those flags and turns Wi-Fi off only when startWifi turned it on and no Wi-Fi connection
 * exists. One shared instance is built from the first Context passed to getInstance.
 */
package in.torsaria.lighthouse.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import in.torsaria.lighthouse.coinnUtils.DeviceConfig;

import java.lang.reflect.Method;

public class WifiHelper {
    
    private DeviceConfig deviceConfig;
    private static WifiHelper instance;
    private Context mContext;
    
    protected WifiManager wifiManager;
    /**
     * True once startWifi has switched Wi-Fi on, and reset by stopWifi when it switches Wi-Fi off.
     */
    private boolean wifiEnableByCoinn;
    /**
     * True when Wi-Fi was already on at start, and also the initial value, so stopWifi then leaves
     * Wi-Fi alone.
     */
    private boolean wifiStatus=true;
    private final String TAG = "WifiHelper";
    
    public static WifiHelper getInstance(Context context) {
        
        if (instance == null)
            instance = new WifiHelper(context);
        return instance;
    }
    
    private WifiHelper(Context context) {
        
        this.mContext = context;
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        deviceConfig = DeviceConfig.getInstance(context);
        
    }
    
    public boolean enableWiFi() {
        // Returns the result of WifiManager's request, not whether Wi-Fi is on yet.
        return wifiManager.setWifiEnabled(true);
    }
    
    public boolean isWiFiEnabled() {
        // A running hotspot makes this return false even if WifiManager reports Wi-Fi as enabled.
        if(isHotspotEnabled()){
            return false;
        }
        return wifiManager.isWifiEnabled();
    }
    
    public void disableWiFi() {
        wifiManager.setWifiEnabled(false);
    }
    
    
    /**
     * Call to Detect whether the device has its Hotspot enabled or not
     */
    private boolean isHotspotEnabled() {
        
        try {
            // getDeclaredMethod with setAccessible reaches the hidden method, and any exception,
            // including a missing method, counts as hotspot off.
            Method method = wifiManager.getClass().getDeclaredMethod("isWifiApEnabled");
            method.setAccessible(true);
            return (Boolean) method.invoke(wifiManager);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            Log.d(TAG, "Failed to check tethering state, or it is not enabled.");
            return false;
        }
    }
    
public boolean startWifi() {
        
        // Both startWifi and stopWifi return false without doing anything when there is no
        // WifiManager or DeviceConfig.isJellybean is false.
        if (wifiManager == null || !deviceConfig.isJellybean()) {
            return false;
            
        }
        
        // Wi-Fi is on but was not turned on by this class, so it belongs to the user and is only
        // recorded.
        if (wifiManager.isWifiEnabled() && !wifiEnableByCoinn) {
            Log.d("Coinn", "Wifi is already Enabled" + wifiEnableByCoinn);
            wifiStatus=true;
            return true;
        }
        
        // For example, with Wi-Fi off the flag is set, wifiStatus becomes false and the
        // setWifiEnabled result is returned, so a later stopWifi may switch it off again.
        if (!wifiManager.isWifiEnabled()) {
            wifiEnableByCoinn = true;
            wifiStatus=false;
            return wifiManager.setWifiEnabled(true);
        }
        
        // Reached when Wi-Fi is on and was turned on here before, meaning startWifi ran twice with
        // no stopWifi in between.
        return false;
    }
    
    public boolean stopWifi() {
        
        if (wifiManager == null || !deviceConfig.isJellybean()) {
            
            return false;
            
        }
        
        // When Wi-Fi was already on at start nothing is switched, and the result is true only if
        // Wi-Fi happens to be off.
        if (wifiStatus) {
            return (!wifiManager.isWifiEnabled());
        } else if(!isWifiConnected()){
            // Turned off again, so Wi-Fi that is on at the next start is the user's own.
            wifiEnableByCoinn = false;
            // If the first disable request is refused, it is tried once more and that second
            // result is returned.
            if (!wifiManager.setWifiEnabled(false)) {
                return wifiManager.setWifiEnabled(false);
            }
            return true;

        }
        
        // Reached while a Wi-Fi connection exists, which leaves Wi-Fi on.
        return false;
    }
    
    /**
     * Uses the per-type getNetworkInfo lookup, and a null result counts as not connected.
     */
    private boolean isWifiConnected() {
        
        ConnectivityManager connManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mWifi != null) {
            return mWifi.isConnected();
        
        } else {
            return false;
            
        }
    }
    
}
