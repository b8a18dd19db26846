package app.uri;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.mediastore.MediaStoreUtil;
import com.bumptech.glide.load.data.mediastore.ThumbFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.resource.bitmap.VideoDecoder;
import com.bumptech.glide.signature.ObjectKey;

import java.io.InputStream;

/**
 * Returns a load result only when the size check passes and the target frame option is exactly
 * VideoDecoder.DEFAULT_FRAME. Every other request gets null.
 */
public class UriLoader implements ModelLoader<Uri, InputStream> {
    private final Context context;

    public static class UriLoaderFactory implements ModelLoaderFactory<Uri, InputStream> {
        private final Context context;

        public UriLoaderFactory(Context context) {
            this.context = context;
        }

        @Override
        public ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new UriLoader(this.context);
        }

        @Override
        public void teardown() {
        }
    }

    public UriLoader(Context context) {
        // Keeps the application context, so the loader never holds on to an activity or another
        // short-lived context.
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean handles(Uri uri) {
        return MediaStoreUtil.isMediaStoreVideoUri(uri);
    }

    // True only when the option is present and set to VideoDecoder.DEFAULT_FRAME
    private boolean isRequestingDefaultFrame(Options options) {
        Long frame = options.get(VideoDecoder.TARGET_FRAME);
        return frame != null && frame == VideoDecoder.DEFAULT_FRAME;
    }

    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(Uri uri, int width, int height, Options options) {
        // Both checks must pass. A missing frame option counts as not the default frame.
        if (MediaStoreUtil.isThumbnailSize(width, height) && isRequestingDefaultFrame(options)) {
            return new ModelLoader.LoadData<>(new ObjectKey(uri), ThumbFetcher.buildVideoFetcher(this.context, uri));
        }
        return null;
    }
}
