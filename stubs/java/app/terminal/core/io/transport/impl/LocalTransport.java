package app.terminal.core.io.transport.impl;

import app.terminal.core.io.transport.types.TransportType;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the terminal library's local terminal: the shell at its path run as a process.
 * There is no pty here, so this transport does a pty's line work itself: what is typed is echoed,
 * and Enter's CR reaches the shell as LF.
 */
public final class LocalTransport extends TerminalTransport {
    private final String shellPath;
    private Process process;

    public LocalTransport(String shellPath) {
        this.shellPath = shellPath;
    }

    @Override
    protected InputStream open() throws Exception {
        process = new ProcessBuilder(shellPath).redirectErrorStream(true).start();
        setToHost(process.getOutputStream());
        return process.getInputStream();
    }

    @Override
    public void write(byte[] data) {
        byte[] line = new String(data).replace('\r', '\n').getBytes();
        try {
            echo(line);
        } catch (IOException e) {
            getLogger().log(e.getMessage());
        }
        super.write(line);
    }

    @Override
    protected void close() {
        if (process != null) {
            process.destroy();
        }
    }

    @Override
    public TransportType getTransportType() {
        return TransportType.Local;
    }
}
