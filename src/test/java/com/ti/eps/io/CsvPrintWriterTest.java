/*
 * Checks that CsvPrintWriter separates cells with commas, quotes a cell holding a comma or quote
 * by doubling the inner quotes, writes null as an empty cell, and ends each row with the platform
 * line separator.
 */
package com.ti.eps.io;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class CsvPrintWriterTest
{
	@Test
	public void quotesCellsWithSeparatorsAndEndsRows()
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		CsvPrintWriter csv = new CsvPrintWriter(out);
		csv.printRow(new String[] { "ID", "Description" });
		csv.printCell(7);
		csv.printCell("say \"hi\", then go");
		csv.printCell(null);
		csv.printRow();
		csv.close();
		String nl = System.lineSeparator();
		assertEquals("ID,Description" + nl + "7,\"say \"\"hi\"\", then go\"," + nl, out.toString());
	}
}
