/*
 * Builds the Swing actions behind the app-transfer window: exit, add and remove list items, toggle
 * deletion marks, transfer, send an operating-system file, load and save state, help and about.
 * Each action reads or changes the Model it gets from the Gui passed to the constructor, and
 * loading is the only action here that installs a Model on that Gui. Saving writes the Model with
 * XMLEncoder to a data file in the application's data directory; loading reads it back, or builds
 * a default Model from matching files in the working directory. Transfer turns selected items into
 * sorted FlashFile objects and hands them to one transfer worker per assigned address. Send-OS
 * shuts the network stack down, runs one XML transaction, then restarts the network, each phase
 * behind a modal wait dialog.
 */
package com.ti.eps.nav.apptool;

import com.zendazo.navstack.NavhostUtils;
import com.zendazo.navstack.NavstackAddress;
import com.zendazo.navstack.NavstackSocket;
import com.ti.eps.calc.dbus.DBUSDataType;
import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.dbus.FlashFile;
import com.ti.eps.calc.ti73.Ti73Constants;
import com.ti.eps.calc.ti83Plus.Ti83PlusConstants;
import com.ti.eps.calc.ti83Plus.Ti83PlusDBUSController;
import com.ti.eps.nav.host.ErrorUtils;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.actions.BaseAbstractAction;
import com.ti.eps.nav.host.gui.actions.LaunchHelpAction;
import com.ti.eps.nav.host.gui.dialogs.AboutDialog;
import com.ti.eps.nav.host.gui.dialogs.NavOptionPane;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.beans.DefaultPersistenceDelegate;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

/**
 * App Transfer's actions.
 */
public class Actions implements Model.ModelListener
{
  /**
   * Each extension gets a leading dot and is lowercased, and file names are lowercased before
   * endsWith, so matching ignores case.
   */
  private static final String APP_83PLUS_EXT = "." + Ti83PlusConstants.DATA_TYPE_FLASHAPP.getExtension().toLowerCase();
  private static final String APP_73_EXT = "." + Ti73Constants.DATA_TYPE_FLASHAPP.getExtension().toLowerCase();
  private static final String OSEXT_83P = "." + Ti83PlusConstants.DATA_TYPE_BASE_CODE.getExtension().toLowerCase();
  private static final String OSEXT_73 = "." + Ti73Constants.DATA_TYPE_BASE_CODE.getExtension().toLowerCase();
  
  /**
   * Saving and loading both resolve this name inside the directory returned by
   * Application.checkDataDirectory(), so they read and write the same file.
   */
  private static final String DATA_FILE = "AppTransfer.xml";
  
  /**
   * The filters are stateless, so one shared instance of each serves every chooser.
   */
  private static final FileFilter FILTER_83P = new FileFilter83P();
  private static final FileFilter FILTER_73 = new FileFilter73();
  
  private Gui gui;
  
  // Actions
  
  public final Action exitAction;
  public final Action transferAction;
  public final Action addAppAction;
  public final Action removeSelectedAction;
  public final Action loadAction;
  public final Action saveAction;
  public final Action helpAction;
  public final Action aboutAction;
  public final Action sendOSAction;
  public final Action toggleDeleteAction;
  
  /**
   * Every action is created once here and exposed through a public final field; exit calls
   * saveAction directly, so that field must be set before exit can run.
   */
  public Actions(Gui gui)
  {
    this.gui = gui;

    exitAction = new ExitAction();
    transferAction = new TransferAction();
    addAppAction = new AddAppAction();
    removeSelectedAction = new RemoveSelectedAction();
    loadAction = new LoadAction();
    saveAction = new SaveAction();
    helpAction = new LaunchHelpAction("action.LaunchHelp.appTransfer");
    aboutAction = new AboutAction();
    sendOSAction = new SendOSAction();
    toggleDeleteAction = new ToggleDeleteAction();
  }
  
  /**
   * Base class for every action here except help; the final actionPerformed logs the call and then
   * delegates to act, so subclasses implement act only.
   */
  private abstract class GuiAction extends BaseAbstractAction
  {
    Logger logger = Logger.getLogger(getClass().getName());
    
