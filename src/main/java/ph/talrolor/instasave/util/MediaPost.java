package ph.talrolor.instasave.util;

/**
 * One media file of a post to download: type is "image" or "video", url the file to fetch.
 */
public class MediaPost {
    public String userName;
    public String profileUrl;
    public String title;
    public String imageUrl;
    public String type;
    public String videoUrl;
    public String url;

    public MediaPost(String userName, String profileUrl, String title, String imageUrl, String type, String videoUrl, String url) {
        this.userName = userName;
        this.profileUrl = profileUrl;
        this.title = title;
        this.imageUrl = imageUrl;
        this.type = type;
        this.videoUrl = videoUrl;
        this.url = url;
    }
}
