/*
 * Mutable row object for preset settings: a no-argument constructor plus getters and setters let
 * the database layer fill it field by field, and toString prints all three fields for logging.
 */
package com.melvatia.drumpadmachine.storage.dto;

import androidx.annotation.Keep;

/**
 * One row of the "settings" table: whether a preset pack is on disk and which pack version it
 * holds. Columns as PresetSettingsDAOImpl and DPMDataBase_Impl write and read them.
 */
@Keep
public class PresetSettingsDTO {

    /**
     * The preset id and the row's key: upsertSettings treats a second row with the same id as an
     * update.
     */
    private int id;
    private boolean downloaded;
    private int version;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "PresetSettingsDTO{id=" + id + ", downloaded=" + downloaded + ", version=" + version + "}";
    }
}
