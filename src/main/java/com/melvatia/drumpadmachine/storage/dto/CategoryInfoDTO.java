/*
 * A named category whose filter tags decide which presets belong to it: contains tests a preset
 * against those tags, and equals compares the title and the filter tag lists.
 */
package com.melvatia.drumpadmachine.storage.dto;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.melvatia.drumpadmachine.utils.CommonUtils;

@Keep
public class CategoryInfoDTO {

    private String title;

    CategoryFilterDTO filter;


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public CategoryFilterDTO getFilter() {
        return filter;
    }

    public void setFilter(CategoryFilterDTO filter) {
        this.filter = filter;
    }

    /**
     * Returns true on the first exact, case-sensitive match between a non-empty filter tag and a
     * preset tag, e.g. filter ["", "trap"] against tags ["edm", "trap"] gives true; a null preset,
     * a null or empty tag list, or no filter gives false.
     */
    public boolean contains(PresetInfoDTO presetInfoDTO) {
        if (presetInfoDTO == null || presetInfoDTO.getTags() == null || presetInfoDTO.getTags().size() == 0)
            return false;

        if (this.filter == null || filter.tags == null) return false;

        for (String filter_tag : this.filter.tags) {
            if (TextUtils.isEmpty(filter_tag)) continue;
            for (String tag : presetInfoDTO.getTags()) {
                if (filter_tag.equals(tag))
                    return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o == null || getClass() != o.getClass()) return false;

        CategoryInfoDTO that = (CategoryInfoDTO) o;

        if(!TextUtils.equals(this.title, that.title)) return false;
        // Once titles match, two absent filters count as equal and exactly one absent filter does
        // not.
        if(this.filter == null && that.filter == null) return true;
        if(this.filter == null || that.filter == null) return false;

        return CommonUtils.listsEqual(this.filter.tags, that.filter.tags);
    }

    @Override
    public int hashCode() {
        // Only the title is hashed, which stays consistent with equals because equal objects
        // always have equal titles; a null or empty title hashes to 0.
        return TextUtils.isEmpty(this.title) ? 0 : this.title.hashCode();
    }
}
