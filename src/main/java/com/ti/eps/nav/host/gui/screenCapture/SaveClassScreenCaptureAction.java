package com.ti.eps.nav.host.gui.screenCapture;

import com.ti.eps.awt.imageFilters.FilterUtilities;
import com.ti.eps.awt.imageFilters.ScaleFilter;
import com.ti.eps.awt.imageIO.ImageReaderWriter;
import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.actions.BaseAbstractAction;
import com.ti.eps.nav.host.gui.utilities.CustomFileFilter;
import com.ti.eps.nav.host.gui.utilities.CustomFileFilterBuilder;
import com.ti.eps.nav.host.model.roster.ClassPeriod;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

class SaveClassScreenCaptureAction extends BaseAbstractAction
{
	private static final int MAX_COLUMNS = 4;
	private static final int DEFAULT_GAP = 3;
	private final ScreenCaptureFrame screenCapture;
	
	/**
	 * This observer always returns true, and the width and height reads below assume the filtered
	 * images are already fully loaded.
	 */
	private ImageObserver io = new ImageObserver()
	{ public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) { return true; } };
	
	public SaveClassScreenCaptureAction(ScreenCaptureFrame screenCapture)
	{
		super("action.saveClassScreenCapture");
		this.screenCapture = screenCapture;
	}

	// Saves all images of the current ScreenCaptureFrame.
	public void actionPerformed(ActionEvent evt)
	{
		File defaultDataDirectory = getDefaultScreenShotDataDirectory();
		JFileChooser fc = new JFileChooser(defaultDataDirectory);
		List<CustomFileFilter> fileFilters = 
			CustomFileFilterBuilder.addFilters("saveClassScreenCapture.fileFilter", fc);
		fc.setAcceptAllFileFilterUsed(false);
		
		// Looks for what extension/FileFilter was previously used. Sets the extension of the Save
		// dialog to the previously used extension.
		String previousExtension = getDefaultImageFormat();
		for (CustomFileFilter cff : fileFilters)
		{
			if (cff.getFilterExtension().equals(previousExtension))
			{
				fc.setFileFilter(cff);
				break;
			}
		}
		fc.setSelectedFile(new File("ClassSnapshot"));
		int returnVal = fc.showSaveDialog(screenCapture);
		if (returnVal == JFileChooser.APPROVE_OPTION)
		{
			CustomFileFilter fileFilter = (CustomFileFilter) fc.getFileFilter();
			File selectedFile = fc.getSelectedFile();
			String inputExtension = CustomFileFilter.getExtension(selectedFile); 
			String filterExtension = fileFilter.getFilterExtension();
			// Any extension that does not match the chosen filter gets the filter's extension
			// appended, e.g. "shot.txt" becomes "shot.txt.png".
			if (inputExtension == null || !inputExtension.equalsIgnoreCase(filterExtension))
			{
				// Append the extension to the end of the filename.
				selectedFile = new File(selectedFile.toString().concat(".").concat(filterExtension));
			}
			// Error checking to see if you are overwriting a file.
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
			// Saves the images; on a failure the user is told, and nothing is stored for next time.
			try
			{
				saveClassScreens(selectedFile, filterExtension);
			}
			catch (IOException e)
			{
				JOptionPane.showMessageDialog(screenCapture, MessageUtils.lookupMessage("error.cannotScreenShot.text"),
					MessageUtils.lookupMessage("error.cannotScreenShot.title"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			// Save your current directory for future use.
			setDefaultScreenShotDataDirectory(fc.getCurrentDirectory());
			// Save your extension for future use.
			setDefaultImageFormat(filterExtension);
		}
	}

	// Saves one image formed from all the captured screens, laid out in a grid.
	private void saveClassScreens(File file, String format) throws IOException
	{
		// Get all of the ScreenShots that have been taken.
		List<CapturedScreenControl> controls = screenCapture.getScreenShots();
		// Return if there are no screens.
		if (controls.size() == 0) { return; }
		
		// Every capture is drawn at twice its size in both directions.
		ScaleFilter scaleFilter = new ScaleFilter(2.0, 2.0);
		Font font = null;
		FontMetrics fm = null;
		boolean isShowingLabel = false;
		Image temp;
		List<Image> images = new ArrayList<Image>();
		List<String> labels = new ArrayList<String>();
		
		// Collect the scaled images and labels of all screens that have an image.
		for (CapturedScreenControl control : controls)
		{
			// Screens with no captured image are skipped, so the grid indexes count only the
			// images that exist.
			if (control.getScreen().getLastGoodImage() != null)
			{
				temp = FilterUtilities.applyFilter(control.getScreen().getLastGoodImage(), 
					scaleFilter).getDestinationImage();
				// Set the font, the font metrics and the label flag from the first image.
				if (font == null) 
				{ 
					// The font, the label flag and the colors all come from the first control;
					// per-control differences are ignored.
					font = control.getFont();
					isShowingLabel = control.isShowingLabel();
					fm = temp.getGraphics().getFontMetrics(font);
				}
				images.add(temp);
				labels.add(control.getLabel());
			}
		}
		
		// If there are no images, return.
		int num = images.size();
		if (num == 0) { return; }
		
		int lineHeight = fm.getHeight();
		int lineLeading = fm.getDescent();
		// For example, 6 images give 4 columns and 2 rows, with the last two cells left as
		// background.
		int numColumns = (num > MAX_COLUMNS) ? MAX_COLUMNS : num;
		int numRows = ((num - 1) / MAX_COLUMNS) + 1;
		
		// Calculates the image width and height.
		int singleImageWidth = images.get(0).getWidth(io);
		// Every cell takes the first image's size, so larger images overlap the next cell and
		// smaller ones leave a gap.
		int singleImageHeight = images.get(0).getHeight(io);
		int width = singleImageWidth;
		int height = (isShowingLabel) ? singleImageHeight + lineHeight : singleImageHeight;
		int gap = DEFAULT_GAP;
		int totalWidth = numColumns * (width + gap);
		// Each row and column adds a trailing gap, so the right and bottom edges carry 3 extra
		// pixels.
		int totalHeight = numRows * (height + gap);
		
		// Create the BufferedImage, set it to the correct height/width, filled background color,
		// text color, the images themselves, and the labels themselves.
		BufferedImage img = new BufferedImage(totalWidth, totalHeight, BufferedImage.TYPE_3BYTE_BGR);
		Graphics g = img.getGraphics();
		g.setColor(controls.get(0).getBackground());
		g.fillRect(0, 0, totalWidth, totalHeight);
		g.setFont(font);
		g.setColor(controls.get(0).getForeground());
		int x, y, index;
		for (int c = 0; c < numColumns; ++c)
		{
			x = c * (width + gap);
			for (int r = 0; r < numRows; ++r)
			{
				y = (r * (height + gap));
				// The cells fill row by row: index 5 with 4 columns lands in row 1, column 1.
				index = c + (numColumns * r);
				if (index < num)
				{
					// Draws the ScreenShot images onto the intermediate canvas.
					g.drawImage(images.get(index), x, y, io);
					
					// Draws the labels of ScreenShots images. Labels are centered under the images.
					if (isShowingLabel)
					{
						String label = labels.get(index);
						int labelX = (int) fm.getStringBounds(label, g).getWidth() / 2;
						// The baseline sits one line height under the image minus the descent, so
						// the descenders end at the bottom of the cell.
						g.drawString(label, x + (width / 2) - labelX,  y + singleImageHeight + lineHeight - lineLeading);
					}
				}
			}
		}
		ImageReaderWriter.write(img, "image/" + format, file);
	}

	/**
	 * Sets the default directory (specific to the current ClassPeriod) for the 
	 * fileChooser used to select ScreenShot data files.
	 */
	private void setDefaultScreenShotDataDirectory(File directory)
	{
		Application app = Application.getInstance();
		ClassPeriod cp = app.getAppSelectionManager().getSelectedClassPeriod();
		app.getPropertyManager().setDefaultScreenShotDataDirectory(cp, directory);
	}

	/**
	 * Gets the default directory (specific to the current ClassPeriod) for the 
	 * fileChooser used to select ScreenShot data files.
	 */
	private File getDefaultScreenShotDataDirectory()
	{
		Application app = Application.getInstance();
		ClassPeriod cp = app.getAppSelectionManager().getSelectedClassPeriod();
		return app.getPropertyManager().getDefaultScreenShotDataDirectory(cp);
	}
	
	/**
	 * Sets the default image format to save a screen capture.
	 */
	private void setDefaultImageFormat(String format)
	{
		Application app = Application.getInstance();
		app.getPropertyManager().setDefaultImageFormat(format);
	}

	/**
	 * Gets the default image format to save a screen capture.
	 */
	private String getDefaultImageFormat()
	{
		Application app = Application.getInstance();
		return app.getPropertyManager().getDefaultImageFormat();
	}
	
	@Override
	public void updateEnableState() { this.setEnabled(true); }
}
