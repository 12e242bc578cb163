/*
 * UdpJobResult is another name for app.results.TcpTestRecord; nothing else is defined.
 */
package results

typealias UdpJobResult = app.results.TcpTestRecord
