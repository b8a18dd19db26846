/*
 * Takes a link shared to the app as plain text, resolves it into media URLs, and downloads them
 * one after another while switching between fetching, downloading, completed, not-found and ad
 * layouts. Once permissions are granted in onResume, handleSharedUrl passes a new Instagram link
 * to UrlFetcher, whose callback onUrlsLoaded appends the results to the shared AppData.urlQueue.
 * Each DownloadTask takes the head of that queue, builds a MediaPost from its URL and hands it to
 * MediaDownloader. The download callbacks remove that head and start the next task, so items go
 * strictly in queue order. The last handled link is kept in default shared preferences under
 * "lastPath".
 */
package ph.talrolor.instasave;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_MEDIA_AUDIO;
import static android.Manifest.permission.READ_MEDIA_IMAGES;
import static android.Manifest.permission.READ_MEDIA_VIDEO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import ph.talrolor.instasave.customview.progressview.HorizontalProgressView;
import ph.talrolor.instasave.permissions.PermissionHelper;
import ph.talrolor.instasave.permissions.PermissionListener;
import ph.talrolor.instasave.util.AppData;
import ph.talrolor.instasave.util.AppOpenManager;
import ph.talrolor.instasave.util.MediaDownloader;
import ph.talrolor.instasave.util.MediaFileLists;
import ph.talrolor.instasave.util.MediaPost;
import ph.talrolor.instasave.util.UrlFetcher;

import org.apache.commons.io.FilenameUtils;

public class AutoActivity extends AppCompatActivity implements View.OnClickListener {
    AdLoader adLoader;
    SharedPreferences.Editor prefsEditor;
    SharedPreferences prefs;
    /**
     * Counts items started, raised once per DownloadTask that finds a URL; shown with totalCount
     * as "done/total".
     */
    int doneCount;
    /**
     * Set to the queue size when URLs arrive and put back to 0 when the queue runs empty.
     */
    int totalCount=0;
    ImageView loaderImage;

    LinearLayout fetchingLayout,downloadingLayout,completedLayout,notFoundLayout,adLayout;
    Button cancelButton,doneButton,viewButton,nInstagramButton,aInstagramButton;
    TextView progressText,noFilesText;
    HorizontalProgressView progressView;

    String lastUrl="";

