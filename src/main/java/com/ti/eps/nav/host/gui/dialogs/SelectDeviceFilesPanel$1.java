/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.ti.eps.nav.host.gui.dialogs;

class SelectDeviceFilesPanel$1 {}
