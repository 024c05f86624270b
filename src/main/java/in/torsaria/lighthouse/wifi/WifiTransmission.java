package in.torsaria.lighthouse.wifi;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.nsd.WifiP2pDnsSdServiceInfo;
import android.net.wifi.p2p.nsd.WifiP2pServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;

import in.torsaria.lighthouse.logger.CoinLogger;

import java.lang.reflect.Method;

public class WifiTransmission {

    private static final String TAG = "WifiTransmission";

    /**
     * WifiP2pServiceInfo instance for the local service.
     */

    private WifiP2pServiceInfo p2pServiceInfo;

    /**
     * Controller Manager for WiFi P2P connections
     */

    private WifiP2pManager p2pManager;

    /**
     * WiFi P2P Manager Input Channel
     */

    private WifiP2pManager.Channel channel;

    /**
     * WifiHelper Instance
     */

    private WifiHelper helper;

    /**
     * Summary of the service to transmit. <br /></p>
     * Used for populating the keys and values into a TXT Resource Record
     */

    private TransmitWifiInfo device;

    /**
     * <p><strong>WifiTransmission</strong> <br/>
     * Intializes a new instance with all the parameters needed for tramtting through wi-fi</p>
     *
     * @param context Android App Context
     * @param device  summary of the service to transmit
     */

    public WifiTransmission(Context context, TransmitWifiInfo device) {
        this.device = device;
        this.helper = WifiHelper.getInstance(context);
        this.mContext = context;
        p2pManager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
        channel = p2pManager.initialize(context, context.getMainLooper(),
                new WifiP2pManager.ChannelListener() {
                    public void onChannelDisconnected() {
                        CoinLogger.debug(TAG, "Attempting to reinitialize channel.");
                        // Passing this keeps the same listener on the new channel, so every later
                        // disconnect reinitializes again and replaces the channel field.
                        channel = p2pManager.initialize(context, context.getMainLooper(), this);
                    }
                });
        intentFilter = new IntentFilter();
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
        receiver = new WiFiReceiver();

    }

    private IntentFilter intentFilter;

    private WiFiReceiver receiver;

