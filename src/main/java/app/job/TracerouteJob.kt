package app.job

// The traceroute and server-response jobs are NetworkTestTask.
typealias TracerouteJob = app.measurement.NetworkTestTask
