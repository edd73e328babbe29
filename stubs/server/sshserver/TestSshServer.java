/*
 * Runs a loopback SSH server with a single password account and puts the client's latest pty size
 * in windowSize for tests to read.
 */
package sshserver;

import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.Signal;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.session.ServerSession;
import org.apache.sshd.server.session.ServerSessionAware;
import org.apache.sshd.server.shell.ProcessShellFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The SSH server that tries and tests connect to: Apache MINA sshd (served) on 127.0.0.1 with one
 * password account and /bin/sh as its shell, honouring the pty modes the client asks for. It
 * keeps the window size ("columns x rows") the client last set. Run beside the app with
 * {@code java sshserver.TestSshServer PORT USER PASSWORD}.
 */
public final class TestSshServer implements AutoCloseable {
    private final SshServer server = SshServer.setUpDefaultServer();
    public volatile String windowSize;

    public TestSshServer(int port, String user, String password) throws IOException {
        server.setHost("127.0.0.1");
        server.setPort(port);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        server.setPasswordAuthenticator((name, given, session) -> user.equals(name) && password.equals(given));
        // An OpenSSH server would start the account's login shell, but every session here gets an
        // interactive /bin/sh.
        server.setShellFactory(channel -> new WindowWatcher(new ProcessShellFactory("/bin/sh", "/bin/sh", "-i").createShell(channel)));
        server.start();
    }

    public int getPort() {
        return server.getPort();
    }

    public int sessions() {
        return server.getActiveSessions().size();
    }

    @Override
    public void close() throws IOException {
        server.stop(true);
    }

    public static void main(String[] args) throws Exception {
        TestSshServer server = new TestSshServer(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("SSH server on 127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }

    // The shell, with the window size noted at its start and at each change.
    private final class WindowWatcher implements Command, ServerSessionAware {
        private final Command shell;

        WindowWatcher(Command shell) {
            this.shell = shell;
        }

        @Override
        public void start(ChannelSession channel, Environment env) throws IOException {
            Runnable note = () -> windowSize = env.getEnv().get(Environment.ENV_COLUMNS) + "x" + env.getEnv().get(Environment.ENV_LINES);
            note.run();
            env.addSignalListener((ch, signal) -> note.run(), Signal.WINCH);
            shell.start(channel, env);
        }

        @Override
        public void setSession(ServerSession session) {
            ((ServerSessionAware) shell).setSession(session);
        }

        @Override
        public void destroy(ChannelSession channel) throws Exception {
            shell.destroy(channel);
        }

        @Override
        public void setInputStream(InputStream in) {
            shell.setInputStream(in);
        }

        @Override
        public void setOutputStream(OutputStream out) {
            shell.setOutputStream(out);
        }

        @Override
        public void setErrorStream(OutputStream err) {
            shell.setErrorStream(err);
        }

        @Override
        public void setExitCallback(ExitCallback callback) {
            shell.setExitCallback(callback);
        }
    }
}
