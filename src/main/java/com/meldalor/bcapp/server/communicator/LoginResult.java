/*
 * Callback for a login attempt, giving the username on success or error text on failure.
 */
package com.meldalor.bcapp.server.communicator;

public interface LoginResult {

    void OnLoginSuccess(String username);

    void OnLoginFailed(String error);
}
