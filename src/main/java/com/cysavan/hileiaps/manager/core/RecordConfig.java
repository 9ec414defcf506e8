/*
 * Holds a recording's settings as plain fields: a title and a media class with setters, and two
 * lists that have only getters.
 */
package com.cysavan.hileiaps.manager.core;

import com.cysavan.publiclib.video.media.BaseMedia;

import java.util.ArrayList;

/**
 * Settings of a call's recording: the default title, the category and tag choices and the media class.
 */
public class RecordConfig {
    private String defaultTitle = "";
    /**
     * The lists are final and handed out as they are, so callers add choices to them in place.
     */
    private final ArrayList<String> categoryList = new ArrayList<>();
    private final ArrayList<String> tagList = new ArrayList<>();
    /**
     * Null until setMediaClass is called.
     */
    private Class<? extends BaseMedia> mediaClass;

    public String getDefaultTitle() {
        return defaultTitle;
    }

    public void setDefaultTitle(String defaultTitle) {
        this.defaultTitle = defaultTitle;
    }

    public ArrayList<String> getCategoryList() {
        return categoryList;
    }

    public ArrayList<String> getTagList() {
        return tagList;
    }

    public Class<? extends BaseMedia> getMediaClass() {
        return mediaClass;
    }

    public void setMediaClass(Class<? extends BaseMedia> mediaClass) {
        this.mediaClass = mediaClass;
    }
}
