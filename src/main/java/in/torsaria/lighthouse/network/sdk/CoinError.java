/*
 * Carries a failed call's details to CoinCallback.error: a status code, two message strings, an
 * error string and an optional Error category.
 */
package in.torsaria.lighthouse.network.sdk;

import in.torsaria.lighthouse.logger.CoinLogger;

public class CoinError {

	private int statusCode;
	private String message;
	private String error_message;
	private String error;

	/**
	 * Stays null unless setErrorType is called, because neither constructor sets it.
	 */
	private Error errorType;

	public CoinError(){}

	/**
	 * The first argument is stored in message, not error_message, so getError_message returns null
	 * for objects built this way.
	 */
	public CoinError(String error_message, String error) {
		this.error = error;
		this.message = error_message;
	}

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

	public int getStatusCode() {
		return statusCode;
	}

	public String getError() {
		return error;
	}

	String getError_message() {
		return error_message;
	}

	public String getMessage() {
		// Logs all four fields on every call, so each read of the message adds another log line.
		CoinLogger.sdkDebug("CoinnErrorSDKTesting", "statusCode : " + statusCode + " , Message : " + message + " , error_message : " + error_message + " , error : " + error);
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
		UNAUTHORISED_ERROR
	}
}
