/*
 * Wraps a JFileChooser in directories-only mode, with its own buttons hidden, as a wizard page.
 * The chooser opens at the last "BrowseLocation" stored for the selected class period. getResult
 * applies any pending typed entry and falls back to the current directory. It then warns and
 * throws CantContinueException if the result is not a directory; otherwise it saves the path back
 * to "BrowseLocation" for the current session's period. Chooser property changes recompute the
 * enabled state of Next.
 */
package com.ti.eps.nav.host.gui.dialogs;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.ErrorUtils;
import com.ti.eps.nav.host.gui.dialogs.wizard.SimpleWizardDialog;
import com.ti.eps.nav.host.gui.dialogs.wizard.SimpleWizardPanel;
import com.ti.eps.nav.host.model.roster.ClassPeriod;
import com.ti.eps.nav.host.propertyManager.PropertyManager;
import com.ti.eps.nav.host.session.ClassSession;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.plaf.basic.BasicFileChooserUI;

public class SelectDirectoryPanel extends SimpleWizardPanel implements PropertyChangeListener {
   
   private SimpleWizardDialog wizard;
   private JFileChooser chooser;
   private String title;
   
   public SelectDirectoryPanel( String title ) {
      super();
      this.title = title;
      setLayout( new BorderLayout() );
      initUI();
   }

   public void setWizard(SimpleWizardDialog wizard) {
      this.wizard = wizard;
   }
 
   public String getTitle() { return title; }

   public Object getResult() throws CantContinueException {
      // Under basic-derived UIs, the approve action is run directly so that text typed in the name
      // field is applied before the selection is read.
      if ( chooser.getUI() instanceof BasicFileChooserUI ) {
         BasicFileChooserUI ui = (BasicFileChooserUI) chooser.getUI();
         ( ui.getApproveSelectionAction() ).actionPerformed( null );
      }
      
      // With nothing selected, the folder being viewed counts as the choice.
      File selectedDir = chooser.getSelectedFile();
      if ( selectedDir == null ) {
         selectedDir = chooser.getCurrentDirectory();
      }
         
      if( selectedDir == null || !selectedDir.isDirectory() ) {
         ErrorUtils.showWarning( "warning.collect.invalidDirectory" ); 
         throw new SimpleWizardPanel.CantContinueException();
      }
      
      PropertyManager pm = Application.getInstance().getPropertyManager();
      // Needs a current ClassSession.
      pm.setClassProperty( ClassSession.getCurrent().getPeriod(), "BrowseLocation", selectedDir.getPath() );
      return selectedDir;
   }
   
   public boolean canContinue() {
      File dir = chooser.getSelectedFile();
      if ( dir == null ) {
         dir = chooser.getCurrentDirectory();
      }
      
      // Unlike getResult, this test also requires the directory to exist.
      return ( dir != null && dir.exists() && dir.isDirectory() );
   }
   
   public void propertyChange(PropertyChangeEvent evt) {
      // Only a visible page that has a wizard updates Next.
      if ( wizard != null && isVisible() ) {
         wizard.setNextEnabled(canContinue());
      }
   }
   
   private void initUI() {
      chooser = new JFileChooser();
      // With its buttons hidden, the chooser relies on the wizard's Next and on getResult to
      // perform approval.
      chooser.setControlButtonsAreShown(false);
      chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      chooser.addPropertyChangeListener( this );
      
      // Restore the last folder browsed to. Only restores the most recent,
      // not multiple.
      PropertyManager pm = Application.getInstance().getPropertyManager();
      ClassPeriod cp = Application.getInstance().getAppSelectionManager().getSelectedClassPeriod();
      String loc = pm.getClassProperty( cp, "BrowseLocation" );
      if ( loc != null ) {
         File dir = new File( loc );
         chooser.setCurrentDirectory( dir );
      }
         
      add( chooser, BorderLayout.CENTER );
   }
   
}
