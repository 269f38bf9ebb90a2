package com.ti.eps.nav.apptool;

import com.ti.eps.calc.dbus.DBUSProgressEvent;
import com.ti.eps.calc.dbus.FlashFile;
import com.ti.eps.calc.ti83Plus.Ti83PlusDBUSController;
import com.ti.eps.nav.apptool.TransferModel.Device;
import com.ti.eps.nav.host.ApplicationConstants;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;
import com.ti.eps.nav.host.gui.utilities.TableSorter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.Comparator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * This class creates the dialog that displays the status of the application's
 * transfer worker thread
 * 
 */
@SuppressWarnings("serial")
public class TransferDialog extends JDialog
{

   private static final Logger LOGGER = Logger.getLogger("TransferDialog");

   // Gradient Colors
   private final Color GRADIENT_TOP = UIManager
         .getColor("InternalFrame.activeTitleBackground");

   private final Color GRADIENT_BOTTOM = UIManager
         .getColor("InternalFrame.activeTitleGradient");

   private final Color GRADIENT_FOREGROUND = UIManager
         .getColor("InternalFrame.activeTitleForeground");

   // Default size of the Dialog
   private static final Dimension DEFAULT_DIALOG_SIZE = new Dimension(450, 400);

   // Size for Table Header
   static final Dimension TABLE_HEADER_DIM = new Dimension(100, 24);

   // Model supplying the transfer state
   private final TransferModel model;

   // UI fields
   private Font appNameFont;

   /**
    * MessageFormat pattern: {0} is the completed device count and {1} the total, so "3 of 5 fully
    * completed" for done=3, total=5.
    */
   private String statusFormat = "{0} of {1} fully completed";

   private JLabel completedLabel;

   private JLabel debugLabel;

   private ErrorLabel genericErrorPanel;

   /**
    * Constructor for the Dialog
    * 
    * @param parent
    *           Parent Frame for the Dialog
    * @param model
    *           Model used to associate the View with the Controller Model
    */
   public TransferDialog(Frame parent, final TransferModel model)
   {
      // Set Model (Controller)
      super(parent, true);
      this.model = model;

      // Listen for changes in the Summary Table
      model.getSummaryTableModel().addTableModelListener(new TableModelListener()
      {
         @Override
         public void tableChanged(TableModelEvent arg0)
         {
            // Read in the flags set by the model
            final int flags = model.getFlags();

            // Standard flag checks
            final boolean isBatteryError = (flags & TransferModel.FLAG_BATTERY) == TransferModel.FLAG_BATTERY;
            final boolean isOsError = (flags & TransferModel.FLAG_OS) == TransferModel.FLAG_OS;
            final boolean isSpaceError = (flags & TransferModel.FLAG_SPACE) == TransferModel.FLAG_SPACE;
            final boolean isTypeError = (flags & TransferModel.FLAG_TYPE) == TransferModel.FLAG_TYPE;

            // If any of these errors exist, show the Error Panel
            genericErrorPanel.setVisible(isBatteryError || isOsError
                  || isSpaceError || isTypeError);

            // Read on every summary-table change so the label always reflects the model's current
            // counts.
            String total = "" + model.getTotalDeviceCount();
            String done = "" + model.getCompletedDeviceCount();

            completedLabel.setText(MessageFormat.format(statusFormat, done, total));
         }
      });

      // Create Debug action for DebugLabel
      KeyStroke ks = KeyStroke.getKeyStroke("ctrl alt shift released D");
      // The debug level toggles between 0 and 1 only; any other level is set to 0.
      AbstractAction debugToggle = new AbstractAction()
      {
         @Override
         public void actionPerformed(ActionEvent arg0)
         {
            // Flick the debug level from 0 to 1 or from 1 to 0
            if (ApplicationConstants.getDebugLevel() == 0)
            {
               ApplicationConstants.setDebugLevel(1);
            }
            else
            {
               ApplicationConstants.setDebugLevel(0);
            }
         }
      };

      // Bind the debug toggle to the key stroke
      getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
            .put(ks, "DEBUG_TOGGLE");
      getRootPane().getActionMap().put("DEBUG_TOGGLE", debugToggle);

      // Listen for changes to the Details Table
      model.getDetailsTableModel().addTableModelListener(new TableModelListener()
      {
         @Override
         public void tableChanged(TableModelEvent arg)
         {
            // If debugging is enabled, then print out information in the Text
            // Box
            if (ApplicationConstants.getDebugLevel() >= 1)
            {
               int concurrentCalls = Ti83PlusDBUSController
                     .getNumConcurrentCalls();

               int errorCount = Ti83PlusDBUSController.getNumFailures();

               int qualityIndex = Ti83PlusDBUSController.getQualityIndex();

               int sleepTime = Ti83PlusDBUSController.getLastSleepTime();

               debugLabel.setText(concurrentCalls + " calls / " + errorCount
                     + " fails / " + qualityIndex + " qi / " + sleepTime
                     + " ms sleep");
            }
            else
            {
               debugLabel.setText("");
            }
         }
      });

      // Initialize the UI
      initUI();

      // Set the Location of the Dialog and display it
      setLocationRelativeTo(null);
      // The dialog is modal, so this call blocks the constructor until the dialog is hidden or
      // disposed. The listeners and UI are set up before it for that reason.
      setVisible(true);
   }

