/*
 * On each broadcast, checks the active network and gives every registered listener the same
 * verdict, available or unavailable.
 */
package ph.talrolor.instasave.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Fed by CONNECTIVITY_ACTION; tells its listeners whether a network is up.
 */
public class NetworkStateReceiver extends BroadcastReceiver {
    /**
     * Kept in the order added; a listener added twice is called twice per broadcast.
     */
    private final List<NetworkStateReceiverListener> listeners = new ArrayList<>();

    public interface NetworkStateReceiverListener {
        void networkAvailable();

        void networkUnavailable();
    }

    public void addListener(NetworkStateReceiverListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service or no active network, info is null and counts as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // Counts as connected only when the active network is connected and the broadcast doesn't
        // flag no connectivity.
        boolean connected = info != null && info.isConnected()
                && !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        for (NetworkStateReceiverListener listener : listeners) {
            if (connected) listener.networkAvailable();
            else listener.networkUnavailable();
        }
    }
}
