package com.valmenex.termius.libtermius.wrappers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the terminal library's session manager, with the members the app calls: the
 * sessions open in this run, each under the id it was opened with, until it is closed.
 */
public final class SessionManager {

    /**
     * An open session, as the manager closes it.
     */
    public interface Session {
        void disconnect() throws Exception;
    }

    private static final SessionManager instance = new SessionManager();

    private final Map<Integer, Session> sessions = new LinkedHashMap<>();
    private int nextId = 0;

    public static SessionManager getInstance() {
        return instance;
    }

    public synchronized int addSession(Session session) {
        sessions.put(nextId, session);
        return nextId++;
    }

    public synchronized Session getSession(int id) {
        return sessions.get(id);
    }

    public synchronized void removeSession(int id) {
        sessions.remove(id);
    }

    public synchronized List<Integer> getSessionIds() {
        return new ArrayList<>(sessions.keySet());
    }

    // Each session is closed even when another one fails to.
    public void disconnectAllSessions() {
        List<Session> open;
        synchronized (this) {
            open = new ArrayList<>(sessions.values());
            sessions.clear();
        }
        for (Session session : open) {
            try {
                session.disconnect();
            } catch (Exception e) {
                timber.log.Timber.e(e);
            }
        }
    }
}
