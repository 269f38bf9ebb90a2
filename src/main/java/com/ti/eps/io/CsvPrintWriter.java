package com.ti.eps.io;

import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * Writes comma-separated values: cells are printed one at a time and a row is ended with
 * {@link #printRow()}. A cell holding a comma, a double quote or a line break is put in double
 * quotes, with its double quotes doubled.
 */
public class CsvPrintWriter extends PrintWriter {
    /** True until the first cell of the current row is printed */
    private boolean rowStart = true;

    /**
     * Nothing is written to the stream until a cell or a row end is printed.
     */
    public CsvPrintWriter(OutputStream out) {
        super(out);
    }

    public CsvPrintWriter(OutputStream out, boolean autoFlush) {
        super(out, autoFlush);
    }

    /**
     * Prints one cell of the current row; null prints an empty cell.
     */
    public void printCell(Object cell) {
        String text = (cell == null) ? "" : cell.toString();
        if (!rowStart) {
            // The comma goes before every cell but the first, so a row never ends with a trailing
            // comma, and a null cell still counts as a cell.
            print(',');
        }
        rowStart = false;
        // Only these four characters cause quoting. For example, a"b,c is printed as "a""b,c", and
        // a cell with a leading space is printed unquoted.
        if (text.indexOf(',') >= 0 || text.indexOf('"') >= 0
                || text.indexOf('\n') >= 0 || text.indexOf('\r') >= 0) {
            text = '"' + text.replace("\"", "\"\"") + '"';
        }
        print(text);
    }

    /**
     * Ends the current row.
     */
    public void printRow() {
        // Ends the row with the platform line separator from println.
        println();
        rowStart = true;
    }

    /**
     * Prints the cells as one row.
     */
    public void printRow(String[] cells) {
        for (int i = 0; i < cells.length; i++) {
            printCell(cells[i]);
        }
        printRow();
    }
}