    private GuiAction(String id)
    {
      // The id is prefixed, so "exit" becomes the key "apptool.action.exit" passed to
      // BaseAbstractAction.
      super ("apptool.action." + id);
    }
    
    public final void actionPerformed(ActionEvent ae)
    {
      logger.fine ("actionPerformed");
      act(ae);
    }
    
    abstract void act(ActionEvent ae);
  }
  
  private class ExitAction extends GuiAction
  {
    private static final long serialVersionUID = 1L;
    
    private ExitAction()
    {
      super("exit");
    }

    /**
     * Saving runs first and its result is not checked, so the window shuts down even if the data
     * file could not be written.
     */
    final void act(ActionEvent ae)
    {
      // Save the state
      
      saveAction.actionPerformed(ae);

      // And leave
      
      gui.shutdown();
    }
  }
  
  /**
   * Unlike RemoveSelectedAction, this action is enabled from construction.
   */
  private class ToggleDeleteAction extends GuiAction
  {
    private static final long serialVersionUID = 1L;
        
    private ToggleDeleteAction()
    {
      super("toggle-delete");
      this.setEnabled(true);
      
    }

    /**
     * Each selected item's host file path is passed to Model.toggleDelete, so an item selected
     * twice would be toggled twice and end unchanged.
     */
    final void act(ActionEvent ae)
    {
      System.out.println("Entering ToggleDeleteAction");
      Model model = gui.getModel();
      
      // Tell that to the model

      List<Item> items = gui.getSelection();
      for (int i=0; i < items.size(); i++)
      {
        model.toggleDelete(items.get(i).getHostFile());
      }
      
    }
  }
  
  
  private class TransferAction extends GuiAction
  {
    public TransferAction()
    {
      super("transfer");
    }
    
