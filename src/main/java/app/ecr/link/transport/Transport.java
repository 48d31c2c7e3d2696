package app.ecr.link.transport;

import app.protocol.ProtocolException;

/**
 * A byte link to a device, under EcrProtocolHost's frames.
 */
public interface Transport {
    boolean isConnected();

    /**
     * Drops whatever has arrived and not been read.
     */
    void flushInput();

    void write(byte[] data) throws ProtocolException;

    /**
     * Waits for len bytes; returns fewer, or an empty array, when the read timeout passes first.
     */
    byte[] read(int len) throws ProtocolException;

    /**
     * How long read waits; a device may answer some requests only after its user acts.
     */
    void setReadTimeout(int readTimeoutMs);

    void close();
}
