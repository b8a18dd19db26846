package app.uri;

import android.content.Context;
import android.net.Uri;

import j1.h_2;

import java.io.InputStream;

import p1.n_2;
import p1.o_2;
import p1.r_2;

import s1.e0_2;

/**
 * Returns a load result only when the size check passes and the length option is exactly -1. Every
 * other request gets null.
 */
public class UriLoader implements n_2<Uri, InputStream> {
    private final Context context;

    public static class UriLoaderFactory implements o_2<Uri, InputStream> {
        private final Context context;

        public UriLoaderFactory(Context context) {
            this.context = context;
        }

        @Override
        public n_2<Uri, InputStream> b(r_2 multiFactory) {
            return new UriLoader(this.context);
        }
    }

    public UriLoader(Context context) {
        // Keeps the application context, so the loader never holds on to an activity or another
        // short-lived context.
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean a(Uri uri) {
        return k1.b_2.c(uri);
    }

    // True only when the option is present and set to -1
    private boolean isLengthUnknown(h_2 options) {
        Long length = options.c(e0_2.d);
        return length != null && length.longValue() == -1;
    }

    @Override
    public n_2.a_2<InputStream> b(Uri uri, int width, int height, h_2 options) {
        // Both checks must pass. A missing length option counts as not -1.
        if (k1.b_2.d(width, height) && isLengthUnknown(options)) {
            return new n_2.a_2<>(new d2.b_2(uri), k1.c_2.g(this.context, uri));
        }
        return null;
    }
}