    /**
     * Collects the selected items, sorts them, checks for ports and an OS confirmation, then
     * starts workers and opens the progress dialog; any early exit leaves no worker started.
     */
    void act(ActionEvent ae)
    {
      List<FlashFile> flashFiles = new ArrayList<FlashFile>();
      List<Item> items = gui.getModel().getItems();
      
      // If a file is marked for deletion then we add it to this
      final Set<FlashFile> deleteFiles = new HashSet<FlashFile>();
      
      // Build the transfer array from the items
      
      DBUSDeviceCode modelDeviceCode = gui.getModel().getDeviceCode();
      // Set when any parsed file has the data type named "Base Code", which later triggers the
      // OK/Cancel warning.
      boolean baseCodeWarning = false;
      
      for (int i = 0; i < items.size(); ++i)
      {
        Item item = items.get(i);
        DBUSDeviceCode itemDeviceCode = item.getDeviceCode();
        // Items built for another device code are skipped even when selected, so only files
        // matching the model's current device are sent.
        if (item.isSelected() && modelDeviceCode.equals(itemDeviceCode))
        {
          File hostFile = new File(item.getHostFile());
          FlashFile ff = null;
          
          // A file that fails to parse is logged and left out; the remaining files still transfer.
          try
          {
            ff = new FlashFile(hostFile);
          }
          catch (IOException ioe)
          {
            logger.log(Level.WARNING,
                       "Error while parsing app for transfer",
                       ioe);
          }
          
          if (ff != null)
          {
            flashFiles.add(ff);
            if ("Base Code".equals(ff.getDefaultDataType().getName()))
              baseCodeWarning = true;

            // Deletion marks are carried over as FlashFile objects so both the comparator and the
            // TransferModel can look them up.
            if (item.getAction() == Item.ACTION_DELETE)
              deleteFiles.add(ff);
          }
        }
      }
      
      // If nothing survived the filtering and parsing, the else branch shows a "nothing to
      // transfer" message instead.
      if (flashFiles.size() > 0)
      {
        FlashFile[] ffArray = flashFiles.toArray(new FlashFile[flashFiles.size()]);
        
        // Sort: OS first, then files to delete, then by descending slot count and by name
        
        Arrays.sort(ffArray,
                    new Comparator<FlashFile>()
                    {
                      // Returns negative when ff1 must be sent first. Example: an OS file beats
                      // any app; between two apps, one marked for deletion beats one that is not;
                      // between two unmarked apps, one with 3 slots beats one with 1; equal slot
                      // counts fall back to device file name order.
                      public int compare(FlashFile ff1, FlashFile ff2)
                      {
                        DBUSDataType dt1 = ff1.getDefaultDataType();
                        DBUSDataType dt2 = ff2.getDefaultDataType();
                        
                        // The OS goes first
                        
                        if (!dt1.equals(dt2))
                          if ("Base Code".equals(dt1.getName()))
                            return -1;
                          else
                            if ("Base Code".equals(dt2.getName()))
                              return 1;
                        
                        // Then delete files
                        
                        boolean df1 = deleteFiles.contains(ff1);
                        boolean df2 = deleteFiles.contains(ff2);
                        // Placed after the OS check, so the deletion mark only decides order
                        // between files of the same data type or between two non-OS types.
                        if (df1 != df2)
                          return df1 ? -1 : 1;

                        int s1 = ff1.getNumSlots();
                        int s2 = ff2.getNumSlots();
                        
                        // Reversed comparison gives descending slot count: s1 = 2, s2 = 5 returns
                        // 1, so ff2 sorts first.
                        if (s1 != s2)
                          return (s1 < s2 ? 1 : -1);
                        
                        // Final tie-break on the device file name text, which keeps the order
                        // deterministic for equal slot counts.
                        return ff1.getDeviceFileName().toString().compareTo(ff2.getDeviceFileName().toString());
                      }
                    });

        Set<NavstackAddress> addresses = NavhostUtils.getAssignedAddresses();
        
        // With no assigned address there is nowhere to send, so only a warning is shown and no
        // worker is started.
        if (addresses.isEmpty())
        {
          // Cannot transfer files without a port!
          
          logger.info ("No available ports");
          String title = MessageUtils.lookupMessage ("apptool.noPorts.title");
          String message = MessageUtils.lookupMessage ("apptool.noPorts.text");
          
          JOptionPane.showMessageDialog (gui.getWindow(),
                                         message,
                                         title,
                                         JOptionPane.WARNING_MESSAGE);
        }
        else
        {
          logger.info ("Starting App Transfer with " + addresses.size() + " port addresses.");
          
          // Warn the user about OS upgrade

          if (baseCodeWarning)
          {
            String title = MessageUtils.lookupMessage ("apptool.osWarning.title");
            String message = MessageUtils.lookupMessage ("apptool.osWarning.text");
            
            // Any answer other than OK, including closing the dialog, returns before anything is
            // started.
            if (JOptionPane.showConfirmDialog (gui.getWindow(),
                                               message,
                                               title,
                                               JOptionPane.OK_CANCEL_OPTION,
                                               JOptionPane.WARNING_MESSAGE) != JOptionPane.OK_OPTION)
              return;
          }

          // Requests a garbage collection and then pauses two seconds in the calling thread before
          // the transfer setup continues.
          System.gc();
          try
          {
            Thread.sleep(2000);
          }
          catch (InterruptedException ie)
          {
            ie.printStackTrace ();
          }
          
          // Throttle state in the controller is reset before workers start, so a new transfer does
          // not inherit a previous run's value.
          Ti83PlusDBUSController.resetThrottle ();
          
          // And off we go!
          
          TransferWorker.start();
          
          // Create the transfer model
          
          final TransferModel transferModel = new TransferModel(ffArray, modelDeviceCode);
          
          // Deletion marks are copied onto the TransferModel before any worker is added, so
          // workers see them from the start.
          for (FlashFile file : deleteFiles)
            transferModel.setDelete(file);

          // And add one transfer worker for each address
          
          (new Thread(new Runnable()
          {
            // Runs on its own thread so adding workers does not hold up the dialog; it stops early
            // once TransferWorker reports stopped, leaving later addresses without a worker.
            public void run ()
            {
              Iterator<NavstackAddress> itA = addresses.iterator();
              while (itA.hasNext())
              {
                if (TransferWorker.isStopped())
                  return;
                
                NavstackAddress addr = itA.next();
                logger.info("Found Address: " + addr);
                TransferWorker.addWorker (addr, transferModel);
              }
            }
          },
          "AppTxAddressEnumerator")).start();
                  
          // Create and show the transfer dialog
        
          JFrame appFrame = com.ti.eps.nav.host.Application.getInstance().getGui().getAppFrame();
          // The dialog is built on the application frame rather than this tool's window, and it
          // shares transferModel with every worker.
          new TransferDialog (appFrame, transferModel);
        }
      }
      else
      {
        String message = MessageUtils.lookupMessage ("apptool.error.NothingToTransfer");
        JOptionPane.showMessageDialog (gui.getWindow(),
                                       message);
      }
    }
  }
  
