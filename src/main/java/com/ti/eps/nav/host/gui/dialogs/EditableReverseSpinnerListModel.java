package com.ti.eps.nav.host.gui.dialogs;

import com.ti.eps.nav.host.gui.utilities.ReverseSpinnerListModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner list model of names, in reverse order, whose editor also takes names not in the list.
 */
class EditableReverseSpinnerListModel extends ReverseSpinnerListModel
{
  protected EditableReverseSpinnerListModel( String[] list )
  {
    super( list );
  }

  /**
   * Override to support editable name field
   *
   * @param value object to be placed into editor or the list
   */
  public void setValue( Object value )
  {
    // A list model throws IllegalArgumentException for a value that is not in its list. Here
    // that value is appended and then selected instead, so typed names are kept.
    try
    {
      super.setValue( value );
    }
    catch (IllegalArgumentException iae)
    {
      // add value to list and select, so fixed size list doesn't complain
      List<?> possible = getList();
      // The current list is copied rather than changed in place, and the new list is one entry
      // longer.
      List<Object> newPossible = new ArrayList<Object>( possible );
      newPossible.add( value );
      setList( newPossible );
      // This second call succeeds because the value is now in the list. A value already listed
      // never reaches here, so entries are not duplicated.
      super.setValue( value );
    }
  }
}
