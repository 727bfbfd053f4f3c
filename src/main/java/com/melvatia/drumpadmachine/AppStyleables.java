/*
 * Gives code a stable name for the SoundBtn attribute array from the generated R class; both
 * classes are uninstantiable holders.
 */
package com.melvatia.drumpadmachine;

import com.drumpad.machine.maker.R;

/**
 * Styleables of the app's custom views, declared in res/values/attrs.xml.
 */
public final class AppStyleables {

    private AppStyleables() {
    }

    /**
     * Nested holder named after the styleable it exposes.
     */
    public static final class SoundBtnAttrs {

        /**
         * Read by SoundBtn, GroupPanel and GroupFxControl by index: 0 group (integer), 1 loop (boolean),
         * 2 sample (integer), 3 text (string).
         */
        public static final int[] SoundBtn = R.styleable.SoundBtn;

        private SoundBtnAttrs() {
        }
    }
}
