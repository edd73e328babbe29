/*
 * Everything runs in onCreate and the unlock button's listener, which read the pin state from
 * TermiusStorage each time. The intent action alone decides whether a result is set.
 */
package com.server.auditor.ssh.client.pincode

import android.app.Activity
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage

/**
 * The pin lock screen. With no pin code set there is nothing to unlock, and it closes at once
 * (a confirmation succeeds).
 * Otherwise it asks for the pin and compares its hash with the stored one: on a match it closes
 * ("pin_screen_action_enter") or returns RESULT_OK ("pin_screen_action_confirm"); a wrong pin is
 * refused.
 */
class PinScreenActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!TermiusStorage.getInstance().isPinCodeEnabled()) {
            // The return skips setContentView, so no layout is shown before finishing.
            if (intent.action == "pin_screen_action_confirm") setResult(Activity.RESULT_OK)
            finish()
            return
        }
        setContentView(R.layout.pin_screen_activity)
        val pinView = requireViewById<EditText>(R.id.pin)
        requireViewById<TextView>(R.id.unlock_button).setOnClickListener {
            val pin = pinView.text.toString()
            if (TermiusStorage.getInstance().isPinCode(pin)) {
                // A matching pin is kept in pinStorage before finishing, so the entered pin is
                // still available after the screen closes.
                TermiusStorage.getInstance().pinStorage.pin = pin
                if (intent.action == "pin_screen_action_confirm") setResult(Activity.RESULT_OK)
                finish()
            } else {
                // The field is cleared for another try and the prompt shows the wrong-pin text,
                // while the screen stays open.
                pinView.text.clear()
                requireViewById<TextView>(R.id.textInPinScreen).setText(R.string.pin_wrong)
            }
        }
    }

    // The lock screen stays until the pin is entered; a confirmation may be given up.
    override fun onBackPressed() {
        // For the lock, back moves the whole task to the background instead of finishing, so this
        // screen is still on top when the task returns.
        if (intent.action == "pin_screen_action_confirm") super.onBackPressed() else moveTaskToBack(true)
    }
}
