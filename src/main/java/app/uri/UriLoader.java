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
 * Returns a load result only when the size check passes and the length option is exactly -1. Every
 * other request gets null.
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

    // True only when the option is present and set to -1
    private boolean isLengthUnknown(Options options) {
        Long length = options.get(VideoDecoder.TARGET_FRAME);
        return length != null && length.longValue() == -1;
    }

    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(Uri uri, int width, int height, Options options) {
        // Both checks must pass. A missing length option counts as not -1.
        if (MediaStoreUtil.isThumbnailSize(width, height) && isLengthUnknown(options)) {
            return new ModelLoader.LoadData<>(new ObjectKey(uri), ThumbFetcher.buildVideoFetcher(this.context, uri));
        }
        return null;
    }
}
