/*
 * Builds a table indexed by ordinal, once, when the object is first used. Each listed type gets
 * its position plus one, so CORE maps to 1 and SEND_MLVIS_LOGS to 37. Any type missing from the
 * list keeps 0, the array's default. The list order, not the enum order, decides each branch
 * number, so reordering or inserting entries shifts every branch after that point.
 */
package mappings

import tasks.TaskType
import tasks.TaskType.*

// TaskDataMapper's decoding branch per task type (by ordinal): 1-24 name the type's result class, 25-37 store none.
object TestTypeMappings {
    @JvmField
    val `$EnumSwitchMapping$0`: IntArray = IntArray(TaskType.values().size).also { table ->
        listOf(
            CORE, END_CORE, DOWNLOAD_SPEED, DAILY, HTTP_HEAD_LATENCY, THROUGHPUT_ICMP, THROUGHPUT_ICMP_PING,
            THROUGHPUT_ICMP_TRACEROUTE, SCHEDULER_INFO, PUBLIC_IP, LATENCY, THROUGHPUT_SERVER_RESPONSE, THROUGHPUT_DOWNLOAD,
            UDP_VERIFICATION, THROUGHPUT_UPLOAD, TRACEROUTE, UDP, UPLOAD_SPEED, VIDEO, FLUSH_CONNECTION_INFO,
            CONNECTIVITY_ASSISTANT, WIFI_SCAN, WIFI_INFORMATION_ELEMENTS, SDK_TASK_LOGGER,
            CHECK_BACKGROUND_NETWORK_RESTRICTIONS, UPDATE_CONFIG, SEND_RESULTS, SEND_DAILY_RESULTS, SEND_SINGLE_TASK_RESULT,
            VALID_LOCATION, OPTIONAL_LOCATION, MANDATORY_LOCATION, FRESH_LOCATION_OR_WIFI_IP, FRESH_LOCATION_OR_KNOWN_WIFI_IP,
            TRIM_DATABASE_TABLES, LOW_DATA_TRANSFER, SEND_MLVIS_LOGS
        ).forEachIndexed { branch, type -> table[type.ordinal] = branch + 1 }
    }
}
