/*
 * Saves the current captured screen to a file the user picks, in the picture format of the class
 * period's device type. The screen is set through setScreen, which also enables the action only
 * when a screen with an image is present. After approval the image is color-filtered, the
 * extension is forced to match the data type, and overwrite is confirmed. TI-73 files are rebuilt
 * as a Picture device file; other devices are written straight out. The chosen directory is stored
 * per class period only after a save that is checked to be non-empty.
 */
package com.ti.eps.nav.host.gui.screenCapture;

import com.ti.eps.awt.imageFilters.FilterOp;
import com.ti.eps.awt.imageFilters.FilterUtilities;
import com.ti.eps.awt.imageFilters.RGBColorFilter;
import com.ti.eps.awt.imageIO.ImageReaderWriter;
import com.ti.eps.calc.TiCalc;
import com.ti.eps.calc.dbus.DBUSDataType;
import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.dbus.DeviceFile;
import com.ti.eps.calc.ti73.Ti73Constants;
import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.actions.BaseAbstractAction;
import com.ti.eps.nav.host.gui.utilities.CustomFileFilter;
import com.ti.eps.nav.host.gui.utilities.CustomFileFilterBuilder;
import com.ti.eps.nav.host.model.roster.ClassPeriod;
import com.ti.eps.nav.host.session.ClassSession;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

class SaveScreenCaptureAction extends BaseAbstractAction
{
	private final ScreenCaptureFrame frame;
	private CapturedScreen screen;

	public SaveScreenCaptureAction(ScreenCaptureFrame frame)
	{
		super("action.saveScreenCapture");
		this.frame = frame;
	}

	/**
	 * Call this whenever the shown screen changes so that the enabled state follows it.
	 */
	void setScreen(CapturedScreen screen)
	{
		this.screen = screen;
		updateEnableState();
	}

	public void actionPerformed(ActionEvent evt)
	{
		// Assumes setScreen was given a non-null screen; updateEnableState keeps the action
		// disabled otherwise.
		Image origImage = screen.getImage();
		int deviceType = ClassSession.getCurrent().getPeriod().getDeviceType();
		DBUSDeviceCode deviceCode = ClassSession.getCurrent().getPeriod().getDeviceCode();
		// The data type named "Picture" for this device supplies the extension used for the saved
		// file.
		DBUSDataType dataType = TiCalc.findDataType(deviceCode, "Picture");
		try
		{
			File defaultDataDirectory = getDefaultScreenShotDataDirectory();
			JFileChooser fc = new JFileChooser(defaultDataDirectory);
			CustomFileFilterBuilder.addFilters("saveScreenCapture." + deviceType 
				+ ".fileFilter", fc);
			fc.setSelectedFile(new File("Image"));
			int returnVal = fc.showSaveDialog(frame);
			if (returnVal == JFileChooser.APPROVE_OPTION)
			{
				// Conversion happens only after the user approves, so cancelling costs no
				// filtering work.
				BufferedImage origBimage =  FilterUtilities.applyFilter(origImage, 
					new FilterOp[] { new RGBColorFilter() }).getDestinationImage();
				File selectedFile = fc.getSelectedFile();
				String inputExtension = CustomFileFilter.getExtension(selectedFile);
				String filterExtension = dataType.getExtension();
				// A missing or different extension gets the data type's extension appended, so the
				// default "Image" becomes "Image.<ext>"; a differently cased match is kept as
				// typed.
				if (inputExtension == null || !inputExtension.equalsIgnoreCase(filterExtension))
				{
					// Append the extension to the end of the filename.
					selectedFile = new File(selectedFile.toString().concat(".").concat(
						filterExtension));
				}
				// Declining the overwrite prompt returns without saving or remembering the
				// directory.
				if (selectedFile.exists())
				{
					String s1 = MessageUtils.formatMessage("screenCapture.overwriteOption.text", 
						selectedFile.getName());
					String s2 = MessageUtils.lookupMessage("screenCapture.overwriteOption.title");
					if (JOptionPane.showConfirmDialog(getParentFromSource(evt), s1, s2,
						JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) 
						!= JOptionPane.YES_OPTION)
					{
						// Do nothing.
						return;
					}
				}
				// For TI-73 the image is written to memory in the 8XI format, parsed back, and its
				// name and data block are copied into a new device file of the Picture type before
				// saving.
				if (Ti73Constants.UNIT_CODE.equals(deviceCode))
				{
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					ImageReaderWriter.write(origBimage, "image/8XI", stream);
					DeviceFile deviceFile = 
						TiCalc.parseDeviceFile(new ByteArrayInputStream(stream.toByteArray()));
					DeviceFile screenCapturePicture = TiCalc.newDeviceFile(dataType);
					screenCapturePicture.setName(
						TiCalc.newTokenString(deviceCode, deviceFile.getName().toStringSC()));
					screenCapturePicture.setDatablock(deviceFile.getDatablock());
					screenCapturePicture.saveAs(selectedFile);
				}
				else
				{
					ImageReaderWriter.write(origBimage, "image/8XI", selectedFile);
				}
				// Check to make certain the file is saved correctly.
				if (!(selectedFile.exists()) || selectedFile.length() == 0)
				{ 
					// A file that is missing or empty after writing is treated as a failure, which
					// the catch below reports, and the directory is not stored.
					throw new IOException("Attempted to save screen capture and failed"); 
				}
				// For the next time, save your current directory.
				setDefaultScreenShotDataDirectory(fc.getCurrentDirectory());
			}
		}
		catch (IOException ex)
		{
			String message = MessageUtils.lookupMessage("error.cannotScreenShot.text");
			String title = MessageUtils.lookupMessage("error.cannotScreenShot.title");
			JOptionPane.showMessageDialog(frame, message, title, JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Sets the default directory (specific to the current ClassPeriod) for the fileChooser used
	 * to select ScreenShot data files.
	 */
	private void setDefaultScreenShotDataDirectory(File directory)
	{
		Application app = Application.getInstance();
		ClassPeriod cp = app.getAppSelectionManager().getSelectedClassPeriod();
		app.getPropertyManager().setDefaultScreenShotDataDirectory(cp, directory);
	}

	/**
	 * Gets the default directory (specific to the current ClassPeriod) for the fileChooser used
	 * to select ScreenShot data files.
	 */
	private File getDefaultScreenShotDataDirectory()
	{
		Application app = Application.getInstance();
		ClassPeriod cp = app.getAppSelectionManager().getSelectedClassPeriod();
		return app.getPropertyManager().getDefaultScreenShotDataDirectory(cp);
	}

	@Override
	public void updateEnableState()
	{
		// Disabled when no screen is set or the screen has no image yet, which keeps
		// actionPerformed from reading a null image.
		setEnabled(screen != null && screen.getImage() != null);
	}
}
