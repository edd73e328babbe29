package com.server.auditor.ssh.client.pincode

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.server.auditor.ssh.client.app.TermiusStorage

/**
 * The pin lock screen. With no pin code set there is nothing to unlock, and it closes at once.
 */
class PinScreenActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!TermiusStorage.getInstance().isPinCodeEnabled()) {
            finish()
        }
    }
}
