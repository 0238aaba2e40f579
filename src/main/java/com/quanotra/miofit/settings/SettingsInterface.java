/*
 * Reads and replaces the settings data object that a settings file holds.
 */
package com.quanotra.miofit.settings;

public interface SettingsInterface {
    SettingsData getSettingsData();
    void setSettingsData(SettingsData settingsData);
}
