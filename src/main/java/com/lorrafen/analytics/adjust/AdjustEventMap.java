package com.lorrafen.analytics.adjust;

import android.content.Context;

import b.b.d.f;

import com.lorrafen.rx.RxTransformers;
import com.lorrafen.util.AppInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

/**
 * Maps event names to AdjustEntry rows read from a semicolon-separated CSV in the app assets.
 */
final class AdjustEventMap {
    private final Map<String, AdjustEntry> entries;
    private final Context context;
    private final boolean debugMode;
    private final String csvPath;
    private final b.b.k.b_2 eventsSubject;

    public AdjustEventMap(final Context context, String csvPath) {
        this.context = context;
        // Debuggable builds read the ADJUST_TOKEN column, others ADJUST_TOKEN_REL; the choice is
        // fixed per map.
        debugMode = AppInfo.isDebuggable(context);
        this.csvPath = csvPath;
        eventsSubject = b.b.k.b_2.f();
        entries = new androidx.b.a_2<>();

        // Both the success and the error of the load are passed to eventsSubject, which
        // observeEvents returns.
        b.b.b_2.a(() -> this.loadEvents())
                .a(RxTransformers.completableTransformer())
                .b((b.b.d.a_2) eventsSubject::a)
                .a((f<Throwable>) eventsSubject::a)
                .e();
    }

    public b.b.b_2 observeEvents() {
        return eventsSubject;
    }

    private void loadEvents() throws IOException {
        final InputStream inputStream = context.getAssets().open(csvPath);
        Iterable<org.apache.a.b.d> records = org.apache.a.b.b_2.b
                .a(';')
                .s()
                .a(CsvColumn.class)
                .a(new InputStreamReader(inputStream));

        for (org.apache.a.b.d record : records) {
            String name = record.a(CsvColumn.NAME);
            String eventLevel = record.a(CsvColumn.KEY);
            String adjustToken = debugMode ? record.a(CsvColumn.ADJUST_TOKEN) :
                    record.a(CsvColumn.ADJUST_TOKEN_REL);

            // A later row with the same name replaces the earlier one.
            entries.put(name, new AdjustEntry(name, eventLevel, adjustToken));
        }
    }

    public AdjustEntry getEntry(String eventName) {
        // Null means either nothing is loaded or the name is absent.
        if (entries.isEmpty()) {
            return null;
        }
        return entries.get(eventName);
    }

    public boolean hasEvent(String eventName) {
        return entries.containsKey(eventName);
    }
}