  private class AddAppAction extends GuiAction
  {
    private static final long serialVersionUID = 1L;
    
    private AddAppAction ()
    {
      super("add-app");
    }
    
    /**
     * A new chooser is built on each call, so choices made in one dialog, such as the active
     * filter, do not carry into the next.
     */
    private final JFileChooser getChooser()
    {
      JFileChooser chooser = new JFileChooser ();
      
      chooser.setApproveButtonText (MessageUtils.lookupMessage ("apptool.action.add-app.approve.text"));
      chooser.setDialogTitle (MessageUtils.lookupMessage ("apptool.action.add-app.text"));
      chooser.setAcceptAllFileFilterUsed (false);
      chooser.setFileSelectionMode (JFileChooser.FILES_ONLY);
      chooser.setMultiSelectionEnabled (true);
      chooser.addChoosableFileFilter (FILTER_83P);
      chooser.addChoosableFileFilter (FILTER_73);
      
      // A null directory puts the chooser in the user's default directory; it is replaced only
      // when the remembered directory exists and is a directory.
      chooser.setCurrentDirectory(null);
      
      String addFilesDirectory = gui.getModel().getAddFilesDirectory();
      
      if (addFilesDirectory != null)
      {
        File file = new File(addFilesDirectory);
        
        if (file.exists() && file.isDirectory())
          chooser.setCurrentDirectory(file);
      }
      
      return chooser;
    }
    
    /**
     * Picks the filter that matches the model's device code, lets the user select several files,
     * and adds each to the model.
     */
    final void act(ActionEvent ae)
    {
      FileFilter defaultFilter = FILTER_83P;
      Model model = gui.getModel();
      DBUSDeviceCode deviceCode = model.getDeviceCode();
      // Only UNIT_73 selects the 73 filter; every other device code gets the 83 Plus filter.
      FileFilter filter = (deviceCode.equals(DBUSDeviceCode.UNIT_73)) ?
                          FILTER_73
                          :
                          FILTER_83P;
      JFileChooser chooser = getChooser();
      
      chooser.setFileFilter(filter);
      
      if (chooser.showOpenDialog (gui.getWindow()) == JFileChooser.APPROVE_OPTION)
      {
        boolean allAdded = true;
        File[] selectedFiles = chooser.getSelectedFiles();
        for (int i = 0; i < selectedFiles.length; ++i)
        {
          // The parent of the first selected file is remembered, so the next chooser opens in that
          // directory.
          if (i == 0)
        	  gui.getModel().setAddFilesDirectory(selectedFiles[i].getParent());
          
          // The non-short-circuit &= still calls addItem for every file; one false result, for
          // example from a file already listed, makes allAdded false.
          allAdded &= model.addItem(selectedFiles[i].getAbsolutePath(),
                                    true);
        }
        // One warning dialog covers every rejected file, shown after all additions are tried.
        if (!allAdded)
          NavOptionPane.showOptionDialog(gui.getWindow(),
                                         "DupFilesWarning",
                                         -1);
      }
    }
  }
  
  private class RemoveSelectedAction extends GuiAction
  {
    private static final long serialVersionUID = 1L;
    
