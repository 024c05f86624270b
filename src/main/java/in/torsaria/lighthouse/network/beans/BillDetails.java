package in.torsaria.lighthouse.network.beans;

/**
 * Bill of an order, sent nested under bill_details. The subtotal travels as text.
 */
public class BillDetails {

    private String bill_number;
    private String subtotal;

    public void setBill_number(String bill_number) {
        this.bill_number = bill_number;
    }

    public void setSubtotal(String subtotal) {
        this.subtotal = subtotal;
    }
}
