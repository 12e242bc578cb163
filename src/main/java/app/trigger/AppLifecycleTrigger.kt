/*
 * A trigger over the app lifecycle source whose type comes from an int kind.
 */
package app.trigger

import app.triggerbase.Trigger

// kind 2 = app in foreground, 1 = in background, 0 = process started; without a kind, any app state change.
class AppLifecycleTrigger(dataSource: AppLifecycleDataSource, @JvmField val kind: Int) : Trigger(dataSource) {
    /**
     * Kind -1 matches none of 0, 1 or 2, so type() falls through to APP_STATE_CHANGED.
     */
    constructor(dataSource: AppLifecycleDataSource) : this(dataSource, -1)

    override fun type(): TriggerType = when (kind) {
        2 -> TriggerType.APP_IN_FOREGROUND
        1 -> TriggerType.APP_IN_BACKGROUND
        0 -> TriggerType.APP_PROCESS_STARTED
        else -> TriggerType.APP_STATE_CHANGED
    }
}
