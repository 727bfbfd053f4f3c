/*
 * Describes one recording file in a list of records: fromFile splits the file name and reads its
 * path and modification time, and the caller supplies the duration. The file data is final; only
 * progress and playing change, as the list starts, advances and stops playback of an entry.
 */
package com.melvatia.drumpadmachine.storage.dto;

import androidx.annotation.Keep;

import java.io.File;

/**
 * A recording in the records folder, with its playback state while the list plays it.
 */
@Keep
public class RecordInfoDTO {

    private final String path;
    private final String name;
    private final String ext;
    private final long date;
    private final long duration;
    /**
     * Mutable, unlike the fields above, and not synchronized; progress starts at 0 and playing at
     * false.
     */
    private long progress;
    private boolean playing;

    private RecordInfoDTO(String path, String name, String ext, long date, long duration) {
        this.path = path;
        this.name = name;
        this.ext = ext;
        this.date = date;
        this.duration = duration;
    }

    /**
     * The name is the file name without its extension ("take1" for "take1.wav"); the extension is
     * kept without the dot, and is empty when the name has none. The date is the file's last
     * modification time.
     *
     * @param duration length of the recording in milliseconds
     */
    public static RecordInfoDTO fromFile(File file, long duration) {
        String fileName = file.getName();
        int dot = fileName.lastIndexOf('.');
        // dot > 0 keeps a leading dot as part of the name: ".hidden" gives name ".hidden" and an
        // empty ext, "take1.final.wav" gives name "take1.final" and ext "wav", and "take1." gives
        // an empty ext.
        String name = dot > 0 ? fileName.substring(0, dot) : fileName;
        String ext = dot > 0 ? fileName.substring(dot + 1) : "";
        return new RecordInfoDTO(file.getAbsolutePath(), name, ext, file.lastModified(), duration);
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public String getExt() {
        return ext;
    }

    public long getDate() {
        return date;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Playback position in milliseconds.
     */
    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
