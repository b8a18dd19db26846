/*
 * Serializable callback that receives the saved paths, a short URL and a new-item flag.
 */
package ph.talrolor.instasave.util;

import java.io.Serializable;
import java.util.ArrayList;

public interface SaveCallback extends Serializable {
    void onSaved(ArrayList<String> paths, String shortURL, boolean isNew);
}
