/*
 * Callback for a plan change request, giving a success flag and a message.
 */
package com.meldalor.bcapp.server.communicator;

public interface PlanRequestListener {

    void OnResult(boolean isSuccess, String message);
}
