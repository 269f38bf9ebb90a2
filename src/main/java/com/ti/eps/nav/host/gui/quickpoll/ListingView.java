package com.ti.eps.nav.host.gui.quickpoll;

import com.ti.eps.calc.math.MathNumber;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;
import com.ti.eps.nav.host.gui.utilities.TableSorter;
import com.ti.eps.nav.host.model.quickpoll.OpenResponse;
import com.ti.eps.nav.host.model.quickpoll.PatDate;
import com.ti.eps.nav.host.model.quickpoll.PatDateComparator;
import com.ti.eps.nav.host.model.quickpoll.QuickPollData;
import com.ti.eps.nav.host.model.quickpoll.QuickPollResponse;
import com.ti.eps.nav.host.model.quickpoll.QuickPollType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

class ListingView extends JPanel implements ResponseView {

  //
  // The parent 'dialog'
  //
  private final QuickPollDialog dialog;

  //
  // The data being displayed
  //
  private QuickPollData data;

  //
  // The data table
  //
  private DataTable table;

  //
  // The table model
  //
  private TableModel tableModel;

  //
  // The sorting table model
  //
  private TableSorter sorterModel;

  //
  // The response assister
  //
  private ResponseAssister respAssistor;

  //------------------------------------------------------------------------

  ListingView(final QuickPollDialog dialog) {
    this.dialog = dialog;
    initUI();
  }

  //------------------------------------------------------------------------

  private void initUI() {
    setName(MessageUtils.lookupMessage("quickPoll.pollListing.title"));
    setLayout(new BorderLayout());

    //
    // Initialize the table
    //
    table = new DataTable(this);
    table.setModel(createTableModel());
    respAssistor = new ResponseAssister(this);
    table.addMouseListener(respAssistor);

    //
    // Add the table into a scrolling view
    //
    final JScrollPane pane = new JScrollPane(table);
    // The viewport gets the text background so the empty area below the last row matches the table
    // cells.
    pane.getViewport().setBackground(UIManager.getColor("text"));
    add(pane, BorderLayout.CENTER);
  }

  //------------------------------------------------------------------------

  void setData(final QuickPollData data) {
    this.data = data;
    // The table model itself picks between a data-changed and a structure-changed event, so a
    // switch between open-response and other poll types rebuilds the columns.
    tableModel.setData(data);
  }

  //------------------------------------------------------------------------

  void updateAttribution(final boolean attribution) {
    // The attribution flag is not stored here. Column 0 reads it from the dialog on every
    // getValueAt, so a full data refresh is enough to show or hide names.
    tableModel.fireTableDataChanged();
  }

  //------------------------------------------------------------------------

  private TableSorter createTableModel() {

    //
    // Create a table model
    //
    tableModel = new TableModel(dialog) {
      @Override
      public Class getColumnClass(final int column) {
        // Column 2 holds timestamps only in the three-column layout; with four columns the
        // timestamp moves to column 3. Returning PatDate.class for those columns lets the sorter
        // pick the PatDateComparator registered below.
        return ((column == 2) && (tableModel.columns.size() == 3)) ||
            (column == 3) ? PatDate.class : Object.class;
      }
    };
    // The sorter is built from table.getTableHeader(), so the table must already exist; initUI
    // constructs the DataTable before calling this method.
    sorterModel = new TableSorter(tableModel, table.getTableHeader());

    //
    // Set the sorting status for the first 3 columns (where the third could
    // also be time depending on the type)
    //
    sorterModel.setSortingStatus(0, 1);
    // The first three columns start with sorting status 1. In the four-column layout these three
    // are name, response and evaluated value, and the timestamp in column 3 is left out.
    sorterModel.setSortingStatus(1, 1);
    sorterModel.setSortingStatus(2, 1);

    //
    // Set the comparator for the time column
    //
    sorterModel.setColumnComparator(PatDate.class, new PatDateComparator());

    //
    // Pass the sorter back to create the table
    //
    return sorterModel;
  }

  //************************************************************************
  //***  Type Declarations                                               ***
  //************************************************************************