   /**
    * Initializes the Dialogs UI Components
    */
   private void initUI()
   {
      // Internationalize message text
      String title = MessageUtils.lookupMessage("apptool.transfer.dialog.title");
      String summaryTitle = MessageUtils
            .lookupMessage("apptool.transfer.dialog.summaryTabTitle");
      String detailsTitle = MessageUtils
            .lookupMessage("apptool.transfer.dialog.detailsTabTitle");

      setTitle(title);

      addWindowListener(new WindowAdapter()
      {
         @Override
         public void windowClosing(WindowEvent e)
         {
            LOGGER.info("Transfer Window is Closing");
            close();
         }
      });

      // Closing the window is routed through close() above, so the confirmation cannot be bypassed
      // by the window manager.
      setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

      // Use a Courier font at the size of the default table font
      appNameFont = UIManager.getFont("Table.font");
      // Only the size is kept from the table font, so the app names use Courier at the same height
      // as the other cells.
      appNameFont = new Font("Courier", Font.PLAIN, appNameFont.getSize());

      JTabbedPane tabs = new JTabbedPane();

      // Create Summary Tab
      JPanel summaryTabPanel = new JPanel(new BorderLayout());
      // The error panel must be built here before the summary listener can fire, because that
      // listener dereferences genericErrorPanel.
      summaryTabPanel.add(getSummaryTable(), BorderLayout.CENTER);
      summaryTabPanel.add(getErrorPanel(), BorderLayout.SOUTH);

      // Add the Summary Tab to the Tabs panel
      tabs.addTab(summaryTitle, summaryTabPanel);

      // Create the Details Tab
      JPanel detailsTabPanel = new JPanel(new BorderLayout());
      detailsTabPanel.add(getDetailsTable(), BorderLayout.CENTER);

      // Add the Details Tab to the Tabs Panel
      tabs.addTab(detailsTitle, detailsTabPanel);

      // Create the Close Button
      JButton closeButton = new JButton(new CloseButtonAction());

      // Initialize DebugLabel
      debugLabel = new JLabel(" ");
      debugLabel.setForeground(Color.RED);

      // Initialize the Completed Label
      completedLabel = new JLabel(" ");

      // Create the Debug/Close Panel and add the CloseButton and DebugLabel
      JPanel closePanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      closePanel.add(debugLabel);
      closePanel.add(completedLabel);
      closePanel.add(closeButton);

      // Retrieve the Content Pane
      JComponent content = (JComponent) getRootPane().getContentPane();
      content.setLayout(new BorderLayout());
      content.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      content.add(tabs, BorderLayout.CENTER);
      content.add(closePanel, BorderLayout.SOUTH);

      pack();

      // Set default dimensions
      setResizable(true);
      // The size is set after pack(), so the fixed default size replaces the packed size.
      setSize(DEFAULT_DIALOG_SIZE);
   }


