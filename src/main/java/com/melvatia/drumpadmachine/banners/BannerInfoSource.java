package com.melvatia.drumpadmachine.banners;

import b.b.p;

import com.melvatia.drumpadmachine.storage.dto.BannerInfoListDTO;

public interface BannerInfoSource {

  /**
   * BannerInfoLoader's result completes without an item when offline.
   */
  p<BannerInfoListDTO> load();

}
