package com.mivalio.models;

import com.mivalio.appdata.Constants;

/**
 * A file shown in an image or document field: its local path or URL, the uploaded URL once the
 * upload ends, and its upload state.
 */
public class ImageListItem {

    private String imageUrl;
    private String serverUrl;
    private String caption;
    private Constants.ActionEvent event;

    public ImageListItem(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public Constants.ActionEvent getEvent() {
        return event;
    }

    public void setEvent(Constants.ActionEvent event) {
        this.event = event;
    }
}
