/*
 * Holds the four strings the account dialog displays. They are set once in the constructor and
 * only read back through the getters. Nothing is parsed or checked, so a null passed in comes back
 * as null.
 */
package app.dialog;

/**
 * The values that the account dialog shows: the user's code (or user name), the expiry date, the
 * device's MAC address and the app's version.
 */
public class DialogData {
    private final String userCode;
    private final String expireDate;
    private final String macAddress;
    private final String version;

    /**
     * Arguments are stored in the order given, with no defaults, so swapping two of them shows
     * them in each other's place.
     */
    public DialogData(String userCode, String expireDate, String macAddress, String version) {
        this.userCode = userCode;
        this.expireDate = expireDate;
        this.macAddress = macAddress;
        this.version = version;
    }

    public String getUserCode() {
        return userCode;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getVersion() {
        return version;
    }
}
