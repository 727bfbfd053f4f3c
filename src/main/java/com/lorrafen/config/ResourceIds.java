/*
 * Holds integer resource ids as constants; only is_tablet is used here, by DefaultConfigReader to
 * read a boolean resource.
 */
package com.lorrafen.config;

public final class ResourceIds {

    public static final class ConfigIds {
        public static final int abc_action_bar_embed_tabs = 2131034112;
        public static final int abc_allow_stacked_button_bar = 2131034113;
        public static final int abc_config_actionMenuItemAllCaps = 2131034114;
        public static final int is_tablet;

        static {
            is_tablet = 2131034115;
        }
    }

}
