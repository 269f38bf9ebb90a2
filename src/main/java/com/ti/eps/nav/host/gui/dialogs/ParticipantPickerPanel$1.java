/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.ti.eps.nav.host.gui.dialogs;

class ParticipantPickerPanel$1 {}
