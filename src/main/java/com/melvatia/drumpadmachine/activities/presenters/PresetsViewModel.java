/*
 * Turns the repository's preset stream into LiveData for one category. Each emission calls
 * applyPresetFilter. With an empty category name it posts the emitted list; otherwise it posts the
 * repository's own lookup for that category. The posted value is never null, and release disposes
 * the subscription.
 */
package com.melvatia.drumpadmachine.activities.presenters;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.melvatia.drumpadmachine.DrumPadMachineApplication;
import com.melvatia.drumpadmachine.storage.dto.PresetInfoDTO;

import java.util.ArrayList;
import java.util.List;

public class PresetsViewModel extends ViewModel {

    private io.reactivex.disposables.CompositeDisposable presetManagerRx;

    MutableLiveData<List<PresetInfoDTO>>  presets;

    public PresetsViewModel(String categoryName){

        presetManagerRx = new io.reactivex.disposables.CompositeDisposable();

        presets = new MutableLiveData<>();

        presetManagerRx.add(DrumPadMachineApplication.getInstance()
                .getPresetManager()
                .observePresets()
                .subscribe(presets -> applyPresetFilter(categoryName, presets)));
    }

    /**
     * With a non-empty name, the emitted list only acts as a trigger and its contents are ignored.
     * For example, a name of "Rock" posts whatever getPresetsInCategory("Rock") returns at that
     * moment.
     */
    private void applyPresetFilter(String categoryName, List presets) throws Exception {

        List outPresets = presets;

        if(!TextUtils.isEmpty(categoryName)) {

            outPresets = DrumPadMachineApplication.getInstance()
                    .getPresetManager()
                    .getPresetsInCategory(categoryName);
        }

        if(outPresets == null) {

            // A null list becomes an empty list, so observers always receive a list.
            outPresets = new ArrayList<>(0);
        }

        this.presets.postValue(outPresets);
    }

    public LiveData<List<PresetInfoDTO>> getPresets () {

        return presets;
    }

    public void release() {

        presetManagerRx.dispose();
    }
}
