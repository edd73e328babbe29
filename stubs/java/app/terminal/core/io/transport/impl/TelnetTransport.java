package app.terminal.core.io.transport.impl;

import app.terminal.core.io.transport.types.TransportType;

import org.apache.commons.net.telnet.TelnetClient;
import org.apache.commons.net.telnet.TerminalTypeOptionHandler;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the terminal library's Telnet transport, through commons-net's Telnet client.
 */
public final class TelnetTransport extends TerminalTransport {
    private final String host;
    private final int port;
    private final TelnetClient client = new TelnetClient();

    public TelnetTransport(String host, int port) {
        this.host = host;
        this.port = port;
    }

    @Override
    protected InputStream open() throws Exception {
        client.addOptionHandler(new TerminalTypeOptionHandler(getTerminalSessionType().asValue(), false, false, true, false));
        client.connect(host, port);
        setToHost(client.getOutputStream());
        return client.getInputStream();
    }

    @Override
    protected void close() throws IOException {
        if (client.isConnected()) {
            client.disconnect();
        }
    }

    @Override
    public TransportType getTransportType() {
        return TransportType.Telnet;
    }
}
