/*
 * Carries bytes over a Bluetooth socket that is already connected, taking its streams once at
 * construction. read polls the input instead of blocking in a read call, so it can give up when
 * the timeout passes. write and read turn IOExceptions into ProtocolException send and receive
 * errors, while close and flushInput ignore them.
 */
package app.ecr.link.transport;

import android.bluetooth.BluetoothSocket;

import app.protocol.ProtocolException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Transport over a connected Bluetooth RFCOMM socket.
 */
public class BluetoothTransport implements Transport {
    private final BluetoothSocket socket;
    private final InputStream input;
    private final OutputStream output;
    /**
     * Read timeout in ms: 5000 unless setReadTimeout changes it. It is volatile, so the next read
     * sees a change made on another thread.
     */
    private volatile int readTimeoutMs = 5000;

    public BluetoothTransport(BluetoothSocket socket) throws IOException {
        this.socket = socket;
        this.input = socket.getInputStream();
        this.output = socket.getOutputStream();
    }

    @Override
    public void setReadTimeout(int readTimeoutMs) {
        this.readTimeoutMs = readTimeoutMs;
    }

    @Override
    public boolean isConnected() {
        return socket.isConnected();
    }

    @Override
    public void flushInput() {
        try {
            // Drops only bytes already available and does not wait for more.
            while (input.available() > 0) {
                input.read(new byte[input.available()]);
            }
        } catch (IOException ignored) {
        }
    }

    @Override
    public void write(byte[] data) throws ProtocolException {
        try {
            output.write(data);
            output.flush();
        } catch (IOException e) {
            throw new ProtocolException(ProtocolException.ERR_PROTO_SEND);
        }
    }

    @Override
    public byte[] read(int len) throws ProtocolException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(len);
        // The deadline is fixed at the start and not moved when bytes arrive. For example, len 10
        // with 4 bytes arriving and then nothing returns those 4 bytes after about 5000 ms.
        long deadline = System.currentTimeMillis() + readTimeoutMs;
        try {
            while (out.size() < len) {
                int available = input.available();
                if (available > 0) {
                    // Never asks for more than len minus what is held, so later bytes stay in the
                    // stream.
                    byte[] buf = new byte[Math.min(available, len - out.size())];
                    int n = input.read(buf);
                    if (n < 0) {
                        // End of stream returns the bytes gathered so far.
                        break;
                    }
                    out.write(buf, 0, n);
                } else if (System.currentTimeMillis() > deadline) {
                    break;
                } else {
                    Thread.sleep(2);
                }
            }
        } catch (IOException e) {
            throw new ProtocolException(ProtocolException.ERR_PROTO_RECV);
        } catch (InterruptedException e) {
            // An interrupt also returns the partial data, with the interrupt flag restored.
            Thread.currentThread().interrupt();
        }
        return out.toByteArray();
    }

    @Override
    public void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
