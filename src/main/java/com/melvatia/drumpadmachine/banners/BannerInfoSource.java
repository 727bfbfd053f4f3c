/*
 * Contract for any class that supplies the banner list as an Observable.
 */
package com.melvatia.drumpadmachine.banners;

import io.reactivex.Observable;

import com.melvatia.drumpadmachine.storage.dto.BannerInfoListDTO;

public interface BannerInfoSource {

  Observable<BannerInfoListDTO> load();

}
