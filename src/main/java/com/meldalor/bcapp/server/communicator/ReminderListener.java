/*
 * Callbacks that deliver saved reminder data and report the outcome of saving it.
 */
package com.meldalor.bcapp.server.communicator;

import com.meldalor.bcapp.beans.models.MyReminder;

public interface ReminderListener {

    void OnReminderData(MyReminder reminder);

    void OnSave(boolean success, String message);
}
