/*
 * Runs a single shared modal dialog for editing one class period's unsolicited-file folder,
 * student portfolio folder and device type. showPropertiesDialog loads the period's stored values
 * into the fields and shows the dialog, blocking until it is hidden. Each Change button opens a
 * folder chooser seeded from its text field and writes the chosen path back into that field. OK
 * writes the fields back through PropertyManager and sets the period's device type, reconfigures
 * activity settings for the device and warns about equations it dropped. It then updates the first
 * class queue history entry, saves the properties and hides the dialog. Cancel or ESC hides it
 * without writing anything.
 */
package com.ti.eps.nav.host.gui.dialogs;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.activities.Activities;
import com.ti.eps.nav.host.gui.activities.ActivityConfigurationMarshallerStatus;
import com.ti.eps.nav.host.gui.selection.SelectionManager;
import com.ti.eps.nav.host.model.queue.ClassQueueHistoryElement;
import com.ti.eps.nav.host.model.roster.ClassPeriod;
import com.ti.eps.nav.host.propertyManager.PropertyManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * Display the class period properties dialog box
 */
public class ClassPropertiesDialog extends JDialog {
    /**
     * Built when the class initializes, so the constructor's lookup of the application frame needs
     * the application GUI to exist before this class is first used.
     */
    private static ClassPropertiesDialog INSTANCE = new ClassPropertiesDialog();

    private final PropertyManager propManager;
    private final Action changeUnsolicitedLocationAction;
    private final Action changePortfolioLocationAction;
    private final Action okAction;
    private final Action cancelAction;

    private JTextField unpromptedLocationTextField;
    private JTextField portfolioLocationTextField;
    private DeviceTypeComboBox classTypeCombo;
    
    // reference to the classroom currently "host" wide dialog is associated with
    private ClassPeriod classPeriod;

    /**
     * Throws IllegalArgumentException for a null period. Because the dialog is modal,
     * setVisible(true) returns only after OK or Cancel hides it.
     */
    public static void showPropertiesDialog(ClassPeriod classPeriod) {
        INSTANCE.setClassPeriod( classPeriod );
        INSTANCE.pack();
        INSTANCE.setLocationRelativeTo( INSTANCE.getOwner() );
        
        // Show the dialog now
        INSTANCE.setVisible( true );
    }
    
