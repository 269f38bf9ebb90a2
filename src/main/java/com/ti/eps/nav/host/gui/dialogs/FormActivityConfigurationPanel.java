package com.ti.eps.nav.host.gui.dialogs;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.activities.ActivityData;
import com.ti.eps.nav.host.gui.activities.FormConfiguration;
import com.ti.eps.nav.host.gui.activities.FormConfiguration.Field;
import com.ti.eps.nav.host.gui.utilities.DocumentSizeFilter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.AbstractDocument;
import javax.swing.text.JTextComponent;

/**
 * Panel class for the form activity configuration
 */
public class FormActivityConfigurationPanel extends ActivityConfigurationPanel
{
    /**
     * The logger is named after CursorActivityConfigurationPanel, not this class.
     */
    private static final Logger log              = Logger.getLogger( CursorActivityConfigurationPanel.class.toString() );
    private static final int    NUM_FORM_ITEMS   = 4;

    /* Form Settings UI */
    private JComboBox           numPages;
    private JComboBox           numOfItemsPerPage;
    private JTextField          formItemName[];
    private JTextField          formListName[];
    private JRadioButton        manualFormSubmission;
    private JRadioButton        realTimeFormSubmission;

    public FormActivityConfigurationPanel( ActivityData activityData )
    {
        super( MessageUtils.lookupMessage( "activities.formConfigDialog.title.label" ), activityData );

        try
        {
            // Init UI
            initUI();
        }
        catch ( ParseException e )
        {
            // Do nothing, but we may want to report
        }
    }

    /**
     * Initialize the UI
     * 
     */
    private void initUI() throws ParseException
    {
        FocusListener fl = new FocusListener()
        {

            @Override
            public void focusGained( final FocusEvent fe )
            {
                if ( !fe.isTemporary() )
                {
                    // Selection is deferred to run after the focus change is fully processed, so
                    // the text stays selected. Temporary focus changes such as window switches are
                    // ignored to keep the caret where it was.
                    SwingUtilities.invokeLater( new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            ( (JTextComponent) fe.getSource() ).selectAll();
                        }
                    } );
                }
            }