    private RemoveSelectedAction()
    {
      super("remove-selected");
      // Starts disabled; nothing in this class enables it.
      this.setEnabled(false);
    }
    
    /**
     * Each selected item is removed from the model by its host file path.
     */
    final void act(ActionEvent ae)
    {
      Model model = gui.getModel();
      
      // Tell that to the model
      
      List<Item> items = gui.getSelection();
      for (int i=0; i < items.size(); i++)
      {
        model.removeItem(items.get(i).getHostFile());
      }
    }
  }
  
  /**
   * Sends a single OS file through a host transaction while the normal network stack is stopped,
   * and restarts the network afterwards.
   */
  private class SendOSAction extends GuiAction
  {
    private static final long serialVersionUID = 1L;
        
    /**
     * One chooser is kept for the life of the action, so its directory and filter persist between
     * uses.
     */
    JFileChooser chooser = new JFileChooser ();

    private SendOSAction()
    {
      super("sendos");
      chooser.setApproveButtonText(MessageUtils.lookupMessage("apptool.action.sendos.approve.text"));
      chooser.setDialogTitle(MessageUtils.lookupMessage("apptool.action.sendos.text"));
      chooser.setAcceptAllFileFilterUsed (true);
      chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
      chooser.setMultiSelectionEnabled(false);
      // Directories are accepted so the user can navigate; regular files match only on the OS
      // extension, ignoring case.
      chooser.addChoosableFileFilter(new FileFilter()
      {
        public boolean accept(File file)
        {
          if (file.isFile())
            return file.getName().toLowerCase().endsWith(OSEXT_83P);
          return true;
        }
        
        public String getDescription()
        {
          return MessageUtils.lookupMessage("apptool.action.sendos.fileFilter.83P.text") + " (*" + OSEXT_83P + ")";
        }
      });
      chooser.addChoosableFileFilter(new FileFilter()
      {
        public boolean accept(File file)
        {
          if (file.isFile())
            return file.getName().toLowerCase().endsWith(OSEXT_73);
          return true;
        }
        
        public String getDescription()
        {
          return MessageUtils.lookupMessage("apptool.action.sendos.fileFilter.73.text") + " (*" + OSEXT_73 + ")";
        }
      });
    }
        
