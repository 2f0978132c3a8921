/*
 * Serializable holder for one notification's title, body, ids, event type, snooze flag and time,
 * filled once through the constructor.
 */
package com.lorroro;

import java.io.Serializable;

class NotificationData implements Serializable {
    public String title;
    public String body;
    public String dataId;
    public int eventType = 0;

    public boolean snoozable = false;
    public long when = 0;

    public int alarmId = 0;

    /**
     * Copies each argument into the matching field without checks, so null strings and zero values
     * are kept as given.
     */
    NotificationData(String _title, String _body, String _dataId, int _eventType, boolean _snoozable, long _when, int _alarmId) {
        title = _title;
        body = _body;
        dataId = _dataId;
        eventType = _eventType;

        snoozable = _snoozable;
        when = _when;

        alarmId = _alarmId;
    }
}
