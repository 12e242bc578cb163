package app.job

// The UDP test job is the UDP session, app.measurement.TcpTestState (kind 5).
typealias PacketTestJob = app.measurement.TcpTestState