    void handleSharedUrl(String url) {
        if (url != null) {
            try {
                lastUrl=prefs.getString("lastPath", "");
                if(!lastUrl.equals(url) &&url.contains("https://www.instagram.com")){
                    prefsEditor.putString("lastPath", url);
                    prefsEditor.commit();
                    // UrlFetcher reports back through onUrlsLoaded; the layouts change only once
                    // that callback arrives.
                    new UrlFetcher(getApplicationContext(),this::onUrlsLoaded).fetch(url);
                }else {
                    fetchingLayout.setVisibility(View.GONE);
                    downloadingLayout.setVisibility(View.GONE);
                    completedLayout.setVisibility(View.GONE);
                    notFoundLayout.setVisibility(View.GONE);
                    adLayout.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Callback for UrlFetcher; the lastUrl parameter hides the field of the same name and is not
     * read here.
     */
    private void onUrlsLoaded(ArrayList urls, String lastUrl, boolean success) {

        if (success && urls.size()!=0) {
            MediaFileLists.fileNames.clear();
            MediaFileLists.fileNames.addAll(urls);
            // The URLs are appended to the shared queue, so totalCount counts any items still left
            // in it; with an empty queue and 3 URLs it becomes 3.
            AppData.urlQueue.addAll(MediaFileLists.fileNames);
            totalCount=AppData.urlQueue.size();
            // Starts only the first task; each later one is started from DownloadCallback after
            // the previous item ends.
            new DownloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // A failed or empty fetch is not kept as the last link, so sharing it again retries.
            prefsEditor.putString("lastPath", "").commit();
            fetchingLayout.setVisibility(View.GONE);
            downloadingLayout.setVisibility(View.GONE);
            completedLayout.setVisibility(View.GONE);
            notFoundLayout.setVisibility(View.VISIBLE);
            adLayout.setVisibility(View.GONE);
        }
    }
    /**
     * One task handles one queued URL: onPreExecute picks it on the UI thread, doInBackground
     * works out name and media type and starts MediaDownloader. The item stays in the queue until
     * onComplete or onFailed removes it.
     */
    @SuppressLint("StaticFieldLeak")
    private  class DownloadTask extends AsyncTask<Void, Void, Void>{
        String url=null,fileName,mediaType;
        String extension,userName,profileUrl,postTitle,thumbnailUrl;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            fetchingLayout.setVisibility(View.GONE);
            downloadingLayout.setVisibility(View.VISIBLE);
            completedLayout.setVisibility(View.GONE);
            notFoundLayout.setVisibility(View.GONE);
            adLayout.setVisibility(View.GONE);
            // The head is read but not removed here. With a queue of [a, b], the first task takes
            // a, doneCount becomes 1 and the text reads "1/2".
            if(AppData.urlQueue.size()>0) {
                url = AppData.urlQueue.get(0);
                doneCount++;
                noFilesText.setText(doneCount+"/"+totalCount);
            }
            else {
                url = null;
                totalCount=0;
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // No URL was queued, so no download and no callback follow.
            if(url==null)return null;
            try {
                URL mainURl = new URL(url);
                    // The extension comes from the URL path alone, so a query string is ignored:
                    // ".../abc.mp4?x=1" gives extension "mp4" and fileName "abc.mp4". If the URL
                    // is malformed, extension stays null and the equals check below throws into
                    // the outer catch.
                    extension = FilenameUtils.getExtension(mainURl.getPath());
                fileName=FilenameUtils.getBaseName(mainURl.getPath())+"."+extension;
                }catch (MalformedURLException e1) {
                            e1.printStackTrace();
            }
            ArrayList<MediaPost> downloadList=new ArrayList<>();
            try {
                // The check is case-sensitive and anything not listed, including an empty
                // extension, is treated as video; "JPG" therefore counts as video.
                if (extension.equals("jpg") || extension.equals("png") || extension.equals("gif") || extension.equals("jpeg") || extension.equals("webp")) {
                    mediaType = "image";
                } else  {
                    mediaType = "video";
                }

                // For a video the media URL fills both of the last two arguments; for an image it
                // goes in the fourth argument and the sixth is empty.
                MediaPost model=mediaType.equals("video")?new MediaPost(userName,profileUrl,postTitle,thumbnailUrl,mediaType,url,url)
                        :new MediaPost(userName,profileUrl,postTitle,url,mediaType,"",url);
                downloadList.add(model);
                new MediaDownloader(getApplicationContext(),fileName,extension, new DownloadCallback())
                        .startDownload(downloadList);

            }catch (Exception e1) {
                try {
                // Retries with only the first three characters of the extension. A value shorter
                // than three characters throws here and ends in the catch below.
                extension = extension.substring(0,3);
                        // A null extension throws again here, so a malformed URL always reaches
                        // the toast and onFailed.
                        if (extension.equals("jpg") || extension.equals("png") || extension.equals("gif") || extension.equals("jpeg")) {
                            mediaType = "image";
                        } else  {
                             mediaType = "video";
                        }
                    MediaPost model=mediaType.equals("video")?new MediaPost(userName,profileUrl,postTitle,thumbnailUrl,mediaType,url,url)
                            :new MediaPost(userName,profileUrl,postTitle,url,mediaType,"",url);
                    downloadList.add(model);
                    new MediaDownloader(getApplicationContext(),fileName,extension, new DownloadCallback())
                            .startDownload(downloadList);

                }catch(Exception e){
               // Toasts need the main thread; the item then goes the way of a failed download.
               runOnUiThread(() -> {
                   Toast.makeText(getApplicationContext(),"Quick Save: Slow Internet Or Url Not Valid!",Toast.LENGTH_SHORT).show();
                   new DownloadCallback().onFailed(0);
               });
               }

            }
        return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

        /**
         * Receives MediaDownloader's progress and result for the current item and decides whether
         * another task follows.
         */
        class DownloadCallback implements MediaDownloader.DownloadListener{

            @Override
            public void onProgress(int itemPosition, int progress) {
                // The animated setProgress overload is used only on API 24 and above.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    progressView.setProgress(progress,true);
                } else {
                    progressView.setProgress(progress);
                }
            }

            @Override
            public void onComplete(int itemPosition, String filepath) {
                // Pops the item this task took in onPreExecute, so the next task sees the
                // following URL.
                AppData.urlQueue.remove(0);
                if(AppData.urlQueue.size()>0) {
                    // The label uses the media type of the item that just finished.
                    progressText.setText("Downloading " + (mediaType == "video" ? "Video" : "Photo") + "...!");
                    new DownloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                else{
                    // Queue empty: the run is over, totalCount is reset and the completed layout
                    // shows.
                    totalCount=0;
                    fetchingLayout.setVisibility(View.GONE);
                    downloadingLayout.setVisibility(View.GONE);
                    completedLayout.setVisibility(View.VISIBLE);
                    notFoundLayout.setVisibility(View.GONE);
                    adLayout.setVisibility(View.GONE);

                }
            }

            @Override
            public void onFailed(int itemPosition) {
                // The failed item is dropped and the chain goes on with the next one; when it was
                // the last, the not-found layout shows.
                Toast.makeText(getApplicationContext(), "Invalid url or no working internet", Toast.LENGTH_SHORT).show();
                AppData.urlQueue.remove(0);
                if(AppData.urlQueue.size()>0) {
                    new DownloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                else{
                    totalCount=0;
                    fetchingLayout.setVisibility(View.GONE);
                    downloadingLayout.setVisibility(View.GONE);
                    completedLayout.setVisibility(View.GONE);
                    notFoundLayout.setVisibility(View.VISIBLE);
                    adLayout.setVisibility(View.GONE);
                }
            }
        }

    }
    /**
     * Shown by the permission dialog and again as a toast when permissions are denied.
     */
    String permissionMessage = "We Need Storage & Camera Permissions to " +
            "access your photos to make Slideshow Video!";
    /**
     * Filled in onCreate according to the API level.
     */
    String[] permissions;
    PermissionHelper.PermissionDialogBuilder permissionDialog;
    /**
     * Binds the layouts and buttons, plays the loading GIF from assets and sets up the native ad.
     */
    void initViews(){
        loaderImage=findViewById(R.id.imgloader);
        Glide.with(getApplicationContext()).load("file:///android_asset/loading_image.gif").into(loaderImage);


        fetchingLayout = findViewById(R.id.llFetching);
        downloadingLayout = findViewById(R.id.lldownloading);
        completedLayout = findViewById(R.id.lldcompleted);
        notFoundLayout = findViewById(R.id.llurlnotFound);
        adLayout = findViewById(R.id.llAD);
        progressText = findViewById(R.id.txt_progress);
        noFilesText = findViewById(R.id.txt_nooffiles);
        progressView = findViewById(R.id.progress);
        progressView.setProgress(0);
        cancelButton = findViewById(R.id.btnCancel);
        doneButton = findViewById(R.id.btnDone);
        viewButton = findViewById(R.id.btnView);
        aInstagramButton= findViewById(R.id.btnAInstagram);
        nInstagramButton= findViewById(R.id.btnNInstagram);

        cancelButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        viewButton.setOnClickListener(this);
        aInstagramButton.setOnClickListener(this);
        nInstagramButton.setOnClickListener(this);

        View adViewPR = findViewById(R.id.ntv);
        NativeAdView adViewF = adViewPR.findViewById(R.id.ad_view);
        // A cached AppData.nativeAd is shown at once; otherwise one is loaded with AdLoader and
        // the view appears only when it arrives. AppData.loadNativeAd runs in both cases.
        if (AppData.canShowAds(this)) {
            if (AppData.nativeAd == null) {
                adLoader = new AdLoader.Builder(this, getResources().getString(R.string.nt))
                        .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                            @Override
                            public void onNativeAdLoaded(NativeAd unifiedNativeAd) {
                                adViewPR.setVisibility(View.VISIBLE);
                                AppData.populateNativeAd(AutoActivity.this,unifiedNativeAd,adViewF);

                            }
                        }).withAdListener(new AdListener() {
                            @Override
                            public void onAdClicked() {
                                super.onAdClicked();
                                // A click on the ad makes the same loader request a new one, which
                                // replaces the content through the listener above.
                                adLoader.loadAd(new AdRequest.Builder().build());

                            }
                        })
                        .build();

                adLoader.loadAd(new AdRequest.Builder().build());
            } else {
                AppData.populateNativeAd(this, AppData.nativeAd, adViewF);
                adViewPR.setVisibility(View.VISIBLE);
            }
            AppData.loadNativeAd(this);
        } else {
            adViewPR.setVisibility(View.GONE);
        }
    }
    @Override
    public void onClick(View v) {
        // The view button opens MyDownloadActivity first; all five buttons then close this screen.
        if(v==viewButton){
            startActivity(new Intent(this,MyDownloadActivity.class));
        }
        if(v==viewButton||v==cancelButton||v==doneButton||v==aInstagramButton||v==nInstagramButton){
            finish();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto);
        // API 33 and above asks for the media read permissions; API 30 to 32 asks for read only;
        // 29 and below asks for read and write.
        if ((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU)) {
            permissions = new String[]{READ_MEDIA_IMAGES, READ_MEDIA_VIDEO,
                    READ_MEDIA_AUDIO
            };
        } else if (android.os.Build.VERSION.SDK_INT > 29) {
            permissions = new String[]{READ_EXTERNAL_STORAGE};
        } else {
            permissions = new String[]{READ_EXTERNAL_STORAGE,
                    WRITE_EXTERNAL_STORAGE};
        }
        permissionDialog = new PermissionHelper.PermissionDialogBuilder()
                .setInfoTitle("Info")
                .setWarningTitle("Warning");
        // prefs and prefsEditor are set here, before onResume can reach handleSharedUrl, which
        // uses both.
        prefs= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = prefs.edit();
        initViews();
    }
boolean skipPause=true;
// Every pause after the first one closes the activity
@Override
protected void onPause() {
    super.onPause();
    if(skipPause)skipPause=false;
    else finish();
}

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume. The shared link is handled only while AppOpenManager.shouldShowAd
        // is false, and that flag is set to true before handling.
        PermissionHelper.requestPermissions(this, permissions, permissionMessage, permissionDialog, new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                if(AppOpenManager.shouldShowAd) return;
                AppOpenManager.shouldShowAd=true;
                try {
                    Intent intent = getIntent();
                    String action = intent.getAction();
                    String type = intent.getType();
                    // Only ACTION_SEND with type "text/plain" is handled; a missing EXTRA_TEXT
                    // gives null, which handleSharedUrl ignores.
                    if (Intent.ACTION_SEND.equals(action) && type != null) {
                        if ("text/plain".equals(type)) {
                            String url = intent.getStringExtra(Intent.EXTRA_TEXT);
                            handleSharedUrl(url);
                        }
                    }
                }catch(IllegalArgumentException iae){
                    iae.printStackTrace();
                }
            }

            @Override
            public void onPermissionDenied(Context context, ArrayList<String> arrayList) {
                Toast.makeText(context,permissionMessage ,Toast.LENGTH_SHORT).show();
            }
        });
    }
}
