package com.sylavel.xsel.sys;

/**
* This is an interface which should be implemented by the
* objects that can handle Voice Alerts during an event.
*/

public interface VoiceAlertsListener {
    /**
     * This callback function should be implemented by Callers.
     * @param kpl :- the alert string
     */
    void onReceivedKPLAlert(String kpl);
}
