/*
 * Converts between two pairs of types, chosen by the constructor that built the instance: a
 * platform Location and a LocationFix in mode 0, or a stored TaskRecord and a JobResult in mode 1.
 * The mode and the dependency are fixed at construction, and both map and convert branch on mode
 * and cast dependency to TelephonyInfo or JobResultMapper to match. In mode 0 the optional
 * altitude and accuracy fields are copied only when the TelephonyInfo capability checks allow
 * them. In mode 1, map decodes a record's payload through JobResultMapper.convert into the
 * concrete result type for its job type, and convert encodes a JobResult through
 * JobResultMapper.map into a new TaskRecord.
 */
package app.location.mapper

import android.location.Location
import android.os.Bundle
import app.calendar.style.CalendarItemStyle
import device.TelephonyInfo
import filter.FilterResult
import jobresult.JobResult
import mappings.TestTypeMappings
import measurement.LocationFix
import results.CoreResult
import results.DnsJobResult
import results.DnsResult
import results.DownloadJobResult
import results.DownloadResult
import results.HttpJobResult
import results.HttpResult
import results.IcmpJobResult
import results.IcmpPingJobResult
import results.IcmpTracerouteJobResult
import results.Media3Record
import results.PingJobResult
import results.PingResult
import results.ResultJob
import results.SpeedTestResult
import results.ThroughputDownloadJobResult
import results.ThroughputJobResult
import results.ThroughputUploadJobResult
import results.TracerouteResult
import results.UdpJobResult
import results.UploadResult
import results.VideoResult
import results.WebResult
import task.TaskRecord
import testtype.TestTypeLookup
import java.util.concurrent.TimeUnit
import kotlin.NoWhenBranchMatchedException

/**
 * Maps between Location and LocationFix, or between a stored TaskRecord and a JobResult,
 * depending on the constructor used.
 */
class TaskDataMapper : MappingConverter<Any?, Any?> {
    // 0 for the location mapping, 1 for the job result mapping
    @JvmField
    val mode: Int

    @JvmField
    val dateTimeRepository: CalendarItemStyle

    // The device SDK info in mode 0, the job result mapper in mode 1
    @JvmField
    val dependency: Any

    /**
     * Selects mode 0, so dependency always holds a TelephonyInfo whenever the location branches
     * cast it.
     */
    constructor(deviceSdk: TelephonyInfo, dateTimeRepository: CalendarItemStyle) {
        mode = 0
        this.dependency = deviceSdk
        this.dateTimeRepository = dateTimeRepository
    }

    /**
     * Selects mode 1, so dependency always holds a JobResultMapper whenever the record branches
     * cast it; the two constructors differ only in argument types and order.
     */
    constructor(dateTimeRepository: CalendarItemStyle, jobResultMapper: JobResultMapper) {
        mode = 1
        this.dateTimeRepository = dateTimeRepository
        this.dependency = jobResultMapper
    }

