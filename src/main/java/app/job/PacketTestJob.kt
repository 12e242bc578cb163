package app.job

// The UDP test job is the first commit's UDP session, app.measurement.TcpTestState (kind 5).
typealias PacketTestJob = app.measurement.TcpTestState
