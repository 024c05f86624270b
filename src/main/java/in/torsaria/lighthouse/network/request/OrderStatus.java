package in.torsaria.lighthouse.network.request;

/**
 * Status object of an order as the server sends it inside CreateOrderResponse. Nothing reads its
 * fields, so none are mapped.
 */
public class OrderStatus {
}
