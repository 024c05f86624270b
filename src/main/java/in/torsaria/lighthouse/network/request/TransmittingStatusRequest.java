package in.torsaria.lighthouse.network.request;

public class TransmittingStatusRequest {

    /**
     * No getter or setter exists, so only reflection can read or set this.
     */
    private String status;
}
