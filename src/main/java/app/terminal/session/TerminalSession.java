/*
 * Connects a terminal transport to an emulator in both directions. Bytes the transport writes go
 * into an in-memory pipe, and a dedicated parser thread decodes them with the session encoding. It
 * feeds them through OutputDecoder into the Emulator, then notifies the key handler and the text
 * listener. Input goes the other way: the send methods turn characters and key actions into bytes
 * in the same encoding and write them to the connected transport, and an optional KeyHandler sees
 * them first. The transport listener starts the parser thread on the first connect, disconnect
 * stops and joins it, and emulatorCallback carries the emulator's own replies back to the
 * transport.
 */
package app.terminal.session;

import com.valmenex.terminal.utils.logging.CrashReporter;
import com.valmenex.termius.libtermius.wrappers.SessionManager;
import com.server.auditor.ssh.client.app.AppStorage;
import com.server.auditor.ssh.client.ssh.terminal.TerminalEvents;
import com.server.auditor.ssh.client.utils.EventBus;

import app.terminal.core.ActionBinding;
import app.terminal.core.EmulatorCallback;
import app.terminal.core.decoder.OutputDecoder;
import app.terminal.core.decoder.ScreenLine;
import app.terminal.core.emulator.Emulator;
import app.terminal.core.emulator.EmulatorFactory;
import app.terminal.core.emulator.EmulatorListener;
import app.terminal.core.input.KeyHandler;
import app.terminal.core.input.ScreenInfoProvider;
import app.terminal.core.io.transport.events.state.OnTransportStateChangedListener;
import app.terminal.core.io.transport.impl.TerminalTransport;
import app.terminal.core.io.transport.types.OsType;
import app.terminal.core.io.transport.types.TerminalSessionType;
import app.terminal.core.io.transport.types.TransportType;
import app.terminal.session.base.BaseSession;
import app.terminal.core.session.common.types.SessionType;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import terminal.emulation.core.KeyMapper;
import terminal.emulation.core.TerminalKey;

public final class TerminalSession extends BaseSession<TerminalTransport> implements SessionManager.Session {
    // Reads the transport output from the pipe and feeds it to the emulator.
    class ParserTask implements Runnable {
        /**
         * Volatile because the disconnect path clears it from another thread while run polls it
         * between reads; a read that is already blocked cannot see the change, which is why
         * stopParsing also interrupts and closes.
         */
        volatile boolean running;

        /**
         * Wall-clock time of the last snapshot check; starting at zero makes the first chunk
         * always pass the one-second test, so with logging on a snapshot follows the very first
         * output.
         */
        long lastUpdateTime = 0;

        /**
         * Interrupting the parser thread unblocks a pending read so the loop can exit.
         */
        public void stopParsing() throws IOException {
            running = false;
            // A read blocked on the pipe holds the reader's lock; interrupting makes it return.
            parserThread.interrupt();
            // notifyAll may only be called while holding the reader's monitor, otherwise it throws
            // IllegalMonitorStateException.
            synchronized (outputReader) {
                outputReader.notifyAll();
            }
            // Closing the reader also closes the pipe's read end, so any further read fails with
            // an IOException that run catches and reports, ending the loop.
            outputReader.close();
        }

        @Override
        public void run() {
            Thread.currentThread().setName("Parser Thread");

            // Room for 64K chars per read, matching the pipe's byte capacity; each read returns
            // whatever has been decoded so far, from one char up to this size.
            char[] buffer = new char[65536];

            running = true;

            try {
                while (running && !Thread.currentThread().isInterrupted()) {
                    // Blocks until the transport writes into the pipe; returns -1 once the write
                    // end is closed and the buffer is drained.
                    int count = outputReader.read(buffer);

                    if (-1 == count) {
                        break;
                    }

                    // The reader has already decoded these count chars, so a multi-byte sequence
                    // split across two pipe writes arrives here whole.
                    String source = new String(buffer, 0, count);

                    outputDecoder.decode(source);

                    // Snapshot events are posted at most once per second.
                    if ((System.currentTimeMillis() - lastUpdateTime) >= 1000L) {
                        lastUpdateTime = System.currentTimeMillis();

                        if (AppStorage.getInstance().isLoggingEnabled()) {
                            EventBus.getInstance().post(
                                    new TerminalEvents.ScreenSnapshotEvent(emulator.getSnapshot()));
                        }
                    }

                    // Runs after every decoded chunk and before the output timestamp and the
                    // callbacks below, so they all see the screen as it stands after this chunk.
                    emulator.flush();

                    // nanoTime is monotonic, so callers measuring idle time through
                    // getLastOutputTime are unaffected by wall-clock changes.
                    lastOutputTime.set(System.nanoTime());

                    if (keyHandler != null) {
                        keyHandler.onScreenUpdated();
                    }

                    // The flag is cleared before the text is read, so each ready state leads to at
                    // most one onTextReceived call from this loop.
                    if (emulator.isTextReady()) {
                        emulator.setTextReady(false);

                        if (outputListener != null) {
                            outputListener.onTextReceived(emulator.getText());
                        }
                    }
                }
            } catch (IOException ioe) {
                CrashReporter.reportException(ioe);
            }
        }
    }

