package ph.talrolor.instasave.service;

/**
 * The update check's answer: an error flag and, without error, the check.
 */
public class FirebaseModel {
    private boolean error;
    private Check check;

    public boolean getError() {
        return error;
    }

    public Check getCheck() {
        return check;
    }
}
