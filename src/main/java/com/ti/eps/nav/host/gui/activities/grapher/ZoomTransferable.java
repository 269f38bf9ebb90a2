/*
 * Wraps a ZoomTransferData for the zoom drag that MouseHandler starts. It advertises a single
 * ZoomDataFlavor, but it answers true to every flavor query and returns the same data object
 * whatever flavor is asked, so MouseHandler tells it apart from the other drag payloads with
 * instanceof.
 */
package com.ti.eps.nav.host.gui.activities.grapher;

import com.ti.eps.nav.host.gui.activities.WindowSettings;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

class ZoomTransferable implements Transferable
{

	ZoomTransferData grapherTransferableInfo;

	private final DataFlavor dataFlavors[];

	/**
	 * Builds the data once per drag; MouseHandler passes the drag origin's equation coordinates
	 * through the parameters named logicalSrcXMin and logicalSrcYMax.
	 */
	ZoomTransferable(Point screenSrcCenter, double logicalSrcXMin, double logicalSrcYMax, WindowSettings settings)
	{
		dataFlavors = new DataFlavor[1];
		dataFlavors[0] = new ZoomDataFlavor();
		grapherTransferableInfo = new ZoomTransferData(screenSrcCenter,
		                                               logicalSrcXMin,
		                                               logicalSrcYMax,
		                                               settings);
	}

	@Override
	public Object getTransferData(DataFlavor arg0) throws UnsupportedFlavorException, IOException
	{

		return grapherTransferableInfo;
	}

	@Override
	public DataFlavor[] getTransferDataFlavors()
	{
		return dataFlavors;
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor arg0)
	{

		return true;
	}

}
