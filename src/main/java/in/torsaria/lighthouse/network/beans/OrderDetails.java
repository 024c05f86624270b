/*
 * Holds one order as a plain mutable bean. Each private field has a getter and setter that read or
 * write it directly, with no validation or conversion. The bill is nested as a BillDetails object.
 */
package in.torsaria.lighthouse.network.beans;

public class OrderDetails {


	/**
	 * Numeric id, separate from the String oid; it is 0 until set.
	 */
	private int id;
	/**
	 * Coordinates are kept as Strings, so callers must parse them before any arithmetic; they are
	 * null until set.
	 */
	private String delivery_latitude;
	private String delivery_longitude;
	private String delivery_location;
	/**
	 * This and updated_on are raw Strings, and no date or time format is enforced here.
	 */
	private String delivery_reached_at;
	private String merchant;
	private String merchant_location;
	/**
	 * Stored as a String rather than a boolean, so checks against it must compare text.
	 */
	private String new_user;
	private String oid;
	/**
	 * Status and status_reason are free text, and no set of allowed values is checked.
	 */
	private String status;
	private String status_reason;
	private String updated_on;
	private String vendor;
	/**
	 * The getter returns this same reference, so changes made through it show up in this order.
	 */
	private BillDetails bill_details;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDelivery_latitude() {
		return delivery_latitude;
	}

	public void setDelivery_latitude(String delivery_latitude) {
		this.delivery_latitude = delivery_latitude;
	}

	public String getDelivery_longitude() {
		return delivery_longitude;
	}

	public void setDelivery_longitude(String delivery_longitude) {
		this.delivery_longitude = delivery_longitude;
	}

	public String getDelivery_location() {
		return delivery_location;
	}

	public void setDelivery_location(String delivery_location) {
		this.delivery_location = delivery_location;
	}

	public String getDelivery_reached_at() {
		return delivery_reached_at;
	}

	public void setDelivery_reached_at(String delivery_reached_at) {
		this.delivery_reached_at = delivery_reached_at;
	}

	public String getMerchant() {
		return merchant;
	}

	public void setMerchant(String merchant) {
		this.merchant = merchant;
	}

	public String getMerchant_location() {
		return merchant_location;
	}

	public void setMerchant_location(String merchant_location) {
		this.merchant_location = merchant_location;
	}

	public String getNew_user() {
		return new_user;
	}

	public void setNew_user(String new_user) {
		this.new_user = new_user;
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatus_reason() {
		return status_reason;
	}

	public void setStatus_reason(String status_reason) {
		this.status_reason = status_reason;
	}

	public String getUpdated_on() {
		return updated_on;
	}

	public void setUpdated_on(String updated_on) {
		this.updated_on = updated_on;
	}

	public String getVendor() {
		return vendor;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public BillDetails getBill_details() {
		return bill_details;
	}

	/**
	 * Stores the reference as given and accepts null.
	 */
	public void setBill_details(BillDetails bill_details) {
		this.bill_details = bill_details;
	}
}
