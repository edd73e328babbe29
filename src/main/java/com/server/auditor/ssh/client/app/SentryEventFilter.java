/*
 * Singleton Sentry before-send callback that hands each event and its hint to TermiusApplication
 * and returns the same event, so Sentry still sends it.
 */
package com.server.auditor.ssh.client.app;

import io.sentry.core.SentryEvent;
import io.sentry.core.SentryOptions;

public final class SentryEventFilter implements SentryOptions.BeforeSendCallback {
    public static final SentryEventFilter instance = new SentryEventFilter();

    @Override
    public final SentryEvent execute(SentryEvent event, Object hint) {
        TermiusApplication.onSentryEvent(event, hint);
        return event;
    }

    private SentryEventFilter() {
    }
}
