/*
 * Loads terminal input bindings, shake tuning, bell options, sleep prevention and the visual style
 * from AppPreferences once, in the constructor, and exposes them through getters. Missing keys
 * fall back to the defaults written inline, so a fresh install gets disabled actions, an enabled
 * bell with vibration and sound, and the "Material Light" style. No setters exist, so preference
 * changes made after construction are not seen by an existing instance.
 */
package com.server.auditor.ssh.client.ssh.terminal;

import com.server.auditor.ssh.client.app.AppPreferences;

import app.terminal.core.ActionBinding;

public class TerminalSettings {
    private ActionBinding fingerprintDownAction;
    private ActionBinding fingerprintLeftAction;
    private ActionBinding fingerprintRightAction;
    private ActionBinding fingerprintUpAction;
    private ActionBinding shakeAction;
    private double shakeSensitivity;
    private boolean isBellEnabled = false;
    private boolean isBellVibration = false;
    private boolean isBellSound = false;
    private ActionBinding volumeDownAction;
    private ActionBinding volumeUpAction;
    private boolean isPreventSleeping;
    private String terminalStyle;

    public TerminalSettings(AppPreferences appPreferences) {
        boolean bellSound = false;
        // Each gesture and hardware-key binding is built from its stored action name, and an
        // absent key falls back to "Disabled".
        this.fingerprintUpAction = new ActionBinding(appPreferences.getString("fingerprintUp", "Disabled"));
        this.fingerprintDownAction = new ActionBinding(appPreferences.getString("fingerprintDown", "Disabled"));
        this.fingerprintLeftAction = new ActionBinding(appPreferences.getString("fingerprintLeft", "Disabled"));
        this.fingerprintRightAction = new ActionBinding(appPreferences.getString("fingerprintRight", "Disabled"));
        this.volumeUpAction = new ActionBinding(appPreferences.getString("volumeUp", "Disabled"));
        this.volumeDownAction = new ActionBinding(appPreferences.getString("volumeDown", "Disabled"));
        this.shakeAction = new ActionBinding(appPreferences.getString("shake_action", "Disabled"));
        int sensitivity = appPreferences.getInt("shake_sensitivity", 50);
        // Values below 1 are raised to 1, which caps the result at ((101 - 1) + 20) / 100 * 5.4 =
        // 6.48; no upper bound is applied.
        if (((double) sensitivity) < 1.0d) {
            sensitivity = 1;
        }
        // Higher sensitivity setting gives a lower shake threshold
        this.shakeSensitivity = (((101.0d - ((double) sensitivity)) + 20.0d) / 100.0d) * 5.4d;
        this.isPreventSleeping = appPreferences.getBoolean("preventSleeping", false);
        appPreferences.getBoolean("additional_popup_showing_settings", true);
        // Bell notification, vibration and sound all default to on when their keys have never been
        // stored.
        this.isBellEnabled = appPreferences.getBoolean("bell_settings", true);
        this.isBellVibration = appPreferences.getBoolean("bell_vibration", true);
        if (appPreferences.getBoolean("bell_sound", true)) {
            bellSound = true;
        }
        // Ends up equal to the stored "bell_sound" flag, or true if that key is absent.
        this.isBellSound = bellSound;
        appPreferences.getString("terminal_tabs_settings", "show_always");
        // The stored style name is returned unchanged by getTerminalStyle, with no check that it
        // names a known style.
        this.terminalStyle = appPreferences.getString("terminal_style_setting", "Material Light");
    }

    public ActionBinding getFingerprintDownAction() {
        return this.fingerprintDownAction;
    }

    public ActionBinding getFingerprintLeftAction() {
        return this.fingerprintLeftAction;
    }

    public ActionBinding getFingerprintRightAction() {
        return this.fingerprintRightAction;
    }

    public ActionBinding getFingerprintUpAction() {
        return this.fingerprintUpAction;
    }

    public ActionBinding getShakeAction() {
        return this.shakeAction;
    }

    /**
     * Already derived in the constructor, so stored settings from 1 to 100 give values from 6.48
     * down to 1.134.
     */
    public double getShakeSensitivity() {
        return this.shakeSensitivity;
    }

    public String getTerminalStyle() {
        return this.terminalStyle;
    }

    public ActionBinding getVolumeDownAction() {
        return this.volumeDownAction;
    }

    public ActionBinding getVolumeUpAction() {
        return this.volumeUpAction;
    }

    public boolean isBellEnabled() {
        return this.isBellEnabled;
    }

    /**
     * Reads the stored "preventSleeping" flag, which is false when the key has never been set.
     */
    public boolean isPreventSleeping() {
        return this.isPreventSleeping;
    }

    public boolean isBellSoundEnabled() {
        return this.isBellSound;
    }

    public boolean isBellVibrationEnabled() {
        return this.isBellVibration;
    }
}
