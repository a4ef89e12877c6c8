/*
 * Shares one Otto event bus; ThreadEnforcer.MAIN requires registering and posting on the main
 * thread.
 */
package com.zenlanex.mytvepisode.event;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class BusProvider {
    private static final Bus BUS = new Bus(ThreadEnforcer.MAIN);
    public static Bus getInstance() {
        return BUS;
    }
}
