/*
 * One shared media item, built by Gson from the server's JSON. Each field is filled from the
 * snake_case key in its @SerializedName, and every value arrives as a string, including size,
 * color, seen flag and upload date. Only getters are exposed, so instances are read-only after
 * parsing.
 */
package com.cyroria.lovejar.net;

import android.content.Context;

import com.cyroria.lovejar.R;
import com.google.gson.annotations.SerializedName;

public class Media {

    @SerializedName("media_link")
    private String mediaLink;

    @SerializedName("media_file_name")
    private String mediaFileName;

    @SerializedName("media_file_type")
    private String mediaFileType;

    @SerializedName("media_file_size")
    private String mediaFileSize;

    @SerializedName("media_file_note")
    private String mediaFileNote;

    @SerializedName("media_uploaded_date")
    private String mediaUploadedDate;

    @SerializedName("media_color")
    private String mediaColor;

    @SerializedName("media_file_seen")
    private String mediaSeen;

    public String getMediaLink() {
        return mediaLink;
    }

    public String getMediaFileName() {
        return mediaFileName;
    }

    public String getMediaFileType() {
        return mediaFileType;
    }

    public String getMediaFileSize() { return mediaFileSize; }

    /**
     * With a Context, an empty note is swapped for the localized no_message string, so "" becomes
     * that text. With a null Context the raw value is returned, so an empty note stays "".
     */
    public String getMediaFileNote(Context context) {
        if (context != null) {
            return mediaFileNote.isEmpty() ? context.getString(R.string.no_message) : mediaFileNote;
        }else
            return mediaFileNote;
    }

    public String getMediaColor() { return mediaColor; }

    public String getMediaSeen() {
        return mediaSeen;
    }

    public String getMediaUploadedDate() {
        return mediaUploadedDate;
    }
}
