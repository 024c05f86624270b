/*
 * Stands in for WifiP2pManager under Robolectric and adds the local-service and group calls to
 * ShadowWifiP2pManager. Services and the group are kept in static fields, so tests read them
 * directly and SdkTestBase resets both before each test. The service calls and the last three
 * calls report success to their listener at once. createGroup and removeGroup update the group
 * first and then leave the listener's outcome to the parent shadow, so a failure set with
 * setNextActionFailure can reach the listener.
 */
package in.torsaria.lighthouse;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.nsd.WifiP2pServiceInfo;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiP2pManager;

/**
 * The Wi-Fi P2P framework's part that Robolectric leaves out: local services, and a group that
 * createGroup makes and removeGroup removes. Registered for every test in robolectric.properties.
 */
@Implements(WifiP2pManager.class)
public class P2pShadow extends ShadowWifiP2pManager {

    /**
     * Holds each service that was added and not yet removed or cleared, in order. A service added
     * twice appears twice, and remove drops only its first copy.
     */
    public static final List<WifiP2pServiceInfo> localServices = new ArrayList<>();

    /**
     * The group that createGroup made, or null before any create and after removeGroup.
     */
    public static WifiP2pGroup group;

    @Implementation
    protected void clearLocalServices(WifiP2pManager.Channel c, WifiP2pManager.ActionListener listener) {
        localServices.clear();
        listener.onSuccess();
    }

    @Implementation
    protected void addLocalService(WifiP2pManager.Channel c, WifiP2pServiceInfo info, WifiP2pManager.ActionListener listener) {
        localServices.add(info);
        listener.onSuccess();
    }

    @Implementation
    protected void removeLocalService(WifiP2pManager.Channel c, WifiP2pServiceInfo info, WifiP2pManager.ActionListener listener) {
        localServices.remove(info);
        listener.onSuccess();
    }

    @Implementation
    @Override
    protected void createGroup(WifiP2pManager.Channel c, WifiP2pManager.ActionListener listener) {
        // A fresh group with a blank owner device, also stored as the channel's group info so that
        // group-info queries see it.
        group = new WifiP2pGroup();
        group.setOwner(new WifiP2pDevice());
        setGroupInfo(c, group);
        super.createGroup(c, listener);
    }

    @Implementation
    @Override
    protected void removeGroup(WifiP2pManager.Channel c, WifiP2pManager.ActionListener listener) {
        // Cleared before the parent call, so the group is null even when the parent reports a
        // failure.
        group = null;
        setGroupInfo(c, null);
        super.removeGroup(c, listener);
    }

    /**
     * This and the next two calls only report success; nothing here records them.
     */
    @Implementation
    protected void cancelConnect(WifiP2pManager.Channel c, WifiP2pManager.ActionListener listener) {
        listener.onSuccess();
    }

    @Implementation
    protected void clearServiceRequests(WifiP2pManager.Channel c, WifiP2pManager.ActionListener listener) {
        listener.onSuccess();
    }

    @Implementation
    protected void stopPeerDiscovery(WifiP2pManager.Channel c, WifiP2pManager.ActionListener listener) {
        listener.onSuccess();
    }
}
