/*
 * Loads a semicolon-delimited CSV asset into a map of AdjustEntry records keyed by event name. It
 * takes the debug or the release token column depending on whether the app is debuggable. Loading
 * starts in the constructor as a Completable composed with a shared transformer, and its outcome
 * is mirrored into a subject that observeEvents returns. Lookups can run before loading ends and
 * then see an empty or partial map.
 */
package com.lorrafen.analytics.adjust;

import android.content.Context;

import com.lorrafen.rx.RxTransformers;
import com.lorrafen.util.AppInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

final class AdjustEventMap {
    private final Map<String, AdjustEntry> entries;
    private final Context context;
    private final boolean debugMode;
    private final String csvPath;
    /**
     * Completes when the CSV has been read or errors with the load failure, and replays that end
     * state to later subscribers.
     */
    private final io.reactivex.subjects.CompletableSubject eventsSubject;

    public AdjustEventMap(final Context context, String csvPath) {
        this.context = context;
        debugMode = AppInfo.isDebuggable(context);
        this.csvPath = csvPath;
        eventsSubject = io.reactivex.subjects.CompletableSubject.create();
        entries = new androidx.collection.ArrayMap<>();

        io.reactivex.Completable.fromAction(() -> this.loadEvents())
                .compose(RxTransformers.completableTransformer())
                .doOnComplete(eventsSubject::onComplete)
                .doOnError(eventsSubject::onError)
                .subscribe();
    }

    public io.reactivex.Completable observeEvents() {
        return eventsSubject;
    }

    private void loadEvents() throws IOException {
        final InputStream inputStream = context.getAssets().open(csvPath);
        // withFirstRecordAsHeader skips the file's first row, then withHeader(CsvColumn.class)
        // names the columns after the enum constants, so columns are matched by position in enum
        // order, not by the file's header text.
        Iterable<org.apache.commons.csv.CSVRecord> records = org.apache.commons.csv.CSVFormat.EXCEL
                .withDelimiter(';')
                .withFirstRecordAsHeader()
                .withHeader(CsvColumn.class)
                .parse(new InputStreamReader(inputStream));

        for (org.apache.commons.csv.CSVRecord record : records) {
            String name = record.get(CsvColumn.NAME);
            String key = record.get(CsvColumn.KEY);
            // Debuggable builds read ADJUST_TOKEN, other builds ADJUST_TOKEN_REL.
            String adjustToken = debugMode ? record.get(CsvColumn.ADJUST_TOKEN) :
                    record.get(CsvColumn.ADJUST_TOKEN_REL);

            // A later row with the same name replaces the earlier one.
            entries.put(name, new AdjustEntry(name, key, adjustToken));
        }
        inputStream.close();
    }

    public AdjustEntry getEntry(String eventName) {
        // Returns null both before any row has loaded and for a name the table lacks.
        if (entries.isEmpty()) {
            return null;
        }
        return entries.get(eventName);
    }

    public boolean hasEvent(String eventName) {
        return entries.containsKey(eventName);
    }
}
