package com.ti.eps.nav.host.model.device.playerservices;

import java.io.FileNotFoundException;

/** Converts assessment documents into files a device can run. */
public interface IConvert
{
	/**
	 * Converts the document to an application variable file and saves it.
	 * 
	 * @param destination the folder (useExtension true) or the file path; the path written is
	 *            left in it
	 * @return the approximate size of the file
	 */
	int QTI2appvarandSave(String qtiFile, StringBuffer destination, RuntimeParamObj params, boolean useExtension)
			throws FileNotFoundException, PlayerServicesException;
}
