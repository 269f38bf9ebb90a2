package com.ti.eps.nav.host.gui.dialogs;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.ti.eps.nav.host.gui.dialogs.wizard.Wizard;
import com.ti.eps.nav.host.gui.dialogs.wizard.WizardPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileView;

/**
 * A wizard panel for allowing users to select files and directories to be used
 * by the wizards.
 */
public class FileChooserPanel extends WizardPanel implements PropertyChangeListener
{

    // File chooser, kept as a field so the API methods below can delegate to it.
    private JFileChooser chooser;

    public FileChooserPanel( String title )
    {
        super( title );

        // Init UI
        initUI();
    }

    /**
     * Receives file selection changes from the chooser; currently does nothing
     * with them.
     * 
     * @param e
     *            Property Change Event
     */
    public void propertyChange( PropertyChangeEvent e )
    {
        // The cast assumes the event carries a File array; events for other properties would fail
        // here.
        File[] files = (File[]) e.getNewValue();
    }

    @Override
    public void setWizard( Wizard wizard )
    {
        super.setWizard( wizard );
        // Registered here rather than in initUI because the wizard is not known until now;
        // double-click or Enter in the chooser then triggers the wizard's Next action. Each call
        // adds another listener.
        chooser.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                if ( JFileChooser.APPROVE_SELECTION.equals( e.getActionCommand() ) )
                {
                    getWizard().getNextAction().actionPerformed( e );
                }
            }
        } );
    }

    /**
     * Initialize the UI components.
     */
    private void initUI()
    {
        // File chooser
        chooser = new JFileChooser();
        // The panel hosts the chooser inside the wizard, so its own approve and cancel buttons are
        // hidden; advancing is left to the wizard's Next action.
        chooser.setControlButtonsAreShown( false );
        // Defaults to picking a single directory; callers can override both settings through the
        // delegating setters below.
        setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
        setMultiSelectionEnabled( false );

        // Layouts of the various components
        setLayout( new FormLayout( "0dlu, fill:pref:grow, 0dlu", "0dlu, fill:pref:grow, 0dlu" ) );
        CellConstraints cc = new CellConstraints();

        add( chooser, cc.xy( 2, 2 ) );
    }

    /*
     * Utility functions which will be used to maintain the same API
     * as the JFileChooser.
     */
    /**
     * API Method. See JFileChooser API.
     */
    public JFileChooser getFileChooser()
    {
        return chooser;
    }

    /**
     * API Method. See JFileChooser API.
     */
    public void setFileSelectionMode( int mode )
    {
        chooser.setFileSelectionMode( mode );
    }

    /**
     * API Method. See JFileChooser API.
     */
    public void setMultiSelectionEnabled( boolean value )
    {
        chooser.setMultiSelectionEnabled( value );
    }

    /**
     * API Method. See JFileChooser API.
     */
    public void setCurrentDirectory( File dir )
    {
        chooser.setCurrentDirectory( dir );
    }

    /**
     * API Method. See JFileChooser API.
     */
    public File getSelectedFile()
    {
        return chooser.getSelectedFile();
    }

    /**
     * API Method. See JFileChooser API.
     */
    public File getSelectedDirectory()
    {
        // Returns the chooser's current directory, not its selected file, so with DIRECTORIES_ONLY
        // this is the folder being browsed even when nothing is selected.
        return chooser.getCurrentDirectory();
    }

    /**
     * API Method. See JFileChooser API.
     */
    public File[] getSelectedFiles()
    {
        return chooser.getSelectedFiles();
    }

    /**
     * API Method. See JFileChooser API.
     */
    public void setFileView( FileView fileView )
    {
        chooser.setFileView( fileView );
    }

    /**
     * API Method. See JFileChooser API.
     */
    public void setAccessory( JComponent accessory )
    {
        chooser.setAccessory( accessory );
    }
}
