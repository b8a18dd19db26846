/*
 * Each fetch call starts its own background thread, reads the whole page into memory and collects
 * every quoted display_url or video_url value in page order. The list, the text exactly as passed
 * in and a success flag are then posted to the main looper, so the callback never runs on the
 * worker thread. Success only means the page was read: a page with no matches still reports true
 * with an empty list.
 */
package ph.talrolor.instasave.util;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a post's page and hands the URLs of its photos and videos to the callback, on the main
 * thread. The page is read from the host in the "instasave.posts" setting, else from the link's own.
 */
public class UrlFetcher {
    private static final Pattern MEDIA = Pattern.compile("\"(?:display_url|video_url)\"\\s*:\\s*\"([^\"]+)\"");
    private final SaveCallback callback;

    public UrlFetcher(Context context, SaveCallback callback) {
        this.callback = callback;
    }

    public void fetch(String url) {
        new Thread(() -> {
            ArrayList<String> urls = new ArrayList<>();
            boolean success = false;
            try {
                // The link runs from the first "http" to the first whitespace; a text without
                // "http" makes substring throw, and the catch turns that into a false result.
                Uri link = Uri.parse(url.substring(url.indexOf("http")).split("\\s")[0]);
                String host = System.getProperty("instasave.posts", link.getScheme() + "://" + link.getHost());
                // Only the link's path is kept, so its query never reaches the request.
                HttpURLConnection connection = (HttpURLConnection) new URL(host + link.getPath()).openConnection();
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream page = new ByteArrayOutputStream();
                    in.transferTo(page);
                    Matcher matcher = MEDIA.matcher(page.toString("UTF-8"));
                    while (matcher.find()) {
                        // Undoes the page's JSON escapes, so an escaped ampersand and escaped
                        // slashes come back as & and /.
                        urls.add(matcher.group(1).replace("\\u0026", "&").replace("\\/", "/"));
                    }
                    success = true;
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            final boolean result = success;
            new Handler(Looper.getMainLooper()).post(() -> callback.onSaved(urls, url, result));
        }).start();
    }
}
