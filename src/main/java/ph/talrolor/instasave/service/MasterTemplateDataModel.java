package ph.talrolor.instasave.service;

/**
 * The API server's answer to a user id insert.
 */
public class MasterTemplateDataModel {
    private boolean error;

    public boolean getError() {
        return error;
    }
}