  private static class DataTable extends JTable {

    //
    // The font scale factor
    //
    private static final float FONT_SCALE = 1.5f;

    //
    // The type-in, correct and incorrect fonts
    //
    private final Font standardFont;
    private final Font tiUniFont;
    private final Font correctStandardFont;
    private final Font correctTiUniFont;

    //
    // The view
    //
    private final ListingView view;

    //----------------------------------------------------------------------

    private DataTable(final ListingView view) {

      //
      // Save the view
      //
      this.view = view;

      //
      // Set the font for the tables, scaled up by the font scale factor
      //
      standardFont = GuiUtils.scaleFont(getFont(), FONT_SCALE);
      correctStandardFont = standardFont.deriveFont(Font.BOLD);
      // The TI Uni font copies the scaled standard font's point size so that both fonts line up in
      // one row.
      tiUniFont = new Font("TI Uni", 0,
          standardFont.getSize());
      correctTiUniFont = tiUniFont.deriveFont(Font.BOLD);
      setFont(standardFont);

      //
      // Scale the font used on the column headers
      //
      getTableHeader().setFont(GuiUtils.scaleFont(getTableHeader().getFont(),
          FONT_SCALE));

      //
      // Set the row height so things aren't too tight (this needs to be here
      // as it needs to happen after the above font stuff happens)
      //
      GuiUtils.setRowHeight(this);

      //
      // Enable column and row selection
      //
      setColumnSelectionAllowed(true);
      setRowSelectionAllowed(true);
    }

    //----------------------------------------------------------------------

    public Component prepareRenderer(final TableCellRenderer renderer,
        final int row, final int column) {

      //
      // Let the base-class do its thing
      //
      final Component component = super.prepareRenderer(renderer, row, column);

      //
      // Odd rows and selected cells get a light-gray background
      //
      if ((row % 2 == 0) && !isCellSelected(row, column)) {
        // Despite the comment above, even rows (0, 2, 4...) that are not selected keep the table
        // background. Odd rows and every selected cell get light gray.
        component.setBackground(getBackground());
      }
      else {
        component.setBackground(Color.lightGray);
      }

      //
      // Get the 'modeled' row for the current row
      //
      final QuickPollResponse response =
        view.tableModel.getResponse(view.sorterModel.modelIndex(row));
      // The renderer's row is a view row and has to be mapped through the sorter to the model row.
      // Without this, after a sort the bold styling would follow the wrong response.
      final boolean correct = view.getQuickPollData().isCorrect(response);

      //
      // See if the second column. This needs to be a TI Uni font
      //
      if (column == 1) {
        // Column 1 shows the response text, so it uses the TI Uni font at the scaled size. Correct
        // responses are drawn bold in every column.
        component.setFont(correct ? correctTiUniFont : tiUniFont);
      }
      else {
        component.setFont(correct ? correctStandardFont : standardFont);
      }

      //
      // Return the finished component
      //
      return component;
    }
  }

  //************************************************************************

  private static class TableModel extends AbstractTableModel {

    //
    // The parent 'dialog'
    //
    private final QuickPollDialog dialog;

    //
    // The columns to use
    //
    private final ArrayList<String> columns;

    //
    // The responses
    //
    private final ArrayList<QuickPollResponse> responses;

    //
    // The data
    //
    private QuickPollData data;

    //------------------------------------------------------------------------

    private TableModel(final QuickPollDialog dialog) {

      //
      // Initialize
      //
      this.dialog = dialog;
      columns = new ArrayList<String>();
      responses = new ArrayList<QuickPollResponse>();

      //
      // Create what we know for now
      //
      columns.add(
          MessageUtils.lookupMessage("quickPoll.pollListingTable.displayName"));
      columns.add(
          MessageUtils.lookupMessage("quickPoll.pollListingTable.respo" +
          "nseString"));
      columns.add(
          MessageUtils.lookupMessage("quickPoll.pollListingTable.timeStamp"));
    }

    //------------------------------------------------------------------------

