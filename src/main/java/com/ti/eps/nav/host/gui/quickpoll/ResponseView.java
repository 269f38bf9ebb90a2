package com.ti.eps.nav.host.gui.quickpoll;

import com.ti.eps.nav.host.model.quickpoll.QuickPollData;

import java.awt.Point;

/**
 * A view of a poll's responses in which the teacher can mark a response correct (see
 * ResponseAssister).
 */
interface ResponseView {

    /**
     * @return the poll shown, or null.
     */
    QuickPollData getQuickPollData();

    /**
     * @param point a point in the view.
     * @return the response shown at the point, as the poll marks it correct, or null.
     */
    String getResponse(Point point);
}
