/*
 * Describes one preset (id, order, title, author, tempo, loop length, cover and preview URLs,
 * premium flag, pad and tag lists, deleted flag) filled from JSON by Gson. The three static
 * factories accept a stream, a JSONObject or a string; every one ends in fromJSONString and
 * returns null when reading or parsing fails. getFiles builds the pad file names from the id on
 * its first call and keeps them in a synchronized map.
 */
package com.melvatia.drumpadmachine.storage.dto;

import android.util.Log;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

@Keep
public class PresetInfoDTO implements Serializable {

	private static final String TAG = "PresetInfoDTO";
	public static final int DEFAULT_TEMPO = 120;

	private int id;
	private int orderBy;
	private String title;
	private String author;
	/**
	 * Gson builds the object through its implicit no-argument constructor, so this initializer
	 * runs and a JSON object without a bpm key leaves the tempo at 120.
	 */
	private int bpm=DEFAULT_TEMPO;
	private long loopLength;
	private String coverUrl;
	private boolean premium;
	private String audioPreviewUrl;
	List<String> pads;
	List<String> tags;
	private boolean DELETED;
	
	private final Map<Integer, String> mFiles = Collections.synchronizedMap(new HashMap<>());

	/**
	 * Reads the whole stream as text in the given encoding before parsing. The stream is closed on
	 * success and again quietly on an IOException, so the caller never has to close it, and the
	 * method then returns null.
	 */
	public static PresetInfoDTO fromInputStream(InputStream inputStream, String encoding) {
		try {
			String jsonString = IOUtils.toString(inputStream, encoding);
			inputStream.close();
			return fromJSONString(jsonString);
		} catch (IOException e) {
            Log.d(TAG, String.format("Can't parse PresetInfoDTO from stream: %s", e.getMessage()));
            e.printStackTrace();
			IOUtils.closeQuietly(inputStream);
			return null;
		}
	}

	public static PresetInfoDTO fromJSONObject(JSONObject jsonObject) {
		// Goes through the object's JSON text, so a JSONObject is parsed by exactly the same Gson
		// path as a string.
		return fromJSONString(jsonObject.toString());
	}

	public static PresetInfoDTO fromJSONString(String jsonString) {
		Gson gson = new GsonBuilder().create();		
		PresetInfoDTO dto = null;
		try {
			dto = gson.fromJson(jsonString, PresetInfoDTO.class);
		}
		catch(JsonSyntaxException ex) {
            Log.d(TAG, String.format("Can't parse PresetInfoDTO from source: %s", jsonString));
            Log.d(TAG, String.format("The problem is: %s", ex.getMessage()));
        }
		return dto;
	}


	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	public int getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(int orderBy) {
		this.orderBy = orderBy;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() { return author; }

	public void setAuthor(String author) { this.author = author; }

	public int getBpm() {
		return bpm;
	}

	public void setBpm(int bpm) {
		this.bpm = bpm;
	}
	
	public long getLoopLength() {
		return loopLength;
	}

	public void setLoopLength(long length) {
		loopLength = length;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public boolean isPremium() { return premium; }

	public void setPremium(boolean premium) { this.premium = premium; }

	public String getAudioPreviewURL() {
		return audioPreviewUrl;
	}

	public void setAudioPreviewURL(String url) {
		this.audioPreviewUrl = url;
	}

	public List<String> getPads() {
		return pads;
	}

	public void setPads(List<String> pads) {
		this.pads = pads;
	}

	public List<String> getTags() {
		return tags;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	public boolean isDELETED() {
		return DELETED;
	}

	public void setDELETED(boolean DELETED) {
		this.DELETED = DELETED;
	}

	/**
	 * Keys 1 to 48 are filled only while the map is empty, so the names always reflect the id at
	 * the first call. For id 7, key 3 maps to "7_03.wav" and key 12 to "7_12.wav". Callers get a
	 * read-only view.
	 */
	public synchronized Map<Integer, String> getFiles() {
		if (mFiles.isEmpty()) {
			// pad files are named "<id>_<two-digit pad number>.wav"
			for (int i = 1; i <= 48; i++) {
				mFiles.put(i, this.id + "_" + (i < 10 ? "0" + i : "" + i) + ".wav");
			}
		}
		return Collections.unmodifiableMap(mFiles);
	}

	public int getVersion() { return 1; }
}
