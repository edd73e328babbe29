/*
 * Holds the transport and lifecycle shared by sessions. The constructor checks that the transport
 * matches the session type, connect records the start time and opens the transport, and disconnect
 * closes it once, runs the subclass hook and records the end time. State changes reach one
 * OnSessionStateChangedListener through an Android Handler created in connect, so listener calls
 * run on the thread that called connect.
 */
package app.terminal.session.base;

import android.os.Handler;

import com.valmenex.terminal.utils.logging.CrashReporter;

import app.terminal.core.io.transport.impl.SessionLogger;
import app.terminal.core.io.transport.impl.Transport;
import app.terminal.core.session.common.listeners.state.OnSessionStateChangedListener;
import app.terminal.core.session.common.types.SessionType;
import timber.log.Timber;

import java.util.Calendar;
import java.util.Date;

public abstract class BaseSession<T extends Transport> {
    private SessionType mType;

    private OnSessionStateChangedListener mOnSessionStateChanged;

    /**
     * Makes disconnect run the transport disconnect and subclass hook once; setDisconnectStarted
     * sets it without disconnecting, so the next disconnect takes the dispose branch.
     */
    private boolean mDisconnectStarted = false;

    protected T mTransport;

    private Date mStartTime;

    private Date mEndTime;

    private String network;

    /**
     * Created on each connect; every notify method posts through it, so connect must run before
     * any of them.
     */
    private Handler mConnectHandler;

    protected BaseSession(SessionType type, final T transport) {
        if (transport == null) {
            throw new IllegalArgumentException("Transport may not be null!");
        } else if (transport.getSessionType() != type) {
            throw new IllegalArgumentException("Type of transport is incompatible!");
        }

        mType = type;
        mTransport = transport;
    }

    private Date getCurrentDateTime() {
        return Calendar.getInstance().getTime();
    }

    protected abstract void onConnectProcessingFailed(Exception e);

    /**
     * Must be called on a thread with a Looper, since new Handler() binds to it, and the handler
     * is rebound before the connected check. Returns false only when already connected; a throwing
     * transport connect is reported and passed to onConnectProcessingFailed, yet this still
     * returns true.
     */
    public final boolean connect() {
        mConnectHandler = new Handler();

        if (mTransport.isConnected()) {
            return false;
        }

        try {
            // The start time is kept even if the connect attempt throws.
            mStartTime = getCurrentDateTime();

            mTransport.connect();
        } catch (Exception e) {
            CrashReporter.reportException(e);
            Timber.e(e);

            onConnectProcessingFailed(e);
        }

        return true;
    }

    protected abstract void onConnectProcessingSuccessful();

    protected abstract void onDisconnectProcessingSuccessful();

    /**
     * The first call disconnects, runs onDisconnectProcessingSuccessful and then records the end
     * time; an exception from the transport disconnect propagates before the hook and end time.
     */
    public final void disconnect()
            throws Exception {
        if (mTransport != null && !mDisconnectStarted) {
            mDisconnectStarted = true;

            mTransport.disconnect();

            onDisconnectProcessingSuccessful();

            mEndTime = getCurrentDateTime();
        } else if (mTransport != null && isConnected()) {
            mTransport.dispose();
        }
    }

    public String getNetwork() {
        return network;
    }

    public final Date getSessionEndTime() {
        return mEndTime;
    }

    public SessionLogger getSessionLogger() {
        return mTransport.getLogger();
    }

    public final Date getSessionStartTime() {
        return mStartTime;
    }

    public SessionType getType() {
        return mType;
    }

    public final boolean isConnected() {
        return mTransport.isConnected();
    }

    public boolean isDisconnectStarted() {
        return mDisconnectStarted;
    }

    protected void notifyFailed(final Exception e) {
        // Posting moves listener code to the connect thread even when the transport reports from
        // another thread; the listener is read when the runnable runs, so one set after posting
        // still gets the event.
        mConnectHandler.post(new Runnable() {
            public void run() {
                if (mOnSessionStateChanged != null) {
                    mOnSessionStateChanged.onFailed(e);
                }
            }
        });
    }

    protected void notifyOnConnect() {
        mConnectHandler.post(new Runnable() {
            public void run() {
                if (mOnSessionStateChanged != null) {
                    mOnSessionStateChanged.onConnect();
                }
            }
        });
    }

    protected void notifyOnDisconnect() {
        mConnectHandler.post(new Runnable() {
            public void run() {
                if (mOnSessionStateChanged != null) {
                    mOnSessionStateChanged.onDisconnect();
                }
            }
        });
    }

    protected void notifyOnMetadataUpdate() {
        mConnectHandler.post(new Runnable() {
            public void run() {
                if (mOnSessionStateChanged != null) {
                    mOnSessionStateChanged.onMetadataUpdate();
                }
            }
        });
    }

    protected void notifyOnPause() {
        mConnectHandler.post(new Runnable() {
            public void run() {
                if (mOnSessionStateChanged != null) {
                    mOnSessionStateChanged.onPause();
                }
            }
        });
    }

    protected void notifyOnResume() {
        mConnectHandler.post(new Runnable() {
            public void run() {
                if (mOnSessionStateChanged != null) {
                    mOnSessionStateChanged.onResume();
                }
            }
        });
    }

    public final void setDisconnectStarted() {
        mDisconnectStarted = true;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public final void setOnSessionStateChangedListener(OnSessionStateChangedListener listener) {
        mOnSessionStateChanged = listener;
    }
}
