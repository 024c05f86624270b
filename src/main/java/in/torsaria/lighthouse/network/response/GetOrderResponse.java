/*
 * Wraps a list of OrderDetails under objects, storing and returning the list reference as given.
 */
package in.torsaria.lighthouse.network.response;

import in.torsaria.lighthouse.network.beans.OrderDetails;

import java.util.List;

public class GetOrderResponse {

	private List<OrderDetails> objects;

	public List<OrderDetails> getObjects() {
		return objects;
	}

	public void setObjects(List<OrderDetails> objects) {
		this.objects = objects;
	}
}
