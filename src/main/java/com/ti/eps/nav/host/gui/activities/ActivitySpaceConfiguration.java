/*
 * Holds four settings of the activity space and announces each one as it is set: the background
 * image and student attribution through the owning configuration, teacher masking and x entry
 * visibility through the activity data. store and load save the three flags as boolean text and
 * the image as base 64 PNG text under a caller-given prefix. load assigns the fields directly and
 * fires no events, so listeners are not told of loaded values.
 */
package com.ti.eps.nav.host.gui.activities;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Properties;

import javax.imageio.ImageIO;

/**
 * Settings of the activity space itself, whatever the activity: the background image of the
 * graph, whether students' names are shown with their data, whether the teacher's input is
 * hidden from the class and whether the x entry is shown. Each change is told to the listeners
 * concerned.
 */
public class ActivitySpaceConfiguration implements Configuration {

    private final ActivityConfiguration owner;
    private final ActivityData activityData;

    /**
     * Null means no background image; store then writes no image key at all.
     */
    private Image backgroundImage;
    private boolean studentAttribution = true;
    private boolean maskingTeacherInput = false;
    private boolean xEntryVisible = false;

    ActivitySpaceConfiguration(ActivityConfiguration owner, ActivityData activityData) {
        this.owner = owner;
        this.activityData = activityData;
    }

    public Image getBackgroundImage() {
        return backgroundImage;
    }

    /**
     * Each setter stores the value before firing, so a listener reading the getter sees the new
     * value; there is no check for an unchanged value.
     */
    public void setBackgroundImage(Image backgroundImage) {
        this.backgroundImage = backgroundImage;
        owner.fireBackgroundImageChanged();
    }

    public boolean getStudentAttribution() {
        return studentAttribution;
    }

    public void setStudentAttribution(boolean studentAttribution) {
        this.studentAttribution = studentAttribution;
        owner.fireActivityConfigurationChanged();
    }

    public boolean isMaskingTeacherInput() {
        return maskingTeacherInput;
    }

    public void setMaskingTeacherInput(boolean maskingTeacherInput) {
        this.maskingTeacherInput = maskingTeacherInput;
        activityData.fireTeacherMaskingChanged();
    }

    public boolean isXEntryVisible() {
        return xEntryVisible;
    }

    public void setXEntryVisible(boolean xEntryVisible) {
        this.xEntryVisible = xEntryVisible;
        activityData.fireXEntryVisibleStatusChanged();
    }

    /** The background image is kept as a PNG in base 64. */
    public void store(Properties p, String prefix) {
        p.setProperty(prefix + "studentAttribution", Boolean.toString(studentAttribution));
        p.setProperty(prefix + "maskingTeacherInput", Boolean.toString(maskingTeacherInput));
        p.setProperty(prefix + "xEntryVisible", Boolean.toString(xEntryVisible));
        if (backgroundImage != null) {
            // Drawing into an ARGB buffer gives ImageIO a BufferedImage of any Image;
            // getWidth(null) and getHeight(null) return -1 for an image not yet loaded, so the
            // image must be fully loaded before store.
            final BufferedImage image = new BufferedImage(backgroundImage.getWidth(null),
                backgroundImage.getHeight(null), BufferedImage.TYPE_INT_ARGB);
            image.getGraphics().drawImage(backgroundImage, 0, 0, null);
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                // The stream is in memory, so the checked IOException is rethrown unchecked
                // instead of being declared by store.
                ImageIO.write(image, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            // Base 64 turns the PNG bytes into text that a Properties value can hold.
            p.setProperty(prefix + "backgroundImage", Base64.getEncoder().encodeToString(out.toByteArray()));
        }
    }

    public void load(Properties p, String prefix) {
        studentAttribution = Settings.getBoolean(p, prefix + "studentAttribution", studentAttribution);
        maskingTeacherInput = Settings.getBoolean(p, prefix + "maskingTeacherInput", maskingTeacherInput);
        xEntryVisible = Settings.getBoolean(p, prefix + "xEntryVisible", xEntryVisible);
        // Unlike the flags, the image does not keep its value on a missing key: no key clears it
        // to null, as does an IOException while reading, and ImageIO.read itself returns null when
        // no reader recognises the bytes.
        final String image = p.getProperty(prefix + "backgroundImage");
        try {
            backgroundImage = image == null ? null
                : ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(image)));
        } catch (IOException e) {
            backgroundImage = null;
        }
    }
}
