/*
 * Static one-line wrappers over Android traffic-stats, notification-channel, audio-focus and
 * receiver-registration calls. Each passes its arguments straight to the platform and returns the
 * platform's result unchanged. The two channel methods share one channel ID string.
 */
package app.location.mapper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.TrafficStats;

import receivers.StateReceiver;

public abstract class NotificationAudioHelper {
    public static int setThreadStatsTag() {
        // Tags the calling thread's traffic with a fixed value and returns the tag that was set
        // before, which a caller can pass back to restore it.
        return TrafficStats.getAndSetThreadStatsTag(112233);
    }

    public static NotificationChannel getAvailabilityChannel(NotificationManager notificationManager) {
        // Returns null when no channel with this ID exists. The ID must stay identical to the one
        // used in createAvailabilityChannel.
        return notificationManager.getNotificationChannel("com.google.android.gms.availability");
    }

    public static NotificationChannel createAvailabilityChannel(String channelName) {
        // The third argument is the importance level. The returned channel is only an object and
        // is not registered until it is handed to NotificationManager.
        return new NotificationChannel("com.google.android.gms.availability", channelName, 4);
    }

    public static AudioFocusRequest.Builder newAudioFocusRequestBuilder(int audioFocusGain) {
        return new AudioFocusRequest.Builder(audioFocusGain);
    }

    // Intentionally empty.
    public static void noOpThird() {}

    public static AudioFocusRequest.Builder copyAudioFocusRequestBuilder(AudioFocusRequest audioFocusRequest) {
        // Starts a builder preloaded with the settings of an existing request.
        return new AudioFocusRequest.Builder(audioFocusRequest);
    }

    public static void registerReceiver(Context context, StateReceiver receiver, IntentFilter intentFilter, int flags) {
        // Uses the overload that takes a flags argument, so the caller supplies the exported or
        // not-exported flag.
        context.registerReceiver(receiver, intentFilter, flags);
    }

    public static void abandonAudioFocus(AudioManager audioManager, AudioFocusRequest audioFocusRequest) {
        // The request passed here must be the same one used to gain focus.
        audioManager.abandonAudioFocusRequest(audioFocusRequest);
    }
}
