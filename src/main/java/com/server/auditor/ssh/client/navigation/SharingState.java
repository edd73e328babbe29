/*
 * Models sharing progress as a family of stateless nested classes. Each has a private constructor
 * and one INSTANCE, created when its class loads. Because each state has exactly one instance,
 * callers can tell states apart by identity or instanceof; states carry no data.
 */
package com.server.auditor.ssh.client.navigation;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class SharingState {
    private SharingState() {
    }

    /**
     * The marker is not read; every nested state passes null and so runs only the private
     * constructor.
     */
    public SharingState(DefaultConstructorMarker marker) {
        this();
    }

    public static final class InitialState extends SharingState {
        /**
         * The private constructor makes this field the only InitialState; the other states follow
         * the same pattern.
         */
        public static final InitialState INSTANCE = new InitialState();

        private InitialState() {
            super(null);
        }
    }


    public static final class SendingState extends SharingState {
        public static final SendingState INSTANCE = new SendingState();

        private SendingState() {
            super(null);
        }
    }

    public static final class SentState extends SharingState {
        public static final SentState INSTANCE = new SentState();

        private SentState() {
            super(null);
        }
    }

    public static final class PendingState extends SharingState {
        public static final PendingState INSTANCE = new PendingState();

        private PendingState() {
            super(null);
        }
    }

    public static final class CompletedState extends SharingState {
        public static final CompletedState INSTANCE = new CompletedState();

        private CompletedState() {
            super(null);
        }
    }

    public static final class IdleState extends SharingState {
        public static final IdleState INSTANCE = new IdleState();

        private IdleState() {
            super(null);
        }
    }

    public static final class StartedState extends SharingState {
        public static final StartedState INSTANCE = new StartedState();

        private StartedState() {
            super(null);
        }
    }

    public static final class FailedState extends SharingState {
        public static final FailedState INSTANCE = new FailedState();

        private FailedState() {
            super(null);
        }
    }

    public static final class DismissedState extends SharingState {
        public static final DismissedState INSTANCE = new DismissedState();

        private DismissedState() {
            super(null);
        }
    }

    public static final class CancelledState extends SharingState {
        public static final CancelledState INSTANCE = new CancelledState();

        private CancelledState() {
            super(null);
        }
    }
}
