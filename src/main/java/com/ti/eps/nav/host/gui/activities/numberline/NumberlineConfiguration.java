/*
 * Holds the number line settings as MathNumbers parsed by the Z80 math context, together with the
 * activity type, mark count, prompt and three flags. Every setter and every zoom assigns first and
 * then runs the changed runnable, so a listener sees the new value; load() assigns without running
 * it. The setters do not check their values; verifyStep, verifyTics and verifyMinMax test
 * candidates, and verify() tests the whole set before a start. store() and load() keep each field
 * under a key made of the given prefix and the field's name.
 */
package com.ti.eps.nav.host.gui.activities.numberline;

import com.ti.eps.calc.math.MathContext;
import com.ti.eps.calc.math.MathNumber;
import com.ti.eps.calc.z80.math.Z80MathContext;
import com.ti.eps.nav.host.gui.activities.Configuration;

import java.util.Properties;

/**
 * Settings of a number line activity (TI-73 only): the shown range with its tick spacing and
 * step, whether students mark points or enter expressions, the prompt and what students may do.
 * Changes are told to the owner through the runnable given.
 */
public class NumberlineConfiguration implements Configuration {

    /** What the students do. */
    public enum Type {
        /**
         * Saved settings hold the constant's name, so renaming a constant makes Type.valueOf throw
         * IllegalArgumentException when older settings are loaded; the declaration order is the
         * order of the panel's combo box.
         */
        MARK_POINTS,
        ENTER_EXPRESSIONS
    }

    /** Thrown when the activity is started with settings that do not fit together. */
    public static class InvalidConfigurationException extends Exception {
        /**
         * verify() puts min, max, step and tics into the message.
         */
        public InvalidConfigurationException(String message) {
            super(message);
        }
    }

    private final MathContext context = Z80MathContext.getInstance();
    /**
     * Run after every change; a null here fails on the first setter or zoom.
     */
    private final Runnable changed;

    private Type type = Type.MARK_POINTS;
    /**
     * With these defaults the range is 1 and the step and tics are 0.25, so a fresh configuration
     * passes verify().
     */
    private MathNumber min = number(0);
    private MathNumber max = number(1);
    private MathNumber tics = number(0.25);
    private MathNumber step = number(0.25);
    private int numberOfMarks = 1;
    private String prompt = "";
    private boolean resubmit = true;
    private boolean allowView = false;
    private boolean showGuide = true;

    public NumberlineConfiguration(Runnable changed) {
        this.changed = changed;
    }

    /**
     * The double goes through its decimal text, e.g. 0.25 becomes "0.25", so the value is whatever
     * the context parses from that text.
     */
    private MathNumber number(double d) {
        return context.parseMathNumber(Double.toString(d));
    }

    private double range() {
        // Zero or negative when max does not exceed min, in which case verifyStep rejects every
        // step.
        return max.doubleValue() - min.doubleValue();
    }

    /** A step is positive and not wider than the range. */
    public boolean verifyStep(MathNumber s) {
        // With range 0 to 1: a step of 0.25 or 1 passes, while 0, 2 and null fail.
        return s != null && s.doubleValue() > 0 && s.doubleValue() <= range();
    }

    /** Tick spacing, like the step, is positive and not wider than the range. */
    public boolean verifyTics(MathNumber t) {
        return verifyStep(t);
    }

    public boolean verifyMinMax(MathNumber newMin, MathNumber newMax) {
        // The check is strict, so equal bounds are refused.
        return newMin != null && newMax != null && newMin.doubleValue() < newMax.doubleValue();
    }

    /**
     * Checks what the calculators need before a start.
     *
     * @throws InvalidConfigurationException when the step or tick spacing do not fit the range
     */
    public void verify() throws InvalidConfigurationException {
        // The conditions short-circuit, but the message always lists all four values.
        if (!verifyMinMax(min, max) || !verifyStep(step) || !verifyTics(tics)) {
            throw new InvalidConfigurationException("min " + min + " max " + max + " step " + step + " tics " + tics);
        }
    }

    /** Halves the range around its centre. */
    public void zoomIn() {
        zoom(0.5);
    }

    /** Doubles the range around its centre. */
    public void zoomOut() {
        zoom(2);
    }

