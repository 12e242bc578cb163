package app.job

// The UDP packet-loss job is the UDP verification session, app.measurement.UdpTestState.
typealias PacketLossJob = app.measurement.UdpTestState