    /**
     * Each modal setVisible(true) blocks here until its worker thread disposes the dialog in a
     * finally block, so the network restart begins only after the transaction phase ends.
     */
    final void act(ActionEvent ae)
    {
      if (chooser.showOpenDialog(gui.getWindow()) == JFileChooser.APPROVE_OPTION)
      {
        File file = chooser.getSelectedFile();
        
        // The path is escaped with &amp; first; doing it later would double-escape the entities
        // added by the other replacements.
        final StringBuffer buf = new StringBuffer();
        
        // The path goes into an XML attribute, so it is escaped
        buf
          .append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\r\n")
          .append(
            "<Transaction xmlns=\"http://vendor.example/namespaces/2002/foundation\" SignInRequired=\"No\" Silent=\"Yes\">\r\n")
          .append("<Send>\r\n")
          .append("<File Convert=\"No\" LocalFileName=\"")
          .append(file.getAbsolutePath()
                    .replace("&", "&amp;")
                    .replace("<", "&lt;")
                    .replace(">", "&gt;")
                    .replace("\"", "&quot;"))
          .append("\"/>\r\n")
          .append("</Send>\r\n")
          .append("</Transaction>\r\n");
        
        final String txXmlStr = buf.toString();
        
        // Owned by the application frame and closable only by dispose, so the user cannot dismiss
        // it while the network is down.
        final WaitDialog sendOsWaitDialog = new WaitDialog(
                          MessageUtils.lookupMessage("apptool.action.sendos.waitDialog.title"),
                          MessageUtils.lookupMessage("apptool.action.sendos.waitDialog.text"));
        
        (new Thread(new Runnable()
          {
            // Stops the service manager and NavstackSocket, waits one second, then runs the
            // transaction.
            public void run()
            {
              // Shut down the network
              
              com.ti.eps.nav.host.Application.getInstance().getServiceManager().shutdown();
              // The finally block disposes the dialog even if Transfer throws, which releases the
              // waiting event thread.
              NavstackSocket.shutdown();
              try
              {
                Thread.sleep (1000);
              }
              catch (InterruptedException ie)
              {
                logger.warning ("Navhost shutdown sleep interrupted");
              }
              
              // Start the transaction
              
              logger.info (txXmlStr);
              // Transfer must be initialised before startTransaction; its status XML is only
              // logged and not shown to the user.
              try
              {
                final Transfer hostTrans = new Transfer();
                hostTrans.init();
                hostTrans.startTransaction(txXmlStr);
                final String statusXML = hostTrans.getStatusXML();
                logger.info (statusXML);
              }
              finally
              {
                sendOsWaitDialog.dispose();
              }
          }
        })).start();
        
        // Blocks until the transaction thread disposes the dialog.
        sendOsWaitDialog.setVisible(true);
        
        // A second modal dialog covers the network restart.
        final WaitDialog networkWaitDialog = new WaitDialog(
                          MessageUtils.lookupMessage("info.network.wait.title"),
                          MessageUtils.lookupMessage("info.network.wait.text"));
        
        (new Thread (new Runnable()
        {
          // Waits one second, reinitialises NavstackSocket, waits another second, then restarts
          // the service manager.
          public void run()
          {
            try
            {
              Thread.sleep (1000);
            }
            catch (InterruptedException ie)
            {
              logger.info("Sleep interrupted");
            }
            
            try
            {
              // If socket setup fails, an error is reported but the service manager is still
              // started below.
              NavstackSocket.initialize ();
              try
              {
                Thread.sleep (1000);
              }
              catch (InterruptedException ie)
              {
                logger.info ("Sleep 2 interrupted");
              }
            }
            catch (SocketException se)
            {
              logger.log (Level.WARNING, "cannot initialize network", se);
              ErrorUtils.showError ("error.navstack.init", se);
            }
            // The finally block disposes the dialog even if startup or run throws.
            try
            {
              com.ti.eps.nav.host.Application.getInstance().getServiceManager().startup();
              com.ti.eps.nav.host.Application.getInstance().getServiceManager().run();
            }
            finally
            {
              networkWaitDialog.dispose();
            }
          }
        })).start();

        // Blocks until the restart thread finishes or fails.
        networkWaitDialog.setVisible(true);
      }
    }
  }
  
  /**
   * Stores window geometry in the Model and writes the whole Model to the data file.
   */
  private class SaveAction extends GuiAction
  {
    private static final long serialVersionUID = 1L;
    
    private SaveAction ()
    {
      super("save");
    }

    /**
     * Bounds and extended state are copied into the model before encoding so they are saved with
     * it.
     */
    final void act(ActionEvent ae)
    {
      // Get the model

      Model model = gui.getModel();
      
      Window window = gui.getWindow();
      
      // Save the window bounds and maximized state

      model.setWindowBounds(window.getBounds ());
      // Extended state, such as maximised, exists only on Frame; for other windows the model keeps
      // its previous state.
      if (window instanceof Frame)
      {
        model.setWindowState (((Frame) window).getExtendedState());
      }

      // Open the data file
      
      BufferedOutputStream bos = null;

      try
      {
        File dataDirectory = com.ti.eps.nav.host.Application.checkDataDirectory();
        File dataFile = new File (dataDirectory, DATA_FILE);
        
        // The old file is deleted first; if opening the new file then fails, the action logs and
        // returns, and the earlier saved state is gone.
        if (dataFile.exists())
          dataFile.delete();
        
        // The second argument false opens the file for overwrite rather than append.
        bos = new BufferedOutputStream (new FileOutputStream (dataFile,
                                                              false)
                                       );
      }
      catch (FileNotFoundException fnfe)
      {
        logger.log (Level.SEVERE,
                    "Cannot open data file",
                    fnfe);
        return;
      }

      // Use the XML persistence classes do that work
      
      XMLEncoder encoder = new XMLEncoder (bos);
      
      // DefaultPersistenceDelegate makes the encoder rebuild Model through its no-argument
      // constructor and bean properties.
      encoder.setPersistenceDelegate( Model.class,
                                      new DefaultPersistenceDelegate() );
      encoder.writeObject( model );
      // Closing the encoder writes the closing document and closes the underlying stream, so it
      // must run for the file to be complete.
      encoder.close();
    }
  }
  
