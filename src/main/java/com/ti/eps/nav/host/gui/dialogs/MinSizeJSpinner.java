package com.ti.eps.nav.host.gui.dialogs;

import java.awt.Dimension;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;

/**
 * Spinner at least 50 pixels wide whose text field keeps an edited value when it loses focus.
 */
class MinSizeJSpinner extends JSpinner
{
  protected MinSizeJSpinner( SpinnerModel spinnerModel )
  {
    // The cast holds for the editors JSpinner makes for its standard models, which all extend
    // DefaultEditor. PERSIST leaves the typed text in place without committing or reverting it.
    super( spinnerModel );
    ((JSpinner.DefaultEditor)this.getEditor()).getTextField()
      .setFocusLostBehavior( JFormattedTextField.PERSIST );
  }

  public Dimension getPreferredSize()
  {
    Dimension dim = super.getPreferredSize();
    // The width is at least 50 pixels. The height is left as computed.
    return new Dimension( (int)Math.max( dim.getWidth(), 50 ), (int)dim.getHeight() );
  }
}
