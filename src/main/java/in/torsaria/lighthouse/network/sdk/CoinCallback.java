/*
 * Success receives a result of type T, and error receives a CoinError.
 */
package in.torsaria.lighthouse.network.sdk;

public interface CoinCallback<T> {

	void success(T t);

	void error(CoinError coinError);
}
