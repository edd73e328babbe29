package com.server.auditor.ssh.client.pincode.pattern

import androidx.appcompat.app.AppCompatActivity

/**
 * The lock pattern screen.
 */
class LockPatternActivity : AppCompatActivity()
