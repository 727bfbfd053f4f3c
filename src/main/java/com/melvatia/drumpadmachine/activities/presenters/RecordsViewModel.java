/*
 * Lists recorded audio files with their durations. loadRecords runs readRecords on the application
 * executor, which scans the records folder and reads each file's duration with one shared
 * MediaMetadataRetriever. It then posts whatever it collected, which is an empty list when the
 * folder is missing. A file whose duration cannot be read is kept with a duration of zero.
 */
package com.melvatia.drumpadmachine.activities.presenters;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.melvatia.drumpadmachine.AppUtils;
import com.melvatia.drumpadmachine.DrumPadMachineApplication;
import com.melvatia.drumpadmachine.storage.dto.RecordInfoDTO;
import com.melvatia.drumpadmachine.utils.Logger2;
import com.drumpad.machine.maker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecordsViewModel extends ViewModel {

    public static final String TAG = MyMusicViewModel.class.getSimpleName();

    MutableLiveData<List<RecordInfoDTO>> records;

    public RecordsViewModel(){

        records = new MutableLiveData<>();
    }

    public LiveData<List<RecordInfoDTO>> getRecords(){

        return records;
    }

    public void release(){


    }

    public void loadRecords(){

        // Returns at once; observers get the result through records once the background read posts
        // it.
        DrumPadMachineApplication.getInstance().getExecutor().executeConcurrently(this::readRecords);
    }

    private void readRecords() {

        List<RecordInfoDTO> recordsList = new ArrayList<>();

        try {

            Context ctx = DrumPadMachineApplication.getInstance();

            File recordsFolder = new File(AppUtils.getStoragePath(ctx.getResources().getString(R.string.records_folder)));

            // A missing folder skips the scan, but an empty list is still posted, so observers
            // still receive a value.
            if (recordsFolder.exists()) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();

                // If listFiles returns null the loop throws; the catch below logs it, and the list
                // collected so far (here empty) is posted.
                for (File f : recordsFolder.listFiles()) {

                    // Subfolders are skipped, so only files directly inside the records folder are
                    // listed.
                    if (f != null && !f.isDirectory()) {

                        long duration = readRecordLength(retriever, f);
                        recordsList.add(RecordInfoDTO.fromFile(f, duration));
                    }
                }

                retriever.release();
            }

        } catch (Exception e) {
            Logger2.logException(TAG, String.format("Can't exract record due reason %s", e.getMessage()), e);
        }

        // Posted after the try, so a failure partway through the scan still delivers the records
        // gathered before it.
        records.postValue(recordsList);
    }

    private long readRecordLength(MediaMetadataRetriever retriever, File f) {

        // Stays 0 when the file is not readable media or reports no duration, for example when
        // extractMetadata returns null and parseLong throws.
        long duration = 0;

        try {
            retriever.setDataSource(f.getAbsolutePath());
            String durationString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration metadata is milliseconds as text; for example, "61500" gives 61500.
            duration = Long.parseLong(durationString);
        } catch (Exception e) {
            Logger2.logException(TAG, String.format("Can't parse record length due reason %s", e.getMessage()), e);
        }

        return duration;
    }
}