    /**
     * Created in initialize from the transport's session type; all display, cursor and
     * buffer-resize work in this class goes through it.
     */
    private Emulator emulator;

    /**
     * Pixel size given at construction, sent once on connect; resize passes its own width and
     * height straight to the transport and leaves these fields unchanged.
     */
    private int pixelWidth;
    private int pixelHeight;

    /**
     * Charset for both directions: the pipe reader decodes output with it and sendChars encodes
     * input with it.
     */
    private String encoding = "UTF-8";

    private int maxHistory;

    private OutputDecoder outputDecoder;

    private KeyHandler keyHandler;

    private ScreenInfoProvider screenInfo;

    private EmulatorListener emulatorListener;

    private TextCallback outputListener;

    private ParserTask parser = new ParserTask();

    /**
     * Created once with the session; a Thread can be started only once, and onConnected starts it
     * only while it is still NEW, so a reconnect does not relaunch parsing.
     */
    private Thread parserThread = new Thread(parser);

    private boolean ready = false;

    /**
     * Written by the parser thread and handed out to callers by reference, hence atomic.
     */
    private AtomicLong lastOutputTime = new AtomicLong();

    private InputStreamReader outputReader = null;

    /**
     * BaseSession rejects a transport whose session type is not Terminal; a null encoding keeps
     * UTF-8.
     */
    public TerminalSession(int columns, int rows, int width, int height, TerminalTransport transport,
                           String encoding)
            throws IOException {
        super(SessionType.Terminal, transport);

        if (encoding != null) {
            this.encoding = encoding;
        }

        // Transport output lands in this 64K-byte pipe; a writer blocks while the buffer is full
        // until the parser thread reads.
        final PipedInputStream outputStream = new PipedInputStream(65536);
        final PipedOutputStream outputPipeStream = new PipedOutputStream(outputStream);

        try {
            outputReader = new InputStreamReader(outputStream, this.encoding);
        } catch (UnsupportedEncodingException uee) {
            // The field is replaced too, so sendChars encodes with the same charset the reader
            // decodes with.
            this.encoding = StandardCharsets.UTF_8.name();
            outputReader = new InputStreamReader(outputStream, StandardCharsets.UTF_8);
        }

        // Attached before connect, so early output waits in the pipe until the parser thread
        // starts.
        transport.setOutputStream(outputPipeStream);

        initialize(columns, rows, width, height, transport);

        // Seeds the idle timer at creation so getLastOutputTime has a value before any output
        // arrives.
        lastOutputTime.set(System.nanoTime());
    }

    public OsType getOSType() {
        return mTransport.getOSType();
    }

    @Override
    protected void onConnectProcessingFailed(Exception e) {
        getSessionLogger().log(e.getMessage());
        notifyFailed(e);
    }

    /**
     * Called from onConnected before the parser starts, telling the remote end the current grid
     * and the pixel size from construction.
     */
    @Override
    protected void onConnectProcessingSuccessful() {
        mTransport.resize(emulator.getColumns(), emulator.getRows(), pixelWidth,
                pixelHeight);
    }

    /**
     * BaseSession.disconnect calls this after the transport disconnect; once join returns, the
     * parser thread has left run and makes no further callbacks.
     */
    @Override
    protected void onDisconnectProcessingSuccessful() {
        if (parser.running) {
            parser.running = false;
            try {
                parser.stopParsing();
                parserThread.join();
            } catch (InterruptedException | IOException ex) {
                CrashReporter.reportException(ex);
            }
        }
    }

