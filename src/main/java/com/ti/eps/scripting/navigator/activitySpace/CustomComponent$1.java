package com.ti.eps.scripting.navigator.activitySpace;

 /**
  * Declares an empty package-private class with no fields or methods.
  */
 class CustomComponent$1 {

}
