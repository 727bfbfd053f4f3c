/*
 * Maps a product type to the product ids the app offers; only subscriptions have any.
 */
package com.melvatia.drumpadmachine.store;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The products the app sells, by product type.
 */
public class BillingTypes {

    private static final List<String> SUBSCRIPTIONS = Collections.unmodifiableList(Arrays.asList(
            "com.drumpad.machine.maker.1week",
            "com.drumpad.machine.maker.1year"));

    /**
     * The skus of the given product type: the weekly and yearly subscriptions for "subs", none for
     * any other type.
     */
    public static List<String> getSkus(String type) {
        // The literal's equals is called, so a null type also gives the empty list, and callers
        // always get an unmodifiable list.
        return "subs".equals(type) ? SUBSCRIPTIONS : Collections.<String>emptyList();
    }
}
