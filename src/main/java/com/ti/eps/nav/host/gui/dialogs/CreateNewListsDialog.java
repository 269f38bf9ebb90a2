/*
 * Provides a one-page wizard for creating up to four new lists. Its panel holds radio buttons for
 * one data set or separate lists, a count spinner bounded by the activity's list configuration,
 * and four list-name spinners. Changing the count enables only that many name spinners, and a
 * count of 1 forces the separate-lists choice. Each name is uppercased and checked by building a
 * calculator token string. The panel's ok also rejects duplicate names. The dialog's ok rebuilds
 * the names and adds them to the activity data: as one TupleGroup holding every name, or as one
 * single-name TupleGroup per list.
 */
package com.ti.eps.nav.host.gui.dialogs;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.ti.eps.calc.TiCalc;
import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.activities.ActivityData;
import com.ti.eps.nav.host.gui.activities.ListConfiguration;
import com.ti.eps.nav.host.gui.activities.TupleGroup;
import com.ti.eps.nav.host.gui.dialogs.wizard.WizardDialog;
import com.ti.eps.nav.host.gui.dialogs.wizard.WizardPanel;
import com.ti.eps.nav.host.gui.utilities.EditableItemFocusTraversalPolicy;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;

import java.awt.Frame;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.ParseException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

public class CreateNewListsDialog extends WizardDialog
{
  /**
   * Sizes the listNames array and bounds the enable loop in updateLists.
   */
  private final static int MAX_NUM_LISTS = 4;

  private final static Logger log = Logger.getLogger( CreateNewListsDialog.class.toString() );

  private ActivityData activityData;
  private CreateNewListsPanel createNewListsPanel;

  public CreateNewListsDialog(Frame owner, ActivityData activityData)
  {
    // Modal. The panel is built before pack so the size comes from its content.
    super( owner, true );
    this.activityData = activityData;
    initUI();
    pack();
    setLocationRelativeTo( owner );
    setResizable( false );
  }

  protected void initUI()
  {
    setFocusTraversalPolicy( new EditableItemFocusTraversalPolicy() );
    createNewListsPanel = new CreateNewListsPanel();
    addWizardPanel( createNewListsPanel );
  }

  @Override
  public boolean ok()
  {
    int numLists = ((SpinnerNumberModel)createNewListsPanel.numberOfLists.getModel()).getNumber().intValue();
    int i;
    String[] listNames = new String[numLists];
    for (i = 0; i < numLists; i++)
    {
      try
      {
        listNames[i] = createNewListsPanel.getListName( i );
      }
      catch( Exception e )
      {
        // getListName has already shown a warning and focused the bad spinner. Returning false
        // here skips super.ok, and no data is added.
        return false;
      }
    }
    if (createNewListsPanel.makeDataSet.isSelected())
    {
      // Example: names L1 and L2 become one TupleGroup {L1, L2} with the flag false. The else
      // branch builds {L1} and {L2} and passes true.
      activityData.addUserDataSets( new TupleGroup[] { new TupleGroup( listNames ) }, false );
    }
    else
    {
      TupleGroup[] tuples = new TupleGroup[listNames.length];
      for (i = 0; i < listNames.length; i++)
      {
        tuples[i] = new TupleGroup( new String[] { listNames[i] } );
      }
      activityData.addUserDataSets( tuples, true );
    }
    return super.ok();
  }

  private class CreateNewListsPanel extends WizardPanel
  {
    private JRadioButton makeDataSet;
    private JRadioButton makeIndividualList;
    private MinSizeJSpinner numberOfLists;
    /**
     * One spinner per possible list, indexed 0 to MAX_NUM_LISTS - 1.
     */
    private MinSizeJSpinner[] listNames = new MinSizeJSpinner[MAX_NUM_LISTS];

    public CreateNewListsPanel()
    {
      super( MessageUtils.lookupMessage( "createNewListsDialog.title" ) );

      try
      {
        initUI();
      }
      catch (ParseException pe)
      {
      }
    }

