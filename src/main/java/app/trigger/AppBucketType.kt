/*
 * Maps each app standby bucket state to the trigger type that its state trigger fires for.
 */
package app.trigger

enum class AppBucketType(override val triggerType: TriggerType) : TriggerState {
    ACTIVE(TriggerType.APP_BUCKET_ACTIVE), WORKING_SET(TriggerType.APP_BUCKET_WORKING_SET), FREQUENT(TriggerType.APP_BUCKET_FREQUENT),
    RARE(TriggerType.APP_BUCKET_RARE), RESTRICTED(TriggerType.APP_BUCKET_RESTRICTED)
}