   /**
    * Returns a JScrollPane object wrapping a sortable JTable for the Details Tab
    * 
    * @return JScrollPane
    */
   private Component getDetailsTable()
   {

      // Retrieve TableModel for the Details Table
      TableModel detailsTableModel = model.getDetailsTableModel();

      // Create a new TableSorter with the TableModel
      TableSorter sorter = new TableSorter(detailsTableModel);

      // Create a new JTable
      JTable table = new JTable(sorter);

      // Set Sorter's table header
      sorter.setTableHeader(table.getTableHeader());

      // Set the comparator for the progress bar column
      sorter.setColumnComparator(Device.class, new ProgressColumnComparator());

      // Remove Spacing between Cells
      table.setIntercellSpacing(new Dimension(0, 0));

      // Turn off auto create columns
      table.setAutoCreateColumnsFromModel(false);

      // Add a Progress Renderer for progress event cells
      table.setDefaultRenderer(DBUSProgressEvent.class, new ProgressBarCellRenderer());

      // Integer is the flags column's class; the explicit column renderers below override these
      // defaults for columns 2 and 3.
      table.setDefaultRenderer(Integer.class, new DetailsFlagCellRenderer());

      // Remove Spacing between Cells
      table.setIntercellSpacing(new Dimension(0, 0));

      // Get Column Model and perform column customizations
      TableColumnModel columnModel = table.getColumnModel();
      // Preferred widths act as proportions, so column 2 gets twice the share of columns 0 and 1.
      columnModel.getColumn(0).setPreferredWidth(1000);

      columnModel.getColumn(1).setPreferredWidth(1000);

      columnModel.getColumn(2).setPreferredWidth(2000);
      columnModel.getColumn(2).setCellRenderer(new ProgressBarCellRenderer());

      // Fixes the flag column at 24 pixels to fit one 16-pixel icon.
      columnModel.getColumn(3).setMinWidth(24);
      columnModel.getColumn(3).setMaxWidth(24);
      columnModel.getColumn(3).setPreferredWidth(24);
      columnModel.getColumn(3).setCellRenderer(new DetailsFlagCellRenderer());

      // Turn Off All Borders
      table.setShowGrid(false);

      // Turn off selection highlights
      table.setSelectionBackground(table.getBackground());
      table.setSelectionForeground(table.getForeground());

      // Set row height to be taller
      table.setRowHeight(table.getRowHeight() + 6);
      table.setRowMargin(4);

      // Set Header Height and disable column reordering
      table.getTableHeader().setPreferredSize(TABLE_HEADER_DIM);
      table.getTableHeader().setReorderingAllowed(false);

      // Give the View the background of the table
      JScrollPane scrollPane = new JScrollPane(table);
      scrollPane.getViewport().setBackground(table.getBackground());

      return scrollPane;
   }


   /**
    * Returns a JScrollPane object wrapping a JTable for the Summary Tab
    * 
    * @return JScrollPane
    */
   private Component getSummaryTable()
   {

      // Create the Summary Table using the Model
      JTable table = new JTable(model.getSummaryTableModel());

      // Set Header Height and disable column reordering
      table.getTableHeader().setPreferredSize(TABLE_HEADER_DIM);
      table.getTableHeader().setReorderingAllowed(false);

      // Set Column Model for specialized setup
      TableColumnModel columnModel = table.getColumnModel();
      table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
      columnModel.getColumn(0).setCellRenderer(new AppNameCellRenderer(appNameFont));
      columnModel.getColumn(0).setPreferredWidth(1000);
      columnModel.getColumn(1).setPreferredWidth(3000);
      columnModel.getColumn(1).setCellRenderer(new ProgressBarCellRenderer());

      // Turn Off All Borders
      table.setShowGrid(false);

      // Turn off selection highlights
      table.setSelectionBackground(table.getBackground());
      table.setSelectionForeground(table.getForeground());

      // Set row height to be taller
      table.setRowHeight(table.getRowHeight() + 6);
      table.setRowMargin(4);

      // Give the View the background of the table
      JScrollPane scrollPane = new JScrollPane(table);
      scrollPane.getViewport().setBackground(table.getBackground());

      return scrollPane;
   }

