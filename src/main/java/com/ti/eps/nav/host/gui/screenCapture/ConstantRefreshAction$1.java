/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.ti.eps.nav.host.gui.screenCapture;

class ConstantRefreshAction$1 {}
