/*
 * Callback reporting whether a connection attempt failed, with error text, or succeeded.
 */
package com.meldalor.bcapp.server.communicator;

public interface FBConnectionListener {

    void OnConnectionFailed(String error);

    void OnConnectionSuccess(String message);
}
