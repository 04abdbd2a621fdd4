/*
 * Callback for a password reset request, giving a success flag and a message: on success, the
 * new password.
 */
package com.meldalor.bcapp.server.communicator;

public interface ResetPassWordListener {

    void onResult(boolean isSuccess, String message);

}