    private void initUI() throws ParseException
    {
      // setup listener to select field contents when focus is gained if not a temporary transfer
      final FocusListener focusListener = new FocusListener()
      {
        // Temporary focus changes, such as switching windows, are ignored so an existing selection
        // survives. selectAll is queued so it runs after the focus event has been fully handled.
        public void focusGained( final FocusEvent e )
        {
          if (!e.isTemporary())
          {
            SwingUtilities.invokeLater( new Runnable() {
              public void run()
              {
                ((JTextComponent)e.getSource()).selectAll();
              }
            } );
          }
        }

        public void focusLost( FocusEvent e )
        {
        }
      };
      // override default focus traversal policy
      setFocusTraversalPolicy( new EditableItemFocusTraversalPolicy() );

      // Supplies the count spinner's start, minimum and maximum, and the default names offered by
      // each name spinner.
      ListConfiguration listConfig = activityData.getActivityConfiguration().getListConfiguration();

      // Create labels
      JLabel headerLabel = new JLabel( MessageUtils.lookupMessage( "createNewListsDialog.text" ) );
      headerLabel.setFont( GuiUtils.getHeadingFont( headerLabel.getFont() ) );

      makeDataSet = new JRadioButton();
      makeDataSet.setSelected( true );
      JLabel makeDataSetLabel = new JLabel( MessageUtils.lookupMessage( "createNewListsDialog.createDataSet.text" ) );
      makeDataSetLabel.setLabelFor( makeDataSet );

      makeIndividualList = new JRadioButton();
      makeIndividualList.setSelected( false );
      JLabel makeIndividualListLabel = new JLabel( MessageUtils.lookupMessage( "createNewListsDialog.createList.text" ) );
      makeIndividualListLabel.setLabelFor( makeIndividualList );

      ButtonGroup group = new ButtonGroup();
      group.add( makeDataSet );
      group.add( makeIndividualList );

      // Number of Lists
      numberOfLists = new MinSizeJSpinner( new SpinnerNumberModel( listConfig.getNumListsPerStudent(),
                                                                   listConfig.getMinNumListsPerStudent(),
                                                                   listConfig.getMaxNumListsPerStudent(),
                                                                   1 ) );
      // Keeps name-spinner enablement and the radio choice in step with the count.
      numberOfLists.addChangeListener( new ChangeListener() {
        public void stateChanged( ChangeEvent e )
        {
          updateLists();
          updateDataSetIndividualListSelection();
        }
      } );
      ((JSpinner.NumberEditor)numberOfLists.getEditor()).getTextField().setEditable( false );
      JLabel numberOfListsLabel = new JLabel( MessageUtils.lookupMessage( "createNewListsDialog.numberOfLists.text" ) );
      numberOfListsLabel.setLabelFor( numberOfLists );

      // List 1
      listNames[0] =
        new MinSizeJSpinner( new EditableReverseSpinnerListModel( listConfig.getDefaultList1Names() ) );
      // Chooses which default name the first spinner shows initially.
      listNames[0].setValue( listConfig.getDefaultList1Names()[0] );
      ((JSpinner.ListEditor)listNames[0].getEditor()).getTextField().addFocusListener( focusListener );

      // List 2
      listNames[1] =
        new MinSizeJSpinner( new EditableReverseSpinnerListModel( listConfig.getDefaultList2Names() ) );
      listNames[1].setValue( listConfig.getDefaultList1Names()[1] );
      ((JSpinner.ListEditor)listNames[1].getEditor()).getTextField().addFocusListener( focusListener );

      // List 3
      listNames[2] =
        new MinSizeJSpinner( new EditableReverseSpinnerListModel( listConfig.getDefaultList3Names() ) );
      listNames[2].setValue( listConfig.getDefaultList1Names()[2] );
      ((JSpinner.ListEditor)listNames[2].getEditor()).getTextField().addFocusListener( focusListener );

      // List 4
      listNames[3] =
        new MinSizeJSpinner( new EditableReverseSpinnerListModel( listConfig.getDefaultList4Names() ) );
      listNames[3].setValue( listConfig.getDefaultList1Names()[3] );
      ((JSpinner.ListEditor)listNames[3].getEditor()).getTextField().addFocusListener( focusListener );

      CellConstraints cc = new CellConstraints();

      // Zero-width outer columns and rows act as margins. The right-aligned column 2 holds the
      // radio buttons and count spinner, and columns 4 and 6 hold the name spinners at least 150px
      // wide.
      FormLayout buttonAreaLayout = new FormLayout(
        "0px, " +
          "right:default, " +
          "11px, " +
          "max(150px;default), " +
          "3px, " +
          "max(150px;default), " +
          "0px",
        "0px, " +
          "default, " +
          "3px, " +
          "default, " +
          "11px, " +
          "default, " +
          "11px, " +
          "default, " +
          "11px, " +
          "default, " +
          "0px" );
      // Grouping columns 4 and 6 gives both name columns the same width.
      buttonAreaLayout.setColumnGroups( new int[][] { { 4, 6 } } );

      JPanel buttonPanel = new JPanel( buttonAreaLayout );
      // radio buttons
      int row = 0;
      buttonPanel.add( makeDataSet, cc.xy( 2, row += 2 ) );
      buttonPanel.add( makeDataSetLabel, cc.xyw( 4, row, 3 ) );
      buttonPanel.add( makeIndividualList, cc.xy( 2, row += 2 ) );
      buttonPanel.add( makeIndividualListLabel, cc.xyw( 4, row, 3 ) );
      // number of lists
      buttonPanel.add( numberOfLists, cc.xy( 2, row += 2 ) );
      buttonPanel.add( numberOfListsLabel, cc.xyw( 4, row, 3 ) );
      // list names
      buttonPanel.add( listNames[0], cc.xy( 4, row += 2 ) );
      buttonPanel.add( listNames[1], cc.xy( 6, row ) );
      buttonPanel.add( listNames[2], cc.xy( 4, row += 2 ) );
      buttonPanel.add( listNames[3], cc.xy( 6, row ) );

      FormLayout layout = new FormLayout(
        "0px, " +
          "left:default, " +
          "fill:0px:grow, " +
          "0px",
        "0px, " +
          "default, " +
          "3px, " +
          "default, " +
          "11px, " +
          "default, " +
          "0px" );

      // The same += 2 stepping places the header in row 2, the separator in row 4 and the button
      // panel in row 6.
      setLayout( layout );

      int i = 0;
      add( headerLabel, cc.xy( 2, i += 2 ) );
      JSeparator sep = new JSeparator();
      add( sep, cc.xyw( 2, i += 2, 2 ) );
      add( buttonPanel, cc.xyw( 2, i += 2, 2 ) );

      // The change listener fires only on later changes, so the initial state is synced here.
      updateLists();
      updateDataSetIndividualListSelection();
    }