    /**
     * In mode 0 the input must be a non-null Location and the result is a LocationFix; in mode 1
     * it takes a nullable TaskRecord and returns a JobResult or null. Any other input type fails
     * the cast with an exception.
     */
    override fun map(input: Any?): Any? {
        when (mode) {
            0 -> {
                val location = input as Location
                val deviceSdk = dependency as TelephonyInfo
                // systemTime is the wall clock at the moment of mapping, not the fix time.
                // elapsedRealtimeMillis truncates nanoseconds, so 1,500,999,999 ns becomes 1500
                // ms, and convert cannot restore the lost sub-millisecond part. A missing extras
                // bundle or satellites key reads as 0.
                return LocationFix(
                    latitude = location.latitude,
                    longitude = location.longitude,
                    provider = location.provider.orEmpty(),
                    elapsedRealtimeMillis = TimeUnit.NANOSECONDS.toMillis(location.elapsedRealtimeNanos),
                    systemTime = System.currentTimeMillis(),
                    time = location.time,
                    altitude = location.altitude,
                    speed = location.speed,
                    bearing = location.bearing,
                    accuracy = location.accuracy,
                    satellites = location.extras?.getInt("satellites", 0) ?: 0,
                    isMockProvider = location.isFromMockProvider,
                    mslAltitudeMeters = if (deviceSdk.supportsMslAltitude() && location.hasMslAltitude()) {
                        // Read only when the device check passes and the location actually carries
                        // the value; otherwise the field is stored as null, which convert treats
                        // as absent.
                        location.mslAltitudeMeters
                    } else {
                        null
                    },
                    mslAltitudeAccuracyMeters = if (deviceSdk.supportsMslAltitude() && location.hasMslAltitudeAccuracy()) {
                        location.mslAltitudeAccuracyMeters
                    } else {
                        null
                    },
                    verticalAccuracyMeters = if (deviceSdk.supportsVerticalAccuracy() && location.hasVerticalAccuracy()) {
                        // Same gating as the MSL fields, but keyed on the separate vertical
                        // accuracy capability check.
                        location.verticalAccuracyMeters
                    } else {
                        null
                    }
                )
            }
            else -> {
                // A null record skips all decoding and the method returns null.
                val record = input as TaskRecord?
                var jobResult: JobResult? = null
                if (record != null) {
                    // An unrecognised jobType string gives a null testType, which becomes
                    // typeIndex -1 below.
                    val testType = TestTypeLookup.fromString(record.jobType)
                    // typeIndex is read from the TestTypeMappings table at the enum's ordinal and
                    // picks the when branch below; indexes -1 and 25 to 37 leave the result null.
                    val typeIndex = if (testType == null) -1 else TestTypeMappings.`$EnumSwitchMapping$0`[testType.ordinal]
                    val data = record.data
                    val id = record.id
                    // Safe only because mode 1 is reached through the second constructor, which
                    // stores a JobResultMapper here.
                    val jobResultMapper = dependency as JobResultMapper
                    // A payload that cannot be read as its result type yields no result
                    when (typeIndex) {
                        -1, in 25..37 -> {
                        }
                        1 -> try {
                            // copy(id = id) replaces the decoded id with the record's own id, so
                            // the stored row id always wins. An exception from convert or from the
                            // cast is swallowed and the result stays null.
                            jobResult = (jobResultMapper.convert(data) as CoreResult?)?.copy(id = id)
                        } catch (e: Exception) {
                        }
                        2 -> try {
                            // Every branch from here on follows the same pattern as index 1,
                            // differing only in the concrete result type the payload is cast to.
                            jobResult = (jobResultMapper.convert(data) as DownloadJobResult?)?.copy(id = id)
                        } catch (e: Exception) {
                        }
                        3 -> try {
                            jobResult = (jobResultMapper.convert(data) as DownloadResult?)?.copy(id = id)
                        } catch (e: Exception) {
                        }
                        4 -> try {
                            jobResult = (jobResultMapper.convert(data) as HttpJobResult?)?.copy(id = id)
                        } catch (e: Exception) {
                        }
                        5 -> try {
                            jobResult = (jobResultMapper.convert(data) as HttpResult?)?.copy(id = id)
                        } catch (e: Exception) {
                        }
                        6 -> try {
                            jobResult = (jobResultMapper.convert(data) as IcmpJobResult?)?.copy(id = id)
                        } catch (e: Exception) {
                        }
                        7 -> try {
                            jobResult = (jobResultMapper.convert(data) as IcmpPingJobResult?)?.copy(id = id)
                        } catch (e: Exception) {
                        }
                        8 -> try {
                            jobResult = (jobResultMapper.convert(data) as IcmpTracerouteJobResult?)?.copy(id = id)
                        } catch (e: Exception) {
                        }
                        9 -> try {
                            jobResult = (jobResultMapper.convert(data) as Media3Record?)?.copy(id = id)
                        } catch (e: Exception) {
                        }
                        10 -> try {
                            jobResult = (jobResultMapper.convert(data) as PingJobResult?)?.copy(id = id)
                        } catch (e: Exception) {
                        }
                        11 -> try {
                            jobResult = (jobResultMapper.convert(data) as PingResult?)?.copy(id = id)
                        } catch (e: Exception) {
                        }
                        12 -> try {
                            jobResult = (jobResultMapper.convert(data) as SpeedTestResult?)?.copy(id = id)
                        } catch (e: Exception) {
                        }
                        13 -> try {
                            jobResult = (jobResultMapper.convert(data) as ThroughputDownloadJobResult?)?.copy(id = id)
                        } catch (e: Exception) {
                        }
                        14 -> try {
                            jobResult = (jobResultMapper.convert(data) as ThroughputJobResult?)?.copy(id = id)
                        } catch (e: Exception) {
                        }
                        15 -> try {
                            jobResult = (jobResultMapper.convert(data) as ThroughputUploadJobResult?)?.copy(id = id)
                        } catch (e: Exception) {
                        }
                        16 -> try {
                            jobResult = (jobResultMapper.convert(data) as TracerouteResult?)?.copy(id = id)
                        } catch (e: Exception) {
                        }
                        17 -> try {
                            jobResult = (jobResultMapper.convert(data) as UdpJobResult?)?.copy(id = id)
                        } catch (e: Exception) {
                        }
                        18 -> try {
                            jobResult = (jobResultMapper.convert(data) as UploadResult?)?.copy(id = id)
                        } catch (e: Exception) {
                        }
                        19 -> try {
                            jobResult = (jobResultMapper.convert(data) as VideoResult?)?.copy(id = id)
                        } catch (e: Exception) {
                        }
                        20 -> try {
                            jobResult = (jobResultMapper.convert(data) as WebResult?)?.copy(id = id)
                        } catch (e: Exception) {
                        }
                        21 -> try {
                            jobResult = (jobResultMapper.convert(data) as FilterResult?)?.copy(id = id)
                        } catch (e: Exception) {
                        }
                        22 -> try {
                            jobResult = (jobResultMapper.convert(data) as ResultJob?)?.copy(id = id)
                        } catch (e: Exception) {
                        }
                        23 -> try {
                            jobResult = (jobResultMapper.convert(data) as DnsJobResult?)?.copy(id = id)
                        } catch (e: Exception) {
                        }
                        24 -> try {
                            jobResult = (jobResultMapper.convert(data) as DnsResult?)?.copy(id = id)
                        } catch (e: Exception) {
                        }
                        else -> throw NoWhenBranchMatchedException()
                    }
                }
                // Null when the record was null, its type index had no decoding branch, the
                // payload decoded to null, or decoding threw.
                return jobResult
            }
        }
    }

