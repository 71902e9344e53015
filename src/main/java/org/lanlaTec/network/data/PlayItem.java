/*
 * A plain holder with getters and setters for the fields of one content info reply. Every field
 * starts as null, and nothing here checks the values.
 */
package org.lanlaTec.network.data;

/**
 * One lecture's content info, as ContentInfo.parsingContentInfo reads it.
 */
public class PlayItem {
    private String mediaFile;
    private String playtime;    // the lecture's length in seconds
    private String lmsString;   // handed back with the learning progress
    /**
     * The URI given to the video view. SERIPlayerActivity treats null here as a failed load.
     */
    private String videoPath;
    private String title;

    public String getMediaFile() {
        return mediaFile;
    }

    public void setMediaFile(String mediaFile) {
        this.mediaFile = mediaFile;
    }

    public String getPlaytime() {
        return playtime;
    }

    public void setPlaytime(String playtime) {
        this.playtime = playtime;
    }

    public String getLmsString() {
        return lmsString;
    }

    public void setLmsString(String lmsString) {
        this.lmsString = lmsString;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
