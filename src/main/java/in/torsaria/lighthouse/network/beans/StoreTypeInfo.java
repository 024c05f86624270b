/*
 * Holds a store's operating window and a message as three Strings, each with a plain getter and
 * setter and no parsing.
 */
package in.torsaria.lighthouse.network.beans;

public class StoreTypeInfo {

	/**
	 * Start and end are raw Strings, and nothing here checks their format or that start comes
	 * before end.
	 */
	private String operation_time_start;
	private String operation_time_end;
	private String message;

	public String getOperation_time_end() {
		return operation_time_end;
	}

	public void setOperation_time_end(String operation_time_end) {
		this.operation_time_end = operation_time_end;
	}

	public String getOperation_time_start() {
		return operation_time_start;
	}

	public void setOperation_time_start(String operation_time_start) {
		this.operation_time_start = operation_time_start;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