    private void zoom(double factor) {
        // Example with min 0 and max 1: factor 0.5 gives centre 0.5 and half 0.25, so the range
        // becomes 0.25 to 0.75; factor 2 gives -0.5 to 1.5. Step and tics stay as they were, so
        // zooming in can leave a step wider than the range, which verify() then refuses.
        final double center = (min.doubleValue() + max.doubleValue()) / 2;
        final double half = range() * factor / 2;
        min = number(center - half);
        max = number(center + half);
        changed.run();
    }

    public int getVersion() {
        return 0;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
        changed.run();
    }

    public MathNumber getMin() {
        return min;
    }

    public void setMin(MathNumber min) {
        this.min = min;
        changed.run();
    }

    public MathNumber getMax() {
        return max;
    }

    public void setMax(MathNumber max) {
        this.max = max;
        changed.run();
    }

    public MathNumber getTics() {
        return tics;
    }

    public void setTics(MathNumber tics) {
        this.tics = tics;
        changed.run();
    }

    public MathNumber getStep() {
        return step;
    }

    public void setStep(MathNumber step) {
        this.step = step;
        changed.run();
    }

    public int getNumberOfMarks() {
        return numberOfMarks;
    }

    public void setNumberOfMarks(int numberOfMarks) {
        this.numberOfMarks = numberOfMarks;
        changed.run();
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
        changed.run();
    }

    public boolean getResubmit() {
        return resubmit;
    }

    public void setResubmit(boolean resubmit) {
        this.resubmit = resubmit;
        changed.run();
    }

    public boolean getAllowView() {
        return allowView;
    }

    public void setAllowView(boolean allowView) {
        this.allowView = allowView;
        changed.run();
    }

    public boolean getShowGuide() {
        return showGuide;
    }

    public void setShowGuide(boolean showGuide) {
        this.showGuide = showGuide;
        changed.run();
    }

    public void store(Properties p, String prefix) {
        // Numbers are written as the decimal text of doubleValue(), so a fraction comes back from
        // load() as the decimal the context parses from that text.
        p.setProperty(prefix + "type", type.name());
        p.setProperty(prefix + "min", Double.toString(min.doubleValue()));
        p.setProperty(prefix + "max", Double.toString(max.doubleValue()));
        p.setProperty(prefix + "tics", Double.toString(tics.doubleValue()));
        p.setProperty(prefix + "step", Double.toString(step.doubleValue()));
        p.setProperty(prefix + "numberOfMarks", Integer.toString(numberOfMarks));
        p.setProperty(prefix + "prompt", prompt);
        p.setProperty(prefix + "resubmit", Boolean.toString(resubmit));
        p.setProperty(prefix + "allowView", Boolean.toString(allowView));
        p.setProperty(prefix + "showGuide", Boolean.toString(showGuide));
    }

    public void load(Properties p, String prefix) {
        // Each missing key falls back to the current value. A malformed type or mark count throws
        // from valueOf or parseInt and leaves the fields read so far already changed. parseBoolean
        // gives false for any text other than "true" in any case.
        type = Type.valueOf(p.getProperty(prefix + "type", type.name()));
        min = context.parseMathNumber(p.getProperty(prefix + "min", Double.toString(min.doubleValue())));
        max = context.parseMathNumber(p.getProperty(prefix + "max", Double.toString(max.doubleValue())));
        tics = context.parseMathNumber(p.getProperty(prefix + "tics", Double.toString(tics.doubleValue())));
        step = context.parseMathNumber(p.getProperty(prefix + "step", Double.toString(step.doubleValue())));
        numberOfMarks = Integer.parseInt(p.getProperty(prefix + "numberOfMarks", Integer.toString(numberOfMarks)));
        prompt = p.getProperty(prefix + "prompt", prompt);
        resubmit = Boolean.parseBoolean(p.getProperty(prefix + "resubmit", Boolean.toString(resubmit)));
        allowView = Boolean.parseBoolean(p.getProperty(prefix + "allowView", Boolean.toString(allowView)));
        showGuide = Boolean.parseBoolean(p.getProperty(prefix + "showGuide", Boolean.toString(showGuide)));
    }
}
