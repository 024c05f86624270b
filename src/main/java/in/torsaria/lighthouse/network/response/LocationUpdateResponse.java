/*
 * Carries a single start_beacon flag, which is false unless set.
 */
package in.torsaria.lighthouse.network.response;

public class LocationUpdateResponse {

	private boolean start_beacon;

	public boolean isStart_beacon() {
		return start_beacon;
	}

	public void setStart_beacon(boolean start_beacon) {
		this.start_beacon = start_beacon;
	}
}
