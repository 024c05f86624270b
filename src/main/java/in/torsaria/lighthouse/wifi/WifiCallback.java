/*
 * Reports the result of starting Wi-Fi transmission: success carries no data, and failure carries
 * an integer reason code.
 */
package in.torsaria.lighthouse.wifi;

public interface WifiCallback {
    void success();
    
    void failure(int reason);
}
