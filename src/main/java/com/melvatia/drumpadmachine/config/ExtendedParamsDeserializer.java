/*
 * ConfigAdapter for ExtendedParams whose constructor adds the key "extended_params".
 */
package com.melvatia.drumpadmachine.config;

import com.lorrafen.config.adapters.ConfigAdapter;

public class ExtendedParamsDeserializer extends ConfigAdapter<ExtendedParams> {

    public ExtendedParamsDeserializer(Class<ExtendedParams> configClass) {
        super(configClass);
        addKey("extended_params");
    }
}
