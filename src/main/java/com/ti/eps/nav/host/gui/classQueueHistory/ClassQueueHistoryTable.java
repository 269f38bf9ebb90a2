/*
 * Shows a class period's queue history in a three-column Swing table backed by a
 * ClassQueueHistoryModel. The constructor takes the application frame and then calls init, which
 * styles the table, installs one renderer per column, and registers with the app selection
 * manager, the ClassSession listeners and the host model manager. It also attaches a drop target.
 * Selecting a different class period reloads the model's history under a wait cursor, and closing
 * the class session saves it. Rows whose history element has state 1 are drawn light gray when
 * unselected and italic in the text and status columns.
 */
package com.ti.eps.nav.host.gui.classQueueHistory;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.selection.ClassPeriodSelection;
import com.ti.eps.nav.host.gui.selection.SelectionEvent;
import com.ti.eps.nav.host.gui.selection.SelectionListener;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;
import com.ti.eps.nav.host.model.queue.ClassQueueHistoryElement;
import com.ti.eps.nav.host.model.queue.ClassQueueHistoryModel;
import com.ti.eps.nav.host.model.roster.ClassPeriod;
import com.ti.eps.nav.host.session.ClassSession;
import com.ti.eps.nav.host.session.UserSession;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.dnd.DropTarget;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class ClassQueueHistoryTable extends JTable implements SelectionListener,
        ClassSession.Listener {
        
	private static final Logger LOG = Logger.getLogger("ClassQueueHistoryTable");
    private Application app = null;
    private JFrame mainframe = null;

    private ClassQueueHistoryModel tableModel = null;
    private ClassPeriod curClassPeriod = null;
    private DropTarget dropTarget;

    public ClassQueueHistoryTable() {
        app = Application.getInstance();
        // The application GUI and its frame must already exist when this table is built, because
        // selectionChanged later sets the wait cursor on this frame.
        mainframe = app.getGui().getAppFrame();

        init();
    }

    private void init() {

        setShowGrid(false);
        getTableHeader().setReorderingAllowed(false);

        setFont(GuiUtils.deriveFont(getFont()));
        getTableHeader().setFont(getFont());
        GuiUtils.setRowHeight(this);
        setIntercellSpacing(new Dimension(1, 0));

        // The model is built around this table's own selection model, which the JTable superclass
        // has already created by the time init runs.
        tableModel = new ClassQueueHistoryModel(getSelectionModel());
        setModel(tableModel);

        setColumnSelectionAllowed(false);
        setRowSelectionAllowed(true);


        // Column indices 0, 1 and 2 are the image, text and status columns, so the model must
        // supply at least three columns.
        getColumnModel().getColumn(0).setCellRenderer(
                new QueueHistoryTableImageRenderer());
        getColumnModel()
                .getColumn(1)
                .setCellRenderer(
                        new QueueHistoryTableTextRenderer());

        getColumnModel().getColumn(2).setCellRenderer(
                new QueueHistoryTableStatusRenderer());

        getColumnModel().getColumn(0).setMaxWidth(50);
        getColumnModel().getColumn(2).setMaxWidth(100);

        // Listeners are added here and no removal is shown, so this table receives selection and
        // session events for as long as it lives.
        app.getAppSelectionManager().addSelectionListener(this);

        ClassSession.addListener(this);

        // register with the model manager so it can update the class
        // history if it needs to	
        app.getHostModelManager().setClassQueueHistoryModel(tableModel);

        //create the filedrop target
        dropTarget = new DropTarget(this, new ClassQueueHistoryDropListener());
    }

    @Override
    public void selectionChanged(SelectionEvent event) {
        // The selection's class is compared exactly, so subclasses of ClassPeriodSelection do not
        // trigger a reload.
        if (event.getSelection().getClass() == ClassPeriodSelection.class) {
            ClassPeriod selBlock = event.getSelectionManager()
                    .getSelectedClassPeriod();

            // This compares references, so choosing the period that is already shown does not
            // reload it.
            if (curClassPeriod != selBlock) {
                LOG.finest("Rx:Class period selection event in queueHistory");
                curClassPeriod = selBlock;

                Cursor cursor = new Cursor(Cursor.WAIT_CURSOR);
                mainframe.setCursor(cursor);

                // The load runs synchronously on the calling thread, and the wait cursor stays up
                // until it returns.
                tableModel.loadClassHistory(curClassPeriod);

                cursor = new Cursor(Cursor.DEFAULT_CURSOR);
                mainframe.setCursor(cursor);
            }
        }
    }

    @Override
    public void open(ClassPeriod classPeriod) {
    }

    @Override
    public void close() {
        // Closing the class session is the only point shown where the history is written back
        // through the model.
        tableModel.saveClassHistory();
    }

    @Override
    public void closed() {
    }

    @Override
    public void addUserSession(UserSession userSession) {
    }

    @Override
    public void removeUserSession(UserSession userSession) {
    }

    /**
     * Override prepareRenderer to set the table row text color
     */
    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int rowIndex,
            int vColIndex) {
        Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);
        // Selected cells keep the selection foreground, so the gray colouring applies only to
        // unselected rows.
        if (!isCellSelected(rowIndex, vColIndex)) {
            // The view row index is used directly as an index into the history list, so the
            // table's rows must not be sorted or filtered.
            if (tableModel.getQueueHistory().get(rowIndex).getState() == 1) {
                c.setForeground(Color.LIGHT_GRAY);
            } else {
                c.setForeground(Color.BLACK);
            }
        }
        return c;
    }

    /**
     * The derived font is set once per renderer instance, and the subclasses restyle it on each
     * call.
     */
    private static class CellRenderer extends DefaultTableCellRenderer {
        public CellRenderer() {
            setFont(GuiUtils.deriveFont(getFont()));
        }
    }

    private class QueueHistoryTableImageRenderer extends CellRenderer {
        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
            // A fresh default renderer is made on every call, only to copy its selection and focus
            // colours and border onto this label.
            DefaultTableCellRenderer dtcr = new DefaultTableCellRenderer();
            JLabel label = (JLabel) dtcr.getTableCellRendererComponent(table,
                    value, isSelected, hasFocus, row, column);

            this.setForeground(label.getForeground());
            this.setBackground(label.getBackground());
            this.setBorder(label.getBorder());
            setText("");
            setIcon(null);
            if (value != null) {
                // A non-null value must be an ImageIcon; any other type fails this cast.
                ImageIcon icon = (ImageIcon) value;
                setIcon(icon);
            }
            setHorizontalAlignment(SwingConstants.CENTER);

            return this;
        }

    }

    private class QueueHistoryTableStatusRenderer extends CellRenderer {
        private static final String COMPLETE_COLOR = "#00CC00";
        private static final String ERROR_COLOR = "#FF0000";
        private static final String FAILURE_COLOR = "#FFCC00";

        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
            DefaultTableCellRenderer dtcr = new DefaultTableCellRenderer();
            JLabel label = (JLabel) dtcr.getTableCellRendererComponent(table,
                    value, isSelected, hasFocus, row, column);
            this.setForeground(label.getForeground());
            this.setBackground(label.getBackground());
            this.setBorder(label.getBorder());

            // deriveFont(int) replaces the style rather than adding to it, so each call resets
            // this cell to either italic or plain.
            if (tableModel.getQueueHistory().get(row).getState() == 1) {
                setFont(getFont().deriveFont(Font.ITALIC));
            } else {
                setFont(getFont().deriveFont(Font.PLAIN));
            }

            setText("");
            if (value != null) {
                setText((String) value);
            }
            setHorizontalAlignment(SwingConstants.RIGHT);

            return this;
        }
    }

    /**
     * One shared default renderer supplies the text column's base colours and border. Field
     * initializers run before the constructor body, so it exists before init installs the
     * renderers.
     */
    private DefaultTableCellRenderer defaultRenderer = new DefaultTableCellRenderer();

    private class QueueHistoryTableTextRenderer extends CellRenderer {
        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
            JLabel cellBase = (JLabel) defaultRenderer
                    .getTableCellRendererComponent(table, value, isSelected,
                            hasFocus, row, column);

            this.setForeground(cellBase.getForeground());
            this.setBackground(cellBase.getBackground());
            this.setBorder(cellBase.getBorder());

            // Row 0 shows the full path as its tooltip and is bold once countComplete is above
            // zero. Other rows get a tooltip built from the element's action, or none when that
            // text is empty.
            if (row == 0) {
                setToolTipText(tableModel.getQueueHistory().get(row) 
                		.getPathFilename());
                if( tableModel.getQueueHistory().get(row).countComplete() > 0 ){
                    setFont(table.getFont().deriveFont(Font.BOLD));
                }else{
                    setFont(getFont().deriveFont(Font.PLAIN));                    	
                }
            } else {
                String toolTipStr = createToolTipText(tableModel 
                		.getQueueHistory().get(row));
                if (toolTipStr.length() > 0) {
                    setToolTipText(toolTipStr);
                } else {
                    setToolTipText(null);
                }
                setFont(getFont().deriveFont(Font.PLAIN));
            }

            // State 1 overrides the earlier style with italic. For example, a bold row 0 whose
            // state is 1 ends up italic only, not bold italic. Row 0 is skipped in the plain
            // branch so that its bold style survives.
            if (tableModel.getQueueHistory().get(row)
                    .getState() == 1) {
                setFont(getFont().deriveFont(Font.ITALIC));
            } else if (row != 0) {
                setFont(getFont().deriveFont(Font.PLAIN));
            }

            if (value != null) {
                setText(value.toString());
            } else {
                setText("");
            }

            setHorizontalAlignment(SwingConstants.LEFT);

            return this;
        }
    }

    /**
     * Actions 0 and 1 give the path filename, 2 the delete message and 3 the activity message; any
     * other action gives no base text. A forced element appends ", " and the forced text, so a
     * forced action 2 yields "<delete text>, <forced text>".
     */
    private static String createToolTipText(ClassQueueHistoryElement queueElement) {
        StringBuffer sBuffer = new StringBuffer(32);
        switch (queueElement.getAction()) {
            case 0:
            case 1:
                String pFilename = queueElement.getPathFilename();
                sBuffer.append(pFilename);
                break;
            case 2:
                sBuffer.append(MessageUtils
                        .lookupMessage("classQueueHistory.tooltip.delete"));
                break;
            case 3:
            	sBuffer.append(MessageUtils
                        .lookupMessage("classQueueHistory.tooltip.activity"));
            default:
                break;
        }
        if (queueElement.isForced()) {
            sBuffer.append(", ");
            sBuffer.append(MessageUtils
                    .lookupMessage("classQueueHistory.tooltip.forcedText"));
        }
        return sBuffer.toString();
    }
}
