/*
 * Holds a list of CreateDeviceResponse entries under objects; the list stays null until set.
 */
package in.torsaria.lighthouse.network.response;

import java.util.List;

public class GetDevicesResponce {

    List<CreateDeviceResponse> objects;

    public List<CreateDeviceResponse> getObjects() {
        return objects;
    }

    public void setObjects(List<CreateDeviceResponse> objects) {
        this.objects = objects;
    }
}