    /**
     * Works in the reverse direction from map: in mode 0 it turns a LocationFix into a new
     * Location, and in mode 1 it turns a JobResult into a TaskRecord or null.
     */
    override fun convert(input: Any?): Any? {
        when (mode) {
            0 -> {
                val source = input as LocationFix
                val deviceSdk = dependency as TelephonyInfo
                // The Location is built from the stored provider string. When map created the
                // LocationFix, a null provider was already replaced by an empty string.
                val location = Location(source.provider).apply {
                    latitude = source.latitude
                    longitude = source.longitude
                    altitude = source.altitude
                    speed = source.speed
                    bearing = source.bearing
                    accuracy = source.accuracy
                    // A negative time is clamped to zero, so -5 becomes 0, while 0 and positive
                    // values pass through unchanged.
                    time = if (source.time < 0L) 0L else source.time
                    // Converts milliseconds back to nanoseconds, e.g. 1500 ms becomes
                    // 1,500,000,000 ns.
                    elapsedRealtimeNanos = TimeUnit.MILLISECONDS.toNanos(source.elapsedRealtimeMillis)
                    // Extras are set only for a positive count. A zero count leaves extras unset,
                    // which map reads back as 0, so the value survives the round trip.
                    if (source.satellites > 0) {
                        extras = Bundle().apply {
                            putInt("satellites", source.satellites)
                        }
                    }
                    // Each optional field is written only when the device supports it and the
                    // LocationFix holds a non-null value; otherwise the Location keeps no value
                    // for that field.
                    if (deviceSdk.supportsMslAltitude()) {
                        source.mslAltitudeMeters?.let { setMslAltitudeMeters(it) }
                    }
                    if (deviceSdk.supportsMslAltitude()) {
                        source.mslAltitudeAccuracyMeters?.let { setMslAltitudeAccuracyMeters(it) }
                    }
                    // Uses the vertical accuracy capability check, matching the check map uses
                    // when it reads this field.
                    if (deviceSdk.supportsVerticalAccuracy()) {
                        source.verticalAccuracyMeters?.let { verticalAccuracyMeters = it }
                    }
                }
                return location
            }
            else -> {
                // A null JobResult yields a null record without calling the mapper.
                val jobResult = input as JobResult?
                var record: TaskRecord? = null
                if (jobResult != null) {
                    // JobResultMapper.map encodes the result into a String payload; a null payload
                    // means no record is created.
                    val data = (dependency as JobResultMapper).map(jobResult) as String?
                    if (data != null) {
                        val id = jobResult.id
                        val taskId = jobResult.taskId
                        val jobType = jobResult.jobType
                        val taskName = jobResult.taskName
                        // The record's timestamp is the time of this conversion, not when the job
                        // ran, so converting the same result twice gives different timestamps.
                        val currentTimeMillis = System.currentTimeMillis()
                        // Arguments are positional and must follow the constructor order id,
                        // taskId, timestamp, jobType, taskName, data. map later reads jobType back
                        // to choose the decoding branch for data.
                        record = TaskRecord(id, taskId, currentTimeMillis, jobType, taskName, data)
                    }
                }
                return record
            }
        }
    }
}
