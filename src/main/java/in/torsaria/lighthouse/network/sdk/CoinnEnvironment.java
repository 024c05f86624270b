package in.torsaria.lighthouse.network.sdk;

/**
 * Server the SDK talks to. Each environment's base URL is a setting: the system property named
 * by the constant, else this machine.
 */
public enum CoinnEnvironment {
    PRODUCTION("coinn.production.url"),
    SANDBOX("coinn.sandbox.url");

    private final String urlProperty;

    CoinnEnvironment(String urlProperty) {
        this.urlProperty = urlProperty;
    }

    public String getBaseUrl() {
        return System.getProperty(urlProperty, "http://localhost:8000/");
    }
}
