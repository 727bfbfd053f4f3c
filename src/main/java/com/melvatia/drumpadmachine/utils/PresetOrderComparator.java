/*
 * Orders presets by descending getOrderBy, placing nulls after every non-null preset.
 */
package com.melvatia.drumpadmachine.utils;

import com.melvatia.drumpadmachine.storage.dto.PresetInfoDTO;

import java.util.Comparator;

public class PresetOrderComparator implements Comparator<PresetInfoDTO> {

  @Override
  public int compare(PresetInfoDTO left, PresetInfoDTO right) {
    return compareByOrder(left, right);
  }

  public int compareByOrder(PresetInfoDTO left, PresetInfoDTO right) {
    if (left == null) {
      return right == null ? 0 : 1;
    }

    if (right == null) {
      return -1;
    }

    // Negating the sign from Integer.compare reverses the order: left 5 and right 3 give -1 × 1 =
    // -1, so 5 sorts first.
    int inverseFactor = -1;
    return inverseFactor * Integer.compare(left.getOrderBy(), right.getOrderBy());
  }
}
