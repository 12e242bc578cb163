package app.location.mapper;

import android.adservices.measurement.DeletionRequest;
import android.os.PowerManager;

public abstract class DeletionAndPowerHelper {
    // Intentionally empty.
    public static void noOpFirst() {}

    // Only constructs a builder; the instance is not used.
    public static void newDeletionRequestBuilder() {
        new DeletionRequest.Builder();
    }

    /**
     * Passes 2 unchanged to the platform low-power standby check and returns its answer.
     */
    public static boolean isLowPowerStandbyAllowed(PowerManager powerManager) {
        return powerManager.isAllowedInLowPowerStandby(2);
    }

    // Intentionally empty.
    public static void noOpSecond() {}
}
