/*
 * Callback that delivers users in a map keyed by string.
 */
package com.meldalor.bcapp.server.communicator;

import com.meldalor.bcapp.beans.models.User;

import java.util.HashMap;

public interface UserListener {

    void onUserListRx(HashMap<String, User> list);

}
