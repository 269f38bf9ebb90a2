package com.ti.eps.nav.host.service;

import com.zendazo.navstack.NavstackPacket;

/**
 * A queue of received packets for one worker.
 */
public class PacketQueue extends Queue {

    /**
     * Throws ClassCastException if anything other than a NavstackPacket was put on this queue.
     */
    public NavstackPacket pop() throws InterruptedException {
        return (NavstackPacket) super.pop();
    }
}
