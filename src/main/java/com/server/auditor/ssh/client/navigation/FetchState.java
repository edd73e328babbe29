/*
 * A closed set of fetch states, each a singleton subclass with one shared INSTANCE and no data.
 * The private constructor lets only the nested classes extend FetchState. A state can therefore be
 * tested with instanceof or compared by reference to the matching INSTANCE.
 */
package com.server.auditor.ssh.client.navigation;

public abstract class FetchState {
    /**
     * Private, so no class outside FetchState's body can add a state; the twelve nested classes
     * are its only subtypes.
     */
    private FetchState(){

    }

    public static final class InitialState extends FetchState {
        /**
         * The private constructor below keeps this the only InitialState, so reference equality is
         * enough to recognise it.
         */
        public static final InitialState INSTANCE = new InitialState();
        private InitialState(){}
    }

    public static final class DismissedState extends FetchState {
        public static final DismissedState INSTANCE = new DismissedState();
        private DismissedState(){}
    }

    public static final class RetryingState extends FetchState {
        public static final RetryingState INSTANCE = new RetryingState();
        private RetryingState(){}
    }

    public static final class PendingState extends FetchState {
        public static final PendingState INSTANCE = new PendingState();
        private PendingState(){}
    }

    public static final class TimeoutState extends FetchState {
        public static final TimeoutState INSTANCE = new TimeoutState();
        private TimeoutState(){}
    }

    public static final class ClosedState extends FetchState {
        public static final ClosedState INSTANCE = new ClosedState();
        private ClosedState(){}
    }

    public static final class CancelledState extends FetchState {
        public static final CancelledState INSTANCE = new CancelledState();
        private CancelledState(){}
    }

    public static final class FailureState extends FetchState {
        public static final FailureState INSTANCE = new FailureState();
        private FailureState(){}
    }

    public static final class SuccessState extends FetchState {
        public static final SuccessState INSTANCE = new SuccessState();
        private SuccessState(){}
    }

    public static final class EmptyState extends FetchState {
        public static final EmptyState INSTANCE = new EmptyState();
        private EmptyState(){}
    }

    /**
     * Every state follows this same pattern, so adding a state means adding another nested class
     * here.
     */
    public static final class LoadingState extends FetchState {
        public static final LoadingState INSTANCE = new LoadingState();
        private LoadingState(){}
    }

    public static final class IdleState extends FetchState {
        public static final IdleState INSTANCE = new IdleState();
        private IdleState(){}
    }
}
