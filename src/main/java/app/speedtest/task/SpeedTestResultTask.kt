/*
 * Runs one of two database jobs on an AsyncTask background thread, chosen by the mode set in the
 * constructor: updating a saved result's label by row id, or inserting a new SpeedTestResult and
 * giving it the generated row id. Both jobs wrap the Room statement in a transaction and, when a
 * Sentry span is active, in a child span that is marked OK only after the transaction is flagged
 * successful. After an insert, onPostExecute passes the saved result to the results fragment and
 * its adapter, refreshes the activity's other fragments, may schedule a rating prompt, and shows a
 * summary. A label update returns null and has no follow-up work on the UI thread.
 */
package app.speedtest.task


import android.content.Context
import android.database.Cursor
import android.os.AsyncTask
import android.os.Handler


import androidx.lifecycle.viewModelScope
import androidx.room.RoomSQLiteQuery
import dao.SpeedTestDaoImpl

import fragments.ResultsFragment
import fragments.SaveResultListener

import io.sentry.ISpan
import io.sentry.Sentry
import io.sentry.SpanStatus

import kotlinx.coroutines.launch
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase

import model.SpeedTestResult

import prefs.AppPreferences

import summary.ConnectionType
import summary.SpeedTestSummary

import time.TimePeriod

import util.RequestResult

import viewmodels.StatsLoadJob

/**
 * Each instance is executed once, as AsyncTask allows, and its fields are set before execute and
 * then read on both the background and the UI thread.
 */
class SpeedTestResultTask : AsyncTask<Any?, Any?, Any?> {
    /**
     * This constructor selects save mode but leaves database and result null, so unless both are
     * assigned before execute, doInBackground logs and returns null and onPostExecute does
     * nothing.
     */
    constructor() : super() {
        this.mode = 1
    }

    // 0: update a saved result, 1: save a new result
    val mode: Int
    var database: SpeedTestDaoImpl? = null
    var result: SpeedTestResult? = null
    /**
     * Holds the label String in update mode and the SaveResultListener in save mode; a non-null
     * value of any other type makes the casts in doInBackground or onPostExecute throw
     * ClassCastException.
     */
    var target: Any? = null

    /**
     * Update mode: result supplies only the row id, and resultOf is the new label, which may be
     * null to store NULL.
     */
    constructor(database: SpeedTestDaoImpl?, result: SpeedTestResult?, resultOf: String?) : super() {
        this.mode = 0
        this.database = database
        this.result = result
        this.target = resultOf
    }

