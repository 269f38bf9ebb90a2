package com.ti.eps.nav.host.gui.activities;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * This class is used as the viewer for the "list" feature of Activity Builder.  It provides a
 * scrollable interface to the user that displays the current list values and lets the user
 * edit new values.
 */
class ListControl extends JPanel implements ActivityDataListener, Scrollable {

    private Activities activities;                        //the activities instance associated with this ListControl
    private Map tupleViewers = new HashMap();                //maps TupleGroup objects to the ListTableViewer objects that view them
    private Map tupleEditors = new HashMap();                //maps TupleGroup objects to the ListTableEditor objects we use to add user tuples to

    /**
     * The only constructor.  Constructs a list control backed by the data in the model specified in
     * the <code>activities</code> argument.
     *
     * @param activities the activities instance associated w/ this list control
     */
    ListControl(Activities activities) {
        this.activities = activities;
        this.setFont(GuiUtils.scaleFont(this.getFont(), Activities.getFontScale()));
        initUI(activities);
        addListeners();
    }

    private void initUI(Activities activities) {
        updateTupleTable();
    }

    private void addListeners() {
        activities.getActivityData().addActivityDataListener(this);
    }

    /**
     * Rebuilds the whole layout from the current tuple groups; editors and viewers are reused from
     * the maps so their state survives a rebuild.
     */
    private synchronized void updateTupleTable() {
        CellConstraints cc = new CellConstraints();

        TupleGroup[] groups = activities.getActivityData().getTupleGroups();

        //set up the layout
        StringBuffer colDefs = new StringBuffer();
        colDefs.append("0dlu, ");
        for (int i = 0; i < groups.length; i++) {
            // Four columns per group: label/button column, gap, growing table column, trailing
            // gap.
            colDefs.append("p, 2dlu, d:grow, 5dlu, ");             //"Tuple Group" label, "+" button and view table
        }
        colDefs.append("0dlu");

        // Rows 2, 4 and 6 hold the group label, the add button with editor row, and the viewer
        // table that fills leftover height.
        String rowDefs = "0dlu, top:d, 2dlu, p, 2dlu, fill:d:grow, 0dlu";

        setLayout(new FormLayout(colDefs.toString(), rowDefs));
        // Components are removed after the new layout is set, so every add below uses the new
        // column definitions.
        removeAll();

        //the groups are laid out in reverse order
        for (int i = 0; i < groups.length; i++) {
            //create table editor
            ListTableEditor editor = getEditor(groups[groups.length - i - 1]);
            // No scrollbars on the editor; it always shows a single row.
            JScrollPane editTablePane = new JScrollPane(editor, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            editTablePane.setBorder(null);
            editTablePane.getViewport().setBackground(UIManager.getColor("text"));

            //create action that invokes the add method for this panel's table
            Action action = editor.getAddTupleAction();

            //create "label" that describes the editor above the table
            TupleGroup tupleGroup = groups[groups.length - i - 1];
            StringBuffer coordDesc = new StringBuffer();
            for (int j = 0; j < tupleGroup.size(); j++) {
                if (j > 0) {
                    coordDesc.append(", ");
                }
                coordDesc.append(tupleGroup.getCoords()[j]);
            }
            String key = (tupleGroup.isIndividualList() ? "activities.plotChooser.list.text" : "activities.plotChooser.dataSet.text");
            // The third argument is the boolean as text so the message pattern can choose wording
            // per list kind.
            String lineLabelText = MessageUtils.formatMessage(key, new String[] {tupleGroup.getIdentifier(), coordDesc.toString(), tupleGroup.isIndividualList() + ""});
            JLabel lineLabel = new JLabel(lineLabelText);
            lineLabel.setFont(GuiUtils.scaleFont(lineLabel.getFont(), Activities.getFontScale()));

            //create "add" button
            JButton addButton = new JButton(action);
            addButton.setFont(GuiUtils.scaleFont(addButton.getFont(), Activities.getFontScale()));
            addButton.setAlignmentX(0.5f);
            FractionToolbar addPanel = new FractionToolbar(1);
            addPanel.add(addButton, 0);

            //create table viewer
            ListTableViewer viewTable = getViewer(tupleGroup);
            JScrollPane viewTablePane = new JScrollPane(viewTable, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            viewTablePane.setBorder(null);
            viewTablePane.getViewport().setBackground(UIManager.getColor("text"));

            //add stuff to the layout
            int firstRow = 0;
            // Example: the second group drawn (i=1) starts at column 4, so its label spans columns
            // 6 to 8 and its editor sits in column 8.
            int firstCol = 4 * i;
            firstRow += 2;
            add(lineLabel, cc.xywh(firstCol + 2, firstRow, 3, 1));
            firstRow += 2;
            add(addPanel, cc.xy(firstCol + 2, firstRow, "right, center"));
            add(editTablePane, cc.xy(firstCol + 2 + 2, firstRow));
            firstRow += 2;
            add(viewTablePane, cc.xywh(firstCol + 2, firstRow, 3, 1));
        }

        revalidate();
    }

    /**
     * lazy init
     */
    private ListTableEditor getEditor(TupleGroup tupleGroup) {
        // Keyed by TupleGroup, so entries for groups that no longer exist stay in the map.
        ListTableEditor editor = (ListTableEditor) tupleEditors.get(tupleGroup);
        if (editor == null) {
            editor = new ListTableEditor(activities, tupleGroup);
            tupleEditors.put(tupleGroup, editor);
        }
        return editor;
    }

    /**
     * lazy init
     */
    private ListTableViewer getViewer(TupleGroup tupleGroup) {
        ListTableViewer viewer = (ListTableViewer) tupleViewers.get(tupleGroup);
        if (viewer == null) {
            viewer = new ListTableViewer(activities, tupleGroup);
            tupleViewers.put(tupleGroup, viewer);
        }
        return viewer;
    }

    public void activityDataChanged(ActivityDataEvent e) {
    }

    public void activityTupleGroupsChanged(final ActivityDataEvent e) {
        Runnable runnable = new Runnable() {
            public void run() {
                // Data changes alone are ignored; only tuple-group changes rebuild the table.
                updateTupleTable();
            }
        };

        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }

    public void xEntryVisibleChanged(ActivityDataEvent e) {
    }

    public void teacherMaskingChanged(ActivityDataEvent e) {
    }

    public boolean getScrollableTracksViewportHeight() {
        return true;
    }

    public boolean getScrollableTracksViewportWidth() {
        return false;
    }

    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        if (orientation == SwingConstants.VERTICAL) {
            //scroll by a multiple of the height of an individual row
            int PLOT_HEIGHT = 16;
            // PLOT_HEIGHT is constant 16, so the visible height rounds down to a multiple of 16,
            // with at least 16. Example: 100 gives 96.
            return (PLOT_HEIGHT > 0) ? Math.max(PLOT_HEIGHT, visibleRect.height / PLOT_HEIGHT * PLOT_HEIGHT) : visibleRect.height;
        } else {
            return visibleRect.width;
        }
    }

    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        if (orientation == SwingConstants.HORIZONTAL) {
            // Horizontal unit scroll is 100 pixels; vertical is one 16-pixel row.
            return 100;
        } else {
            return 16;
        }
    }

    public void activityDataCleared(ActivityDataEvent e) {
        //we do nothing; no lists to wipe out
    }
}
