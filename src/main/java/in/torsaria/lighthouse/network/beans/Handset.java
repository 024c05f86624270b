/*
 * Describes the phone running the app: its identifier code, OS version, name and the app's version
 * code and number. All are kept as text with getter and setter pairs, and a two-line toString
 * serves for logging.
 */
package in.torsaria.lighthouse.network.beans;

public class Handset {

    private String imei_code;
    private String os_version;
    private String name;
    /**
     * Both app version fields are Strings, so a numeric version code is neither parsed nor
     * compared here.
     */
    private String app_version_code;
    private String app_version_number;

    public String getImei_code() {
        return imei_code;
    }

    public void setImei_code(String imei_code) {
        this.imei_code = imei_code;
    }

    public String getOs_version() {
        return os_version;
    }

    public void setOs_version(String os_version) {
        this.os_version = os_version;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getApp_version_code() {
        return app_version_code;
    }

    public void setApp_version_code(String app_version_code) {
        this.app_version_code = app_version_code;
    }

    public String getApp_version_number() {
        return app_version_number;
    }

    public void setApp_version_number(String app_version_number) {
        this.app_version_number = app_version_number;
    }

    @Override
    public String toString() {
        // Unset fields appear as null in the output instead of causing an error.
        return  "Handset :- "
                + "name : " + this.name
                + ", imei_code : " + this.imei_code
                + ", os_version : " + this.os_version + "\n"
                + " app_version_code : " + this.app_version_code
                + ", app_version_number : " + this.app_version_number;
    }
}
