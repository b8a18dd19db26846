/*
 * Wraps one path string, readable as a field or through getPath.
 */
package app.gallery;

public class MediaItem {

    public String path;

    public MediaItem(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
