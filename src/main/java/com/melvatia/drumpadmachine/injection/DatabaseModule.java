/*
 * Builds the Room database file presets.db, and allowMainThreadQueries lets queries run on the
 * main thread. Each call builds a new database object, so AppComponentImpl's DoubleCheck wrapper
 * is what keeps one instance.
 */
package com.melvatia.drumpadmachine.injection;

import android.content.Context;

import com.melvatia.drumpadmachine.storage.DPMDataBase;

import javax.inject.Singleton;

public class DatabaseModule {
    @Singleton
    DPMDataBase provideDatabase(Context context) {
        return androidx.room.Room.databaseBuilder(context, DPMDataBase.class, "presets.db")
        .allowMainThreadQueries()
        .build();
    }
}
