/*
 * Merges four log files from a user-chosen directory into one Swing table, with one column per
 * file and rows ordered by a reconstructed timestamp. main builds the window, asks for a directory
 * on the event thread, then loadLogs passes each file through loadLog. loadLog turns a start-time
 * line plus per-line offsets into absolute milliseconds and feeds LogTableModel.addMessage, which
 * keeps rows sorted and merges lines from different files that share a time. setModel installs the
 * finished model and a one-row search table whose cells hold regular expressions; matches are
 * highlighted and F3 jumps to the next one. The frame, both tables, searchData and dir are static
 * state shared by all these steps.
 */
package com.ti.eps.nav.logviewer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ProgressMonitorInputStream;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class Application {
	private static final String FRAME_TITLE = "Navigator Log Viewer";
	
	private static final String NAV_LOG_FILE = "navigator.log";
	private static final String NAVJNI_LOG_FILE = "navstack_jni.log";
	private static final String NAVHOST_LOG_FILE = "navhost.log";
	private static final String GWMGR_LOG_FILE = "GwMgr.diagnostic.txt";

	/**
	 * Created statically so that openGui, getLogDir and setModel all work on the same frame and
	 * tables.
	 */
	private static JFrame frame = new JFrame(FRAME_TITLE);
	private static JTable table = new JTable();
	private static JTable searchTable = new JTable();
	/**
	 * Sized to the model's column count in setModel; element 0 holds the search row label and the
	 * message renderer stores compiled patterns in it.
	 */
	private static Object[] searchData;
	
	/**
	 * Specifies which navigator directory to load logs from
	 */
	private static File dir;
	
	/**
	 * openGui runs first because the directory chooser is parented to the table. Logs load only
	 * when a chosen directory exists, and the load runs on the main thread while progress monitors
	 * report to the window.
	 */
	public static void main(String[] args) throws Exception {
		openGui();
		getLogDir();
		if (dir != null && dir.exists() && dir.isDirectory()) {
			loadLogs(dir);
		}
	}
	
	/**
	 * invokeAndWait shows the chooser on the event thread and blocks main until it closes. dir
	 * stays null on cancel, and is reset to null when the canonical path fails, so main then skips
	 * loading.
	 */
	private static void getLogDir() {
		final File defDir = new File(FileSystemView.getFileSystemView().getDefaultDirectory(), "My TI-Navigator\\");
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					JFileChooser fc = new JFileChooser(defDir);
					fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
					if (fc.showOpenDialog(table) == JFileChooser.APPROVE_OPTION) {
						dir = fc.getSelectedFile();
						try {
							frame.setTitle(FRAME_TITLE + " [" + dir.getCanonicalPath() + "]");
						} catch (IOException e) {
							e.printStackTrace();
							dir = null;
						}
					}
				}
			});
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A missing file only queues a message dialog; the FileInputStream constructor then throws
	 * FileNotFoundException, which is caught, so null is returned and loadLog skips that file.
	 */
	private static BufferedReader openLogFile(String fileName) {
		BufferedReader br = null;
		try {
			final File logFile = new File(dir, fileName);
			if(!logFile.exists()){
				SwingUtilities.invokeLater(new Runnable() {public void run() {
					JOptionPane.showMessageDialog(frame, "Cannot open log file:" + logFile.getAbsolutePath());
				}});
			}
			FileInputStream fis = new FileInputStream(logFile);
			ProgressMonitorInputStream pmis = new ProgressMonitorInputStream(table, "Reading: " + logFile.getName(), fis);
			// Both delays are zero so the progress dialog appears at once rather than after the
			// usual estimate.
			pmis.getProgressMonitor().setMillisToDecideToPopup(0);
			pmis.getProgressMonitor().setMillisToPopup(0);
			InputStreamReader isr = new InputStreamReader(pmis);
			br = new BufferedReader(isr, 16 * 5120);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return br;
	}
	
	/**
	 * Every line becomes a table entry. A line fully matching startTimePattern sets the base time,
	 * and a line matching messagePattern gets base plus the offset in group linePattern. An offset
	 * containing '.' is taken as seconds: "00012.500" becomes floor(12500.0) = 12500 ms. Without a
	 * '.', the offset is added as milliseconds, so "00000250" adds 250. Lines matching neither
	 * pattern reuse the last computed time, so continuation lines stay beside the line they
	 * follow.
	 */
	private static void loadLog(String fileName, Pattern messagePattern, int linePattern, int machine, int message, Pattern startTimePattern, SimpleDateFormat sdf, LogTableModel model) throws IOException {
		BufferedReader br = openLogFile(fileName);
		if(br == null)
			return;
		long startTime = 0;
		long currentTime = 0;
		Matcher msgMatcher = null;
		
		// Each file's times start from its own base, so the merge cursor restarts at the top of
		// the rows other files have already placed.
		model.lastInsertIndex = 0;
		while (true) {
			String line = br.readLine();
			if (line == null)
				break;
			// Get the start time if there is one
			Matcher startTimeMatcher = startTimePattern.matcher(line);
			if (startTimeMatcher.matches()) {
				String time = startTimeMatcher.group(1);
				// With no date format the captured text is read as epoch milliseconds; a
				// ParseException keeps the previous start time.
				if (sdf != null) {
					try {
						Date d = sdf.parse(time);
						System.out.println("Found start time for " + fileName + "=" + d.toString());
						startTime = d.getTime();
						currentTime = startTime;
					} catch (ParseException e) {
						e.printStackTrace();
					}
				} else {
					startTime = Long.parseLong(time);
					currentTime = startTime;
				}
			}
			msgMatcher = messagePattern.matcher(line);
			if (msgMatcher.matches()) {
				String deltaTimeStr = msgMatcher.group(linePattern);
				double deltaTime = Double.parseDouble(deltaTimeStr);
				if (deltaTimeStr.indexOf('.') >= 0)
					deltaTime = Math.floor(deltaTime * 1000);
				currentTime = startTime + (long) deltaTime;
				model.addMessage(fileName, currentTime, line);
			}else{
				model.addMessage(fileName, currentTime, line);				
			}
		}
		br.close();
	}
	
	/**
	 * Headers are registered before any file is read, so the column order is fixed as Time,
	 * navigator, jni, host, GwMgr even if a file is missing or loads in a different order.
	 */
	private static void loadLogs(File dir) throws IOException {
		LogTableModel model = new LogTableModel();
		int machine, message, linePattern;
		Pattern logPattern;

		model.addColumnHeader(NAV_LOG_FILE);
		model.addColumnHeader(NAVJNI_LOG_FILE);
		model.addColumnHeader(NAVHOST_LOG_FILE);
		model.addColumnHeader(GWMGR_LOG_FILE);
		
		linePattern = 1;
		machine = 2;
		message = 3;
		// jni lines are digits, a colon, eight digits, a space and the message; group 1, the
		// digits before the colon, is the millisecond offset. The start time comes from a line
		// consisting only of "Date: … Time: …".
		logPattern = Pattern.compile("^(\\d+):(\\d{8}) (.*)$");
		SimpleDateFormat sdf = new SimpleDateFormat("'Date:' yyyy-MM-dd 'Time:' HH:mm:ss.SSS");
		loadLog(NAVJNI_LOG_FILE, logPattern, linePattern, machine, message, Pattern.compile("(Date: \\d{4}-\\d{1,2}-\\d{1,2} Time: \\d{1,2}:\\d{1,2}:\\d{1,2}.\\d{3})"), sdf,
				model);
		
		linePattern = 1;
		machine = 2;
		message = 3;
		// host lines use the same layout but with three digits after the colon.
		logPattern = Pattern.compile("^(\\d+):(\\d{3}) (.*)$");
		sdf = new SimpleDateFormat("'Date:' yyyy-MM-dd 'Time:' HH:mm:ss.SSS");
		loadLog(NAVHOST_LOG_FILE, logPattern, linePattern, machine, message, Pattern.compile("(Date: \\d{4}-\\d{1,2}-\\d{1,2} Time: \\d{1,2}:\\d{1,2}:\\d{1,2}.\\d{3})"), sdf,
				model);

		linePattern = 1;
		machine = -1;
		message = 2;
		// navigator.log lines are an eight-digit offset and the message; the base comes from the
		// "Startup time = " line in colon-separated date format.
		logPattern = Pattern.compile("^(\\d{8}) (.*)$");
		sdf = new SimpleDateFormat("yyyy:MM:dd:HH:mm:ss:SSS");
		loadLog(NAV_LOG_FILE, logPattern, linePattern, machine, message, Pattern.compile("^\\d{8} \\<I\\> \\<app\\> Startup time = (.*)$"), sdf, model);

		linePattern = 2;
		machine = 1;
		message = 3;
		// GwMgr lines start with a hex word, and group 2 is a seconds.milliseconds offset, so it
		// is scaled to milliseconds. The base comes from the "Initial system time:" line.
		logPattern = Pattern.compile("^(0x[0-9A-Fa-f]{8}) (\\d{5}\\.\\d{3}) (.*)$");
		sdf = new SimpleDateFormat("yyyy:MM:dd:HH:mm:ss:SSS");
		loadLog(GWMGR_LOG_FILE, logPattern, linePattern, machine, message,
				Pattern.compile("^0x[0-9A-Fa-f]{8} \\d{5}\\.\\d{3} Initial system time: (\\d{4}:\\d{1,2}:\\d{1,2}:\\d{1,2}:\\d{1,2}:\\d{1,2}:\\d{3})"), sdf, model);

		// The model is filled completely before being handed to the event thread, so no change
		// events are needed.
		setModel(model);
		System.out.println("Model Contains " + model.logData.size() + " elements, with totalSeeks=" + model.totalSeeks);
		System.out.println("Adds=" + model.totalAdds + " Inserts=" + model.totalInserts + " Updates=" + model.totalUpdates);
	}

	/**
	 * '&' is escaped first so the entities produced for '<' and '>' are not escaped again. Its
	 * search restarts after each replacement because "&amp;" itself contains '&'. Example: "a<b&c"
	 * becomes "a&lt;b&amp;c".
	 */
	private static String htmlEncode(String orig) {
		StringBuffer sb = new StringBuffer(orig);
		int idx = -1;
		while ((idx = sb.indexOf("&", idx + 1)) >= 0) {
			sb.replace(idx, idx + 1, "&amp;");
		}
		// These scans restart from the beginning each time, which is sound because "&lt;" and
		// "&gt;" contain no '<' or '>'.
		while ((idx = sb.indexOf("<")) >= 0) {
			sb.replace(idx, idx + 1, "&lt;");
		}
		while ((idx = sb.indexOf(">")) >= 0) {
			sb.replace(idx, idx + 1, "&gt;");
		}
		return sb.toString();
	}

	private static void setModel(final LogTableModel model) {
		SwingUtilities.invokeLater(new Runnable() {public void run() {
			table.setModel(model);
			TableColumnModel colModel = table.getColumnModel();
			TableColumn timeCol = colModel.getColumn(0);
			// Every row has a Long under the Time key, so the cast holds. The value is shown in
			// local time, and the column is pinned to 120 pixels.
			DefaultTableCellRenderer timeRenderer = new DefaultTableCellRenderer() {
				SimpleDateFormat fmt = new SimpleDateFormat("MM/dd HH:mm:ss SSS");
				@Override
				public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
					super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
					Long time = (Long) value;
					Date d = new Date(time.longValue());
					setText(fmt.format(d));
					setHorizontalTextPosition(JTextField.RIGHT);
					return this;
				}
			};
			timeCol.setCellRenderer(timeRenderer);
			timeCol.setMaxWidth(120);
			timeCol.setPreferredWidth(120);
			timeCol.setMinWidth(120);

			// Registered for String.class, which the model reports for every column, while column
			// 0 keeps its own renderer. The regex typed in the same column of the search row is
			// compiled on each paint, and an invalid one simply disables highlighting. Each match
			// is wrapped in bold dark red inside HTML, and all text is HTML-encoded so log
			// characters like '<' show literally. For example, filter "err" on "an error<x>"
			// yields "<html>an <font…><b>err</b></font>or&lt;x&gt;</html>". Cells with a match get
			// a yellow background.
			DefaultTableCellRenderer msgRenderer = new DefaultTableCellRenderer(){
				@Override
				public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
					super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
					setBackground(Color.WHITE);
					Pattern filter = null;
					Object filterVal = searchTable.getValueAt(0, column);
					if(filterVal != null){
						if(filterVal instanceof String){
							String filterStr = (String) filterVal;
							if(filterStr.length() > 0){
								try{  
									filter = Pattern.compile(filterStr);
									searchData[column] = filter;
								}catch(PatternSyntaxException e){
									//Invalid input
								}
							}
						}else if(filterVal instanceof Pattern){
							filter = (Pattern) filterVal;
						}
					}
					if(filter != null && value instanceof String){
						String valueStr = (String) value;
						StringBuffer sb = null;
						Matcher m = filter.matcher(valueStr);
						// regionEnd marks the end of the previous match, so the text between
						// matches is appended exactly once.
						int regionEnd = 0;
						while(m.find()){
							if(sb == null){
								sb = new StringBuffer(valueStr.length() * 2);
								sb.append("<html>");
							}
							if(m.start() > regionEnd){
								sb.append(htmlEncode(valueStr.substring(regionEnd, m.start())));
							}
							sb.append("<font color=\"#AA0000\"><b>");
							sb.append(htmlEncode(valueStr.substring(m.start(), m.end())));
							sb.append("</b></font>");
							regionEnd = m.end();
						}
						if(sb != null){
							if(regionEnd < valueStr.length()){
								sb.append(htmlEncode(valueStr.substring(regionEnd)));
							}
							sb.append("</html>");
							setText(sb.toString());
							setBackground(new Color(255, 255, 153));
						}
					}
					// Applied last so selection colour overrides the yellow highlight.
					if(isSelected)
						setBackground(table.getSelectionBackground());
					return this;
				};
			};
			table.setDefaultRenderer(String.class, msgRenderer);
			
			//Add a filter table to aid in searching
			searchData = new Object[model.getColumnCount()];
			// A single editable row with a column for each model column; the search table sits
			// directly in the frame without a scroll pane, so it shows no header.
			Object[][] searchModel = new Object[1][];
			searchModel[0] = searchData;
			searchModel[0][0] = "Search (RegEx): ";
			Object[] searchCols = new Object[model.getColumnCount()];
			searchTable.setModel(new DefaultTableModel(searchModel, searchCols));
			// Auto-resize is off so that only the listeners below set the search column widths.
			// Column 0 gets the time column's 120 pixels plus the left border inset so the columns
			// line up.
			searchTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			searchTable.getColumnModel().getColumn(0).setMaxWidth(120 + searchTable.getInsets().left);
			searchTable.getColumnModel().getColumn(0).setPreferredWidth(120 + searchTable.getInsets().left);
			searchTable.getColumnModel().getColumn(0).setMinWidth(120 + searchTable.getInsets().left);
			searchTable.selectAll();

			// Each data column's width changes are copied to the matching search column. The last
			// one also gets the right inset, which covers the scrollbar-width border, so the
			// search row spans the full frame.
			final int lastColumn = table.getColumnCount() - 1;
			for(int i = 1; i <= lastColumn; i++){
				final int columnNum = i;
				searchTable.getColumnModel().getColumn(i).setPreferredWidth(colModel.getColumn(i).getPreferredWidth());
				colModel.getColumn(i).addPropertyChangeListener(new PropertyChangeListener(){
					public void propertyChange(PropertyChangeEvent evt) {
						if("width".equals(evt.getPropertyName())){
							int intValue = ((Integer)evt.getNewValue()).intValue();
							if(columnNum == lastColumn)
								intValue += searchTable.getInsets().right;
							searchTable.getColumnModel().getColumn(columnNum).setPreferredWidth(intValue);
						}
					}
				});
			}
			// Editing a search cell changes this model, and the repaint makes the message renderer
			// reapply highlighting at once.
			searchTable.getModel().addTableModelListener(new TableModelListener() {
				public void tableChanged(TableModelEvent e) {
					table.repaint();
				}
			});
		}});
	}

	private static void openGui() {
		String clazz = UIManager.getSystemLookAndFeelClassName();
		try {
			UIManager.setLookAndFeel(clazz);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		table.getTableHeader().setReorderingAllowed(false);
		table.setColumnSelectionAllowed(true);
		table.setRowSelectionAllowed(true);
		JScrollPane scrPane = new JScrollPane(table);

		// The right border is the scrollbar width plus 2, so the search row's cells end where the
		// data viewport ends.
		int sbWidth = scrPane.getVerticalScrollBar().getPreferredSize().width;
		int vertSliderAdj = 2 + sbWidth;
		searchTable.setBorder(BorderFactory.createMatteBorder(1, 1, 1, vertSliderAdj, table.getGridColor()));
		searchTable.setRowHeight(24);
		// Column 0 is drawn as a raised, header-coloured label; the other columns look like plain
		// white input cells.
		searchTable.setDefaultRenderer(Object.class, new DefaultTableCellRenderer(){
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				if(column == 0){
					setHorizontalAlignment(JTextField.RIGHT);
					setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
					setBackground(table.getTableHeader().getBackground());
				}else{
					setHorizontalAlignment(JTextField.LEFT);
					setBorder(null);
					setBackground(Color.WHITE);
				}
				setText((String)value);
				return this;
			}
		});

		Container c = frame.getContentPane();
		c.setLayout(new BorderLayout());
		c.add(scrPane, BorderLayout.CENTER);
		c.add(searchTable, BorderLayout.NORTH);

		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		// Bound with WHEN_IN_FOCUSED_WINDOW so F3 works wherever focus is in the frame. The action
		// scans down from the row after the selection, in the selected column, and selects the
		// first cell where that column's regex finds a match. With no row selected, getSelectedRow
		// returns -1, so the scan starts at row 0. The time column, or no column selected, does
		// nothing.
		KeyStroke ks = KeyStroke.getKeyStroke("F3");
		Action goToNext = new AbstractAction(){
			public void actionPerformed(ActionEvent e) {
				int rowNum = table.getSelectedRow();
				int colNum = table.getSelectedColumn();
				if(colNum <= 0)
					return;
				Object filterVal = searchTable.getValueAt(0, colNum);
				Pattern filter = null;
				if(filterVal instanceof String){
					if(((String)filterVal).length() > 0)
						filter = Pattern.compile((String)filterVal);
				}else if(filterVal instanceof Pattern){
					filter = (Pattern) filterVal;
				}
				if(filter != null){
					rowNum++;
					for(int i = rowNum; i < table.getRowCount(); i++){
						String val = (String) table.getValueAt(i, colNum);
						if(val == null || val.length() == 0)
							continue;
						Matcher m = filter.matcher(val);
						if(m != null && m.find()){
							System.out.println("Selecting "+ i + ", " + colNum);
							table.changeSelection(i, colNum, false, false);
							return;
						}
					}
					JOptionPane.showMessageDialog(frame, "There are no more search results");
				}
			}
		};
		frame.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ks, "SEARCH");
		frame.getRootPane().getActionMap().put("SEARCH", goToNext);
		
		frame.pack();
		frame.setVisible(true);
	}

	/**
	 * Each row is a map from column header (a file name or "Time") to a value, and logData is kept
	 * in ascending time order. lastInsertIndex is a cursor at the last placed row, so a file's
	 * mostly increasing times are scanned forward from there instead of from the start. The total
	 * counters only feed the diagnostics printed by loadLogs.
	 */
	private static class LogTableModel extends AbstractTableModel {
		private List logData = new ArrayList(50000);
		private List colHeaders = new ArrayList(4);
		private int lastInsertIndex = 0;
		private static final String TIME_COL = "Time";

		private int totalSeeks = 0;
		private int totalInserts = 0;
		private int totalAdds = 0;
		private int totalUpdates = 0;

		private LogTableModel() {
			colHeaders.add(TIME_COL);
		}

		/**
		 * Scanning from the cursor, the first row with the same time and an empty cell for source
		 * is reused, and the first later row gets a new row inserted before it. Reaching the end
		 * appends a row. Example: with times [100,200], adding a jni line at 200 fills row 1; a
		 * second jni line at 200 finds that cell taken and appends, giving [100,200,200].
		 */
		private void addMessage(String source, long time, String message) {
			Map row = null;
			int numSeeks = 0;
			int origLastInsertIndex = lastInsertIndex;
			for (int i = lastInsertIndex; i <= logData.size(); i++) {
				numSeeks++;
				if (i == logData.size()) {// Add at end
					row = new HashMap();
					row.put(TIME_COL, new Long(time));
					logData.add(row);
					lastInsertIndex = (i);
					totalAdds++;
					break;
				} else {
					Map prevRow = (Map) logData.get(i);
					long prevTime = ((Long) prevRow.get(TIME_COL)).longValue();
					// The cursor row is already later than the new time, meaning time went
					// backwards. The scan walks back in steps of 16 until it reaches a row no
					// later than the new time, or row 0. The i-- cancels the loop's i++, so that
					// row is examined again. Because lastInsertIndex is now 0, it takes the normal
					// branches.
					if(i == lastInsertIndex && i > 0 && time < prevTime){
						lastInsertIndex = 0;
						int origI = i;
						int checks = 0;
						//Looks like there was a time burp.  The loop was set to check for a new time from lastInsertIndex, but the current is a new time, and less than what came before.  We'll reset the lastInsertIndex to zero and start over
						for(i--; i>0; i=Math.max(0, i-16)){
							numSeeks++;
							checks++;
							Map checkRow = (Map) logData.get(i);
							long checkTime = ((Long) checkRow.get(TIME_COL)).longValue();
							if(checkTime <= time)
								break;
						}
						int diff = origI-i;
						if(diff > 10000){
							System.out.println("Rewound " + diff + " indexes in " + checks + " seeks, within a toal of " + logData.size() + " indexes");
						}
						i--;
					}else if (time == prevTime) {
						if (prevRow.get(source) == null) {
							row = prevRow;
							lastInsertIndex = (i);
							totalUpdates++;
							break;
						}
					} else if (time < prevTime) {// insert
						row = new HashMap();
						row.put(TIME_COL, new Long(time));
						logData.add(i, row);
						lastInsertIndex = (i);
						totalInserts++;
						break;
					}
				}
			}
			// row is always set here, because the loop can only leave through a branch that
			// assigns it. addColumnHeader creates a column for any source name not yet registered.
			row.put(source, message);
			addColumnHeader(source);
			if (numSeeks > 10000) {
				System.out.println("numSeeks = " + numSeeks + " for message " + message + " origLastInsertIndex=" + origLastInsertIndex);
			}
			totalSeeks += numSeeks;
		}

		/**
		 * On reaching the end the title is appended, and the same iteration's equals check then
		 * matches and breaks, so titles are never duplicated and keep their order of first
		 * registration.
		 */
		private void addColumnHeader(String title) {
			for (int i = 0; i <= colHeaders.size(); i++) {
				if (i == colHeaders.size())
					colHeaders.add(title);
				if (title.equals(colHeaders.get(i)))
					break;
			}
		}

		public int getColumnCount() {
			return colHeaders.size();
		}

		public int getRowCount() {
			return logData.size();
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}

		public Class getColumnClass(int c) {
			return String.class;
		}

		/**
		 * Column index maps to a header name and then to a row entry; a file with no line at that
		 * time yields null, which renders blank.
		 */
		public Object getValueAt(int rowIndex, int columnIndex) {
			Object value = null;
			Map row = (Map) logData.get(rowIndex);
			if (row != null) {
				value = row.get(colHeaders.get(columnIndex));
			}
			return value;
		}

		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			// Not necessary, we have no editable cells
		}

		public String getColumnName(int column) {
			return colHeaders.size() > column ? (String) colHeaders.get(column) : null;
		}
	}
}
