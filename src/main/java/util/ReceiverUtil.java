/*
 * Wraps a volume-change broadcast receiver; register returns the receiver, which the caller must
 * keep and later pass to unregister to stop the callbacks.
 */
package util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class ReceiverUtil {
    public interface ReceiverCallback {
        void onVolumeChanged();
    }

    // Registers a receiver for the system's volume changes that calls the callback.
    public static BroadcastReceiver register(Context context, final ReceiverCallback callback) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Every matching broadcast calls back, without reading the intent's extras or
                // checking which stream changed.
                callback.onVolumeChanged();
            }
        };
        context.registerReceiver(receiver, new IntentFilter("android.media.VOLUME_CHANGED_ACTION"));
        return receiver;
    }

    public static void unregister(Context context, BroadcastReceiver receiver) {
        // A null receiver is skipped, so callers can unregister before any register has run.
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }
}
