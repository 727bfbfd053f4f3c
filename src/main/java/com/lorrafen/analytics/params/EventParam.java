package com.lorrafen.analytics.params;

/**
 * Common parameters applicable to analytics events.
 */
public enum EventParam {
    /**
     * Constant names are used verbatim as data keys through Event.Builder.putParam, so renaming
     * one changes the key sent to every service.
     */
    orientation,

    /** Total count of something */
    count,

    /** Network name */
    networkName,

    placement,

    /** Time in seconds */
    time_s,

    /** Time in seconds (0.1 precision) */
    time_01s,

    /** Time in seconds (0.5 precision) */
    time_05s,

    /** Time in seconds (1 precision) */
    time_1s,

    /** Time in seconds (5 precision) */
    time_5s,

    /** Time in minutes (1 precision) */
    time_1m,

    /** Time in hours (1 precision) */
    time_1h,

    /** Event reason */
    reason,

    time,

    mode,

    place,

    /** Any version */
    ver,

    /** Id */
    id,

    /** Screen */
    screen,

    /** Type */
    type,

    /** Connection type */
    connection,

    /** Creative Id */
    creativeId,

    viewCount_ver,

    viewCount,

    n,

    app,

    /** Status code */
    statusCode,

    /** Error code */
    errorCode,

    eu,

    issue,

    button,

    per_user,

    per_session,

    /**
     * Filled by Event.Builder.build from a process-wide counter.
     */
    seq_num
}
