/*
 * Callback for an invite attempt, giving a success flag and a message.
 */
package com.meldalor.bcapp.server.communicator;

public interface InviteUserListener {

    void OnResult(boolean isSuccess, String message);
}
