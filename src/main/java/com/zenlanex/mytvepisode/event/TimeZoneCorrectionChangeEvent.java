/*
 * Event carrying one flag, set once in the constructor and read through isTimeZoneCorrection; no
 * setter exists.
 */
package com.zenlanex.mytvepisode.event;

public class TimeZoneCorrectionChangeEvent {

    private boolean timeZoneCorrection;

    public TimeZoneCorrectionChangeEvent(boolean timeZoneCorrection) {
        this.timeZoneCorrection = timeZoneCorrection;
    }

    public boolean isTimeZoneCorrection(){
        return timeZoneCorrection;
    }

}
