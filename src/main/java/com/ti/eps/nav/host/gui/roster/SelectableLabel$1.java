/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.ti.eps.nav.host.gui.roster;

class SelectableLabel$1 {}
