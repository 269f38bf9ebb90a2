/*
 * Package-private class that has only a no-argument constructor and no other members.
 */
package com.ti.eps.nav.host.service;

class MessageFactoryHelper {

  MessageFactoryHelper() {
  }
}
