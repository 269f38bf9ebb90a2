/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.ti.eps.nav.host.gui;

class ImagePicker$1
{
}
