/*
 * Starts and stops this device's Wi-Fi transmitter and picks the mechanism with
 * DeviceConfig.isMarshmallow. When that check is true it drives a WifiTransmission built from a
 * TransmitWifiInfo. Otherwise it toggles WifiManager's hidden setWifiApEnabled method through
 * reflection. Transmission settings are loaded from CoinnPrefrence when the single instance is
 * created, and setPrefrenceWifiInfo can replace and save them. The isWifiEnabled field records
 * that station Wi-Fi was switched off to start the access point, so stopping can switch it back
 * on.
 */
package in.torsaria.lighthouse.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.widget.Toast;

import in.torsaria.lighthouse.coinnUtils.CoinnPrefrence;
import in.torsaria.lighthouse.coinnUtils.DeviceConfig;
import in.torsaria.lighthouse.logger.CoinLogger;

import java.lang.reflect.Method;

public class WifiDirectManager {

    private Context mContext;

    private TransmitWifiInfo wifiInfo;
    private CoinnPrefrence cPref;
    
    private DeviceConfig deviceConfig;
    
    private WifiTransmission transmission;
    protected WifiManager wifiManager;
    private static WifiDirectManager instance;
    /**
     * Set when station Wi-Fi was on and got disabled to start the access point, and cleared once
     * it has been restored.
     */
    private boolean isWifiEnabled;
    
    private WifiHelper helper;
    private final String TAG = "WifiDirect";
    
    /**
     * Created lazily, keeping the first Context and ignoring any later one.
     */
    public static WifiDirectManager getInstance(Context context) {
        
        if (instance == null)
            instance = new WifiDirectManager(context);
        return instance;
    }
    
    private WifiDirectManager(Context context) {
        
        this.mContext = context;
        deviceConfig = DeviceConfig.getInstance(mContext);
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        
        cPref = CoinnPrefrence.getInstance(context);
        helper = WifiHelper.getInstance(context);
        // Must run after cPref is assigned, because loading reads from preferences.
        loadWifiInfo();
    }
    
    private void loadWifiInfo() {
        CoinLogger.debug(TAG, "loadWifiInfo()");
        
        // The defaults apply until setPrefrenceWifiInfo has saved values, for example on first
        // run.
        String serviceName = cPref.getString("SERVICE_NAME", "transmitter.example");
        String port = cPref.getString("SERVICE_PORT", "60606");
        String number = cPref.getString("TRANSMITTER_NUMBER", "0000000000");

        // Proceed only if a service name is available
        if( serviceName != null) {
            wifiInfo = new TransmitWifiInfo(serviceName, port, number);
            transmission=new WifiTransmission(mContext,wifiInfo);
        }
        CoinLogger.debug(TAG,"serviceName : "+serviceName+ "port :"+port + "number :"+number );

    }
    
    /**
     * Saves only name, port and number; the carrier entries are rebuilt from CoinnClient whenever
     * info is loaded again. The WifiTransmission is then rebuilt so later start and stop calls use
     * the new info, and the old one is replaced without being stopped first.
     */
    public void setPrefrenceWifiInfo(TransmitWifiInfo info) {
        CoinLogger.debug(TAG, "setPrefrenceWifiInfo(TransmitWifiInfo)");
        
        String serviceName =info.getServiceName();
        String port = info.getServicePort();
        String number = info.getInstanceName();
        cPref.put("SERVICE_NAME", serviceName);
        cPref.put("SERVICE_PORT", port);
        cPref.put("TRANSMITTER_NUMBER", number);
        cPref.commit();
        this.wifiInfo=info;
        transmission=new WifiTransmission(mContext,wifiInfo);

        CoinLogger.debug(TAG,"serviceName : "+serviceName+ "port :"+port + "number :"+number );

    }
    
    public void stopWifiNetworkService() {
        
        
        // On this path it stops the service and then disconnects, and does nothing if no
        // transmission exists. On the other path it turns the access point off, which also turns
        // Wi-Fi back on if it had been on before.
        if (deviceConfig.isMarshmallow()) {
            if (transmission != null) {
                transmission.stopNetworkService(false);
                transmission.disconnectFromDevice();
                transmission.forceDisconnect();
            }
        } else {
            setWifiApEnabled(null, false);
            
        }
    }
    
    /**
     * Using this function you can start the WIFI transmitter.
     */
    public void startWifiTransmitter() {
        
        if (deviceConfig.isMarshmallow()) {
            
            if (transmission != null) {
                
                // Results come back only through this callback and are shown as toasts, and no
                // state in this class changes.
                transmission.startWifiTransmitingService(new WifiCallback() {
                    
                    @Override
                    public void success() {
                        Toast.makeText(mContext, "Coin advertise started ", Toast.LENGTH_LONG).show();
                        CoinLogger.debug(TAG,  " setupNetwork, WIfi transmission started Success !");
                    }
                    
                    @Override
                    public void failure(int reason) {
                        
                  Toast.makeText(mContext, "Coin advertise Failed, Please restart Wifi", Toast.LENGTH_LONG)
                                .show();
                        CoinLogger.debug(TAG,  " setupNetwork, Failed to start WIfi transmission, Reason : "
                                                                              + reason);
                    }
                });
            } else {
                Toast.makeText(mContext, "Coin advertise Failed, please restart", Toast.LENGTH_LONG).show();
            }
            
        } else {
           
            setWifiApEnabled(null, true);
        }
        
    }
    
    /**
     * Turns AccessPoint mode on or off with the specified
     * configuration. WiFi that was on is switched off while
     * the access point starts and switched back on when it stops.
     * @param wifiConfig SSID, security and channel details as
     *        part of WifiConfiguration
     * @param enabled whether AccessPoint mode should be on
     */
    public void setWifiApEnabled(WifiConfiguration wifiConfig, boolean enabled) {
        try {
            CoinLogger.debug(TAG, "setWifiApEnabled() : " + enabled +" , isWifiEnabled : " +isWifiEnabled);

            // Station Wi-Fi is turned off before the access point is enabled, and that is
            // remembered in isWifiEnabled. helper.isWiFiEnabled returns false while a hotspot is
            // already on, so a repeated start does not record it again.
            if(enabled && helper.isWiFiEnabled()) {
                CoinLogger.debug(TAG, "isWiFiEnabled() true");
                isWifiEnabled =true;
                helper.disableWiFi();
            }
            // If the lookup or the call throws, the restore step below is skipped and the
            // exception message is only logged.
            Method method = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            method.invoke(wifiManager, wifiConfig, enabled);
            // Turns Wi-Fi back on only during a stop and only if this class turned it off, then
            // clears the flag so a second stop does nothing more.
            if(isWifiEnabled && !enabled) {
                CoinLogger.debug(TAG, "isWiFiEnabled true");
                helper.enableWiFi();
                isWifiEnabled = false;
            }
        } catch (Exception e) {
            CoinLogger.error(TAG,e.getMessage());
        }
    }
}
