/*
 * Holds no state and defines no behaviour; it is only a type.
 */
package app.udp

class UdpClient
