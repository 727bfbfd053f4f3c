/*
 * Gives the tests of one A/B config; applyConfig reads only the values and each test's own name.
 */
package com.lorrafen.abtest.config;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * The A/B tests of one config, keyed by test name.
 */
public interface AbTestConfig {
    @NonNull
    Map<String, AbTest> getTests();
}
