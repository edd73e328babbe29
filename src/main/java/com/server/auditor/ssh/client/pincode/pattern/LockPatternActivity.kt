/*
 * The compare action's string is prefixed with the package name, as Android intent actions
 * conventionally are.
 */
package com.server.auditor.ssh.client.pincode.pattern

import androidx.appcompat.app.AppCompatActivity

/**
 * The lock pattern screen.
 */
class LockPatternActivity : AppCompatActivity() {

    companion object {
        // The action that asks the user to draw the stored pattern again.
        const val ACTION_COMPARE_PATTERN = "com.server.auditor.ssh.client.pincode.pattern.compare_pattern"
    }
}