    private void updateLists()
    {
      int numberOfListsValue = ((SpinnerNumberModel)numberOfLists.getModel()).getNumber().intValue();
      for (int i = 0; i < MAX_NUM_LISTS; i++)
      {
        // A spinner is enabled when its index is below the count; a count of 2 enables spinners 0
        // and 1 and disables 2 and 3.
        listNames[i].setEnabled( (numberOfListsValue > i) );
      }
    }

    /**
     * Any count other than 1 re-enables both radio buttons but keeps the current choice. A count
     * of 1 selects separate lists and locks both buttons, since one name cannot make a multi-list
     * data set.
     */
    private void updateDataSetIndividualListSelection()
    {
      try
      {
        makeDataSet.setEnabled( true );
        makeIndividualList.setEnabled( true );

        int numberOfListsValue = ((SpinnerNumberModel)numberOfLists.getModel()).getNumber().intValue();
        if (numberOfListsValue == 1)
        {
          makeIndividualList.setSelected( true );

          makeDataSet.setEnabled( false );
          makeIndividualList.setEnabled( false );
        }
      }
      catch (Exception e)
      {
      }
    }

    private String getListName( int i ) throws Exception
    {
      return getListName( listNames[i] );
    }

    private String getListName( JSpinner listNameSpinner ) throws Exception
    {
      JFormattedTextField textField = ((JSpinner.ListEditor)listNameSpinner.getEditor()).getTextField();
      // Uppercasing means names differing only in case count as duplicates, and the returned name
      // is always uppercase.
      String listName = textField.getText().toUpperCase();
      try
      {
        // An empty name goes to the same catch as a failed conversion, so the user gets the same
        // invalid-name warning.
        if (listName.length() < 1)
          throw new IllegalArgumentException( "List name too short" );
        // validate the name by converting it to a calculator token string
        DBUSDeviceCode devCode = Application.getDeviceCode();
        // The name is valid only if it converts to token bytes as a "Real List" for the
        // application's device code. The bytes are discarded, and any exception marks the name
        // invalid.
        TiCalc.newTokenString( devCode,
                               TiCalc.findDataType( devCode, "Real List" ),
                               listName ).toBytes();
      }
      catch (Exception ex)
      {
        JOptionPane.showMessageDialog( this,
                                       MessageUtils.lookupMessage( "warning.invalidListName.text" ),
                                       MessageUtils.lookupMessage( "warning.invalidListName.title" ),
                                       JOptionPane.WARNING_MESSAGE );
        // transfer focus to the list name spinner
        listNameSpinner.requestFocusInWindow();
        // Rethrown after the warning so callers stop; both callers catch it and return false.
        throw new RuntimeException( "Out of range" );
      }

      return listName;
    }

    /**
     * Validates before finishing: an invalid name, or a name already seen among the earlier lists,
     * returns false. Example: "l1" and "L1" both become "L1", so the second one triggers the
     * duplicate warning.
     */
    public boolean ok()
    {
      int numLists = ((SpinnerNumberModel)createNewListsPanel.numberOfLists.getModel()).getNumber().intValue();
      Set listnames = new HashSet();
      String listName;
      int i = 0;
      while (i < numLists)
      {
        try
        {
          listName = getListName( i );
          if (listnames.contains( listName ))
          {
            JOptionPane.showMessageDialog( this,
                                           MessageUtils.formatMessage( "warning.duplicateListName.text", getListName( i ) ),
                                           MessageUtils.lookupMessage( "warning.duplicateListName.title" ),
                                           JOptionPane.WARNING_MESSAGE );
            // transfer focus to number of lists spinner
            CreateNewListsDialog.this.createNewListsPanel.numberOfLists.requestFocusInWindow();
            // Focus goes to the count spinner rather than to the duplicate name.
            return false;
          }
          listnames.add( getListName( i ) );
        }
        catch( Exception e )
        {
          return false;
        }

        i++;
      }

      return super.ok();
    }
  }
}