   /**
    * Returns a Panel with an appropriate Error Panel
    * 
    * @return Component - error panel
    */
   private Component getErrorPanel()
   {

      Box errorPanel = new Box(BoxLayout.Y_AXIS);

      // Retrieve localized message
      String message = MessageUtils.lookupMessage("apptool.transfer.errorPanel.message");

      // Create new ErrorLabel
      genericErrorPanel = new ErrorLabel(message, "appTransferError32.png");

      // Hide the Panel
      genericErrorPanel.setVisible(false);

      errorPanel.add(genericErrorPanel);

      return errorPanel;
   }

   /**
    * Close button action
    */
   private final class CloseButtonAction extends AbstractAction
   {
      private CloseButtonAction()
      {
         super(MessageUtils.lookupMessage("apptool.transfer.closeButton.text"));
      }

      @Override
      public void actionPerformed(ActionEvent e)
      {
         close();
      }
   }


   /**
    * Table Cell Renderer which renders a progress bar within the cell based its
    * value
    */
   private class ProgressBarCellRenderer extends DefaultTableCellRenderer
   {

      private final JProgressBar progressBar = new JProgressBar();

      private final String batteryMsg = MessageUtils
            .lookupMessage("apptool.transfer.details.batteryMessage");

      private final String spaceMsg = MessageUtils
            .lookupMessage("apptool.transfer.details.spaceMessage");

      private final String typeMsg = MessageUtils
            .lookupMessage("apptool.transfer.details.typeMessage");

