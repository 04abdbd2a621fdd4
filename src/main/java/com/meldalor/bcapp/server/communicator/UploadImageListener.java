/*
 * Callback for an image upload, giving a status, a message and the resulting image URL.
 */
package com.meldalor.bcapp.server.communicator;

public interface UploadImageListener {

    void OnComplete(boolean status, String message, String imgUrl);
}
