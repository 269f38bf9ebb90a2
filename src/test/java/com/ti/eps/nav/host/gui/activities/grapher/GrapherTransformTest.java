package com.ti.eps.nav.host.gui.activities.grapher;

import static org.junit.Assert.assertEquals;

import com.ti.eps.nav.host.gui.activities.WindowSettings;

import org.junit.Test;

/**
 * Screen-to-graph coordinates of the grapher follow the window settings through a zoom: the
 * x range spans the width left to right, the y range the height bottom to top.
 */
public class GrapherTransformTest {

    @Test
    public void screenPointsMapIntoTheWindowAfterAZoom() throws Exception {
        WindowSettings ws = new WindowSettings();
        ws.setWindowBounds(-10, 10, -10, 10);
        Grapher.Transform t = new Grapher.Transform(200, 100, ws);
        // Width 200, height 100: x 100 is the middle of -10..10, y 0 is the top and so ymax.
        assertEquals(0, t.fromScreenToEqnX(100), 1e-9);
        assertEquals(10, t.fromScreenToEqnY(0), 1e-9);
        assertEquals(-10, t.fromScreenToEqnY(100), 1e-9);

        // Zoomed in to x -5..5, y 0..4.
        ws.setWindowBounds(-5, 5, 0, 4);
        t = new Grapher.Transform(200, 100, ws);
        // 50 of 200 is a quarter of the width: -5 + 10 × 0.25 = -2.5. y 75 is three quarters down:
        // 4 - 4 × 0.75 = 1.
        assertEquals(-2.5, t.fromScreenToEqnX(50), 1e-9);
        assertEquals(1, t.fromScreenToEqnY(75), 1e-9);
        assertEquals(50, t.fromEqnToScreenX(-2.5), 1e-9);
        assertEquals(75, t.fromEqnToScreenY(1), 1e-9);
    }
}
