package com.adjust.sdk;

import java.util.UUID;

/**
 * Stand-in for the Adjust attribution SDK (its server can't be had here): the adid this install
 * would get, made once per process.
 */
public final class Adjust {

    private static final String adid = UUID.randomUUID().toString().replace("-", "");

    public static String getAdid() {
        return adid;
    }
}
