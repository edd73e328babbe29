/*
 * A knock sequence step that Gson builds from a stored expression, filling knockType and number by
 * name through reflection.
 */
package com.server.auditor.ssh.client.knocking

import com.google.gson.Gson

/**
 * One knock: its type and port, or for a pause the wait in milliseconds.
 */
data class KnockPort(val knockType: KnockType, val number: Int) {
    companion object {
        // A stored knock rule's expression: a JSON array of {"knockType": "TCP", "number": 7000}.
        @JvmStatic
        fun parse(expression: String): Array<KnockPort> = Gson().fromJson(expression, Array<KnockPort>::class.java)
    }
}
