/*
 * Builds the "my music" list from the "recs" shared preferences. Each entry's key is read as a
 * preset id and its value as a long date. Entries are then matched against the preset repository
 * and sorted newest first. Nothing is read until a subscriber arrives.
 */
package com.melvatia.drumpadmachine.datasource;

import android.content.Context;
import android.content.SharedPreferences;

import io.reactivex.Single;

import com.melvatia.drumpadmachine.DrumPadMachineApplication;
import com.melvatia.drumpadmachine.presets.PresetRepository;
import com.melvatia.drumpadmachine.storage.dto.MyMusicDTO;
import com.melvatia.drumpadmachine.storage.dto.PresetInfoDTO;
import com.melvatia.drumpadmachine.utils.CommonUtils;
import com.melvatia.drumpadmachine.utils.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MyMusicLoader {

    public final static String TAG = "d";

    public Single<List<MyMusicDTO>> loadMyMusic() {
        // fromCallable defers the query until subscription and runs it on the subscribing thread,
        // since no scheduler is applied here; an exception from the query reaches the subscriber
        // as onError.
        return Single.fromCallable(MyMusicLoader::queryMyMusic);
    }

    private static List queryMyMusic() throws Exception {
        final List<MyMusicDTO> myMusicList = new ArrayList<>();

        SharedPreferences sp = DrumPadMachineApplication.getInstance().getSharedPreferences("recs", Context.MODE_PRIVATE);
        Map<String, ?> map = sp.getAll();

        for (Map.Entry<String, ?> e : map.entrySet()) {
            // A key that does not parse as an int becomes -1, and the id check below then drops
            // the entry.
            int id = CommonUtils.parseIntOrDefault(e.getKey(), -1);
            long date = -1;
            if (e.getValue() != null) {
                try {
                    // Parses the value's string form, so "1700" gives 1700; if parsing fails, date
                    // stays -1 and the entry is skipped.
                    date = Long.valueOf(e.getValue().toString());
                } catch (Exception exception) {
                    Logger2.logException(TAG, "String ca't parse date as long due reason: " + exception.toString(), exception);
                }
            }
            // Keeps only entries with a valid id and a positive date whose preset the repository
            // still knows.
            if (id >= 0 && date > 0) {
                final PresetRepository manager = DrumPadMachineApplication.getInstance().getPresetManager();
                PresetInfoDTO presetInfo = manager.getPreset(id);
                if (presetInfo != null) {
                    myMusicList.add(new MyMusicDTO(id, presetInfo.getTitle(), date, manager.hasValidDownload(presetInfo.getId()), manager.getPresetSize(presetInfo.getId())));
                }
            }
        }

        Collections.sort(myMusicList, MyMusicLoader::compareByDateDesc);

        return myMusicList;
    }

    /**
     * Sorts by date descending, with nulls last. The dates are read swapped: for o1 = 20 and o2 =
     * 10, date1 = 10 < date2 = 20 returns -1, so o1 comes first.
     */
    private static int compareByDateDesc(MyMusicDTO o1, MyMusicDTO o2) {
        if (o1 == null) {
            return 1;
        }
        if (o2 == null) {
            return -1;
        }
        long date1 = o2.getDate();
        long date2 = o1.getDate();
        if (date1 < date2) {
            return -1;
        } else if (date1 == date2) {
            return 0;
        } else {
            return 1;
        }
    }
}
