/*
 * Asks the platform for this process's importance. Lower values mean more important, so only
 * foreground importance or better counts; a cached process gives false.
 */
package app.locator

import android.app.ActivityManager
import android.content.Context

class AppProcessInfo(private val context: Context) {
    fun isForeground(): Boolean {
        val state = ActivityManager.RunningAppProcessInfo()
        ActivityManager.getMyMemoryState(state)
        return state.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
    }
}
