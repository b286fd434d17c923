/*
 * Declares load and save operations, each taking a settings document element.
 */
package com.torrazo.embeddedsw.bsp.settings;

import com.torrazo.embeddedsw.bsp.schema.SettingsDocument;

public interface IPersist {
    public void load(SettingsDocument.Settings settings);

    public void save(SettingsDocument.Settings settings);
}
