/*
 * Callback for sign-up, giving a result flag with text or the user that already exists.
 */
package com.meldalor.bcapp.server.communicator;

import com.meldalor.bcapp.beans.models.User;

public interface SignUpListener {

    void OnResult(boolean isSuccess, String error);

    void OnAlreadyExists(User user);

}
