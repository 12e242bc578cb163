// Stand-in for the measurement servers' UDP side, on loopback: answers the server-response probe and the UDP tests.
// Run: java stubs/UdpResponder.java PROBE_PORT UDP_PORT  (0 picks a free port; the ports in use are printed).
package stubs;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;

public final class UdpResponder implements AutoCloseable {
    private final DatagramSocket probe;
    private final DatagramSocket udp;

    public UdpResponder(int probePort, int udpPort) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        probe = new DatagramSocket(probePort, loopback);
        udp = new DatagramSocket(udpPort, loopback);
        start(probe, true);
        start(udp, false);
    }

    public int probePort() {
        return probe.getLocalPort();
    }

    public int udpPort() {
        return udp.getLocalPort();
    }

    private static void start(DatagramSocket socket, boolean probe) {
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[65535];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                    socket.receive(request);
                    byte[] data = Arrays.copyOf(request.getData(), request.getLength());
                    if (probe) answerProbe(socket, request, data);
                    else answerUdp(socket, request, data);
                } catch (IOException e) {
                    if (!socket.isClosed()) e.printStackTrace();
                }
            }
        }, probe ? "probe-responder" : "udp-responder");
        thread.setDaemon(true);
        thread.start();
    }

    // Server-response probe: the packet comes back whole; a 32-byte or longer (format 2) packet gets status 2 in
    // byte 25, its sequence number (byte 0) and validated bytes (26..31, echo validation) unchanged.
    private static void answerProbe(DatagramSocket socket, DatagramPacket request, byte[] data) throws IOException {
        if (data.length >= 32) data[25] = 2;
        socket.send(new DatagramPacket(data, data.length, request.getSocketAddress()));
    }

    // UDP test: request = packetIndex (int), responsesPerPacket (short), token (4), validated bytes (6). Each of the
    // responsesPerPacket replies = packetIndex, responseIndex (short), status 2, the token, the validated bytes (echo
    // validation) and the server's time in ns since the epoch (8 bytes).
    private static void answerUdp(DatagramSocket socket, DatagramPacket request, byte[] data) throws IOException {
        if (data.length < 16) return;
        ByteBuffer in = ByteBuffer.wrap(data);
        int packetIndex = in.getInt();
        int responses = in.getShort();
        byte[] token = new byte[4];
        byte[] validated = new byte[6];
        in.get(token).get(validated);
        for (int i = 0; i < responses; i++) {
            ByteBuffer out = ByteBuffer.allocate(25);
            out.putInt(packetIndex).putShort((short) i).put((byte) 2).put(token).put(validated)
                .putLong(System.currentTimeMillis() * 1_000_000L);
            socket.send(new DatagramPacket(out.array(), 25, request.getSocketAddress()));
        }
    }

    @Override
    public void close() {
        probe.close();
        udp.close();
    }

    public static void main(String[] args) throws Exception {
        UdpResponder responder = new UdpResponder(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
        System.out.println("probe port " + responder.probePort() + ", udp port " + responder.udpPort());
        Thread.currentThread().join();
    }
}
