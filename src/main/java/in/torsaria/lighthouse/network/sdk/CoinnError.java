/*
 * Holds an HTTP error's status code, message strings and an optional category. It is filled either
 * by a Retrofit converter in ErrorUtils or directly through its setters and the two-argument
 * constructor.
 */
package in.torsaria.lighthouse.network.sdk;

import in.torsaria.lighthouse.logger.CoinLogger;

public class CoinnError {

    private int statusCode;
    private String error_message;
    private String error;
    private String message;
    private Error errorType;
    
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
       
    }
    
    public void setMessage(String message) {
        this.message = message;
        
    }
    
    public void setError_message(String error_message) {
        this.error_message = error_message;
        
    }
    
    public void setError(String error) {
        this.error = error;
    }
    


    public CoinnError(){
        
    }
    
    /**
     * Sets only error and message, so statusCode stays 0 and errorType stays null.
     */
    public CoinnError(String reason, String error ){
        this.error=error;
        this.message=reason;

    }
    
    public int getStatusCode() {
        return statusCode;
        
    }
    
    public String getError() {
        return error;
    }
    
    /**
     * Package-private, and read by ErrorUtils to build the combined message.
     */
    String getError_message() {
        return error_message;
    }
    
    /**
     * Logs all four fields through CoinLogger.sdkDebug on every call before returning message.
     */
    public String getMessage() {
        
        CoinLogger.sdkDebug("CoinnErrorSDKTesting", "statusCode : " +  statusCode + " , Message : " + message + " , error_message : "+error_message+" , error : " + error);
        return message;
    }
    
    
    public Error getErrorType() {
        return errorType;
    }
    
    public void setErrorType(Error errorType) {
        this.errorType = errorType;
    }
    
    public enum Error {
        NETWORK_ERROR,
        UNAUTHORISED_ERROR,
        
    }
}
