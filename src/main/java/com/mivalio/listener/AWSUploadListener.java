package com.mivalio.listener;

/**
 * Result of a file upload: the stored file's URL, or the reason it failed.
 */
public interface AWSUploadListener {
    void onUploaded(String url);

    void onError(String error);
}
