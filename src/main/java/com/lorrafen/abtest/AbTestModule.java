/*
 * Turns each A/B config from the config manager into stored groups and sends each test's server
 * events once per group change. The constructor subscribes applyConfig to the config stream.
 * Everything goes through one storage holding two maps: current groups for the app, and applied
 * groups, the last group whose events were sent.
 */
package com.lorrafen.abtest;

import android.content.Context;

import com.lorrafen.abtest.config.AbTest;
import com.lorrafen.abtest.config.AbTestConfig;
import com.lorrafen.abtest.config.AbTestConfigDeserializerV1;
import com.lorrafen.abtest.json.GroupMapConverter;
import com.lorrafen.abtest.log.AbTestLogger;
import com.lorrafen.abtest.storage.AbTestGroupStorage;
import com.lorrafen.analytics.EventDispatcher;
import com.lorrafen.analytics.event.Event;
import com.lorrafen.config.ConfigManager;

import java.util.Map;

import io.reactivex.Observable;

/**
 * A/B test groups: the config's ab_groups become the current groups; a test's server events are
 * sent once each time its group changes; the app may set a group itself.
 */
public final class AbTestModule {

    /**
     * Null until init, so getInstance returns null before it.
     */
    private static AbTestModule instance;

    private final AbTestGroupStorage storage;
    private final GroupMapConverter converter = new GroupMapConverter();

    public static synchronized void init(Context context) {
        // Only the first call builds the module; later calls, even with another context, change
        // nothing.
        if (instance == null) {
            instance = new AbTestModule(context.getApplicationContext());
        }
    }

    public static AbTestModule getInstance() {
        return instance;
    }

    private AbTestModule(Context context) {
        storage = new AbTestGroupStorage(context, converter);
        ConfigManager.getInstance(context)
                .registerConfigAdapter(AbTestConfig.class, new AbTestConfigDeserializerV1())
                .subscribe(this::applyConfig, error -> AbTestLogger.logError("Can not read A/B test config", error));
    }

    private void applyConfig(AbTestConfig config) {
        Map<String, String> current = storage.getCurrentGroups();
        Map<String, String> applied = storage.getAppliedGroups();
        for (AbTest test : config.getTests().values()) {
            current.put(test.getName(), test.getGroup());
            // Example: applied holds x = A and a config puts x in group B, so x's events are sent
            // and B is recorded; the same config delivered again sends nothing.
            if (!test.getGroup().equals(applied.get(test.getName()))) {
                for (Event event : test.getServerEvents()) {
                    event.sendTo(EventDispatcher.getInstance());
                }
                applied.put(test.getName(), test.getGroup());
            }
        }
        storage.saveCurrentGroups(current);
        storage.saveAppliedGroups(applied);
    }

    /**
     * @return the test's current group on subscribe and on each change; "" while it has none
     */
    public Observable<String> observeGroup(String test) {
        return storage.observeCurrentGroups()
                .map(json -> {
                    String group = converter.parseGroups(json).get(test);
                    return group == null ? "" : group;
                });
    }

    public void setGroup(String test, String group) {
        Map<String, String> current = storage.getCurrentGroups();
        // Only the current map changes. Example: after setGroup(x, C) with applied x = B, a config
        // naming x in B sets current back to B and sends no events.
        current.put(test, group);
        storage.saveCurrentGroups(current);
    }
}
