package com.melvatia.drumpadmachine.datasource;

/**
 * Local source marker.
 */
public interface BundledDataSource<T> extends DataSource<T> {
}
