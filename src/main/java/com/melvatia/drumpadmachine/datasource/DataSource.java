package com.melvatia.drumpadmachine.datasource;

import b.b.m;
import b.b.p;

/**
 * Generic data source
 */
public interface DataSource<T> {

   /**
    * Observe data
    */
   p<T> observe();

   /**
    * Load data once, then complete.
    */
   m<T> loadOnce();
}
