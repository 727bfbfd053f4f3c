/*
 * Loads the user's music items and keeps only those linked to presets the repository marks as
 * usable or current. loadMyMusic subscribes to the loader on the io scheduler, filterMyMusic
 * applies the repository checks, and postValue delivers the filtered list to main-thread
 * observers. Each call starts a new load, and release does nothing here.
 */
package com.melvatia.drumpadmachine.activities.presenters;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.melvatia.drumpadmachine.DrumPadMachineApplication;
import com.melvatia.drumpadmachine.datasource.MyMusicLoader;
import com.melvatia.drumpadmachine.presets.PresetRepository;
import com.melvatia.drumpadmachine.rx.RxErrorHandler;
import com.melvatia.drumpadmachine.storage.dto.MyMusicDTO;

import java.util.ArrayList;
import java.util.List;

public class MyMusicViewModel extends ViewModel {

    public static final String TAG = "a";

    /**
     * Each model creates its own loader.
     */
    MyMusicLoader repository = new MyMusicLoader();
    MutableLiveData<List<MyMusicDTO>> myMusic;

    public MyMusicViewModel () {

        myMusic = new MutableLiveData<>();
    }

    public LiveData<List<MyMusicDTO>> getMyMusic () {

        return myMusic;
    }

    public void release() {

    }

    public void loadMyMusic() {

        // Fetched once per load and passed to the filter, so every item in one result is checked
        // against the same repository.
        PresetRepository manager = DrumPadMachineApplication.getInstance().getPresetManager();

        repository.loadMyMusic()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(myMusicList->{

                    filterMyMusic(manager, myMusicList);

                }, RxErrorHandler::handleError);

    }

    /**
     * Keeps an item if its preset is enabled, active or custom, or if its id equals
     * getCurrentPresetId(). For example, with a current preset id of 12, an item with id 12 stays even when all
     * three flags are false.
     */
    private void filterMyMusic(PresetRepository manager, List myMusicList) throws Exception {

        List<MyMusicDTO> allMyMusic = myMusicList;
        // Sized for the case in which every item passes the filter.
        List<MyMusicDTO> filtered = new ArrayList<>(allMyMusic.size());

        for(MyMusicDTO item : allMyMusic) {

            int presetId = item.getId();

            if (

                    !manager.isPresetEnabled(presetId) &&
                            !manager.isPresetActive(presetId) &&
                            !manager.isPresetCustom(presetId) &&
                            manager.getCurrentPresetId() != presetId) {
                continue;
            }

            filtered.add(item);
        }

        myMusic.postValue(filtered);
    }
}
