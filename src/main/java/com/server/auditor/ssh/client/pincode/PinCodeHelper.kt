/*
 * Example: key "abc" with true gives "abctrue", and a 25-character key keeps only its first 20
 * characters.
 */
package com.server.auditor.ssh.client.pincode

/**
 * Builds the lock flags that PinLockChecker reads back: the first 20 characters of the flag's
 * storage key, then the value.
 */
object PinCodeHelper {
    @JvmStatic
    fun buildPinValue(value: Boolean, key: String): String = key.take(20) + value
}
