package app.udp

// Optional live receiver of the UDP test's replies.
interface UdpResultCallback
