/*
 * Empty package-private class with no fields or methods.
 */
package com.ti.eps.nav.host.quickpoll;

class QuickPollManager$1 {
}
