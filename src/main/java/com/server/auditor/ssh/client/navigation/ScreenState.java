/*
 * Defines nine screen states as nested final classes. Each has a private constructor and a single
 * public static instance, so states can be compared by identity or by instanceof. The abstract
 * base holds no fields or behaviour and serves only as the common type.
 */
package com.server.auditor.ssh.client.navigation;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Closed set of screen states; every state is a singleton.
 */
public abstract class ScreenState {

     public static final class StateA extends ScreenState {
        /**
         * The private constructor makes this the only StateA object.
         */
        public static final StateA instance = new StateA();
        private StateA() {
            super(null);
        }
    }

    public static final class StateB extends ScreenState {
        public static final StateB instance = new StateB();
        private StateB() {
            super(null);
        }
    }

    public static final class StateC extends ScreenState {
        public static final StateC instance = new StateC();

        private StateC() {
            super(null);
        }
    }

    public static final class StateD extends ScreenState {
        public static final StateD instance = new StateD();

        private StateD() {
            super(null);
        }
    }

    public static final class StateE extends ScreenState {
        public static final StateE instance = new StateE();

        private StateE() {
            super(null);
        }
    }

    public static final class StateF extends ScreenState {
        public static final StateF instance = new StateF();

        private StateF() {
            super(null);
        }
    }

    public static final class StateG extends ScreenState {
        public static final StateG instance = new StateG();

        private StateG() {
            super(null);
        }
    }

    public static final class StateH extends ScreenState {
        public static final StateH instance = new StateH();

        private StateH() {
            super(null);
        }
    }

    public static final class StateI extends ScreenState {
        public static final StateI instance = new StateI();

        private StateI() {
            super(null);
        }
    }

    /**
     * The base constructor is private. Subclasses reach it through the marker constructor and pass
     * null.
     */
    private ScreenState() {
    }

    /**
     * The marker argument is ignored; it only provides a constructor the nested states can call.
     */
    public ScreenState(DefaultConstructorMarker marker) {
        this();
    }
}
