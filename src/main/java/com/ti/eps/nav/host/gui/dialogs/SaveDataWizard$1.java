/*
 * An empty package-private class with no members, fields or behaviour.
 */
package com.ti.eps.nav.host.gui.dialogs;

@SuppressWarnings("serial")
class SaveDataWizard$1 {}