            @Override
            public void focusLost( FocusEvent fe )
            {
                // Do nothing
            }
        };

        CellConstraints cc = new CellConstraints();

        // Get Activity configuration
        FormConfiguration formConfiguration = activityData.getActivityConfiguration().getFormConfiguration();

        // Form Pages: an 'open' option followed by 1 to 10
        Object[] numPageOptions = new Object[11];
        numPageOptions[0] = MessageUtils.lookupMessage( "activities.roles.form.numPages.open.label" );
        for ( int i = 1; i <= numPageOptions.length - 1; ++i )
        {
            numPageOptions[i] = String.valueOf( i );
        }

        // Create the combo box with the options defined above
        numPages = new JComboBox( numPageOptions );
        // The stored page count doubles as the option index: 0 picks the 'open' entry and 1 to 10
        // pick that number. A count above 10 or below 0 throws.
        numPages.setSelectedItem( numPageOptions[formConfiguration.getPageCount()] );

        JLabel labelNumPage = new JLabel( MessageUtils.lookupMessage( "activities.roles.form.numPages.label" ) );
        labelNumPage.setLabelFor( numPages );

        // Num inputs per page
        Object[] numItems = new Object[NUM_FORM_ITEMS];
        for ( int i = 0; i < numItems.length; ++i )
        {
            numItems[i] = String.valueOf( i + 1 );
        }

        // Create the combo box with the options defined above
        numOfItemsPerPage = new JComboBox( numItems );
        // Field count 1 to 4 maps to index 0 to 3; a count of 0 or above 4 throws.
        numOfItemsPerPage.setSelectedItem( numItems[formConfiguration.getFieldCount() - 1] );

        JLabel labelNumOfItemsPerPage = new JLabel( MessageUtils.lookupMessage( "activities.roles.form.numInputsPerPage.label" ) );
        labelNumOfItemsPerPage.setLabelFor( numOfItemsPerPage );

        numOfItemsPerPage.addActionListener( new ActionListener()
        {

            @Override
            public void actionPerformed( ActionEvent evt )
            {
                // Update the input boxes immediately
                updateBasedOnNumInputs();
            }
        } );

        // Form item names (the prompts)
        JLabel labelFormItemName = new JLabel( MessageUtils.lookupMessage( "activities.roles.form.formName.label" ) );
        formItemName = new JTextField[NUM_FORM_ITEMS];
        // The configuration must hold at least four fields, or get() throws here.
        formItemName[0] = new JTextField( formConfiguration.getFields().get( 0 ).getPrompt() );
        formItemName[0].addFocusListener( fl );
        ( (AbstractDocument) formItemName[0].getDocument() ).setDocumentFilter( new DocumentSizeFilter( 14 ) );
        // This listener is added twice to the first prompt field, so focusGained runs twice for
        // it.
        formItemName[0].addFocusListener( fl );
        formItemName[1] = new JTextField( formConfiguration.getFields().get( 1 ).getPrompt() );
        formItemName[1].addFocusListener( fl );
        ( (AbstractDocument) formItemName[1].getDocument() ).setDocumentFilter( new DocumentSizeFilter( 14 ) );
        formItemName[2] = new JTextField( formConfiguration.getFields().get( 2 ).getPrompt() );
        formItemName[2].addFocusListener( fl );
        ( (AbstractDocument) formItemName[2].getDocument() ).setDocumentFilter( new DocumentSizeFilter( 14 ) );
        formItemName[3] = new JTextField( formConfiguration.getFields().get( 3 ).getPrompt() );
        formItemName[3].addFocusListener( fl );
        ( (AbstractDocument) formItemName[3].getDocument() ).setDocumentFilter( new DocumentSizeFilter( 14 ) );
        labelFormItemName.setLabelFor( formItemName[0] );

        // Form list names
        JLabel labelFormListName = new JLabel( MessageUtils.lookupMessage( "activities.roles.form.listName.label" ) );
        formListName = new JTextField[NUM_FORM_ITEMS];
        formListName[0] = new JTextField( formConfiguration.getFields().get( 0 ).getList() );
        formListName[0].addFocusListener( fl );
        // Only the first list field sets a column width; the others share its column in the
        // layout.
        formListName[0].setColumns( 14 );
        formListName[1] = new JTextField( formConfiguration.getFields().get( 1 ).getList() );
        formListName[1].addFocusListener( fl );
        formListName[2] = new JTextField( formConfiguration.getFields().get( 2 ).getList() );
        formListName[2].addFocusListener( fl );
        formListName[3] = new JTextField( formConfiguration.getFields().get( 3 ).getList() );
        formListName[3].addFocusListener( fl );
        labelFormListName.setLabelFor( formListName[0] );

        // Form Submission type: Manual or real time
        manualFormSubmission = new JRadioButton();
        // The two buttons are set to opposite values of the same flag, so exactly one starts
        // selected.
        manualFormSubmission.setSelected( !formConfiguration.isSubmitAfterEachPage() );
        JLabel labelManualFormSubmission = new JLabel( MessageUtils.lookupMessage( "activities.roles.form.manualSubmission.label" ) );
        labelManualFormSubmission.setLabelFor( manualFormSubmission );

        realTimeFormSubmission = new JRadioButton();
        realTimeFormSubmission.setSelected( formConfiguration.isSubmitAfterEachPage() );
        JLabel labelRealTimeFormSubmission = new JLabel( MessageUtils.lookupMessage( "activities.roles.form.realTimeSubmission.label" ) );
        labelRealTimeFormSubmission.setLabelFor( realTimeFormSubmission );

        // Configure radio buttons
        ButtonGroup bg = new ButtonGroup();
        bg.add( manualFormSubmission );
        bg.add( realTimeFormSubmission );

        // Main Panel
        int row = 0;
        // Columns are spacer, combo or label column, gap, prompt column, gap, list column, spacer;
        // components are placed in even columns and rows, skipping the gaps.
        JPanel mainPanel = new JPanel( new FormLayout( "0px, " + "fill:max(default;60dlu), 11px, " + "default, 11px, d, 0px", "0px, " +
                "default, 11px, " + "default, 11px, " + "default, 11px, " + "default, 11px, " + "default, 11px, " + "default, 11px, " +
                "default, 11px" ) );
        mainPanel.setBorder( BorderFactory.createTitledBorder( MessageUtils.lookupMessage( "activities.roles.form.mainSettingsGroup.label" ) ) );

        /* Numbers */
        mainPanel.add( numPages, cc.xy( 2, row += 2 ) );
        mainPanel.add( labelNumPage, cc.xy( 4, row ) );

        /* Num items */
        mainPanel.add( numOfItemsPerPage, cc.xy( 2, row += 2 ) );
        mainPanel.add( labelNumOfItemsPerPage, cc.xy( 4, row ) );

        /* Names */
        mainPanel.add( labelFormItemName, cc.xy( 4, row += 2 ) );
        mainPanel.add( labelFormListName, cc.xy( 6, row ) );
        mainPanel.add( formItemName[0], cc.xy( 4, row += 2 ) );
        mainPanel.add( formListName[0], cc.xy( 6, row ) );
        mainPanel.add( formItemName[1], cc.xy( 4, row += 2 ) );
        mainPanel.add( formListName[1], cc.xy( 6, row ) );
        mainPanel.add( formItemName[2], cc.xy( 4, row += 2 ) );
        mainPanel.add( formListName[2], cc.xy( 6, row ) );
        mainPanel.add( formItemName[3], cc.xy( 4, row += 2 ) );
        mainPanel.add( formListName[3], cc.xy( 6, row ) );

        // Submission Panel
        row = 0;
        JPanel submitPanel = new JPanel( new FormLayout( "0dlu, " + "right:max(default;60dlu), 11px, " + "d, 0px", "0px, " + "default, 11px, " +
                "default, 0px" ) );
        submitPanel.setBorder( BorderFactory.createTitledBorder( MessageUtils.lookupMessage( "activities.roles.form.submitSettingsGroup.label" ) ) );

        /* Manual Form Submission */
        submitPanel.add( manualFormSubmission, cc.xy( 2, row += 2 ) );
        submitPanel.add( labelManualFormSubmission, cc.xy( 4, row ) );

        /* Real Time Form Submission */
        submitPanel.add( realTimeFormSubmission, cc.xy( 2, row += 2 ) );
        submitPanel.add( labelRealTimeFormSubmission, cc.xy( 4, row ) );

        // Populate main panel
        row = 0;
        setLayout( new FormLayout( "0px, " + "default, 0px", "0px, " + "default, 11px, " + "default, 0px" ) );

        // Numbers, names, and submission
        add( mainPanel, cc.xy( 2, row += 2 ) );
        add( submitPanel, cc.xy( 2, row += 2 ) );

        // Update fields
        updateBasedOnNumInputs();
    }

    /*
     * This function is responsible for enabling the input names and list names
     * fields
     * corresponding to the "Num inputs per page" selection in the UI
     */
    private void updateBasedOnNumInputs()
    {
        int index = getNumberFields();
        // With N inputs per page, only the first N prompt and list fields are enabled; for
        // example, N = 2 enables indexes 0 and 1.
        formItemName[0].setEnabled( index > 0 );
        formItemName[1].setEnabled( index > 1 );
        formItemName[2].setEnabled( index > 2 );
        formItemName[3].setEnabled( index > 3 );

        formListName[0].setEnabled( index > 0 );
        formListName[1].setEnabled( index > 1 );
        formListName[2].setEnabled( index > 2 );
        formListName[3].setEnabled( index > 3 );
    }

    @Override
    protected boolean isDataValid()
    {
        try
        {
            // Validate the data by verifying the fields. This can provide an exception
            // if the user enters incorrect data. OK function can use this
            getFields();
        }
        catch ( Exception e )
        {
            return false;
        }
        return true;
    }

    /*
     * Private helper method for returning the number of pages
     */
    private int getNumberPages()
    {
        // Index 0 is the 'open' option, so the index is the page count.
        return this.numPages.getSelectedIndex();
    }

    /*
     * Private helper method for returning the number of fields
     */
    private int getNumberFields()
    {
        // Options start at one, so add one to the index.
        return this.numOfItemsPerPage.getSelectedIndex() + 1;
    }

    /*
     * Private helper method for returning the input fields
     */
    private List<Field> getFields()
    {
        List<Field> fields = new ArrayList<Field>();

        // All four fields are built and returned, including disabled ones, though only the first N
        // are validated.
        fields.add( new Field( formListName[0].getText(), formItemName[0].getText() ) );
        fields.add( new Field( formListName[1].getText(), formItemName[1].getText() ) );
        fields.add( new Field( formListName[2].getText(), formItemName[2].getText() ) );
        fields.add( new Field( formListName[3].getText(), formItemName[3].getText() ) );

        // Validate fields and throw error if configuration is bad
        validateField( 0, fields );
        validateField( 1, fields );
        validateField( 2, fields );
        validateField( 3, fields );

        return fields;
    }

    /*
     * Private helper method for validating fields
     */
    private void validateField( int index, List<Field> fields )
    {
        // Fields past the selected count are skipped; for example, with 2 inputs only indexes 0
        // and 1 are checked.
        if ( index + 1 > getNumberFields() )
        {
            return;
        }

        // Prevent duplicate field action
        for ( int i = 0; i < index; ++i )
        {
            // List names are compared without regard to case against every earlier field, so "A"
            // and "a" count as duplicates.
            if ( fields.get( index ).getList().equalsIgnoreCase( formListName[i].getText() ) )
            {
                JOptionPane.showMessageDialog(
                        this,
                        MessageUtils.formatMessage( "warning.duplicateListName.text", fields.get( index ).getList() ),
                        MessageUtils.lookupMessage( "warning.duplicateListName.title" ), JOptionPane.WARNING_MESSAGE );

                // Note that index is used, and not i
                formListName[index].requestFocusInWindow();

                // This exception is just used to catch the issue in isDataValid
                throw new RuntimeException( "Duplicated list name" );
            }
        }

        // Validate prompt
        int promptValid = fields.get( index ).isValidPrompt();
        // A result of 1 means the prompt length is out of range; any other non-zero value is
        // reported as a bad character.
        if ( promptValid != 0 )
        {
            // Check if this is a length out of range error
            if ( promptValid == 1 )
            {
                // Out of range
                JOptionPane.showMessageDialog( this, MessageUtils.lookupMessage( "activities.invalidFormItemName.text" ),
                        MessageUtils.lookupMessage( "activities.invalidFormItemName.title" ), JOptionPane.WARNING_MESSAGE );
            }
            else
            {
                // Bad character
                JOptionPane.showMessageDialog( this, MessageUtils.lookupMessage( "activities.invalidFormCharsItemName.text" ),
                        MessageUtils.lookupMessage( "activities.invalidFormItemName.title" ), JOptionPane.WARNING_MESSAGE );
            }
            formItemName[index].requestFocusInWindow();

            // This exception is just used to catch the issue in isDataValid
            throw new RuntimeException( "Out of range" );
        }

        // Validate list name
        if ( !fields.get( index ).isValidList() )
        {
            // Bad format
            JOptionPane.showMessageDialog( this, MessageUtils.lookupMessage( "warning.invalidListName.text" ),
                    MessageUtils.lookupMessage( "warning.invalidListName.title" ), JOptionPane.WARNING_MESSAGE );
            formListName[index].requestFocusInWindow();

            // This exception is just used to catch the issue in isDataValid
            throw new RuntimeException( "Out of range" );
        }
    }

    /*
     * Method to store data in temporary objects when user hits 'OK'
     */
    @Override
    public boolean ok()
    {
        // Validation runs first, so on failure nothing is written to the configuration.
        if ( !isDataValid() )
        {
            return false;
        }

        // Get Activity configuration
        FormConfiguration formConfiguration = activityData.getActivityConfiguration().getFormConfiguration();

        try
        {
            // The page count, field count and fields are written one after another; if a later
            // setter throws, the earlier values stay changed.
            formConfiguration.setPageCount( getNumberPages() );
            formConfiguration.setFieldCount( getNumberFields() );
            // getFields validates again here, so this could show the warning dialogs a second
            // time.
            formConfiguration.setFields( getFields() );
            formConfiguration.setSubmitAfterEachPage( realTimeFormSubmission.isSelected() );
        }
        catch ( Exception e )
        {

            return false;
        }

        return true;
    }
}
