/*
 * Builds, at class initialisation, a second ordinal-indexed table that ranks each listed TaskType
 * from 1 to 37 in an order different from TaskTypeOrderMap. Each assignment is guarded separately,
 * and the finished array is exposed as a public static field for lookups by ordinal. The ranking
 * starts with CORE, END_CORE and DAILY. It ends with UPDATE_CONFIG, the three result-sending
 * types, the five location types and three final entries.
 */
package app.location.mapper;

import tasks.TaskType;

public abstract class TaskTypeRankMap {
    /**
     * One slot per TaskType constant. Unlisted constants, and ones whose assignment failed, read
     * as 0, which is below every assigned rank.
     */
    public static final int[] taskTypeRank = new int[TaskType.values().length];

    static {
        // A NoSuchFieldError for a constant missing at run time is caught and ignored. That slot
        // stays 0 while the later assignments still run.
        try {
            taskTypeRank[TaskType.CORE.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            taskTypeRank[TaskType.END_CORE.ordinal()] = 2;
        } catch (NoSuchFieldError unused) {
        }
        try {
            taskTypeRank[TaskType.DAILY.ordinal()] = 3;
        } catch (NoSuchFieldError unused) {
        }
        try {
            // DOWNLOAD_SPEED ranks 4 here but 1 in TaskTypeOrderMap, so code must read the table
            // meant for its purpose.
            taskTypeRank[TaskType.DOWNLOAD_SPEED.ordinal()] = 4;
        } catch (NoSuchFieldError unused) {
        }
        try {
            taskTypeRank[TaskType.LATENCY.ordinal()] = 5;
        } catch (NoSuchFieldError unused) {
        }
        try {
            taskTypeRank[TaskType.PUBLIC_IP.ordinal()] = 6;
        } catch (NoSuchFieldError unused) {
        }
        try {
            taskTypeRank[TaskType.UDP.ordinal()] = 7;
        } catch (NoSuchFieldError unused) {
        }
        try {
            taskTypeRank[TaskType.UDP_VERIFICATION.ordinal()] = 8;
        } catch (NoSuchFieldError unused) {
        }
        try {
            taskTypeRank[TaskType.THROUGHPUT_DOWNLOAD.ordinal()] = 9;
        } catch (NoSuchFieldError unused) {
        }
        try {
            // UPLOAD_SPEED comes after THROUGHPUT_DOWNLOAD here (10 against 9), while the order
            // table puts it second.
            taskTypeRank[TaskType.UPLOAD_SPEED.ordinal()] = 10;
        } catch (NoSuchFieldError unused) {
        }
        try {
            taskTypeRank[TaskType.VIDEO.ordinal()] = 11;
        } catch (NoSuchFieldError unused) {
        }
        try {
            taskTypeRank[TaskType.TRACEROUTE.ordinal()] = 12;
        } catch (NoSuchFieldError unused) {
        }
        try {
            // SCHEDULER_INFO sits among the measurement types at 13, five places earlier than its
            // 18 in the order table.
            taskTypeRank[TaskType.SCHEDULER_INFO.ordinal()] = 13;
        } catch (NoSuchFieldError unused) {
        }
        try {
            taskTypeRank[TaskType.THROUGHPUT_UPLOAD.ordinal()] = 14;
        } catch (NoSuchFieldError unused) {
        }
        try {
            taskTypeRank[TaskType.THROUGHPUT_SERVER_RESPONSE.ordinal()] = 15;
        } catch (NoSuchFieldError unused) {
        }
        try {
            // FLUSH_CONNECTION_INFO at 16 comes before the three ICMP types here, whereas the
            // order table puts it after them at 19.
            taskTypeRank[TaskType.FLUSH_CONNECTION_INFO.ordinal()] = 16;
        } catch (NoSuchFieldError unused) {
        }
        try {
            taskTypeRank[TaskType.THROUGHPUT_ICMP.ordinal()] = 17;
        } catch (NoSuchFieldError unused) {
        }
        try {
            taskTypeRank[TaskType.THROUGHPUT_ICMP_PING.ordinal()] = 18;
        } catch (NoSuchFieldError unused) {
        }
        try {
            taskTypeRank[TaskType.THROUGHPUT_ICMP_TRACEROUTE.ordinal()] = 19;
        } catch (NoSuchFieldError unused) {
        }
        try {
            // Ranks 20 to 26, from WIFI_SCAN through UPDATE_CONFIG, are identical in both tables.
            taskTypeRank[TaskType.WIFI_SCAN.ordinal()] = 20;
        } catch (NoSuchFieldError unused) {
        }
        try {
            taskTypeRank[TaskType.CONNECTIVITY_ASSISTANT.ordinal()] = 21;
        } catch (NoSuchFieldError unused) {
        }
        try {
            taskTypeRank[TaskType.WIFI_INFORMATION_ELEMENTS.ordinal()] = 22;
        } catch (NoSuchFieldError unused) {
        }
        try {
            taskTypeRank[TaskType.HTTP_HEAD_LATENCY.ordinal()] = 23;
        } catch (NoSuchFieldError unused) {
        }
        try {
            taskTypeRank[TaskType.SDK_TASK_LOGGER.ordinal()] = 24;
        } catch (NoSuchFieldError unused) {
        }
        try {
            taskTypeRank[TaskType.CHECK_BACKGROUND_NETWORK_RESTRICTIONS.ordinal()] = 25;
        } catch (NoSuchFieldError unused) {
        }
        try {
            taskTypeRank[TaskType.UPDATE_CONFIG.ordinal()] = 26;
        } catch (NoSuchFieldError unused) {
        }
        try {
            // SEND_RESULTS leads the three sending types at 27, followed by SEND_DAILY_RESULTS and
            // SEND_SINGLE_TASK_RESULT.
            taskTypeRank[TaskType.SEND_RESULTS.ordinal()] = 27;
        } catch (NoSuchFieldError unused) {
        }
        try {
            taskTypeRank[TaskType.SEND_DAILY_RESULTS.ordinal()] = 28;
        } catch (NoSuchFieldError unused) {
        }
        try {
            taskTypeRank[TaskType.SEND_SINGLE_TASK_RESULT.ordinal()] = 29;
        } catch (NoSuchFieldError unused) {
        }
        try {
            // The five location types take 30 to 34 and come after result sending, the reverse of
            // their placement in the order table.
            taskTypeRank[TaskType.VALID_LOCATION.ordinal()] = 30;
        } catch (NoSuchFieldError unused) {
        }
        try {
            taskTypeRank[TaskType.OPTIONAL_LOCATION.ordinal()] = 31;
        } catch (NoSuchFieldError unused) {
        }
        try {
            taskTypeRank[TaskType.MANDATORY_LOCATION.ordinal()] = 32;
        } catch (NoSuchFieldError unused) {
        }
        try {
            taskTypeRank[TaskType.FRESH_LOCATION_OR_WIFI_IP.ordinal()] = 33;
        } catch (NoSuchFieldError unused) {
        }
        try {
            taskTypeRank[TaskType.FRESH_LOCATION_OR_KNOWN_WIFI_IP.ordinal()] = 34;
        } catch (NoSuchFieldError unused) {
        }
        try {
            taskTypeRank[TaskType.TRIM_DATABASE_TABLES.ordinal()] = 35;
        } catch (NoSuchFieldError unused) {
        }
        try {
            taskTypeRank[TaskType.LOW_DATA_TRANSFER.ordinal()] = 36;
        } catch (NoSuchFieldError unused) {
        }
        try {
            // Last and highest rank, 37. Entries 35 to 37 match the order table exactly.
            taskTypeRank[TaskType.SEND_MLVIS_LOGS.ordinal()] = 37;
        } catch (NoSuchFieldError unused) {
        }
    }
}
