/*
 * Wraps a PanTransferData for the pan drag that MouseHandler starts. It advertises a single
 * PanDataFlavor, but it answers true to every flavor query and returns the same data object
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

class PanTransferable implements Transferable
{

	PanTransferData grapherTransferableInfo;

	private final DataFlavor dataFlavors[];

	/**
	 * Builds the data once per drag; MouseHandler passes the drag origin's equation coordinates
	 * through the parameters named logicalSrcXMin and logicalSrcYMax.
	 */
	PanTransferable(Point screenSrcCenter, double logicalSrcXMin, double logicalSrcYMax, WindowSettings windowSettings)
	{
		dataFlavors = new DataFlavor[1];
		dataFlavors[0] = new PanDataFlavor();
		grapherTransferableInfo = new PanTransferData(screenSrcCenter,
		                                              logicalSrcXMin,
		                                              logicalSrcYMax,
		                                              windowSettings);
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
