package app.terminal.core.io.transport.impl;

import app.terminal.core.io.transport.events.state.OnTransportStateChangedListener;
import app.terminal.core.io.transport.types.OsType;
import app.terminal.core.io.transport.types.TerminalSessionType;
import app.terminal.core.io.transport.types.TransportType;
import app.terminal.core.session.common.types.SessionType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the terminal library's terminal transport: connect() opens the connection on a
 * thread of its own, then copies what the host sends into the session's output stream until the
 * host closes; write() sends to the host. Subclasses open the connection through a served client
 * (sshj, commons-net) or a process, and hand over its two streams.
 */
public abstract class TerminalTransport extends Transport {
    private OutputStream output;
    private OnTransportStateChangedListener listener;
    private volatile InputStream fromHost;
    private volatile OutputStream toHost;
    private volatile boolean connected;
    private volatile boolean closed;
    protected int columns = 80;
    protected int rows = 24;
    private int width;
    private int height;

    /**
     * Opens the connection and returns what the host sends, after {@link #setToHost}.
     */
    protected abstract InputStream open() throws Exception;

    // Closes the connection itself.
    protected abstract void close() throws IOException;

    protected void onResize(int columns, int rows, int width, int height) throws IOException {
    }

    public abstract TransportType getTransportType();

    protected final void setToHost(OutputStream toHost) {
        this.toHost = toHost;
    }

    @Override
    public SessionType getSessionType() {
        return SessionType.Terminal;
    }

    public TerminalSessionType getTerminalSessionType() {
        return TerminalSessionType.XTERM;
    }

    public OsType getOSType() {
        return OsType.Unknown;
    }

    public List<String> getHistoryCommands() {
        return Collections.emptyList();
    }

    public void setOutputStream(OutputStream output) {
        this.output = output;
    }

    public void setOnTransportStateChangedListener(OnTransportStateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void connect() {
        new Thread(() -> {
            try {
                fromHost = open();
            } catch (Exception e) {
                closed = true;
                dispose();
                listener.onFail(e);
                return;
            }
            connected = true;
            listener.onConnected();
            byte[] buffer = new byte[8192];
            try {
                for (int count; (count = fromHost.read(buffer)) != -1; ) {
                    output.write(buffer, 0, count);
                    output.flush();
                }
            } catch (IOException e) {
                getLogger().log(e.getMessage());
            }
            disconnect();
        }, "Transport Thread").start();
    }

    // The first call closes the connection and the session's stream and tells the listener.
    @Override
    public void disconnect() {
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
        }
        connected = false;
        dispose();
        try {
            output.close();
        } catch (IOException e) {
            getLogger().log(e.getMessage());
        }
        listener.onDisconnected();
    }

    @Override
    public void dispose() {
        try {
            close();
        } catch (IOException e) {
            getLogger().log(e.getMessage());
        }
    }

    public void write(byte[] data) {
        try {
            toHost.write(data);
            toHost.flush();
        } catch (IOException e) {
            getLogger().log(e.getMessage());
        }
    }

    protected final void echo(byte[] data) throws IOException {
        output.write(data);
        output.flush();
    }

    // The size is kept for the connect while not connected. An unknown pixel size (-1) goes to
    // the host as 0, which SSH reads as unknown.
    public void resize(int columns, int rows, int width, int height) {
        this.columns = columns;
        this.rows = rows;
        this.width = Math.max(0, width);
        this.height = Math.max(0, height);
        if (connected) {
            try {
                onResize(columns, rows, this.width, this.height);
            } catch (IOException e) {
                getLogger().log(e.getMessage());
            }
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
