/*
 * Room database that exposes two DAOs, one for preset settings and one for purchases, both built
 * by DPMDataBase_Impl.
 */
package com.melvatia.drumpadmachine.storage;

import androidx.annotation.Keep;
import androidx.room.RoomDatabase;

import com.melvatia.drumpadmachine.storage.dao.PresetSettingsDAO;
import com.melvatia.drumpadmachine.storage.dao.PurchasesDAO;

@Keep
public abstract class DPMDataBase extends RoomDatabase {

    public abstract PresetSettingsDAO presetSettings();

    public abstract PurchasesDAO purchases();

}