    public void setData(final QuickPollData data) {

      //
      // Record the old data
      //
      final QuickPollData oldData = this.data;

      //
      // Save the data
      //
      this.data = data;

      //
      // Update the arrays
      //
      responses.clear();
      // Null data leaves the response list empty. The model then reports 0 rows and, through
      // getColumnCount, 3 columns.
      if (data != null) {
        // Responses are copied from the map's values and sorted by their natural order, so the
        // model order does not depend on map iteration order.
        responses.addAll(data.getResponses().values());
      }

      //
      // Sort it
      //
      Collections.sort(responses);

      //
      // Based on the old and new column counts, either fire a table-data
      // changed, or a structure changed
      //
      final int oldColumnCount = getColumnCount(oldData);
      final int newColumnCount = getColumnCount(data);
      if (oldColumnCount == newColumnCount) {
        fireTableDataChanged();
      }
      else {
        // Only two layouts exist. Dropping to 3 removes the value column at index 2, and growing
        // to 4 inserts it at index 2, which pushes the timestamp to index 3.
        if (newColumnCount == 3) {
          columns.remove(2);
        }
        else {
          columns.add(2, MessageUtils.lookupMessage(
              "quickPoll.pollListingTable.responseValue"));
        }
        fireTableStructureChanged();
      }
    }

    //------------------------------------------------------------------------

    private static int getColumnCount(final QuickPollData data) {
      // Only open-response polls get the extra evaluated-value column; null data counts as 3.
      return ((data != null) && (data.getPollType() ==
          QuickPollType.OPEN_RESPONSE)) ? 4 : 3;
    }

    //------------------------------------------------------------------------

    public boolean isCellEditable(final int row, final int column) {
      return false;
    }

    //------------------------------------------------------------------------

    public String getColumnName(final int column) {
      return columns.get(column);
    }

    //------------------------------------------------------------------------

    public int getColumnCount() {
      return columns.size();
    }

    //------------------------------------------------------------------------

    public int getRowCount() {
      // The row count comes from data.getTotalResponses(), not responses.size(), so the two are
      // expected to agree.
      return data == null ? 0 : data.getTotalResponses();
    }

    //------------------------------------------------------------------------

    public QuickPollResponse getResponse(final int index) {
      return responses.get(index);
    }

    //------------------------------------------------------------------------

    public Object getValueAt(final int row, final int column) {

      //
      // Get the response
      //
      final QuickPollResponse response = responses.get(row);

      //
      // Based on the column, return the appropriate thing
      //
      switch (column) {
        case 0:
          return
            dialog.getAttribution() ?
            response.getPerson().getName().getNickName() :
            MessageUtils.lookupMessage("quickPoll.pollListingTable.hidden");

        case 1:
          return response.getResponse();

        case 2:
          // Four columns occur only for open-response polls, which is why the cast to OpenResponse
          // is expected to hold here.
          return
            columns.size() > 3 ?
            (Object) ((OpenResponse) response).getEvaluatedString() :
            response.getTimestamp();

        case 3:
          return response.getTimestamp();

        default:
          return null;
      }
    }
  }

  //------------------------------------------------------------------------
  //***  ResponseView Support                                            ***
  //------------------------------------------------------------------------

  // From interface ResponseView
  public QuickPollData getQuickPollData() {
    return data;
  }

  //------------------------------------------------------------------------

  // From interface ResponseView
  public String getResponse(final Point point) {

    //
    // Make sure the point is in the table
    //
    if (table.contains(point)) {

      //
      // Get the row
      //
      final int row = table.rowAtPoint(point);

      //
      // Get the response for the 'modeled' row
      //
      final QuickPollResponse response =
          tableModel.getResponse(sorterModel.modelIndex(row));

      //
      // Get a response to work from
      //
      final Object o =
          response.getEvaluated() != null ? response.getEvaluated() :
          response.getResponse();

      //
      // Check for a numeric type
      //
      if (o instanceof MathNumber) {
        // Numeric results are shown in their decimal string form instead of their toString.
        return ((OpenResponse) response).getDecimalEvaluatedString();
      }
      return o.toString();
    }
    return null;
  }
}
