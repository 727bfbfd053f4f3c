package com.lorrafen.analytics.params;

public enum TimeStep {

    /** 1 millisecond precision (plain) */
    STEP_1MS(false),

    /** 1 tenth of a second precision (decimal) */
    STEP_01S(true),

    /** 1/2 of a second precision (decimal) */
    STEP_05S(true),

    /** 1 second precision (plain) */
    STEP_1S(false),

    /** 5 second precision (plain) */
    STEP_5S(false),

    /** 30 second precision (plain) */
    STEP_30S(false),

    /** 1 minute precision (plain) */
    STEP_1M(false),

    /** 1 hour precision (plain) */
    STEP_1H(false);

    /**
     * True for steps TimeFormat prints with one decimal ("%.1f") instead of as a whole number.
     */
    private final boolean decimal;

    TimeStep(boolean decimal) {
        this.decimal = decimal;
    }

    public boolean isDecimal() {
        return decimal;
    }
}
