/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.ti.eps.nav.host.gui.utilities.stackPlot;

class DefaultStackPlotModel$1 {
}