    /**
     * The actions are built before createContent because its buttons are made from them.
     * createContent also creates the text fields and combo box that setClassPeriod later fills.
     */
    private ClassPropertiesDialog() {
        super( Application.getInstance().getGui().getAppFrame(), true );

        setResizable( false );

        propManager = Application.getInstance().getPropertyManager();

        okAction = new OKAction( this );
        cancelAction = new CancelAction( this );
        changeUnsolicitedLocationAction = new AbstractAction( MessageUtils.lookupMessage( "classPeriod.properties.unsolicitedFileLocation.change.text" ) ) {
                private String selectDirText;
                private JFileChooser chooser;
            
                public void actionPerformed( ActionEvent e ) {
                    // The chooser is made once for the dialog's lifetime, and its starting folder
                    // is taken from whichever class period is current at the first click.
                    if ( null == chooser ) {
                        chooser = new JFileChooser( propManager.getUnsolicitedFileLocation( classPeriod ) );
                        selectDirText = MessageUtils.lookupMessage( "classPeriod.properties.unsolicitedFileLocation.change.selectDirectory.text" );
                        chooser.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
                    }
                    // Each click re-seeds the chooser from the text field, so a path typed by hand
                    // is what the chooser opens on.
                    chooser.setSelectedFile( new File( unpromptedLocationTextField.getText() ) );
                    // The field changes only on approval; cancelling the chooser leaves the typed
                    // text as it was.
                    if ( chooser.showDialog( ClassPropertiesDialog.this, selectDirText ) == JFileChooser.APPROVE_OPTION )
                        unpromptedLocationTextField.setText( chooser.getSelectedFile().getPath() );
                }
            };
        changePortfolioLocationAction = new AbstractAction( MessageUtils.lookupMessage( "classPeriod.properties.portfolioFileLocation.change.text" ) ) {
                private String selectDirText;
                private JFileChooser chooser;
            
                public void actionPerformed( ActionEvent e ) {
                    // Same lazy setup as the unsolicited chooser, seeded from the portfolio
                    // location instead.
                    if ( null == chooser ) {
                        chooser = new JFileChooser( propManager.getStudentPortfolioFileLocation( classPeriod ) );
                        selectDirText = MessageUtils.lookupMessage( "classPeriod.properties.portfolioFileLocation.change.selectDirectory.text" );
                        chooser.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
                    }
                    chooser.setSelectedFile( new File( portfolioLocationTextField.getText() ) );
                    if ( chooser.showDialog( ClassPropertiesDialog.this, selectDirText ) == JFileChooser.APPROVE_OPTION )
                        portfolioLocationTextField.setText( chooser.getSelectedFile().getPath() );
                }
            };
        
        getContentPane().add( createContent() );
        
        // To allow ESC key to work to cancel the dialog 
        KeyStroke stroke = KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0, false );
        // WHEN_IN_FOCUSED_WINDOW lets ESC trigger Cancel whichever component in the dialog has
        // focus.
        getRootPane().getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW )
            .put( stroke, "ESCAPE" );
        getRootPane().getActionMap().put( "ESCAPE", cancelAction );
    }
    
    /**
     * Reloads every field from the stored properties, so edits abandoned with Cancel do not carry
     * over into the next showing.
     */
    private void setClassPeriod( ClassPeriod classPeriod ) {
        if ( null == classPeriod ) {
            throw new IllegalArgumentException( "can't show properties for a null classroom" );
        }
        this.classPeriod = classPeriod;
        setTitle( MessageUtils.formatMessage( "classPeriod.properties.title.text", classPeriod.getName() ) );
        unpromptedLocationTextField.setText( propManager.getUnsolicitedFileLocation( classPeriod ).getPath() );
        portfolioLocationTextField.setText( propManager.getStudentPortfolioFileLocation( classPeriod ).getPath() );

        // Set Class Type
        classTypeCombo.setDeviceType( classPeriod.getDeviceType() );
    }

    private JPanel createContent() {
        JPanel panel = new JPanel( new BorderLayout() );

        // Empty padding of 12 on the top and left and 11 on the bottom and right around the fields
        // and the button bar.
        panel.setBorder( BorderFactory.createEmptyBorder( 12, 12, 11, 11 ) );

        // Columns are the right-aligned label, a 4dlu gap, a 100dlu text field, a 2dlu gap and the
        // Change button at preferred width. Rows are the two location rows with a 3dlu gap between
        // them, then an 8dlu gap above the button bar.
        FormLayout layout = new FormLayout("right:pref, 4dlu, 100dlu, 2dlu, p",
                                           "p, 3dlu, p, 8dlu");
        CellConstraints cc = new CellConstraints();
        JPanel fieldsPanel = new JPanel( layout );
        
        JLabel unpromptedLocationLabel =
            new JLabel( MessageUtils.lookupMessage( "classPeriod.properties.unsolicitedFileLocation.text" ) );
        unpromptedLocationTextField = new JTextField();
        unpromptedLocationLabel.setLabelFor( unpromptedLocationTextField );
        JButton unpromptedChangeButton = new JButton( changeUnsolicitedLocationAction );
        JLabel portfolioLocationLabel =
          new JLabel( MessageUtils.lookupMessage( "classPeriod.properties.portfolioFileLocation.text" ) );
        portfolioLocationTextField = new JTextField();
        portfolioLocationLabel.setLabelFor( portfolioLocationTextField );
        JButton portfolioChangeButton = new JButton( changePortfolioLocationAction );
        JLabel classTypeLabel = new JLabel( MessageUtils.lookupMessage( "addClassDialog.classTypeLabel.text" ) );
        classTypeCombo = new DeviceTypeComboBox();
        classTypeLabel.setLabelFor( classTypeCombo );

        fieldsPanel.add( unpromptedLocationLabel,      cc.xy ( 1, 1 ) );
        fieldsPanel.add( unpromptedLocationTextField,  cc.xy ( 3, 1 ) );
        fieldsPanel.add( unpromptedChangeButton,       cc.xy ( 5, 1 ) );
        fieldsPanel.add( portfolioLocationLabel,       cc.xy ( 1, 3 ) );
        fieldsPanel.add( portfolioLocationTextField,   cc.xy ( 3, 3 ) );
        fieldsPanel.add( portfolioChangeButton,        cc.xy ( 5, 3 ) );

        JButton okButton = new JButton( okAction );
        JButton cancelButton = new JButton( cancelAction );
        panel.add( fieldsPanel, BorderLayout.CENTER );
        panel.add( ButtonBarFactory.buildOKCancelBar( okButton,
                                                      cancelButton ),
                   BorderLayout.SOUTH );

        // Makes Enter in any field trigger OK.
        getRootPane().setDefaultButton( okButton );
        
        return panel;
    }

    /**
     * Closes the dialog without saving; nothing typed reaches PropertyManager.
     */
    private static class CancelAction extends AbstractAction {
        private final ClassPropertiesDialog dialog;

        private CancelAction( ClassPropertiesDialog dialog ) {
            super( MessageUtils.lookupMessage( "classPeriod.properties.cancel.text" ) );
            this.dialog = dialog;
            setEnabled( true );
        }

        public void actionPerformed( ActionEvent e ) {
            dialog.hide();
        }
    }

    /**
     * Commits the dialog's edits; all writes happen only when OK is pressed.
     */
    private static class OKAction extends AbstractAction {
        private final ClassPropertiesDialog dialog;
        
        private OKAction( ClassPropertiesDialog dialog ) {
            super( MessageUtils.lookupMessage( "classPeriod.properties.ok.text" ) );
            this.dialog = dialog;
            setEnabled( true );
        }
        
        /**
         * The constructor is private and is only called to build INSTANCE, so INSTANCE and dialog
         * are the same object here.
         */
        private int getDeviceTypeID() {
            // Get the currently selected item from the Class Type combo box.
            return INSTANCE.classTypeCombo.getSelectedDeviceType();
        }
        
        /**
         * Order matters: the device type is set before the activity configuration is modified per
         * device. The properties are saved only after every in-memory change, and the dialog is
         * hidden last.
         */
        public void actionPerformed( ActionEvent e ) {
            dialog.propManager.setUnsolicitedFileLocation( dialog.classPeriod,
                                                           new File( dialog.unpromptedLocationTextField.getText() ) );
            dialog.propManager.setStudentPortfolioFileLocation( dialog.classPeriod,
                                                                new File( dialog.portfolioLocationTextField.getText() ) );
            INSTANCE.classPeriod.setDeviceType( getDeviceTypeID() );

            ActivityConfigurationMarshallerStatus status =
                Activities.getInstance().getActivityData().getActivityConfiguration().modifyPerDevice( new ActivityConfigurationMarshallerStatus() );
            // Key choice: unsupported plus removed equations gives the combined key, unsupported
            // alone gives the unsupported-function key, and any other warning gives the
            // extra-equations key. Each key then gets ".text" and ".title" appended.
            if ( status.hasWarning() ) {
                String configurationKey;
                if ( status.hasUnsupportedEquations() ) {
                    if ( status.hasRemovedEquations() ) {
                        configurationKey = "warning.convertedActivitySettingsUnsupportedAndExtraEquations";
                    } else {
                        configurationKey = "warning.convertedActivitySettingsUnsupportedFunction";
                    }
                } else {
                    configurationKey = "warning.convertedActivitySettingsExtraEquations";
                }

                // The device name shown in the warning comes from the application's selected class
                // period.
                DBUSDeviceCode deviceCode = SelectionManager.getAppSelectionManager().getSelectedClassPeriod().getDeviceCode();
                String msg = MessageUtils.formatMessage( configurationKey + ".text", deviceCode.getName() );
                String title = MessageUtils.lookupMessage( configurationKey + ".title" );
                JOptionPane.showMessageDialog( dialog, msg, title, JOptionPane.WARNING_MESSAGE );
            }

            // Update class queue history FileNamePath.
            List classQueueHistoryList = 
                Application.getInstance().getHostModelManager().getClassQueueHistoryModel().getQueueHistory();
            // A null or empty history list is skipped. Otherwise only element 0 gets the new
            // unsolicited folder path.
            if (classQueueHistoryList != null) {
                if (classQueueHistoryList.size() > 0) {
                    ((ClassQueueHistoryElement)classQueueHistoryList.get(0)).setPathFilename( dialog.unpromptedLocationTextField.getText() );
                }
            }
            
            dialog.propManager.saveAppProperties();
            dialog.setVisible( false );
        }
    }
}
