/*
 * Holds a named list of media items; items are added through the live list that getItems returns,
 * and getUris builds a new list of content URIs on each call.
 */
package ph.talrolor.instasave.util;

import android.net.Uri;

import java.util.ArrayList;

public class MediaAlbum {

    private String name;
    private ArrayList<MediaItem> items;

    public MediaAlbum(String name) {
        this.name = name;
        this.items = new ArrayList<>();
    }

    public String getName() {
        return name;
    }

    public ArrayList<Uri> getUris(){
        ArrayList<Uri> uris=new ArrayList<>();
        for (MediaItem mediaItem:items){
            uris.add(mediaItem.getUri());
        }
        return uris;
    }

    public ArrayList<MediaItem> getItems(){
        return items;
    }
}
