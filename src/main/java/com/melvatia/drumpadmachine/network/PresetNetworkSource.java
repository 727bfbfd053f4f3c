/*
 * Network preset source type; it adds no methods to the network data source contract.
 */
package com.melvatia.drumpadmachine.network;

import com.melvatia.drumpadmachine.datasource.NetworkDataSource;
import com.melvatia.drumpadmachine.storage.dto.PresetListDTO;

public interface PresetNetworkSource extends NetworkDataSource<PresetListDTO> {
}
