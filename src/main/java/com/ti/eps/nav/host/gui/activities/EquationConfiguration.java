/*
 * Holds an equation activity's settings and ten seed-equation slots, and reads the graph window
 * from the owning ActivityConfiguration. getValidSeedEquations turns the seeding type and the
 * count per student into the equations to send. modifyPerDevice drops seeds the current device
 * cannot convert and caps the count for that device. store and load write and read the settings as
 * Properties under a caller-given prefix, with each seed keyed "seed." plus its slot index; load
 * parses the seeds again for the current device code.
 */
package com.ti.eps.nav.host.gui.activities;

import com.ti.eps.calc.TiCalc;
import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.math.equation.EquationHandler;
import com.ti.eps.nav.host.Application;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Settings of an equation activity: how many equations (Y1, Y2, ... Y9, Y0) each student sends
 * and which equations the calculators are seeded with: their own (seeding type 0), blank ones
 * (1) or the host's seed equations (2). Seed equations are kept by index 0 (Y0) to 9 (Y9).
 */
public class EquationConfiguration implements Configuration {

    /**
     * This is both the number of seed slots and the per-student cap on every device except the
     * TI-73.
     */
    private static final int NUM_EQUATIONS = 10;
    private static final int MIN_EQUATIONS = 1;
    /** The TI-73 has only Y1 to Y4. */
    private static final int MAX_EQUATIONS_73 = 4;

    private final ActivityConfiguration owner;

    /**
     * Neither the setter nor load limits this value; only modifyPerDevice cuts it down to the
     * device maximum.
     */
    private int numEquationsPerStudent = 1;
    private int seedingType = 0;
    private boolean allowPreview = true;
    private boolean resubmitEquations = true;
    private boolean sendBackgroundImage = false;
    /**
     * Slots may be null, and slot i holds equation Yi.
     */
    private final EquationHandler[] seedEquations = new EquationHandler[NUM_EQUATIONS];

    EquationConfiguration(ActivityConfiguration owner) {
        this.owner = owner;
    }

    private WindowSettings window() {
        return owner.getWindowSettings();
    }

    public byte[] getBackgroundImage() {
        return ActivityConfigurationFormatter.getBackgroundImageData(this);
    }

    /**
     * The equations to send before the activity, in the order Y1 ... Y9, Y0 up to the number per
     * student: none for the calculators' own, empty ones for blanks, else the host's valid seeds.
     */
    public EquationHandler[] getValidSeedEquations() {
        final List<EquationHandler> seeds = new ArrayList<EquationHandler>();
        // For seeding type 0 the loop is skipped and an empty array is returned, not null.
        if (seedingType != 0) {
            for (int pos = 0; pos < numEquationsPerStudent; pos++) {
                if (seedingType == 1) {
                    // Each blank is a new handler parsed from empty text for the current device.
                    seeds.add(TiCalc.newEquationHandler(Application.getDeviceCode(), new StringReader("")));
                } else {
                    // Position pos maps to slot (pos + 1) % 10: pos 0 gives Y1, pos 8 gives Y9 and
                    // pos 9 gives 10 % 10 = 0, Y0. Seeds that are null, empty or invalid are
                    // skipped, so the result can be shorter than numEquationsPerStudent.
                    final EquationHandler eq = seedEquations[(pos + 1) % NUM_EQUATIONS];
                    if (eq != null && !eq.isEmpty() && eq.isValid()) {
                        seeds.add(eq);
                    }
                }
            }
        }
        return seeds.toArray(new EquationHandler[seeds.size()]);
    }

    /**
     * Fits the settings to the class's calculators: equations the device cannot take are
     * dropped and the number per student is cut to the device's maximum. The status tells what
     * was changed.
     */
    void modifyPerDevice(ActivityConfigurationMarshallerStatus status) {
        final DBUSDeviceCode code = Application.getDeviceCode();
        for (int i = 0; i < NUM_EQUATIONS; i++) {
            if (seedEquations[i] != null && !seedEquations[i].isEmpty()) {
                try {
                    // The converted result is discarded; the call only tests whether the device
                    // can take the equation, and any exception counts as unsupported.
                    seedEquations[i].getAsNative(code);
                } catch (Exception e) {
                    // Once the slot is cleared, store no longer writes this seed.
                    seedEquations[i] = null;
                    status.unsupportedEquations = true;
                }
            }
        }
        // For example, a stored count of 6 on a TI-73 becomes 4 and the status records that
        // equations were removed.
        if (numEquationsPerStudent > getMaxNumEquationsPerStudent()) {
            numEquationsPerStudent = getMaxNumEquationsPerStudent();
            status.removedEquations = true;
        }
    }

