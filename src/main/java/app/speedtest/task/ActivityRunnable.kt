/*
 * Meant to be posted, for example from a handler. It shows a rating dialog unless the activity is
 * finishing, and stores the time of asking before the dialog appears. The positive button stores a
 * rated flag and opens the store listing; the negative button only closes the dialog. Both values
 * go to the app-wide preferences with apply, so they are written in the background.
 */
package app.speedtest.task

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import meteor.test.and.grade.internet.connection.speed.R
import prefs.AppPreferences

// kind 0: asks for a rating and records when it asked; rating opens the app's store page.
class ActivityRunnable(private val activity: Activity, private val kind: Int) : Runnable {
    override fun run() {
        // Skips the dialog when the activity is closing, since a dialog on a finishing window
        // cannot be shown.
        if (activity.isFinishing) return
        val preferences = AppPreferences.getPreferences()
        // The ask time is stored even when the user dismisses the dialog.
        preferences.edit().putLong("pref_monster_dialog_rate_asked_time", System.currentTimeMillis()).apply()
        AlertDialog.Builder(activity)
            .setTitle(R.string.rate_title)
            .setMessage(R.string.rate_message)
            .setPositiveButton(R.string.rate_now) { _, _ ->
                preferences.edit().putBoolean("pref_monster_dialog_rated", true).apply()
                // Without an app for the store link, ActivityNotFoundException is swallowed, and
                // the rated flag set just before stays true.
                try {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)))
                } catch (e: ActivityNotFoundException) {
                }
            }
            .setNegativeButton(R.string.rate_later, null)
            .show()
    }
}
