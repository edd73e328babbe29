/*
 * A static wrapper over the Sentry SDK, so both Java and Kotlin callers report through one object.
 */
package com.valmenex.terminal.utils.logging

import io.sentry.core.Sentry
import io.sentry.core.protocol.User

/**
 * The app's one error reporter: hands handled exceptions and the user's id on to Sentry.
 */
object CrashReporter {

    @JvmStatic
    fun reportException(e: Throwable) {
        Sentry.captureException(e)
    }

    // A value the next report carries as a breadcrumb.
    @JvmStatic
    fun log(key: String, value: String) {
        // The breadcrumb is a single "key: value" message.
        Sentry.addBreadcrumb("$key: $value")
    }

    @JvmStatic
    fun setUserId(userId: String?) {
        // A null id sets a user that has no id.
        Sentry.setUser(User().apply { id = userId })
    }
}
