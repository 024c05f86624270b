/*
 * Builds request bean objects for the network layer from plain arguments and makes no network call
 * itself. There is one factory method per request type. A single shared instance is created lazily
 * on the first getInstance call and keeps the Context and CoinnPrefrence from that call. Each init
 * method returns a new, independent bean, and most of these types are used as request bodies by
 * CoinnAPI methods.
 */
package in.torsaria.lighthouse.network.sdk;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import in.torsaria.lighthouse.coinnUtils.CoinnPrefrence;
import in.torsaria.lighthouse.coinnUtils.DeviceConfig;
import in.torsaria.lighthouse.network.beans.BillDetails;
import in.torsaria.lighthouse.network.request.BeaconStatusRequest;
import in.torsaria.lighthouse.network.request.CreateDeviceRequest;
import in.torsaria.lighthouse.network.request.CreateOrderRequest;
import in.torsaria.lighthouse.network.request.DeliveryLocation;
import in.torsaria.lighthouse.network.request.IsDeviceCreatedRequest;

/**
 * Used To Init all request Bean Object , Using this Bean Object End consumer need to call
 * respective function to trigger api call.
 */
public class CoinCallManager {
    
    private Context mContext;
    
    private static CoinCallManager instance;
    
    private CoinnPrefrence mPref;
    
    /**
     * The instance is created on first use, and a Context passed on any later call is ignored.
     */
    public static CoinCallManager getInstance(Context context) {
        
        if (instance == null)
            instance = new CoinCallManager(context);
        return instance;
        
    }
    
    private CoinCallManager(Context context) {
        this.mContext = context;
        mPref = CoinnPrefrence.getInstance(context);
    }
    
    /**
     * device must be non-null because its handset details are always read. The Wi-Fi adapter flag
     * and MAC address are set only when macAddress is non-empty, so for null or "" both keep the
     * bean's default values.
     */
    public CreateDeviceRequest initCreateDeviceRequest(String name,
            @NonNull String mobileNo, String emailId, DeviceConfig device, String macAddress, @NonNull String storeNumber) {
        
        CreateDeviceRequest deviceRequest = new CreateDeviceRequest();
        deviceRequest.setCarrier_name(name);
        deviceRequest.setCarrier_phone(mobileNo);
        deviceRequest.setCarrier_email(emailId);
        deviceRequest.setCarrier_handset(device.gethandsetDetails());
        deviceRequest.setStore_phone(storeNumber);
        
        if (!TextUtils.isEmpty(macAddress)) {
            deviceRequest.setIs_wifi_adapter(true);
            deviceRequest.setMac_address(macAddress);
            
        }
        
        return deviceRequest;
        
    }
    
    /**
     * Coordinates and amount are converted to strings with Double.toString, so 12.5 becomes "12.5"
     * and 1e7 becomes "1.0E7". The bill number and amount go into a nested BillDetails, where the
     * amount is stored as its subtotal.
     */
    public CreateOrderRequest initOrderRequest(String customerNumber, String billNumber,
            double paymentAmount, String deliveryBoyNumber, String vendorName, String merchantName,
            String address, double latitude, double longitude) {
        
        CreateOrderRequest createOrderRequest = new CreateOrderRequest();
        createOrderRequest.setCustomer_phone(customerNumber);
        createOrderRequest.setCarrier_phone(deliveryBoyNumber);
        createOrderRequest.setVendor(vendorName);
        createOrderRequest.setMerchant(merchantName);
        createOrderRequest.setDelivery_latitude(Double.toString(latitude));
        createOrderRequest.setDelivery_longitude(Double.toString(longitude));
        createOrderRequest.setDelivery_location(address);
        
        BillDetails bill = new BillDetails();
        bill.setBill_number(billNumber);
        bill.setSubtotal(Double.toString(paymentAmount));
        
        createOrderRequest.setBill_details(bill);
        
        return createOrderRequest;
        
    }
    
    /**
     * Builds the body for CoinnAPI.updateLocation, and unlike initOrderRequest the coordinates
     * stay as doubles here.
     */
    public DeliveryLocation initLastLocation(double lattitude, double longitude) {
        
        DeliveryLocation latLang = new DeliveryLocation();
        latLang.setLatitude(lattitude);
        latLang.setLongitude(longitude);
        return latLang;
    }
    
    /**
     * Fills in the phone, name and email fields of the registered-device lookup bean, with no
     * checks on them.
     */
    public IsDeviceCreatedRequest initRegisteredDeviceInfo(String phone, String name, String emailId) {
        
        IsDeviceCreatedRequest request = new IsDeviceCreatedRequest();
        
        request.setPhone(phone);
        request.setDelivery_boy_name(name);
        request.setDelivery_boy_email(emailId);
        
        return request;
        
    }
    
    /**
     * Both strings are passed through without checks; this bean is the body sent by
     * CoinnAPI.updateDeviceStatus.
     */
    public BeaconStatusRequest initBeaconStatus(String beaconStatus, String reason) {
        
        BeaconStatusRequest status = new BeaconStatusRequest();
        status.setBeacon_status(beaconStatus);
        status.setBeacon_status_reason(reason);
        return status;
    }
}
