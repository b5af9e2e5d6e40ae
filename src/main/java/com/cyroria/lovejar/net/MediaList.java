/*
 * Maps the "media" array of a list reply to Media objects through Gson. getMediaList returns that
 * list as parsed.
 */
package com.cyroria.lovejar.net;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MediaList {

    @SerializedName("media")
    private List<Media> mediaList;

    public List<Media> getMediaList() {
        return mediaList;
    }
}
