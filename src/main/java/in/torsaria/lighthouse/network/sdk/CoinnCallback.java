/*
 * Generic result callback: success gets the parsed value of type T, and error gets a CoinnError.
 */
package in.torsaria.lighthouse.network.sdk;

public interface CoinnCallback<T> {
    
    void success(T t);
    
    void error(CoinnError coinnError);
    
}
