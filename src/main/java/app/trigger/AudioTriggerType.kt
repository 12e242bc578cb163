/*
 * Pairs each call-audio state (any call, telephony call or VoIP call, on or off) with the trigger
 * type it fires.
 */
package app.trigger

enum class AudioTriggerType(override val triggerType: TriggerType) : TriggerState {
    ON_CALL(TriggerType.AUDIO_ON_CALL), NOT_ON_CALL(TriggerType.AUDIO_NOT_ON_CALL), ON_TELEPHONY_CALL(TriggerType.AUDIO_ON_TELEPHONY_CALL),
    NOT_ON_TELEPHONY_CALL(TriggerType.AUDIO_NOT_ON_TELEPHONY_CALL), ON_VOIP_CALL(TriggerType.AUDIO_ON_VOIP_CALL), NOT_ON_VOIP_CALL(TriggerType.AUDIO_NOT_ON_VOIP_CALL)
}
