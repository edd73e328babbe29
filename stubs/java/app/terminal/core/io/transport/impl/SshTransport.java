package app.terminal.core.io.transport.impl;

import app.terminal.core.io.transport.types.TransportType;

import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.connection.channel.direct.PTYMode;
import net.schmizz.sshj.connection.channel.direct.Session;
import net.schmizz.sshj.transport.verification.PromiscuousVerifier;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Stand-in for the terminal library's SSH transport: a shell with a pty through sshj, logged in
 * with a password. Host keys are accepted as they come.
 */
public final class SshTransport extends TerminalTransport {
    private final String host;
    private final int port;
    private final String username;
    private final String password;
    private final SSHClient client = new SSHClient();
    private Session.Shell shell;

    public SshTransport(String host, int port, String username, String password) {
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
    }

    @Override
    protected InputStream open() throws Exception {
        client.addHostKeyVerifier(new PromiscuousVerifier());
        client.connect(host, port);
        client.authPassword(username, password == null ? "" : password);
        Session session = client.startSession();
        // A terminal's usual modes: the host echoes, and takes Enter's CR as the end of a line.
        session.allocatePTY(getTerminalSessionType().asValue(), columns, rows, getWidth(), getHeight(),
                Map.of(PTYMode.ECHO, 1, PTYMode.ICRNL, 1, PTYMode.ONLCR, 1));
        shell = session.startShell();
        setToHost(shell.getOutputStream());
        return shell.getInputStream();
    }

    @Override
    protected void onResize(int columns, int rows, int width, int height) throws IOException {
        shell.changeWindowDimensions(columns, rows, width, height);
    }

    @Override
    protected void close() throws IOException {
        client.disconnect();
    }

    @Override
    public TransportType getTransportType() {
        return TransportType.SSH;
    }
}