    override fun doInBackground(vararg params: Any?): Any? {
        return when (mode) {
            0 -> {
                // Updates the saved result's row with the given string
                val resultId = result!!.id
                // Both non-null assertions throw before any statement is acquired if this
                // constructor was given a null DAO or result.
                val dao = database!!

                // With no active span, no child span is created and every span call below is
                // skipped.
                val parentSpan = Sentry.getSpan()

                var childSpan: ISpan? = null
                if (parentSpan != null) {
                    childSpan = parentSpan.startChild("db.sql.room", "meteor.test.and.grade.internet.connection.speed.database.SpeedTestDao")
                }

                val roomDb = dao.roomDatabase
                // Room's check that this blocking transaction is not being started inside a
                // coroutine transaction.
                roomDb.assertNotSuspendingTransaction()

                val labelUpdater = dao.labelUpdater
                // The pooled statement from labelUpdater is bound with the label at index 1 and
                // the row id at index 2, and must be released after use.
                val query = labelUpdater.acquire()

                val label = target as String?
                if (label == null) {
                    query.bindNull(1)
                } else {
                    query.bindString(1, label)
                }
                query.bindLong(2, resultId)
                // The inner finally ends the transaction and finishes the span even if the update or
                // setTransactionSuccessful throws. The span is marked OK only when both return. The
                // outer finally hands the query back to labelUpdater in every case.
                try {
                    roomDb.beginTransaction()
                    try {
                        query.executeUpdateDelete()
                        roomDb.setTransactionSuccessful()

                        if (childSpan != null) {
                            childSpan.setStatus(SpanStatus.OK)
                        }
                    } finally {
                        roomDb.endTransaction()
                        if (childSpan != null) {
                            childSpan.finish()
                        }
                    }
                } finally {
                    labelUpdater.release(query)
                }
                // Update mode yields null, so onPostExecute falls through to super.
                null
            }

            else -> {
                // Save the speedtest result to the database

                // exit this if result is NULL
                val speedTestResult = result
                if (speedTestResult == null) {
                    RequestResult.log("SaveSpeedTestResultTask", "Received a NULL SpeedTestResult")
                    return null
                }

                // exit if SpeedTestDao is NULL
                val speedTestDao = database
                if (speedTestDao != null) {
                    val parentSpan = Sentry.getSpan()

                    var childSpan: ISpan? = null
                    if (parentSpan != null) {
                        childSpan = parentSpan.startChild("db.sql.room", "meteor.test.and.grade.internet.connection.speed.database.SpeedTestDao")
                    }

                    val roomDb = speedTestDao.roomDatabase
                    roomDb.assertNotSuspendingTransaction()

                    // Unlike update mode, the transaction is opened before the statement is
                    // acquired, so acquire and bind run inside it.
                    roomDb.beginTransaction()

                    // Assigned only inside the try, so the id is read only when the insert and setTransactionSuccessful
                    // finished without throwing.
                    val insertedId: Long

                    try {
                        // Insert the result in the database using the DAO
                        val resultInserter = speedTestDao.inserter

                        // The statement is released in its own finally, so it goes back to the
                        // inserter even if bind or executeInsert throws; the exception then passes
                        // through the outer finally, which ends the transaction without it having
                        // been marked successful.
                        val statement = resultInserter.acquire()
                        try {
                            resultInserter.bind(statement, speedTestResult)
                            // executeInsert returns the new row id, for example 42, which is
                            // written to speedTestResult.id below so the UI can refer to the saved
                            // row.
                            insertedId = statement.executeInsert()
                        } finally {
                            resultInserter.release(statement)
                        }
                        // Reached only after the insert returned its id, so setTransactionSuccessful never runs for a
                        // failed insert.
                        roomDb.setTransactionSuccessful()

                        if (childSpan != null) {
                            childSpan.setStatus(SpanStatus.OK)
                        }
                    } finally {
                        roomDb.endTransaction()
                        if (childSpan != null) {
                            childSpan.finish()
                        }
                    }

                    // Set the new result ID
                    speedTestResult.id = insertedId

                    // Return the result
                    return speedTestResult
                } else {
                    // With a null DAO nothing is saved and null is returned, so onPostExecute
                    // skips every UI update.
                    RequestResult.log("SaveSpeedTestResultTask", "SpeedTestDao is null")
                }
                return null
            }
        }
    }

