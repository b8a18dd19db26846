/*
 * Describes one MediaStore entry by id, path, name and a video flag, and can travel between
 * components as a Parcelable. The parcel constructor reads the fields in the same order
 * writeToParcel writes them, and CREATOR uses it to rebuild items.
 */
package ph.talrolor.instasave.util;

import android.content.ContentUris;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

public class MediaItem implements Parcelable {
    private long id;
    private String path;
    private String name;
    private boolean isVideo;

    public MediaItem(long id, String path, String name,boolean isVideo) {
        this.id = id;
        this.path = path;
        this.name = name;
        this.isVideo = isVideo;
    }

    protected MediaItem(Parcel in) {
        id = in.readLong();
        path = in.readString();
        name = in.readString();
        // The video flag travels as one byte, 1 or 0, and any nonzero byte reads back as true.
        isVideo = in.readByte() != 0;
    }

    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel in) {
            return new MediaItem(in);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        MediaItem otherMediaItem = (MediaItem) obj;
        // Two items are equal when their names match ignoring case; id, path and the video flag
        // are not compared.
        return otherMediaItem.getName().equalsIgnoreCase(this.getName());
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public Uri getUri() {
        // Appends the id to the external video or image collection URI, e.g. image id 42 gives the
        // images collection URI ending in /42.
        return ContentUris.withAppendedId(isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(path);
        dest.writeString(name);
        dest.writeByte((byte) (isVideo ? 1 : 0));
    }
}
