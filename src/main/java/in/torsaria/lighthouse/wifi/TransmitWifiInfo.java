/*
 * Collects the key-value data that describes this device's Wi-Fi transmission service. It holds
 * the service name, port and transmitter number, plus the carrier name, email and handset details
 * taken from the CoinnClient and DeviceConfig singletons. All entries are filled in the
 * constructor, so those singletons must already be set up when an instance is created.
 * WifiDirectManager builds it from stored preferences and passes it to WifiTransmission.
 */
package in.torsaria.lighthouse.wifi;

import in.torsaria.lighthouse.coinnUtils.DeviceConfig;
import in.torsaria.lighthouse.network.CoinnClient;
import in.torsaria.lighthouse.network.beans.Handset;

import java.util.HashMap;

public class TransmitWifiInfo {
    
    private HashMap<String, String> serviceData;
    
    private String serviceName;
    private String servicePort;
    private String transmitterNumber;
    private String tcp;
    
    public TransmitWifiInfo(String serviceName, String port, String transmitterNumber) {
        
        this.serviceName = serviceName;
        this.servicePort = port;
        this.transmitterNumber = transmitterNumber;
        // Appends "._tcp" to the name, so "myservice" gives "myservice._tcp".
        this.tcp = serviceName + "._tcp";
        
        serviceData = new HashMap<>();
        serviceData.put("SERVICE_NAME", serviceName);
        serviceData.put("SERVICE_PORT", port);
        serviceData.put("TRANSMITTER_NUMBER", transmitterNumber);
        addCarrierInfo();
    }
    
   
    
    /**
     * Stores handset.toString() as it is, so the format of that entry depends on Handset.
     */
    private void addCarrierInfo() {
        
        CoinnClient client = CoinnClient.getInstance();
        serviceData.put("TRANSMITTER_NAME_KEY", client.getCarrier_name());
        serviceData.put("TRANSMITTER_EMAIL_KEY", client.getCarrier_email());
        
        Handset handset = DeviceConfig.getInstance().gethandsetDetails();
        serviceData.put("TRANSMITTER_DEVICE_INFO_KEY", handset.toString());
    }
    
    public HashMap<String,String> getServiceData() {
        return serviceData;
    }
    
    /**
     * Replaces the whole map, including the carrier entries added by the constructor.
     */
    public void setServiceData(HashMap<String,String> serviceData) {
        this.serviceData = serviceData;
    }
    
    public String getServiceName() {
        return serviceName;
    }
    
    public String getServicePort() {
        return servicePort;
    }
    
    /**
     * Returns the transmitter number, which serves as the instance name.
     */
    public String getInstanceName() {
        return transmitterNumber;
    }
    
    public String getTcp() {
        return tcp;
    }
}
