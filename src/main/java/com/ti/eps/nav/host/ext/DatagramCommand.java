package com.ti.eps.nav.host.ext;

/**
 * A command of one service of the external datagram interface, sent as its id byte.
 */
interface DatagramCommand {
    /**
     * Ids have to fit in one byte, 0 to 255, because the sender keeps only the low 8 bits.
     */
    int getId();
}
