/*
 * Minimal connect, disconnect and write contract for a TCP link wrapper.
 */
package io.mpos.comlinks.tcp.doctors;

public interface TcpDoctor {
    void connect();

    void disconnect();

    void writeData(byte[] data);
}
