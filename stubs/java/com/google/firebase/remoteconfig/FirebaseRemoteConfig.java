// Replacement for Firebase Remote Config: the served client talks only to Google's servers with a
// project's keys, so this one fetches its values from the local stub server (stubs/StubServer),
// whose address is the system property "instasave.api".
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Map<String, String> values = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    /** Every fetchAndActivate fetches: this replacement keeps no minimum interval. */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    /** Fetches the values and activates them; the task fails when the server can't be read. */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.call(executor, () -> {
            HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("instasave.api") + "config").openConnection();
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                JSONObject json = new JSONObject(out.toString("UTF-8"));
                synchronized (values) {
                    values.clear();
                    for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        values.put(key, json.getString(key));
                    }
                }
                return true;
            } finally {
                connection.disconnect();
            }
        });
    }

    /** The activated value, or "" when the key has none. */
    public String getString(String key) {
        synchronized (values) {
            String value = values.get(key);
            return value == null ? "" : value;
        }
    }
}
