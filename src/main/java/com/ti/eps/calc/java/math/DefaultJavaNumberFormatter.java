/*
 * Turns numbers into display strings for a Swing formatted field, and parses text back as a
 * Double. valueToString picks one of three static DecimalFormat patterns by absolute value:
 * scientific at or above 1e10, scientific at or below 1e-4, and grouped plain notation in between,
 * with fraction digits cut so that about ten digits show. It then trims a bare E0 exponent and
 * turns "-0" into "0.0".
 */
package com.ti.eps.calc.java.math;

import com.ti.eps.calc.math.MathContext;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.text.NumberFormatter;

/**
 * The default JAVA number formatter implementation.
 */
public class DefaultJavaNumberFormatter extends NumberFormatter {
    
    private static final double LARGE_EXP_CUTOFF = 10000000000d;
    private static final double SMALL_EXP_CUTOFF = .0001d;   
    
    /**
     * These formatters are static and shared by every instance, and valueToString changes
     * NORMAL_EXP_FORMATTER's digit limits on each call before using it.
     */
    private static final DecimalFormat LARGE_EXP_FORMATTER = new DecimalFormat("0.##########E0");
    private static final DecimalFormat SMALL_EXP_FORMATTER = new DecimalFormat("0.####E0");
    private static final DecimalFormat NORMAL_EXP_FORMATTER = new DecimalFormat("#,##0.####");
    
    private static final int MAX_DIGITS = 10;
    private static final int MIN_INT_DIGITS = 1;
    
    private static final MathContext mathContext =  JavaMathContext.getInstance();
    
    /**
     * Creates a new formatter.
     * 
     * @param valueClass the base class type
     */
    public DefaultJavaNumberFormatter(Class valueClass) {
        super();
        setValueClass(valueClass);
    }

    /**
     * {@inheritDoc}
     */
    public String valueToString(Object value) throws ParseException {
        
        // always treat the value as a Double
        setValueClass(Double.class);
        
        // NaN and infinities return their toString text here, because new BigDecimal would reject
        // that text.
        double raw = ((Number)value).doubleValue();
        if (Double.isNaN(raw) || Double.isInfinite(raw)) {
            return value.toString();
        }
        // Built from the value's string, so the formatters see the digits Double.toString prints
        // and not the full binary expansion.
        BigDecimal val = new BigDecimal(value.toString());
        
        double doubleOnly = Math.abs(((Number)value).doubleValue());
        
        String ret = "";
        
        if (doubleOnly >= LARGE_EXP_CUTOFF) {
            ret = LARGE_EXP_FORMATTER.format(val);
        }
        else if (doubleOnly <= SMALL_EXP_CUTOFF) {
            ret = SMALL_EXP_FORMATTER.format(val);
        }
        else {
            NORMAL_EXP_FORMATTER.setMinimumIntegerDigits(MIN_INT_DIGITS);
            
            if (doubleOnly >= 1) {
                // With a base-10 log, 12345.678 gives 4, so 10 - 1 - 4 = 5 fraction digits and ten
                // digits in all.
                int digitsRemaining = MAX_DIGITS - 1 - mathContext.getMathEngine().log(
                        new DoubleMathNumber(doubleOnly), mathContext).intValue();
                if (digitsRemaining < 0) {
                    digitsRemaining = 0;
                }
                NORMAL_EXP_FORMATTER.setMaximumFractionDigits(digitsRemaining);
            }
            else {
                // Below 1 the limit is nine fraction digits, so 0.123456789123 prints as
                // 0.123456789.
                NORMAL_EXP_FORMATTER.setMaximumFractionDigits(MAX_DIGITS - 1);
            }
            
            ret = NORMAL_EXP_FORMATTER.format(val);
        }   	
        
        
        // Zero lands in SMALL_EXP_FORMATTER and prints as 0E0, which this trims to 0.
        if (ret.endsWith("E0")) {
            ret = ret.substring(0, ret.length() - 2);
        }
        
        if (ret.equals("-0")) {
            ret = "0.0";
        }
		
        return ret;
    }

    /**
     * {@inheritDoc}
     */
    public Object stringToValue(String text) throws ParseException {
        // Forces the parsed result to be a Double, whatever class the constructor set.
        setValueClass(Double.class);
        return super.stringToValue(text);
    }
}
