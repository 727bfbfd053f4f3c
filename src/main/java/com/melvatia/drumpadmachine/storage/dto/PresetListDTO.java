/*
 * Holds the categories and the presets keyed by integer. The getters replace a null field with an
 * empty collection, so callers can iterate without null checks.
 */
package com.melvatia.drumpadmachine.storage.dto;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@Keep
public class PresetListDTO {

    private ArrayList<CategoryInfoDTO> categories;
    private HashMap<Integer, PresetInfoDTO> presets = new HashMap<>();

    public void setPresets(HashMap<Integer, PresetInfoDTO> list) {
        this.presets = list;
    }

    public HashMap<Integer, PresetInfoDTO> getPresets() {
        // When the field is null, each call returns a new empty map, so anything put into that map
        // is not kept.
        return presets == null ? new HashMap<Integer, PresetInfoDTO>(0) : presets;
    }

    public List<CategoryInfoDTO> getCategories() {
        // The empty list returned for null categories is immutable; adding to it throws.
        return categories == null ? Collections.<CategoryInfoDTO>emptyList() : categories;
    }

    public void setCategories(ArrayList<CategoryInfoDTO> categories) {
        this.categories = categories;
    }


}
