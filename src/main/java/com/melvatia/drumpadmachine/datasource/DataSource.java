package com.melvatia.drumpadmachine.datasource;

import io.reactivex.Maybe;
import io.reactivex.Observable;

/**
 * Generic data source
 */
public interface DataSource<T> {

   /**
    * Observe data
    */
   Observable<T> observe();

   /**
    * Load data once, then complete.
    */
   Maybe<T> loadOnce();
}
