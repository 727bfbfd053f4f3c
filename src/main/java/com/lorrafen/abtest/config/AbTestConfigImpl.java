/*
 * Holds parsed A/B tests in a map keyed by test name; the v1 config deserializer fills it.
 */
package com.lorrafen.abtest.config;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

class AbTestConfigImpl implements AbTestConfig {
    private final Map<String, AbTest> tests = new HashMap<>();

    @NonNull
    @Override
    public Map<String, AbTest> getTests() {
        // Returns the live map, so changes made by callers show up here.
        return tests;
    }

    void addTests(AbTest[] abTests) {
        for (AbTest test : abTests) {
            // A later test with the same name replaces the earlier one; two entries named "test"
            // leave only the second.
            tests.put(test.getName(), test);
        }
    }

    @Override
    public String toString() {
        return "AbTestConfigImpl{" +
                "abTestMap=" + tests +
                '}';
    }
}
