/*
 * A data holder with only getters, filled by the JSON converter by field name. Its int flags are
 * returned raw, with no decoding here.
 */
package ph.talrolor.instasave.service;

/**
 * The newest version the API server knows of, and how to offer it.
 */
public class Check {
    private int versionCode;
    private String updateMessage;
    /**
     * A raw int, not a boolean; its meaning is left to the callers.
     */
    private int forceUpdate;
    private int isNewApp;
    private String appname;
    private String newAppName;
    private String newAppLink;

    public int getVersionCode() {
        return versionCode;
    }

    public String getUpdateMessage() {
        return updateMessage;
    }

    public int getForceUpdate() {
        return forceUpdate;
    }

    public int getIsNewApp() {
        return isNewApp;
    }

    public String getAppname() {
        return appname;
    }

    public String getNewAppName() {
        return newAppName;
    }

    public String getNewAppLink() {
        return newAppLink;
    }
}