  private class LoadAction extends GuiAction
  {
    private static final long serialVersionUID = 1L;
    
    private LoadAction ()
    {
      super("load");
    }

    /**
     * Reads the saved Model, or builds a default one, installs it on the Gui, then fits the saved
     * window bounds onto the current screen.
     */
    final void act(ActionEvent ae)
    {
      Model model = null;
      InputStream is = null;

      // The screen bounds are read before the model is replaced; they size the default window and
      // clamp restored bounds.
      Rectangle virtualBounds = gui.getWindow().getGraphicsConfiguration().getBounds();
      
      // Open the data file

      try
      {
        File dataDirectory = com.ti.eps.nav.host.Application.checkDataDirectory();
        File dataFile = new File (dataDirectory, DATA_FILE);
        is = new FileInputStream (dataFile);
      }
      catch (FileNotFoundException fnfe)
      {
        logger.warning("Cannot open data file");
      }
      
      // A missing data file is not an error; it leads to the default model below.
      if (is != null)
      {
        // Use the XML persistence classes do that work
        
        try
        {
          // Any decode failure, including a wrong type or a truncated file, is logged and replaced
          // by the default model.
          model = (Model) new XMLDecoder (is).readObject();
          is.close ();
        }
        catch (Exception e)
        {
          logger.log (Level.SEVERE,
                     "Error while loading data file",
                     e);
          model = null;
        }
      }
      
      // Default model: a 400 by 400 window centred on the screen, for example centre (960, 540)
      // gives x 760, y 340, plus matching files from the working directory.
      if (model == null)
      {
        model = new Model();
        
        // create default size
        
        model.setWindowBounds(new Rectangle((int)virtualBounds.getCenterX() - 200, (int)virtualBounds.getCenterY() - 200, 400, 400));
        
        // Look for the known files in the current directory
        
        File[] appFiles =
             (new File(".")).listFiles(
               new FilenameFilter ()
               {
                 // Keeps 83 Plus and 73 app files and 73 OS files, skipping any name containing
                 // "_fr." or "_sp."; 83 Plus OS files are not picked up here.
                 public boolean accept (File dir, String name)
                 {
                   String lowerName = name.toLowerCase ();
                   if ((   lowerName.endsWith(APP_83PLUS_EXT)
                        || lowerName.endsWith(APP_73_EXT)
                        || lowerName.endsWith(OSEXT_73)
                       )
                       && !lowerName.contains("_fr.")
                       && !lowerName.contains ("_sp.")
                       )
                     return true;
                   return false;
                 }
               }
             );
        int i = 0;
        
        while (i < appFiles.length)
        {
          try
          {
          // Canonical paths are stored; a path that cannot be resolved is printed and skipped, and
          // the loop goes on to the next file.
          model.addItem (appFiles[i].getCanonicalPath (), true);
          }
          catch (IOException exception)
		  {
			  exception.printStackTrace();
		  }
          ++i;
        }
      }

      // Installed before bounds are restored, so the window receives the loaded model's geometry.
      gui.setModel(model);
      
      // Restore the window bounds and maximized state

      Rectangle bounds = (Rectangle) model.getWindowBounds().clone ();
      // Clamps a copy of the saved bounds so the window fits the screen. Example: screen (0, 0,
      // 1920, 1080) and saved (1800, -50, 400, 400): x becomes max(1800, 0) = 1800, then min(1800,
      // 1520) = 1520; y becomes max(-50, 0) = 0, then min(0, 680) = 0.
      bounds.width = Math.min (bounds.width, virtualBounds.width);
      bounds.height = Math.min (bounds.height, virtualBounds.height);
      bounds.x = Math.max (bounds.x, virtualBounds.x);
      bounds.y = Math.max (bounds.y, virtualBounds.y);
      // Runs after the width and height clamps, so the right edge x + width can never pass the
      // screen's right edge.
      bounds.x = Math.min (bounds.x, virtualBounds.x + virtualBounds.width - bounds.width);
      bounds.y = Math.min (bounds.y, virtualBounds.y + virtualBounds.height - bounds.height);
      
      Window window = gui.getWindow();
      window.setBounds(bounds);
      // Only a Frame can take the saved maximised state; other window types keep only the bounds.
      if (window instanceof Frame)
      {
        ((Frame) window).setExtendedState (model.getWindowState ());
      }
    }
  }

