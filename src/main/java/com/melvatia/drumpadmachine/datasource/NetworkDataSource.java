package com.melvatia.drumpadmachine.datasource;

/**
 * Network source marker.
 */
public interface NetworkDataSource<T> extends DataSource<T> {
}
