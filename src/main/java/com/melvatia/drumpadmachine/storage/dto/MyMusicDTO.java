/*
 * Immutable value for one entry of the My music list: the constructor sets all five fields once
 * and the getters only read them, so an entry whose state changes, such as being played again or
 * deleted, must be built anew.
 */
package com.melvatia.drumpadmachine.storage.dto;

import androidx.annotation.Keep;

/**
 * A pack in "My music": a preset the user has played, when it was last played, whether its files
 * are on disk and how many bytes they take.
 */
@Keep
public class MyMusicDTO {

    /**
     * All fields are final and there are no setters, so once built the object can be read from any
     * thread without further locking.
     */
    private final int id;
    private final String title;
    private final long date;
    private final boolean downloaded;
    private final long size;

    /**
     * @param date last play time, epoch milliseconds
     * @param size bytes the pack's files take on disk
     */
    public MyMusicDTO(int id, String title, long date, boolean downloaded, long size) {
        this.id = id;
        this.title = title;
        this.date = date;
        this.downloaded = downloaded;
        this.size = size;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public long getDate() {
        return date;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public long getSize() {
        return size;
    }
}