    /**
     * Logs this device's own P2P address whenever the framework reports a change to it.
     */
    class WiFiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
                WifiP2pDevice device =  intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
                CoinLogger.debug(TAG,"Device_WiFi_P2p_MAC Address:  "+device.deviceAddress+ " \n device details : "+device.toString());
            }
        }
    }

    private Context mContext;

    /**
     * <p><strong>startWifiTransmitingService</strong> <br />This method starts network service.</p>
     * <p>To stop the initialized service, use {@link #stopNetworkService(boolean)}</p>
     *
     * @param callback {@link WifiCallback} to be invoked on success or failure response of service
     *                 initialization.
     */
    public void startWifiTransmitingService(@NonNull final WifiCallback callback) {
        mContext.registerReceiver(receiver, intentFilter);
        // Enable WiFi first if needed and give it time to come up before creating the service.
        if (helper.isWiFiEnabled()) {
            createServiceCallBack(callback, false);
        } else {
            helper.startWifi();
            final Handler handler = new Handler();
            // new Handler() binds to the calling thread's Looper, so this method must run on a
            // thread that has one; the 3000 ms delay gives WiFi time to come up.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    createServiceCallBack(callback, false);
                }
            }, 3000);
        }
    }

    /**
     * Wraps createService so that BUSY and P2P_UNSUPPORTED are handled before the caller's
     * callback runs.
     */
    private void createServiceCallBack(@NonNull final WifiCallback callback,final boolean isRestart) {
        createService(new WifiCallback() {
            @Override
            public void success() {
                callback.success();
                CoinLogger.debug(TAG,"Service Created Successfully");
            }

            @Override
            public void failure(int code) {
                // BUSY on a restart retries once with isRestart false, so a second BUSY ends in
                // the failure branch below instead of retrying again.
                if (code == WifiP2pManager.BUSY) {
                    if(isRestart){
                        createServiceCallBack(callback,false);
                    }else{
                        // BUSY outside a restart means the service or the group was not created,
                        // so it is reported as a failure.
                        CoinLogger.error(TAG,"WIFI_P2P is busy, the service or group was not created");
                        callback.failure(code);
                    }
                } else if (code == WifiP2pManager.P2P_UNSUPPORTED) {
                    callback.failure(code);
                    CoinLogger.error(TAG, "Failed to create group. Reason : P2P_UNSUPPORTED");
                } else {
                    callback.failure(code);
                }

            }
        });
    }

    /**
     * Shared listener for clearLocalServices results; it only logs and never blocks the steps that
     * follow.
     */
    private WifiP2pManager.ActionListener actionListener = new WifiP2pManager.ActionListener() {
        @Override
        public void onSuccess() {
            CoinLogger.debug(TAG, "clearLocalServices Success");
        }

        @Override
        public void onFailure(int i) {
            CoinLogger.debug(TAG, "clearLocalServices Failed");
        }
    };

    /**
     * Is Current Device Transmitting
     */
    private boolean isTransmitting;

    /**
     * Replaces any local services with one DNS-SD service built from device, then creates a group
     * so peers can find it.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void createService(@NonNull final WifiCallback callback) {

        // Clear all old local services before starting a new local service.
        p2pManager.clearLocalServices(channel, actionListener);
        CoinLogger.debug(TAG,"Starting " + device.getServiceName() + " Transport Protocol " + device.getTcp());

        // The port goes into the TXT record map so peers can read it; put overwrites the key, so
        // repeated starts keep one entry.
        device.getServiceData().put("LISTEN_PORT", device.getServicePort()); // Notify the Service port to peer.

        // Kept in a field so stopNetworkService removes the same instance that was added.
        p2pServiceInfo = WifiP2pDnsSdServiceInfo.newInstance(device.getInstanceName(), device.getTcp(), device.getServiceData());

        p2pManager.addLocalService(channel, p2pServiceInfo, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                CoinLogger.debug(TAG, "Successfully added the local service.");
                // The group is created only after the local service is added, and success is
                // reported only after both steps succeed.
                p2pManager.createGroup(channel, new WifiP2pManager.ActionListener() {
                    @Override
                    public void onSuccess() {
                        CoinLogger.debug(TAG, "Successfully created group.");
                        CoinLogger.debug(TAG, "Successfully created " + device.getServiceName() + " service running on port " + device.getServicePort());
                        isTransmitting = true;
                        callback.success();
                    }

                    @Override
                    public void onFailure(int i) {
                        callback.failure(i);
                    }
                });
            }

            @Override
            public void onFailure(int i) {
                CoinLogger.error(TAG, "Failed to create " + device.getServiceName() + " : Error Code: " + i);
                if (callback != null)
                    callback.failure(i);
            }
        });
    }

    /**
     * <p><strong>stopNetworkService</strong><br/>
     * This method stops network service currently running.</p>
     *
     * @param disableWifi set {@code true} to disable wifi
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void stopNetworkService(final boolean disableWifi) {
        if (isTransmitting) {
            CoinLogger.debug(TAG, "Stopping network service...");
            if (p2pManager != null && channel != null && p2pServiceInfo != null) {
                // Call wifiP2pManager.removeLocalService
                p2pManager.removeLocalService(channel, p2pServiceInfo, new WifiP2pManager.ActionListener() {
                    @Override
                    public void onFailure(int reason) {
                        CoinLogger.debug(TAG, "Could not end the service. Reason : " + reason);

                    }

                    @Override
                    public void onSuccess() {
                        CoinLogger.debug(TAG, "Successfully shutdown service.");

                        // WiFi is disabled only after the service is removed, not while the
                        // removal is pending.
                        if (disableWifi) {
                            helper.disableWiFi();
                        }

                        // Cleared only when removal succeeds; after a failure the flag stays true,
                        // so a later stop call tries the removal again.
                        isTransmitting = false;
                    }
                });
            }
        } else {
            // With nothing transmitting there is nothing to remove, so only the optional WiFi
            // shutdown happens.
            if (disableWifi)
                helper.disableWiFi();
            CoinLogger.debug(TAG, "Network service is not running.");

        }
    }

    /**
     * Cancels pending connects, services, requests and discovery, then stops WiFi. The receiver
     * that the start registered is unregistered.
     */
    public void forceDisconnect() {
        try {
            mContext.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            CoinLogger.debug(TAG, "WiFiReceiver is not registered");
        }
        // Below API 16 nothing else is done, not even stopping WiFi.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            WifiP2pManager.ActionListener doNothing = new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {
                    CoinLogger.debug(TAG, "forceDisconnect channels : Success");
                }

                @Override
                public void onFailure(int i) {
                    CoinLogger.debug(TAG, "forceDisconnect channels : Failed");
                }
            };
            // Unset any pending connections, services and discovery
            p2pManager.cancelConnect(channel, doNothing);
            p2pManager.clearLocalServices(channel, doNothing);
            p2pManager.clearServiceRequests(channel, doNothing);
            p2pManager.stopPeerDiscovery(channel, doNothing);
            helper.stopWifi();
        }
    }

    /**
     * Removes the current group, if any, and then deletes it as a persistent group.
     */
    public void disconnectFromDevice(){
        p2pManager.requestGroupInfo(channel, new WifiP2pManager.GroupInfoListener() {
            @Override
            public void onGroupInfoAvailable(final WifiP2pGroup group) {
                // A null group means the device is in no group, so nothing is removed.
                if(group != null){
                    CoinLogger.debug(TAG,"wifi mac addrss checking for p2p : "+group.getOwner().deviceAddress);
                    p2pManager.removeGroup(channel,new WifiP2pManager.ActionListener() {
                        @Override
                        public void onSuccess() {
                            // The persistent group is deleted only after removeGroup succeeds, so
                            // the device does not keep the group saved.
                            deleteGroup(p2pManager,channel,group);
                            CoinLogger.debug(TAG,"Removed WiFi Direct Group.");
                        }

                        @Override
                        public void onFailure(int reason) {
                            CoinLogger.error(TAG,"Failed to remove a WiFi Direct Group. Reason: "+reason);
                        }
                    });
                }
            }
        });
    }

    // Uses hidden framework APIs via reflection to forget the persistent group.
    private void deleteGroup(WifiP2pManager manager , WifiP2pManager.Channel channel, WifiP2pGroup wifiP2pGroup) {
        try {
            // Any failure, such as a missing hidden method, is caught and only logged; the null
            // listener means no result is reported.
            Method getNetworkId = WifiP2pGroup.class.getMethod("getNetworkId");
            Integer networkId = (Integer) getNetworkId.invoke(wifiP2pGroup);
            Method deletePersistentGroup = WifiP2pManager.class.getMethod("deletePersistentGroup",
                    WifiP2pManager.Channel.class, int.class, WifiP2pManager.ActionListener.class);
            deletePersistentGroup.invoke(manager, channel, networkId, null);
            CoinLogger.debug(TAG,"Deleted persistent group.");
        } catch (Exception ex) {
            CoinLogger.error(TAG,"Failed to delete persistent group.");
        }
    }

}