    private ScreenInfoProvider createScreenInfo() {
        return new ScreenInfoProvider() {
            @Override
            public ScreenLine[] getLines() {
                // Reads the emulator on every call rather than keeping a copy, so the key handler
                // always sees the current screen.
                return emulator.getLines();
            }

            @Override
            public int getCursorPosition() {
                int lineSize = emulator.getCurrentLine().getLength();

                // Flattens the cursor into one index, using the current line's length as the row
                // width: row 3, column 5 on 80-char lines gives 3 * 80 + 5 = 245. sendChars
                // computes the same index.
                return emulator.getCursorRow() * lineSize + emulator.getCursorColumn();
            }
        };
    }

    public KeyHandler getKeyHandler() {
        return keyHandler;
    }

    public int getMaxHistory() {
        return maxHistory;
    }

    public AtomicLong getLastOutputTime() {
        return lastOutputTime;
    }

    public Emulator getTerminalDisplay() {
        return emulator;
    }

    public final TerminalSessionType getTerminalSessionType() {
        return mTransport.getTerminalSessionType();
    }

    public TransportType getTransportType() {
        return mTransport.getTransportType();
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * The emulator must exist before OutputDecoder and the screen info wrap it, and the callback
     * and transport listener are attached here, before any connect can deliver events.
     */
    private void initialize(int columns, int rows, int width, int height, TerminalTransport transport) {
        pixelWidth = width;
        pixelHeight = height;

        // The transport's session type selects the emulator; columns and rows set its initial
        // grid.
        emulator = EmulatorFactory.create(
                transport.getTerminalSessionType().asValue(), columns, rows);
        emulator.setEmulatorCallback(emulatorCallback);

        mTransport = transport;

        mTransport.setOnTransportStateChangedListener(transportListener);

        outputDecoder = new OutputDecoder(emulator);

        screenInfo = createScreenInfo();
    }

    public List<String> getHistoryCommands() {
        return mTransport.getHistoryCommands();
    }

    public void sendString(String command) {
        if (mTransport.isConnected()) {
            sendChars(command.toCharArray());
        }
    }

    public void sendChar(char character) {
        sendChars(new char[]{character});
    }

    /**
     * Writes nothing while disconnected. A single char goes to handleChar first and is dropped if
     * that returns true; longer input goes to handleChars and is always sent.
     */
    public void sendChars(char[] chars) {
        if (mTransport.isConnected()) {
            String text = new String(chars);

            if (keyHandler != null) {
                if (chars.length == 1) {
                    int position = emulator.getCursorRow() * emulator.getCurrentLine().getLength()
                            + emulator.getCursorColumn();

                    if (keyHandler.handleChar(chars[0], position)) {
                        return;
                    }
                } else {
                    int position = emulator.getCursorRow() * emulator.getCurrentLine().getLength()
                            + emulator.getCursorColumn();

                    keyHandler.handleChars(chars, position);
                }
            }

            try {
                // Encoded with the session charset, so in UTF-8 a char such as 'é' is written as
                // two bytes.
                mTransport.write(text.getBytes(encoding));
            } catch (UnsupportedEncodingException uee) {
                CrashReporter.reportException(uee);
            }
        }
    }

    /**
     * Ctrl maps the char through KeyMapper; Alt adds an ESC prefix, so Alt+x is sent as two
     * single-char writes, ESC then 'x', each passing the key handler on its own.
     */
    public void sendCharWithModifiers(char ch, boolean ctrl, boolean alt) {
        if (ctrl) {
            ch = KeyMapper.toControlChar(ch);
        }

        if (alt) {
            sendChar('\u001b');
        }

        sendChar(ch);
    }

    public void sendSpecialKey(TerminalKey key) {
        if (mTransport.isConnected()) {
            // Keys KeyMapper cannot translate come back null and send nothing.
            char[] chars = KeyMapper.toSpecialChars(key);

            if (chars != null) {
                sendChars(chars);
            }
        }
    }

    /**
     * Terminal_Key bindings carry their own chars, and Other_Key maps to one printable char or a
     * Ctrl combination. Any other type or unlisted key sends nothing.
     */
    public void handleKeyAction(final ActionBinding action) {
        if (action.getType() == ActionBinding.Type.Terminal_Key) {
            sendChars(action.getChars());
        } else if (action.getType() == ActionBinding.Type.Other_Key) {
            ActionBinding.Key key = action.getOtherKey();

            if (key == ActionBinding.Key.Tab) {
                sendChar('\t');
            } else if (key == ActionBinding.Key.Colon) {
                sendChar(':');
            } else if (key == ActionBinding.Key.Dot) {
                sendChar('.');
            } else if (key == ActionBinding.Key.Slash) {
                sendChar('/');
            } else if (key == ActionBinding.Key.Space) {
                sendChar(' ');
            } else if (key == ActionBinding.Key.Dollar) {
                sendChar('$');
            } else if (key == ActionBinding.Key.Minus) {
                sendChar('-');
            } else if (key == ActionBinding.Key.Question) {
                sendChar('?');
            } else if (key == ActionBinding.Key.CtrlC) {
                sendCharWithModifiers('c', true, false);
            } else if (key == ActionBinding.Key.CtrlL) {
                sendCharWithModifiers('l', true, false);
            } else if (key == ActionBinding.Key.CtrlX) {
                sendCharWithModifiers('x', true, false);
            } else if (key == ActionBinding.Key.CtrlZ) {
                sendCharWithModifiers('z', true, false);
            }
        }
    }

    public void setMaxHistory(int value) {
        maxHistory = value;
    }

    /**
     * A width or height of -1 makes the call do nothing. For example, 80x24 to 100x24 with the
     * same pixels returns true after resizing the buffer and then the transport, and repeating the
     * call returns false.
     */
    public boolean resize(int columns, int rows, int width, int height) {
        if (width != -1 && height != -1 && mTransport != null) {
            int oldColumns = emulator.getColumns();
            int oldRows = emulator.getRows();

            int oldWidth = mTransport.getWidth();
            int oldHeight = mTransport.getHeight();

            if (oldColumns == columns && oldRows == rows && width == oldWidth && height == oldHeight) {
                return false;
            }

            emulator.resizeBuffer(columns, rows);

            mTransport.resize(columns, rows, width, height);

            return true;
        }

        return false;
    }

    public void setOutputListener(TextCallback listener) {
        this.outputListener = listener;
    }

    /**
     * emulatorCallback.resize forwards to this same listener, so it also hears resizes the
     * emulator starts.
     */
    public void setEmulatorListener(EmulatorListener listener) {
        emulatorListener = listener;

        emulator.setEmulatorListener(emulatorListener);
    }

    /**
     * The handler gets screenInfo so it can read lines and the cursor index itself; null detaches
     * it from sendChars and the parser loop.
     */
    public void setKeyHandler(KeyHandler keyHandler) {
        this.keyHandler = keyHandler;

        if (keyHandler != null) {
            keyHandler.setScreenInfo(screenInfo);
        }
    }

    /**
     * Relays transport events to BaseSession's notify methods, which post them to the thread that
     * called connect.
     */
    private OnTransportStateChangedListener transportListener = new OnTransportStateChangedListener() {
        @Override
        public void onMetadataUpdate() {
            notifyOnMetadataUpdate();
        }

        @Override
        public void onFail(Exception e) {
            getSessionLogger().log(e.getMessage());
            notifyFailed(e);
        }

        @Override
        public void onConnected() {
            // The size is sent before the parser thread starts and before listeners hear
            // onConnect.
            onConnectProcessingSuccessful();

            if (parserThread.getState() == Thread.State.NEW) {
                parserThread.start();
            }

            notifyOnConnect();
        }

        @Override
        public void onPause() {
            notifyOnPause();
        }

        @Override
        public void onDisconnected() {
            notifyOnDisconnect();
        }

        @Override
        public void onResume() {
            notifyOnResume();
        }
    };

    /**
     * write sends emulator-generated bytes straight to the transport, skipping the encoding and
     * key handler that sendChars uses; resize only informs the listener.
     */
    private EmulatorCallback emulatorCallback = new EmulatorCallback() {
        @Override
        public void write(byte[] data) {
            mTransport.write(data);
        }

        @Override
        public void resize(int columns, int rows) {
            if (emulatorListener != null) {
                emulatorListener.onResize(columns, rows);
            }
        }
    };
}
