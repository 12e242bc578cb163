package app.async

typealias ResultTask = com.google.android.gms.tasks.Task<*>
