/*
 * Shows a thumbnail of the file selected in a file chooser, in a 200x200 component. Each
 * selection-change event records the file and, if the component is showing, starts a low-priority
 * loader thread. That thread clears the old thumbnail, reads the image, and passes scaling and the
 * final repaint to the event dispatch thread. Each new load flags the previous loader to stop, and
 * loaders check that flag between steps. A loader also drops its result if the file is no longer
 * the recorded selection. paintComponent centres whatever thumbnail is set.
 */
package com.ti.eps.nav.host.gui.utilities.preview;

import com.ti.eps.awt.imageFilters.BoundedSizeFilter;
import com.ti.eps.awt.imageFilters.FilterUtilities;
import com.ti.eps.awt.imageIO.ImageReaderWriter;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

public class FilePreview extends JComponent implements PropertyChangeListener {
    ImageIcon thumbnail = null;
    File m_file = null;
    static final int PREVIEW_WIDTH = 200;
    /**
     * Leaves a 5-pixel margin on each side, so images are bounded to 190x190.
     */
    static final int MAX_IMG_WIDTH = PREVIEW_WIDTH - 10;
    static final int PREVIEW_HEIGHT = 200;
    static final int MAX_IMG_HEIGHT = PREVIEW_HEIGHT - 10;
    /**
     * The most recently started loader, and the only one whose stop flag is still clear.
     */
    ImageLoaderThread m_lastThread;

    public FilePreview(JFileChooser fc) {
        setPreferredSize(new Dimension(PREVIEW_WIDTH, PREVIEW_HEIGHT));
        fc.addPropertyChangeListener(this);
    }

    /**
     * interrupt() only sets the flag and does not call Thread.interrupt, so a blocking read runs
     * to completion. The run body polls m_interrupt between steps instead.
     */
    class ImageLoaderThread extends Thread {
        boolean m_interrupt = false;

        public void interrupt() {
            m_interrupt = true;
        }
    }

    public void loadPreview(final File file) {
        // if industrious user click like mad, we need to give up on other threads
        if (m_lastThread != null) {
            m_lastThread.m_interrupt = true;
        }

        // load the image in the background so the whole Swing doesn't stop
        m_lastThread = new ImageLoaderThread() {
            public void run() {
                // first cheap giveup
                if (m_interrupt) {
                    return;
                }
                // Drops the previous thumbnail, so no stale image stays up while this file loads
                // or if it fails to load.
                thumbnail = null;

                // clear the preview screen
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        repaint();
                    }
                });

                if (m_interrupt) {
                    return;
                }

                // no file selected
                if (file == null) {
                    return;
                }

                // Make the thumbnail image
                final Image image = getImagePreview(file);

                if (m_interrupt) {
                    return;
                }

                // cheap giveup
                if (image == null) {
                    return;
                }

                final BoundedSizeFilter filter = new BoundedSizeFilter(MAX_IMG_WIDTH, MAX_IMG_HEIGHT);

                // another giveup check
                if (file != m_file) {
                    return;
                }

                if (m_interrupt) {
                    return;
                }

                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // Scaling happens on the event dispatch thread, and the field is set there
                        // before the repaint that draws it.
                        ImageIcon icon = new ImageIcon(FilterUtilities.applyFilter(FilePreview.this,
                                                                                   image,
                                                                                   filter).getDestinationImage());
                        thumbnail = icon;
                        repaint();
                    }
                });
            }
        };

        // make sure we don't slow down any vital threads
        m_lastThread.setPriority(Thread.MIN_PRIORITY);

        m_lastThread.start();
    }

    public void propertyChange(PropertyChangeEvent e) {
        String prop = e.getPropertyName();

        // Only selection changes matter. While the component is not showing, the file is
        // remembered but no loader starts.
        if (prop.equals("SelectedFileChangedProperty")) {
            m_file = (File)e.getNewValue();

            if (isShowing()) {
                loadPreview(m_file);
            }
        }
    }

    public void paintComponent(Graphics g) {
        if (thumbnail != null) {
            // Centres the icon: a 200-wide component and a 190-wide icon give x = 100 - 95 = 5.
            // The clamps below keep y from going negative and pin wider icons to a 5-pixel left
            // margin.
            int x = getWidth() / 2 - thumbnail.getIconWidth() / 2;
            int y = getHeight() / 2 - thumbnail.getIconHeight() / 2;

            if (y < 0) {
                y = 0;
            }

            if (x < 5) {
                x = 5;
            }

            thumbnail.paintIcon(this, g, x, y);
        }
    }

    protected Image getImagePreview(File f) {
        Image image = null;
        try {
            // Any exception, such as a missing file or an unreadable format, leaves the result
            // null.
            image = ImageReaderWriter.read(new FileInputStream(f));
        } catch (Exception e) {
            // ignore it
        }

        return image;
    }
}