  private class AboutAction extends GuiAction
  {
    private static final long serialVersionUID = 1L;
    
    private AboutAction()
    {
      super("about");
    }

    /**
     * The owner type decides the AboutDialog constructor; a window that is neither JDialog nor
     * JFrame gets no dialog.
     */
    final void act(ActionEvent ae)
    {
      AboutDialog aboutBox= null;
      Window window = gui.getWindow();
      if (window instanceof JDialog)
        aboutBox = new AboutDialog((JDialog)window,
                                   "apptool.");
      else if (window instanceof JFrame)
        aboutBox = new AboutDialog((JFrame)window,
                                   "apptool.");
        
      if (aboutBox != null)
      {
        aboutBox.setVisible(true);
      }
    }
  }

  /**
   * These ModelListener callbacks have empty bodies, so model events cause no change in the
   * actions.
   */
  public void itemRemoved(Model.ModelEvent me)
  {
  }

  public void itemAdded(Model.ModelEvent me)
  {
  }

  public void itemChanged(Model.ModelEvent me)
  {
  }
    
  /**
   * Filter for adding 83 Plus apps; directories always pass so the chooser can navigate.
   */
  private static class FileFilter83P extends javax.swing.filechooser.FileFilter
  {
    /**
     * Only regular files are tested against the extension; everything else, such as a directory,
     * returns true.
     */
    public boolean accept(File file)
    {
      if (file.isFile())
        return file.getName().toLowerCase().endsWith(APP_83PLUS_EXT);
      return true;
    }
   
    public String getDescription()
    {
      return MessageUtils.lookupMessage ("apptool.action.add-app.fileFilter.text") + " (*" + APP_83PLUS_EXT + ")";
    }      
  }
  
  /**
   * Filter for the 73 device; unlike the 83 Plus filter it also accepts OS files, so they can be
   * added to the list.
   */
  private static class FileFilter73 extends javax.swing.filechooser.FileFilter
  {
    public boolean accept(File file)
    {
      if (file.isFile())
      {
        String fileName = file.getName().toLowerCase();
        
        // Example: "MATH.8XK" is lowercased before the test, so an uppercase extension still
        // matches.
        return     fileName.endsWith (APP_73_EXT)
                || fileName.endsWith (OSEXT_73);
      }
      return true;
    }
   
    public String getDescription()
    {
      return MessageUtils.lookupMessage ("apptool.action.add-app.fileFilter73.text") +
             " (*" + APP_73_EXT +
             ";*" + OSEXT_73 +
             ")";
    }      
  }
  
  /**
   * Modal wait box owned by the application frame; DO_NOTHING_ON_CLOSE means only the code's
   * dispose call removes it.
   */
  private static class WaitDialog extends JDialog
  {
    private WaitDialog(String title, String message)
    {
      // The third argument true makes it modal, which makes setVisible(true) block the caller
      // until dispose.
      super(com.ti.eps.nav.host.Application.getInstance().getGui().getAppFrame(), title, true);
      
      JPanel panel = new JPanel();
      
      panel.add(new JLabel(message));
      panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      
      this.getContentPane().add(panel);
      
      this.pack();
      
      this.setLocationRelativeTo(this.getOwner());
      // The window close button is ignored, so the user cannot dismiss the dialog before its
      // worker thread ends.
      this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    }
  }
}