      @Override
      public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column)
      {
         try
         {
            // Check to see if the value is an instance of Integer and
            // then render it as a progress bar
            if (value instanceof Integer)
            {
               progressBar.setIndeterminate(false);
               progressBar.setMinimum(0);
               progressBar.setMaximum(100);
               progressBar.setValue(((Integer) value).intValue());

               progressBar.setString(((Integer) value).intValue() + "%");

               progressBar.setStringPainted(true);

               return progressBar;
            }
            else if (value instanceof Device)
            {
               Device dev = (Device) value;
               // A Device reaching the plain progress branch may have no last event yet; the cell
               // then shows an empty label.
               DBUSProgressEvent event = dev.getLastEvent();

               // Determine which flags are set and show appropriate message
               if ((dev.getFlags() & TransferModel.FLAG_BATTERY) == TransferModel.FLAG_BATTERY)
               {
                  setText(batteryMsg);
               }
               else if ((dev.getFlags() & TransferModel.FLAG_SPACE) == TransferModel.FLAG_SPACE)
               {
                  setText(spaceMsg);
               }
               else if ((dev.getFlags() & TransferModel.FLAG_TYPE) == TransferModel.FLAG_TYPE)
               {
                  setText(typeMsg);
               }
               else
               {
                  // If the Minimum value is NaN, then set it to the event's
                  // description
                  if (event == null)
                  {
                     setText("");
                  }
                  else if (Float.isNaN(event.getMin()))
                  {

                     setText(event.getDescription());

                  }
                  else
                  {

                     // Set minimum, maximum, and value of the progress bar
                     progressBar.setIndeterminate(false);
                     progressBar.setMinimum(0);
                     progressBar.setMaximum(100);

                     // Determine the current progress and display it
                     // values
                     if (Float.isNaN(event.getValue()))
                     {

                        progressBar.setValue(0);
                        progressBar.setString(event.getDescription());

                     }
                     else
                     {

                        int percent = getPercentComplete(event);

                        progressBar.setValue(percent);

                        progressBar.setString(percent + "%");

                     }

                     progressBar.setStringPainted(true);

                     // Return the progress bar
                     return progressBar;

                  }
               }
            }
            else
            {
               // Any value that is neither an Integer nor a Device shows this fixed text.
               setText("UNKNOWN ERROR");
            }
         }
         catch (Exception e)
         {
            LOGGER.log(Level.SEVERE, "Error in ProgressBarCellRenderer", e);
         }

         // Return the default label
         return this;
      }
   }

   /**
    * Closes the dialog, cancels all uncompleted transfer, and shuts down event
    * monitors
    */
   private void close()
   {
      // Defaults to Yes so that when every device has completed, the dialog closes without asking.
      int answer = JOptionPane.YES_OPTION;

      // If the number of devices to be transferred to and the number of devices
      // that were completed
      // are not equal, then a confirm dialog is shown
      if (model.getTotalDeviceCount() != model.getCompletedDeviceCount())
      {
         String messageId = "apptool.transfer.areYouSure.text";

         // Search for a Base Code (OS) flash file
         boolean foundOS = false;
         // A Base Code (OS) file in the transfer selects a different confirmation text for
         // interrupting the transfer.
         FlashFile[] files = model.getFlashFiles();
         for (int i = 0; i < files.length; i++)
         {
            if ("Base Code".equals(files[i].getDefaultDataType().getName()))
            {
               foundOS = true;
               break;
            }
         }

         if (foundOS)
         {
            messageId = "apptool.transfer.areYouSureOS.text";
         }

         // Retrieve localized messages
         String title = MessageUtils.lookupMessage("apptool.transfer.areYouSure.title");
         String message = MessageUtils.lookupMessage(messageId);

         // Show confirmation dialog
         answer = JOptionPane.showConfirmDialog(this, message, title,
               JOptionPane.YES_NO_OPTION);
      }

      // If the user answered Yes, then we close the dialog
      if (answer == JOptionPane.YES_OPTION)
      {
         // Stops the worker first so no further progress events reach the model after it is shut
         // down.
         TransferWorker.stop();
         dispose();
         model.shutdown();
      }
   }


   /**
    * Class that renders the ErrorPanel
    */
   private final class ErrorLabel extends JLabel
   {
      private ErrorLabel(String text, String imageName)
      {
         super(text, GuiUtils.createImageIcon(imageName), JLabel.LEFT);

         // Turn off opaque
         setOpaque(false);

         setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
         setForeground(GRADIENT_FOREGROUND);
      }

      @Override
      public void paintComponent(Graphics graphics)
      {

         // A vertical gradient from top to bottom; the background is filled before super paints
         // the text, because the label is not opaque.
         Point start = new Point(0, 0);

         Point end = new Point(0, getHeight());

         // Setup gradiant for the ErrorPanel
         Graphics2D graphics2d = (Graphics2D) graphics;
         // Only the Windows look and feel has the gradient colour; elsewhere the banner is flat
         graphics2d.setPaint(new GradientPaint(start, GRADIENT_TOP, end,
               GRADIENT_BOTTOM != null ? GRADIENT_BOTTOM : GRADIENT_TOP));

         // Draw background
         graphics2d.fillRect(0, 0, getWidth(), getHeight());

         // Render the super
         super.paintComponent(graphics2d);

      }
   }

   private class DetailsFlagCellRenderer extends DefaultTableCellRenderer
   {

      // Icons that would be used in the renderer
      private final Icon ICON_BATTERY = GuiUtils.createImageIcon("lowBattery16.png");

      private final Icon ICON_SPACE = GuiUtils.createImageIcon("appvarSize16.png");

      private final Icon ICON_TYPE = GuiUtils.createImageIcon("delete16.png");

      private final Icon ICON_OS = GuiUtils.createImageIcon("wrongOS16.png");

      private final Icon ICON_ERROR = GuiUtils.createImageIcon("appTransferError16.png");

      // Tooltips
      private final String batteryTip = MessageUtils
            .lookupMessage("apptool.transfer.details.batteryMessage");

      private final String spaceTip = MessageUtils
            .lookupMessage("apptool.transfer.details.spaceMessage");

      private final String errorTip = MessageUtils
            .lookupMessage("apptool.transfer.details.errorMessage");

      private final String typeTip = MessageUtils
            .lookupMessage("apptool.transfer.details.typeMessage");

      private final String osTip = MessageUtils
            .lookupMessage("apptool.transfer.details.osMessage");

      public DetailsFlagCellRenderer()
      {

      }

      @Override
      public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column)
      {

         // Cell specific configuration: center the icon
         this.setHorizontalAlignment(JLabel.CENTER);
         this.setAlignmentY(0.5F);
         this.setAlignmentX(0.5F);
         // The renderer instance is reused for every cell, so the icon must be reset before each
         // cell or it would leak from the previous row.
         setIcon(null);

         if (value instanceof Integer)
         {
            int flags = ((Integer) value).intValue();

            // The priority order here is battery, OS, space, type, then generic error; only
            // the first set bit picks the icon. Clearing the icon before this but not the tooltip
            // means a row with no flags keeps the tooltip set for the previous cell this shared
            // renderer drew.
            if ((flags & TransferModel.FLAG_BATTERY) != 0)
            {
               setIcon(ICON_BATTERY);
               setToolTipText(batteryTip);
            }
            else if ((flags & TransferModel.FLAG_OS) != 0)
            {
               setIcon(ICON_OS);
               setToolTipText(osTip);
            }
            else if ((flags & TransferModel.FLAG_SPACE) != 0)
            {
               setIcon(ICON_SPACE);
               setToolTipText(spaceTip);
            }
            else if ((flags & TransferModel.FLAG_TYPE) != 0)
            {
               setIcon(ICON_TYPE);
               setToolTipText(typeTip);
            }
            else if ((flags & TransferModel.FLAG_ERROR) != 0)
            {
               setIcon(ICON_ERROR);
               setToolTipText(errorTip);
            }
         }

         return this;
      }
   }

   private class AppNameCellRenderer extends DefaultTableCellRenderer
   {

      private final Font cellFont;

      private AppNameCellRenderer(Font font)
      {
         cellFont = font;
      }

      @Override
      public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column)
      {
         super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
               column);

         setFont(cellFont);

         return this;
      }
   }

   /**
    * Compares two values of the progress column
    * 
    */
   class ProgressColumnComparator implements Comparator
   {

      @Override
      public int compare(Object a, Object b)
      {
         if ((a instanceof Device) && (b instanceof Device))
         {
            // Compare by progress value, falling back to the minimum,
            // with -1 for no progress and -2 for no event
            float aVal = -2;
            DBUSProgressEvent aEvent = ((Device) a).getLastEvent();
            if (aEvent != null)
            {
               aVal = aEvent.getValue();
               if (Float.isNaN(aVal))
               {
                  aVal = aEvent.getMin();
                  if (Float.isNaN(aVal))
                  {
                     aVal = -1;
                  }
               }
            }

            float bVal = -2;
            DBUSProgressEvent bEvent = ((Device) b).getLastEvent();
            if (bEvent != null)
            {
               bVal = bEvent.getValue();
               if (Float.isNaN(bVal))
               {
                  bVal = bEvent.getMin();
                  if (Float.isNaN(bVal))
                  {
                     bVal = -1;
                  }
               }
            }
            return Float.compare(aVal, bVal);
         }

         // Strings sort before Devices in either order, keeping the comparison symmetric; any
         // other pair of types compares as equal.
         if ((a instanceof String) && (b instanceof Device))
         {
            return -1;
         }

         if ((a instanceof Device) && (b instanceof String))
         {
            return 1;
         }

         if ((a instanceof String) && (b instanceof String))
         {
            return ((String) a).compareTo((String) b);
         }

         return 0;
      }
   }

   /**
    * Computes the percentage complete for a given transfer event.
    * 
    * @param event
    *           the invoking event.
    * @return the percentage, or -1 if the event or its value is missing.
    */
   public int getPercentComplete(DBUSProgressEvent event)
   {
      // Starts at -1 so a null event reports an unknown percentage instead of throwing.
      int percent = -1;
      if (event != null)
      {
         // If there is no value of the progress, the percentage is unknown
         if (Float.isNaN(event.getValue()))
         {
            percent = -1;
         }
         else
         {
            // Compute the percent completion
            float range = event.getMax() - event.getMin();
            // Divides the value by the range but never subtracts the minimum, so the result is a
            // true percentage only when the minimum is 0; min=0, max=200, value=50 gives 25. A
            // zero range makes the float division yield Infinity or NaN, which the int cast turns
            // into Integer.MAX_VALUE or 0.
            percent = (int) (event.getValue() / range * 100);
         }
      }
      return percent;
   }
}
