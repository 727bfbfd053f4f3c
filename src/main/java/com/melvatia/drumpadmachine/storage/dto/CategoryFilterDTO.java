/*
 * Holds the tag list of one category filter; tags stays null when the JSON has no "tags" key,
 * since Gson leaves a missing field at its default.
 */
package com.melvatia.drumpadmachine.storage.dto;

import androidx.annotation.Keep;

import java.util.List;

/**
 * The "filter" object of a category in the preset list: the tags a preset needs (any one of them)
 * to be listed in the category. Gson fills it from {"tags":[...]}; CategoryInfoDTO reads the
 * field directly.
 */
@Keep
public class CategoryFilterDTO {

    List<String> tags;

}