    /**
     * Runs on the UI thread with the value doInBackground returned; only save mode does work here.
     */
    override fun onPostExecute(o1: Any?) {
        when (mode) {
            1 -> {
                // Either the inserted result with its new id or null when nothing was saved.
                val savedResult = o1 as SpeedTestResult?
                val saveListener = target as SaveResultListener?
                if (saveListener != null && savedResult != null) {
                    val resultId = savedResult!!.id
                    val fragment = saveListener.fragment
                    // The adapter is given both the flag and the new result before
                    // notifyDataSetChanged, so the rebind sees them together.
                    fragment.savedResultId = resultId
                    val adapter = fragment.resultsAdapter
                    adapter.hasNewResult = true
                    adapter.newResult = savedResult
                    adapter.notifyDataSetChanged()
                    fragment.resultPanel.refresh()
                    val fragmentListener = fragment.listener
                    if (fragmentListener != null) {
                        // The listener is cast to MainActivity; a listener of any other type
                        // throws ClassCastException here.
                        val activity = fragmentListener as MainActivity
                        activity.testStatus = TestStatus.FINISHED
                        val homeFragment = activity.homeFragment
                        if (homeFragment != null) {
                            homeFragment.refresh()
                        }
                        val statsFragment = activity.statsFragment
                        var childSpan: ISpan? = null
                        if (statsFragment != null) {
                            // Stats are reloaded through StatsLoadJob launched in the view model's
                            // scope and then through loadResults, only when the stats fragment
                            // exists.
                            val viewModel = statsFragment.getViewModel()
                            viewModel.viewModelScope.launch(block = StatsLoadJob(viewModel, null))
                            viewModel.loadResults()
                        }
                        val resultsFragment = activity.resultsFragment
                        val handler: Handler = activity.handler
                        if (resultsFragment != null) {
                            // The results runnable runs 4000 ms later on the activity handler,
                            // only if the results fragment exists.
                            handler.postDelayed(activity.resultsRunnable, 4000L)
                        }
                        // Ask for a rating once at least 5 tests were run, the first one
                        // at least 3 days ago, and not more often than once a week
                        AppPreferences.getInstance()
                        // The chain stops early when rating is disabled or
                        // pref_monster_dialog_rated is already true.
                        if (AppPreferences.isRatingEnabled()) {
                            AppPreferences.getInstance()
                            if (!AppPreferences.getPreferences().getBoolean("pref_monster_dialog_rated", false)) {
                                val dao = SpeedTestDatabase.getInstance(activity).speedTestDao()
                                // The count and the query below run synchronously on the UI
                                // thread.
                                if (dao.count() >= 5L) {
                                    val parentSpan = Sentry.getSpan()
                                    if (parentSpan != null) {
                                        childSpan = parentSpan.startChild("db.sql.room", "meteor.test.and.grade.internet.connection.speed.database.SpeedTestDao")
                                    }
                                    // Reads the time column of the first row SQLite returns from
                                    // speed_test; that value is treated as the first test time.
                                    val query = RoomSQLiteQuery.acquire("SELECT time FROM speed_test LIMIT 1", 0)
                                    val roomDb = dao.roomDatabase
                                    roomDb.assertNotSuspendingTransaction()
                                    val cursor: Cursor = roomDb.query(query)
                                    val firstTestTime: Long
                                    try {
                                        // An empty result leaves firstTestTime at 0, which the
                                        // check below treats as no first test.
                                        if (cursor.moveToFirst()) {
                                            firstTestTime = cursor.getLong(0)
                                        } else {
                                            firstTestTime = 0L
                                        }
                                    } finally {
                                        // The cursor, the span and the pooled query are closed,
                                        // finished and released even if reading the row throws.
                                        cursor.close()
                                        if (childSpan != null) {
                                            childSpan.finish()
                                        }
                                        query.release()
                                    }
                                    val dayMillis = TimePeriod.DAY.lengthMillis
                                    val currentTimeMillis = System.currentTimeMillis()
                                    // With d as dayMillis, a first test at now minus 2d fails this
                                    // check and one at now minus 3d passes it.
                                    if (firstTestTime != 0L && currentTimeMillis - firstTestTime >= 3L * dayMillis) {
                                        AppPreferences.getInstance()
                                        // An ask time that was never stored reads as 0, so
                                        // sinceAsked equals the current time and passes the 7-day
                                        // check; sinceAsked is 0 only when the stored time equals
                                        // now.
                                        val sinceAsked = currentTimeMillis -
                                                AppPreferences.getPreferences().getLong("pref_monster_dialog_rate_asked_time", 0L)
                                        if (sinceAsked == 0L || sinceAsked >= dayMillis * 7L) {
                                            // The prompt is posted to run 500 ms later through the
                                            // activity handler rather than run here.
                                            handler.postDelayed(ActivityRunnable(activity, 0), 500L)
                                        }
                                    }
                                }
                            }
                        }
                        // Fragment.context is null once the fragment is detached, and then no
                        // summary is shown.
                        val context: Context? = fragment.context
                        if (context != null) {
                            val testResult = fragment.speedTestResult
                            val connectionType = testResult.connectionType
                            // connectionType 0 maps to MOBILE, 1 to WIFI and anything else, such
                            // as 2 or -1, to NONE; the raw value is passed as well, and a null
                            // provider or server name becomes an empty string.
                            val summary = SpeedTestSummary(
                                testResult.ping,
                                when (connectionType) {
                                    0 -> ConnectionType.MOBILE
                                    1 -> ConnectionType.WIFI
                                    else -> ConnectionType.NONE
                                },
                                connectionType,
                                testResult.provider ?: "",
                                testResult.serverName ?: ""
                            )
                            ResultsFragment.showSummary(fragment, context, true, summary)
                        }
                    }
                }
            }

            else -> super.onPostExecute(o1)
        }
    }
}
