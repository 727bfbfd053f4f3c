package com.melvatia.drumpadmachine.download;

import io.reactivex.Single;

import com.melvatia.drumpadmachine.storage.dto.PresetInfoDTO;

import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * The paths are relative. getPresetInfo puts the preset id into the {id} segment.
 */
public interface PresetConfigApi {

    /**
     * Return preset info by preset ID.
     *
     * @param presetId preset Id
     * @return observable with <code>PresetInfoDTO</code>
     */
    @GET("dpm/presets_config_v10/presets/{id}")
    Single<PresetInfoDTO> getPresetInfo(@Path("id") int presetId);

}
