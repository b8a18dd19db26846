/*
 * startDownload hands the posts to a DownloadTask, whose doInBackground works through them in
 * order. For each post it picks the video or image directory by type and registers the file with
 * MediaStore. It opens an output stream, through the ContentResolver on newer Android or as a
 * plain file otherwise. It skips files that already exist and copies the rest in 8 KB chunks. Each
 * progress entry holds the item number, the item count and a percent; onProgressUpdate passes only
 * the percent on. onPostExecute reports the last outputFile or a failure. outputFile and
 * inputStream are reassigned for every post.
 */
package ph.talrolor.instasave.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import app.gallery.MediaUtils;

/**
 * Downloads posts one after another on an AsyncTask, writing a single post under fileName and each
 * of several under its own link's file name, and reports progress and the result to the listener.
 */
public class MediaDownloader {
    DownloadTask task;
    /**
     * Reassigned for every post, so onComplete reports the path of the last post processed,
     * including a skipped existing file.
     */
    File outputFile;
    String extension;
    DownloadListener listener;
    Context context;
    /**
     * Passed unchanged to every listener callback.
     */
    int position;
    String fileName;

    public MediaDownloader(Context context, String fileName, String extension, DownloadListener completeListener) {
        listener = completeListener;
        this.context=context;
        this.fileName=fileName;
        this.extension=extension;
    }

    public void startDownload(ArrayList<MediaPost> posts) {
        task = new DownloadTask(posts);
        task.execute();
    }

    public  class DownloadTask extends AsyncTask<Void, Integer[], Boolean> {
        private ArrayList<MediaPost> items;
        String mediaType;
        InputStream inputStream;
        /**
         * Highest percent published for the current item; it is reset to 0 at the start of each
         * item so its first increase is reported.
         */
        float lastProgress;

        DownloadTask(ArrayList<MediaPost> items){
            this.items = items;
            lastProgress= 0f;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            int maxcount= items.size();
            int downloadcount=0;
            int count = 0;
            for (int index = 0; index< maxcount;index++){
                MediaPost post = items.get(index);
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(post.url);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.connect();

                    // Get file length
                    int lengthOfFile = connection.getContentLength();

                    // Input stream to read file

                    inputStream = new BufferedInputStream(url.openStream(), 8192);
                    lastProgress = 0f;

                    // Find filename
                    String name = maxcount > 1 ? new File(url.getPath()).getName() : fileName;
                    if (post.type.equals("video")) {
                        mediaType="video";
                        outputFile = new File(MediaFileUtil.videoDir + "/" + name);
                        // The entry is registered with MediaStore before any bytes are written;
                        // the last argument strips the primary storage prefix to leave a relative
                        // directory path.
                        MediaUtils.addToMediaStore(context,outputFile,"video/mp4",MediaFileUtil.videoDir.getAbsolutePath().replace("/storage/emulated/0/",""));
                    } else {
                        mediaType="image";
                        outputFile = new File(MediaFileUtil.imageDir + "/" + name);
                        MediaUtils.addToMediaStore(context,outputFile,"image/jpeg",MediaFileUtil.imageDir.getAbsolutePath().replace("/storage/emulated/0/",""));
                    }

                    OutputStream output;
                    if (!outputFile.exists()){
                        // Above API 28 the file is written through a content URI; on older
                        // versions it is written directly to the path.
                        if (Build.VERSION.SDK_INT > 28){
                            try {
                                output = context.getContentResolver().openOutputStream(MediaFileUtil.getContentUri(context,outputFile));
                            } catch (NullPointerException e){
                                // When resolving the content URI throws NullPointerException, the
                                // write goes to the static MediaUtils.lastInsertedUri instead.
                                output = context.getContentResolver().openOutputStream(MediaUtils.lastInsertedUri);
                            }
                        } else {
                            output = new FileOutputStream(outputFile);
                        }
                    } else {  // file already exist
                        // An existing file is not downloaded again: one progress entry is
                        // published, the stream opened for it is closed, and the loop moves to the
                        // next post.
                        publishProgress(new Integer[][]{{index + 1, maxcount, index % 2 == 0 ? 100 : 0}});
                        inputStream.close();
                        continue; // skip downloading it
                    }

                    // write the output file
                    byte[] data = new byte[8192];
                    long total = 0;
                    publishProgress(new Integer[][]{{index + 1, maxcount, downloadcount}});
                    count = inputStream.read(data);
                    while (count != -1) {
                        total += count;
                        // The 100L keeps the multiplication in long arithmetic, because 100 *
                        // total would overflow an int past about 21 MB; e.g. 8192 of 200000 bytes
                        // gives 819200 / 200000 = 4 percent.
                        downloadcount = (int) (100L * total / lengthOfFile);
                        float downloadPercentage = downloadcount;
                        // Publishes only when the percent rises above lastProgress, which each item
                        // starts at 0.
                        if (downloadPercentage - lastProgress > 0) {
                            publishProgress(new Integer[][]{{index + 1, maxcount, downloadcount}});
                            lastProgress = downloadPercentage;
                        }
                        output.write(data, 0, count);
                        count = inputStream.read(data);
                    }

                    // flushing output
                    output.flush();
                    // closing streams
                    output.close();
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                } finally {
                    // Runs on normal completion, on the skip continue and on failure, so each
                    // connection is closed.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer[]... values) {
            // Only the percent, the third value, reaches the listener; the item number and count
            // are dropped.
            listener.onProgress(position, values[0][2]);

            // 0 is current, has 3 values, 0 is current downloading index, 1 is total number of item, 2 is %downloaded.
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // When downloadTask finished successfully, result should be true. Vice versa.
            try{
                // Runs on the main thread; any exception thrown here, including one from the
                // listener, is caught and ignored.
                if (result){
                    listener.onComplete(position,outputFile.getAbsolutePath());
                } else {
                    listener.onFailed(position);
                }} catch (Exception e){

            }
        }
    }

    /**
     * AsyncTask delivers progress and the result on the main thread, so these callbacks may touch
     * the UI.
     */
    public interface DownloadListener {
        void onProgress(int position, int progress);
        void onComplete(int position, String path);
        void onFailed(int position);
    }
}
