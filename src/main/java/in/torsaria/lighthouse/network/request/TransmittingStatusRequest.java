package in.torsaria.lighthouse.network.request;

public class TransmittingStatusRequest {

    /**
     * Set through setStatus; Gson reads it when the request is sent.
     */
    private String status;

    public void setStatus(String status) {
        this.status = status;
    }
}
