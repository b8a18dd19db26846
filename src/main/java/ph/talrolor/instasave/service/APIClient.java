package ph.talrolor.instasave.service;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit for the app's API server, whose base URL is the "instasave.api" setting. Callbacks run
 * on the main thread.
 */
public class APIClient {
    public static final String DEFAULT_BASE_URL = "https://api.example/";
    private static Retrofit retrofit;

    public static synchronized Retrofit getClient() {
        String baseUrl = System.getProperty("instasave.api", DEFAULT_BASE_URL);
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            Handler main = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .callbackExecutor(main::post)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
