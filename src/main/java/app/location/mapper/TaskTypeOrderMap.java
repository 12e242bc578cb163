/*
 * Builds, once at class initialisation, a lookup table that gives each listed TaskType constant a
 * fixed position from 1 to 37, indexed by the constant's ordinal. The static block fills one slot
 * per constant, each in its own try block, so the table is complete before any code can read the
 * field. TaskTypeRankMap holds a second table over the same constants in a different order. For
 * example, DOWNLOAD_SPEED is 1 here but 4 there.
 */
package app.location.mapper;

import tasks.TaskType;

public abstract class TaskTypeOrderMap {
    /**
     * Sized from TaskType.values(), so there is always one slot per constant. A constant with no
     * assignment below keeps the default 0, which no listed constant uses, so 0 marks an unmapped
     * type.
     */
    public static final int[] taskTypeOrder = new int[TaskType.values().length];

    static {
        // Each write sits in its own try, so a NoSuchFieldError for one missing constant only
        // leaves that slot at 0 while the remaining assignments still run.
        try {
            taskTypeOrder[TaskType.DOWNLOAD_SPEED.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            taskTypeOrder[TaskType.UPLOAD_SPEED.ordinal()] = 2;
        } catch (NoSuchFieldError unused) {
        }
        try {
            // Distinct constants have distinct ordinals, so no write overwrites another, and the
            // statement order does not change the final table.
            taskTypeOrder[TaskType.VIDEO.ordinal()] = 3;
        } catch (NoSuchFieldError unused) {
        }
        try {
            taskTypeOrder[TaskType.CORE.ordinal()] = 4;
        } catch (NoSuchFieldError unused) {
        }
        try {
            taskTypeOrder[TaskType.END_CORE.ordinal()] = 5;
        } catch (NoSuchFieldError unused) {
        }
        try {
            taskTypeOrder[TaskType.DAILY.ordinal()] = 6;
        } catch (NoSuchFieldError unused) {
        }
        try {
            taskTypeOrder[TaskType.UDP.ordinal()] = 7;
        } catch (NoSuchFieldError unused) {
        }
        try {
            taskTypeOrder[TaskType.UDP_VERIFICATION.ordinal()] = 8;
        } catch (NoSuchFieldError unused) {
        }
        try {
            // Values rise by one per statement with no gaps. Adding a constant in the middle while
            // keeping the sequence gapless means renumbering every later entry.
            taskTypeOrder[TaskType.LATENCY.ordinal()] = 9;
        } catch (NoSuchFieldError unused) {
        }
        try {
            taskTypeOrder[TaskType.PUBLIC_IP.ordinal()] = 10;
        } catch (NoSuchFieldError unused) {
        }
        try {
            taskTypeOrder[TaskType.TRACEROUTE.ordinal()] = 11;
        } catch (NoSuchFieldError unused) {
        }
        try {
            taskTypeOrder[TaskType.THROUGHPUT_DOWNLOAD.ordinal()] = 12;
        } catch (NoSuchFieldError unused) {
        }
        try {
            taskTypeOrder[TaskType.THROUGHPUT_UPLOAD.ordinal()] = 13;
        } catch (NoSuchFieldError unused) {
        }
        try {
            taskTypeOrder[TaskType.THROUGHPUT_SERVER_RESPONSE.ordinal()] = 14;
        } catch (NoSuchFieldError unused) {
        }
        try {
            taskTypeOrder[TaskType.THROUGHPUT_ICMP.ordinal()] = 15;
        } catch (NoSuchFieldError unused) {
        }
        try {
            taskTypeOrder[TaskType.THROUGHPUT_ICMP_PING.ordinal()] = 16;
        } catch (NoSuchFieldError unused) {
        }
        try {
            taskTypeOrder[TaskType.THROUGHPUT_ICMP_TRACEROUTE.ordinal()] = 17;
        } catch (NoSuchFieldError unused) {
        }
        try {
            // SCHEDULER_INFO comes after all the throughput and ICMP types here, at 18.
            taskTypeOrder[TaskType.SCHEDULER_INFO.ordinal()] = 18;
        } catch (NoSuchFieldError unused) {
        }
        try {
            taskTypeOrder[TaskType.FLUSH_CONNECTION_INFO.ordinal()] = 19;
        } catch (NoSuchFieldError unused) {
        }
        try {
            taskTypeOrder[TaskType.WIFI_SCAN.ordinal()] = 20;
        } catch (NoSuchFieldError unused) {
        }
        try {
            taskTypeOrder[TaskType.CONNECTIVITY_ASSISTANT.ordinal()] = 21;
        } catch (NoSuchFieldError unused) {
        }
        try {
            taskTypeOrder[TaskType.WIFI_INFORMATION_ELEMENTS.ordinal()] = 22;
        } catch (NoSuchFieldError unused) {
        }
        try {
            taskTypeOrder[TaskType.HTTP_HEAD_LATENCY.ordinal()] = 23;
        } catch (NoSuchFieldError unused) {
        }
        try {
            taskTypeOrder[TaskType.SDK_TASK_LOGGER.ordinal()] = 24;
        } catch (NoSuchFieldError unused) {
        }
        try {
            taskTypeOrder[TaskType.CHECK_BACKGROUND_NETWORK_RESTRICTIONS.ordinal()] = 25;
        } catch (NoSuchFieldError unused) {
        }
        try {
            taskTypeOrder[TaskType.UPDATE_CONFIG.ordinal()] = 26;
        } catch (NoSuchFieldError unused) {
        }
        try {
            // Entries 27 to 31 hold the five location constants in a row. In TaskTypeRankMap the
            // same five sit at 30 to 34.
            taskTypeOrder[TaskType.VALID_LOCATION.ordinal()] = 27;
        } catch (NoSuchFieldError unused) {
        }
        try {
            taskTypeOrder[TaskType.OPTIONAL_LOCATION.ordinal()] = 28;
        } catch (NoSuchFieldError unused) {
        }
        try {
            taskTypeOrder[TaskType.MANDATORY_LOCATION.ordinal()] = 29;
        } catch (NoSuchFieldError unused) {
        }
        try {
            taskTypeOrder[TaskType.FRESH_LOCATION_OR_WIFI_IP.ordinal()] = 30;
        } catch (NoSuchFieldError unused) {
        }
        try {
            taskTypeOrder[TaskType.FRESH_LOCATION_OR_KNOWN_WIFI_IP.ordinal()] = 31;
        } catch (NoSuchFieldError unused) {
        }
        try {
            // The three result-sending constants take 32 to 34 here, with SEND_RESULTS last.
            // TaskTypeRankMap puts SEND_RESULTS first among them at 27.
            taskTypeOrder[TaskType.SEND_DAILY_RESULTS.ordinal()] = 32;
        } catch (NoSuchFieldError unused) {
        }
        try {
            taskTypeOrder[TaskType.SEND_SINGLE_TASK_RESULT.ordinal()] = 33;
        } catch (NoSuchFieldError unused) {
        }
        try {
            taskTypeOrder[TaskType.SEND_RESULTS.ordinal()] = 34;
        } catch (NoSuchFieldError unused) {
        }
        try {
            taskTypeOrder[TaskType.TRIM_DATABASE_TABLES.ordinal()] = 35;
        } catch (NoSuchFieldError unused) {
        }
        try {
            taskTypeOrder[TaskType.LOW_DATA_TRANSFER.ordinal()] = 36;
        } catch (NoSuchFieldError unused) {
        }
        try {
            // Highest value, 37. A TaskType newly added to the enum needs its own block here, or
            // it reads as 0.
            taskTypeOrder[TaskType.SEND_MLVIS_LOGS.ordinal()] = 37;
        } catch (NoSuchFieldError unused) {
        }
    }
}