    public double getMinX() {
        return window().getXMin();
    }

    public double getMaxX() {
        return window().getXMax();
    }

    public double getMinY() {
        return window().getYMin();
    }

    public double getMaxY() {
        return window().getYMax();
    }

    public double getXScl() {
        return window().getXScl();
    }

    public double getYScl() {
        return window().getYScl();
    }

    public String getXLabel() {
        return window().getXLabel();
    }

    public String getYLabel() {
        return window().getYLabel();
    }

    public boolean isAxisOn() {
        return window().isAxesOn();
    }

    public boolean isShowingLabels() {
        return window().isShowingLabels();
    }

    public int getNumEquationsPerStudent() {
        return numEquationsPerStudent;
    }

    public void setNumEquationsPerStudent(int numEquationsPerStudent) {
        this.numEquationsPerStudent = numEquationsPerStudent;
    }

    public int getMinNumEquationsPerStudent() {
        return MIN_EQUATIONS;
    }

    public int getMaxNumEquationsPerStudent() {
        return Application.getDeviceCode() == DBUSDeviceCode.UNIT_73 ? MAX_EQUATIONS_73 : NUM_EQUATIONS;
    }

    public EquationHandler getSeedEquation(int index) {
        return seedEquations[index];
    }

    public void setSeedEquation(int index, EquationHandler equation) {
        seedEquations[index] = equation;
    }

    public int getSeedingType() {
        return seedingType;
    }

    public void setSeedingType(int seedingType) {
        this.seedingType = seedingType;
    }

    public boolean isAllowPreview() {
        return allowPreview;
    }

    public void setAllowPreview(boolean allowPreview) {
        this.allowPreview = allowPreview;
    }

    public boolean isResubmitEquations() {
        return resubmitEquations;
    }

    public void setResubmitEquations(boolean resubmitEquations) {
        this.resubmitEquations = resubmitEquations;
    }

    public boolean isSendBackgroundImage() {
        return sendBackgroundImage;
    }

    public void setSendBackgroundImage(boolean sendBackgroundImage) {
        this.sendBackgroundImage = sendBackgroundImage;
    }

    public void store(Properties p, String prefix) {
        p.setProperty(prefix + "numEquationsPerStudent", Integer.toString(numEquationsPerStudent));
        p.setProperty(prefix + "seedingType", Integer.toString(seedingType));
        p.setProperty(prefix + "allowPreview", Boolean.toString(allowPreview));
        p.setProperty(prefix + "resubmitEquations", Boolean.toString(resubmitEquations));
        p.setProperty(prefix + "sendBackgroundImage", Boolean.toString(sendBackgroundImage));
        for (int i = 0; i < NUM_EQUATIONS; i++) {
            // Null and empty seeds get no key, so a later load sets those slots to null.
            if (seedEquations[i] != null && !seedEquations[i].isEmpty()) {
                p.setProperty(prefix + "seed." + i, seedEquations[i].getAsString());
            }
        }
    }

    /** Seed equations are parsed for the class's calculators. */
    public void load(Properties p, String prefix) {
        // Each default is the current value, so a missing key leaves that setting unchanged.
        numEquationsPerStudent = Settings.getInt(p, prefix + "numEquationsPerStudent", numEquationsPerStudent);
        seedingType = Settings.getInt(p, prefix + "seedingType", seedingType);
        allowPreview = Settings.getBoolean(p, prefix + "allowPreview", allowPreview);
        resubmitEquations = Settings.getBoolean(p, prefix + "resubmitEquations", resubmitEquations);
        sendBackgroundImage = Settings.getBoolean(p, prefix + "sendBackgroundImage", sendBackgroundImage);
        for (int i = 0; i < NUM_EQUATIONS; i++) {
            final String text = p.getProperty(prefix + "seed." + i);
            // A missing key clears the slot. Parsed text is kept even when it is not a valid
            // equation; getValidSeedEquations filters such seeds out later with isValid.
            seedEquations[i] = text == null ? null
                : TiCalc.newEquationHandler(Application.getDeviceCode(), new StringReader(text));
        }
    }
}
