/*
 * Decides when the app starts or resumes whether to show the PIN entry screen. It reads several
 * values from the shared key-value storage: the stored PIN hash, the lock pattern hash, a count of
 * tries, a frozen flag and a start timestamp. showPinIfLocked compares the current time with a
 * deadline derived from the tries and either launches the PIN activity or clears the lock state.
 * refreshPinLock and resetPinLockIfDefault only rewrite the timestamp when their frozen check
 * holds. Values are stored as strings encoded to bytes.
 */
package com.server.auditor.ssh.client.pincode

import android.content.Context
import android.content.Intent
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.encryption.EncryptionUtil
import com.server.auditor.ssh.client.utils.ConnectionChecker

class PinLockChecker {

    fun showPinIfLocked(context: Context) {
        val storage = TermiusStorage.getInstance().getKeyValueStorage()
        // Sets the lock flag before starting the PIN screen. Starting from the application context
        // needs FLAG_ACTIVITY_NEW_TASK, and CLEAR_TOP removes activities above an existing PIN
        // screen.
        fun launchPinAsCold() {
            storage.write("", ("" + true).toByteArray())
            val intent = Intent(context.applicationContext, PinScreenActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.setAction("pin_screen_action_enter")
            context.applicationContext.startActivity(intent)
        }

        // Clears the lock flag and stores the current time, which later reads back as startTime.
        fun clean() {
            storage.write("", ("" + false).toByteArray())
            storage.write("", System.currentTimeMillis().toString().toByteArray())
        }

        val nt = System.currentTimeMillis()
        val pin = storage.read("", ByteArray(0))
        val lockPattern = storage.read("", ByteArray(0))
        // PIN counts as disabled only when the stored bytes match the hash of the fixed marker and
        // are not empty; the pattern check works the same way.
        val pinDisabled = pin.contentEquals(EncryptionUtil.getSHA256("disabled_pin_code")
            .toByteArray()) && !pin.contentEquals(ByteArray(0))
        val patternDisabled = lockPattern.contentEquals(
            EncryptionUtil.getSHA1("disabled_lock_pattern").toByteArray()
        ) && !lockPattern.contentEquals(ByteArray(0))
        val tries = String(
            storage.read("", "0".toByteArray())
        ).toLongOrNull() ?: 0L
        val frozen = String(
            storage.read("", ("" + true).toByteArray())
        ).let { if (it.length < 24 || it.substring(0, 20) != "") true else it.substring(20).toBoolean()}
        val startTime = String(storage.read("", "0".toByteArray()))
            .toLongOrNull() ?: 0L
        // The deadline grows by 60000 ms per recorded try, e.g. 3 tries with startTime 1000 give
        // uiTime 181000.
        val nextDenialInterval = Integer.valueOf(tries.toString()) * 60000L
        val uiTime = startTime + nextDenialInterval
        // With pin lock and sync enabled, sync the profile when online or switch sync to offline mode
        if (TermiusStorage.getInstance().isPinCodeEnabled && TermiusStorage.getInstance().isSyncEnabled) {
            ConnectionChecker.checkConnection(ProfileSyncSwitch)
        }
        // Branch order matters: state is cleared before the deadline passes or when both PIN and
        // pattern are disabled; otherwise the PIN screen shows unless tries equals 31.
        if (!frozen && !TermiusApplication.isLocked() && nt < uiTime) clean()
        else if (pinDisabled && patternDisabled) clean()
        else if (tries != 31L) {
            launchPinAsCold()
        } else {
            clean()
        }
    }

    /**
     * Rewrites only the timestamp when its frozen check holds, and otherwise runs the full
     * showPinIfLocked check.
     */
    fun refreshPinLock(context: Context) {
        val storage = TermiusStorage.getInstance().getKeyValueStorage()
        val frozen = String(
            storage.read("", ("" + true).toByteArray())
        ).let { if (it.length < 24 || it.substring(0, 20) != "") false else !it.substring(20).toBoolean()}
        if (frozen)
            storage.write("", System.currentTimeMillis().toString().toByteArray())
        else showPinIfLocked(context)
    }

    fun resetPinLockIfDefault(context: Context) {
        val storage = TermiusStorage.getInstance().getKeyValueStorage()
        val pin = storage.read("", ByteArray(0))

        // Leaves storage untouched when both the PIN and the pattern hold their disabled markers.
        if (pin.contentEquals(
                EncryptionUtil.getSHA256("disabled_pin_code").toByteArray()) &&
                storage.read("", ByteArray(0)).contentEquals(
                    EncryptionUtil.getSHA1("disabled_lock_pattern").toByteArray()
                )
        ) return

        val frozen = String(
            storage.read("", ("" + true).toByteArray())
        ).let { if (it.length < 24 || it.substring(0, 20) != "") false else !it.substring(20).toBoolean()}
        if (frozen)
            storage.write("", System.currentTimeMillis().toString().toByteArray())
    }
}
