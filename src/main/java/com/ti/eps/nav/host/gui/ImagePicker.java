package com.ti.eps.nav.host.gui;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.ti.eps.awt.imageFilters.BoundedSizeFilter;
import com.ti.eps.awt.imageFilters.FilterUtilities;
import com.ti.eps.awt.imageIO.ImageReaderWriter;
import com.ti.eps.nav.host.MessageUtils;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A component that displays an image together with buttons to load it
 * from an image file and to remove it again.
 *
 */
public class ImagePicker extends JPanel {

  Image image = null;
  Dimension imageSize = new Dimension(64,64);
  JLabel imageComponent = null;
  JButton browseButton = null;
  JButton removeButton = null;
  ActionListener browseActionListener = new BrowseActionListener();
  ActionListener removeActionListener = new RemoveActionListener();

  /*
   * Construct an ImagePicker with the given strings for the
   * browse and remove buttons.
   */
  public ImagePicker(String browseText, String removeText) {
    this.setBorder(BorderFactory.createTitledBorder(
            MessageUtils.lookupMessage("imagePicker.pictureGroup.title")));
    // There are four cells: the image spans the columns from 2 to 4, and the two buttons sit in
    // columns 2 and 4 of row 4.
    FormLayout layout =
        new FormLayout("5dlu, pref, 2dlu, pref, 5dlu:grow(.5)",
                       "5dlu:grow(.5), pref, 2dlu, bottom:pref:grow, 5dlu");
    this.setLayout(layout);
    // Grouping columns 2 and 4 gives the browse and remove buttons the same width.
    layout.setColumnGroups(new int[][] {{2, 4}});
    CellConstraints cc = new CellConstraints();

    browseButton = new JButton(browseText);
    imageComponent = new JLabel();
    // This limits the label to the 64x64 preview size that setImage scales to.
    imageComponent.setMaximumSize(this.imageSize);
    this.add(imageComponent, cc.xywh(2, 2, 3, 1, CellConstraints.CENTER,
                                     CellConstraints.CENTER));
    // This replaces the button made above, so only this instance has the listener and is added to
    // the panel.
    browseButton = new JButton(browseText);
    browseButton.addActionListener(browseActionListener);
    this.add(browseButton, cc.xywh(2, 4, 1, 1));

    removeButton = new JButton(removeText);
    removeButton.addActionListener(removeActionListener);
    this.add(removeButton, cc.xywh(4, 4, 1, 1));
  }

  /**
   * Get the browse button component (so that some other component can disable
   * it, for example.)
   * @return  The browse button.
   */
  public JButton getBrowseButton() {
    return browseButton;
  }

  /**
   * Get the remove button component (so that some other component can disable
   * it, for example.)
   * @return  The remove button.
   */
  public JButton getRemoveButton() {
    return removeButton;
  }

  /**
   * Return the current Image being represented by this component.
   * @return  The current Image.
   */
  public Image getImage() {
    return image;
  }

  /**
   * Set the current Image to the value passed in.
   * @param image  The new value for the current Image
   */
  public void setImage(Image image) {
    // The original image is stored as is. Only the icon shown is shrunk to fit within imageSize.
    this.image = image;
    BufferedImage imageToDisplay = null;
    if (image != null) {
        // The bounded-size filter scales the image to fit in 64x64 for the preview.
        imageToDisplay =
            FilterUtilities.applyFilter(this.getImage(),
                             new BoundedSizeFilter((int)imageSize.getWidth(),
                                                   (int)imageSize.getHeight()))
                                .getDestinationImage();
        imageComponent.setIcon(new ImageIcon(imageToDisplay));
    }
    else {
        imageComponent.setIcon(null);
    }
    // Clearing the text leaves only the icon, or nothing when there is no image.
    imageComponent.setText("");
    // This keeps Remove enabled only while an image is set.
    this.updateRemoveButton();
  }

  /**
   * ActionListener which is used to respond to user actions to the
   * 'Browse' button.
   */
  private class BrowseActionListener implements ActionListener {
    public void actionPerformed(ActionEvent ae) {
      JFileChooser fc = new JFileChooser();
      if (fc.showOpenDialog(ImagePicker.this.getWindow()) ==
          JFileChooser.APPROVE_OPTION) {
        try {
          // Any failure to read the file shows the same warning and leaves the current image
          // unchanged.
          ImagePicker.this.setImage(ImageReaderWriter.read(fc.getSelectedFile()));
        }
        catch (IOException ioe) {
          JOptionPane.showMessageDialog(ImagePicker.this.getWindow(),
                  MessageUtils.lookupMessage("imagePicker.imageLoadFailureDialog.text"),
                  MessageUtils.lookupMessage("imagePicker.imageLoadFailureDialog.title"),
                    JOptionPane.WARNING_MESSAGE);
        }
        // This handles problems when the file isn't really an image.
        catch (Exception e) {
          JOptionPane.showMessageDialog(ImagePicker.this.getWindow(),
                  MessageUtils.lookupMessage("imagePicker.imageLoadFailureDialog.text"),
                  MessageUtils.lookupMessage("imagePicker.imageLoadFailureDialog.title"),
                    JOptionPane.WARNING_MESSAGE);
        }
      }
    }
  }

  /**
   * ActionListener which is used to respond to user actions to the
   * 'Remove' button.
   */
  private class RemoveActionListener implements ActionListener {
    public void actionPerformed(ActionEvent ae) {
      ImagePicker.this.setImage(null);
    }
  }

  /**
   * This returns null if the panel is not yet in a window. The dialogs then have no parent window.
   */
  private Window getWindow() {
    return SwingUtilities.getWindowAncestor(this);
  }

  private void updateRemoveButton() {
      if (this.getImage() == null) {
          this.getRemoveButton().setEnabled(false);
      }
      else {
          this.getRemoveButton().setEnabled(true);
      }
  }

}
