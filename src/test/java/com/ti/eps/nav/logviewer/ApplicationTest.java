/*
 * Drives the log viewer's private static members by reflection. openGui builds the table, the dir
 * field is set, loadLogs reads the folder, and then an empty invokeAndWait lets queued Swing work
 * finish before the table model is read. The first test writes two logs in different line formats
 * plus two empty files. It expects column 0 to hold each row's time as a Long, with further
 * columns named after the files, and lines from both logs merged into rows ordered by time. The
 * second test builds the nested LogTableModel directly and feeds it times out of order.
 */
package com.ti.eps.nav.logviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.Test;

/**
 * Loads a folder of log files the way main does after the directory is chosen, and reads the
 * merged table back.
 */
public class ApplicationTest {

	private static void write(File dir, String name, String text) throws IOException {
		FileWriter w = new FileWriter(new File(dir, name));
		w.write(text);
		w.close();
	}

	@Test
	public void twoLogsMergeIntoOneTableOrderedByTime() throws Exception {
		File dir = Files.createTempDirectory("logs").toFile();
		write(dir, "navhost.log", "Date: 2026-12-12 Time: 10:00:00.000\n"
				+ "100:001 host first\n"
				+ "300:001 host third\n");
		write(dir, "navstack_jni.log", "Date: 2026-12-12 Time: 10:00:00.000\n"
				+ "200:00000001 stack second\n"
				+ "300:00000001 stack same time\n");
		write(dir, "navigator.log", "");
		write(dir, "GwMgr.diagnostic.txt", "");

		Method openGui = Application.class.getDeclaredMethod("openGui");
		openGui.setAccessible(true);
		// The target is null because the method is static; Method.invoke on an instance method
		// with a null target would throw.
		openGui.invoke(null);
		Field dirField = Application.class.getDeclaredField("dir");
		dirField.setAccessible(true);
		dirField.set(null, dir);
		Method loadLogs = Application.class.getDeclaredMethod("loadLogs", File.class);
		loadLogs.setAccessible(true);
		loadLogs.invoke(null, dir);
		// An empty task run with invokeAndWait returns only after every task queued before it on
		// the event thread has run, so model updates handed to that thread by loadLogs are in
		// place.
		SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });

		Field tableField = Application.class.getDeclaredField("table");
		tableField.setAccessible(true);
		TableModel model = ((JTable) tableField.get(null)).getModel();
		assertEquals(5, model.getColumnCount());
		assertEquals("navigator.log", model.getColumnName(1));
		assertEquals("navstack_jni.log", model.getColumnName(2));
		assertEquals("navhost.log", model.getColumnName(3));

		// Row 0 holds the two Date header lines. Every later row time is that start plus the
		// leading number of its line, 100, 200 or 300, as the offsets array states.
		long start = ((Long) model.getValueAt(0, 0)).longValue();
		String[][] expected = {
				{ "Date: 2026-12-12 Time: 10:00:00.000", "Date: 2026-12-12 Time: 10:00:00.000" },
				{ null, "100:001 host first" },
				{ "200:00000001 stack second", null },
				{ "300:00000001 stack same time", "300:001 host third" } };
		// Both lines at 300 share one row, one in each file's column. A line with no counterpart
		// at its time leaves null in the other log's column.
		long[] offsets = { 0, 100, 200, 300 };
		assertEquals(expected.length, model.getRowCount());
		for (int row = 0; row < expected.length; row++) {
			assertEquals(start + offsets[row], ((Long) model.getValueAt(row, 0)).longValue());
			assertEquals(expected[row][0], model.getValueAt(row, 2));
			assertEquals(expected[row][1], model.getValueAt(row, 3));
			// navigator.log is empty, so its column is null on every row.
			assertNull(model.getValueAt(row, 1));
		}
	}

	/** A line earlier than every row, after later lines moved the insert hint, goes first. */
	@Test
	public void anEarlierLineAfterLaterOnesGoesBeforeTheFirstRow() throws Exception {
		// The nested model is built on its own, with no GUI or files.
		Class<?> c = Class.forName("com.ti.eps.nav.logviewer.Application$LogTableModel");
		Constructor<?> constructor = c.getDeclaredConstructor();
		constructor.setAccessible(true);
		TableModel model = (TableModel) constructor.newInstance();
		Method addMessage = c.getDeclaredMethod("addMessage", String.class, long.class, String.class);
		addMessage.setAccessible(true);
		// After 1000 and 1200 the rows are ascending; 900 must then land before both, giving 900
		// 1000 1200.
		addMessage.invoke(model, "navhost.log", 1000L, "start");
		addMessage.invoke(model, "navhost.log", 1200L, "later");
		addMessage.invoke(model, "navhost.log", 900L, "restart");
		StringBuilder times = new StringBuilder();
		for (int row = 0; row < model.getRowCount(); row++) {
			// Column 0 is the row time. Each value is followed by a space, hence the trailing
			// space in the expected text.
			times.append(model.getValueAt(row, 0)).append(' ');
		}
		assertEquals("900 1000 1200 ", times.toString());
	}
}
