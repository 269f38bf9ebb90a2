/*
 * Builds the binary configuration records that tell a handheld device how to run an activity, and
 * turns the data devices send back into per-user rows. getConfigData picks a record builder for
 * each activity type: a ConfigurationFormatter supplied by the type, or one of the fixed layouts
 * here. Each fixed layout starts with an 8-byte app name, an activity ID and a version byte. Seed
 * lists, seed equations and the cursor-point record are packaged as DeviceFile objects. On the
 * receive side, receiveListData and receiveFormPage keep each Person's lists in a shared static
 * map until every coordinate of a TupleGroup has arrived, then build rows and clear that person's
 * entry.
 */
package com.ti.eps.nav.host.gui.activities;

import com.ti.eps.calc.TiCalc;
import com.ti.eps.calc.dbus.DBUSDataType;
import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.dbus.DBUSDeviceHandler;
import com.ti.eps.calc.dbus.DeviceFile;
import com.ti.eps.calc.math.MathContext;
import com.ti.eps.calc.math.MathConverter;
import com.ti.eps.calc.math.equation.EquationHandler;
import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.gui.activities.grapher.Grapher_84;
import com.ti.eps.nav.host.gui.activities.numberline.NumberlineConfiguration;
import com.ti.eps.nav.host.gui.activities.numberline.NumberlineEquation;
import com.ti.eps.nav.host.model.device.TI84FamilyList;
import com.ti.eps.nav.host.model.roster.Person;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * All methods are static; an instance is created only so the inner DropPointsComparator has an
 * enclosing object.
 */
public class ActivityConfigurationFormatter {

    private static final Logger log = Logger.getLogger(ActivityConfigurationFormatter.class.getName());

    /**
     * Version bytes written right after the activity ID in each record; the list layout uses 1,
     * the cursor and equation layouts use 0.
     */
    private static final byte CURSOR_CONFIG_VERSION = (byte)0;
    private static final byte LIST_CONFIG_VERSION = (byte)1;
    private static final byte EQUATION_CONFIG_VERSION = (byte)0;
    
    /**
     * Byte width of one device real number. Received data is read in strides of this size, and
     * getCursorData reserves two of them for each point.
     */
    private static final int REAL_SIZE = 9;
    
    /**
     * Name given to the application variable that getCursorData sends back with all dropped
     * points.
     */
    private static final String CURSOR_DATA_NAME = "Curclass";
    
    private static final byte EQUATION_ACTIVITY = (byte)1;
    private static final byte EQUATION_OPT_FLG_1_ADDR = (byte)10;
    private static final byte EQUATION_OPT_FLG_2_ADDR = (byte)11;
    private static final byte EQUATION_XMIN_ADDR = (byte)12;
    private static final byte EQUATION_XMAX_ADDR = (byte)21;
    private static final byte EQUATION_YMIN_ADDR = (byte)30;
    private static final byte EQUATION_YMAX_ADDR = (byte)39;
    private static final byte EQUATION_XLABEL_ADDR = (byte)48;
    private static final byte EQUATION_XLABEL_LEN = (byte)6;
    private static final byte EQUATION_YLABEL_ADDR = (byte)54;
    private static final byte EQUATION_YLABEL_LEN = (byte)6;
    private static final byte EQUATION_NUM_EQN_ADDR = (byte)60;

    /**
     * Bit values OR-ed into the first equation option byte. Start-over is always set, resubmit
     * adds 4 and a disabled preview adds 8, so resubmit with preview off gives 2|4|8 = 14.
     */
    private static final byte EQUATION_START_OVER = (byte) 2;
    private static final byte EQUATION_RESUBMIT_ON = (byte) 4;
    private static final byte EQUATION_RESUBMIT_OFF = (byte) 0;
    private static final byte EQUATION_PREVIEW_ON = (byte) 0;
    private static final byte EQUATION_PREVIEW_OFF = (byte) 8;

    /**
     * Second equation option byte: 1 allows reentry and 32 hides the axis; grid off contributes no
     * bit.
     */
    private static final byte EQUATION_REENTRY_OFF = (byte) 0;
    private static final byte EQUATION_REENTRY_ON = (byte) 1;

    private static final byte EQUATION_GRID_ON = (byte) 4;
    private static final byte EQUATION_GRID_OFF = (byte) 0;
    private static final byte EQUATION_AXIS_ON = (byte) 0;
    private static final byte EQUATION_AXIS_OFF = (byte) 32;

    private static final byte CURSOR_ACTIVITY = (byte)4;
    private static final byte CURSOR_OPT_FLG_1_ADDR = (byte)10;
    private static final byte CURSOR_OPT_FLG_2_ADDR = (byte)11;
    private static final byte CURSOR_XMIN_ADDR = (byte)12;
    private static final byte CURSOR_XMAX_ADDR = (byte)21;
    private static final byte CURSOR_YMIN_ADDR = (byte)30;
    private static final byte CURSOR_YMAX_ADDR = (byte)39;
    private static final byte CURSOR_XLABEL_ADDR = (byte)48;
    private static final byte CURSOR_XLABEL_LEN = (byte)6;
    private static final byte CURSOR_YLABEL_ADDR = (byte)54;
    private static final byte CURSOR_YLABEL_LEN = (byte)6;
    private static final byte CURSOR_NUM_DROPS_ADDR = (byte)60;
    private static final byte CURSOR_STEP_SIZE_ADDR = (byte)61;
    private static final byte CURSOR_XLIST_NAME_ADDR = (byte)71;
    private static final byte CURSOR_XLIST_NAME_LEN = (byte)6;
    private static final byte CURSOR_YLIST_NAME_ADDR = (byte)78;
    private static final byte CURSOR_YLIST_NAME_LEN = (byte)6;

    private static final byte GROUP_NONE = (byte) 0;

    /**
     * Bits of cursor option byte one: real-time submission 1, start-over 2, resubmit 4, class view
     * 8.
     */
    private static final byte CURSOR_SUBMISSION_REAL_TIME = (byte) 1;
    private static final byte CURSOR_SUBMISSION_MANUAL = (byte) 0;

    private static final byte CURSOR_START_OVER = (byte) 2;
    private static final byte CURSOR_DONT_START_OVER = (byte) 0;

    private static final byte CURSOR_RESUBMIT_ON = (byte) 4;
    private static final byte CURSOR_RESUBMIT_OFF = (byte) 0;

    private static final byte CURSOR_CLASS_VIEW_ON = (byte) 8;
    private static final byte CURSOR_CLASS_VIEW_OFF = (byte) 0;

    /**
     * Cursor option byte two combines reentry (1), grid (4 when on), hidden coordinates (16) and
     * hidden axis (32).
     */
    private static final byte CURSOR_GRID_ON = (byte) 4;
    private static final byte CURSOR_GRID_OFF = (byte) 0;

    private static final byte CURSOR_REENTRY_OFF = (byte) 0;
    private static final byte CURSOR_REENTRY_ON = (byte) 1;

    private static final byte CURSOR_COORDINATES_ON = (byte) 0;
    private static final byte CURSOR_COORDINATES_OFF = (byte) 16;
    private static final byte CURSOR_AXIS_ON = (byte) 0;
    private static final byte CURSOR_AXIS_OFF = (byte) 32;
    
    private static final byte LIST_ACTIVITY = (byte)2;
    /**
     * Bits of the list option byte: real-time submission 1, resubmit 4, hidden plot key 8, paired
     * data 16.
     */
    private static final byte LIST_SUBMISSION_REAL_TIME = (byte) 1;
    private static final byte LIST_SUBMISSION_MANUAL = (byte) 0;
    private static final byte LIST_RESUBMIT_ON = (byte) 4;
    private static final byte LIST_RESUBMIT_OFF = (byte) 0;
    private static final byte LIST_PREVIEW_ON = (byte) 2;
    private static final byte LIST_PLOT_KEY_ON = (byte) 0;
    private static final byte LIST_PLOT_KEY_OFF = (byte) 8;
    private static final byte LIST_PAIRED_DATA_ON = (byte) 16;
    private static final byte LIST_PAIRED_DATA_OFF = (byte) 0;
    private static final byte LIST_PREVIEW_OFF = (byte) 0;
    private static final byte LIST_REENTRY_OFF = (byte) 0;
    private static final byte LIST_REENTRY_ON = (byte) 1;

    /**
     * The list record always has four list slots and six plot pairs, whatever the configuration
     * holds, so its size stays fixed at 55 bytes.
     */
    private static final int LIST_MAX_NUM_LISTS = 4;
    private static final int LIST_NUM_PLOT_PAIRS = 6;
    private static final byte LIST_NO_PLOT_DEFINED = (byte)0;

    /**
     * Type byte written in front of every list name in the list and cursor records.
     */
    private static final byte LISTOBJ = (byte) 1;
    private static final byte TVARLST = (byte) 93;

    private static final byte FORM_ACTIVITY = (byte)6;
    private static final byte FORM_SUBMIT_AFTER_EACH_PAGE_ON = (byte)1;
    private static final byte FORM_SUBMIT_AFTER_EACH_PAGE_OFF = (byte)0;

    private static final byte FORM_REENTRY_OFF = (byte)0;
    private static final byte FORM_REENTRY_ON = (byte)1;

    private static Map personToCursorDataMap = Collections.synchronizedMap(new HashMap());
    /**
     * Maps each Person to a HashMap from list name to UserTuple.CoordinateList, holding the lists
     * received so far for the current group. An entry exists only while a group is incomplete; it
     * is removed when rows are built or when initializeListReceive runs.
     */
    private static Map personToListDataMap = Collections.synchronizedMap(new HashMap());

    /**
     * DropPointsComparator is a non-static inner class, so an enclosing instance must be created
     * first; the package-private constructor below serves that purpose.
     */
    private static Comparator dropPointsComparator = new ActivityConfigurationFormatter().new DropPointsComparator();
    
    ActivityConfigurationFormatter () {

    }

    /**
     * Formats with the activity type stored on the configuration itself.
     */
    public static final byte[] getConfigData(
            ActivityConfiguration activityConfiguration,
            boolean reentryDisabled) {

        return getConfigData(activityConfiguration, 
                activityConfiguration.getActivityType(), reentryDisabled);
    }

    /**
     * A formatter supplied by the activity type takes priority; the switch below chooses a layout
     * only when that formatter is null. A type with neither throws a RuntimeException naming the
     * type.
     */
    static final byte[] getConfigData(
            ActivityConfiguration activityConfiguration, ActivityType type,
            boolean reentryDisabled) {

        ConfigurationFormatter formatter = type.getConfigFormatter();
        if (formatter != null) {
            return formatter.getConfigData(activityConfiguration, reentryDisabled);
        }
        
        switch (type) {
        case EQUATION:
            return getEquationConfigData(activityConfiguration,
                    reentryDisabled);
        case CURSOR:
            return getCursorConfigData(activityConfiguration,
                    reentryDisabled);
        case LIST:
            return getListConfigData(activityConfiguration,
                    reentryDisabled);
        case FORM:
            return getFormConfigData(activityConfiguration,
                    reentryDisabled);
        case NUMBERLINE:
            return getNumberlineConfigData(activityConfiguration,
                    reentryDisabled);
        default:
            throw new RuntimeException("Unsupported activity type " + type);
        }
    }

    
    /**
     * Builds the 79-byte equation record. With 9-byte reals the layout is: app name 0-7, activity
     * ID 8, version 9, option bytes 10 and 11, then xmin, xmax, ymin, ymax, xscl and yscl filling
     * 12-65, x label 66-71, y label 72-77 and equations per student at 78.
     */
    static final byte[] getEquationConfigData(
            ActivityConfiguration activityConfiguration,
            boolean reentryDisabled) {
        DBUSDeviceCode dbusDeviceCode = Application.getDeviceCode();
        DBUSDeviceHandler dbusDeviceHandler = Application.getDeviceHandler();
        MathContext mathContext = dbusDeviceHandler.getMathContext();
        MathConverter mathConverter = dbusDeviceHandler.getMathConverter();
        byte[] config = new byte[79];
        EquationConfiguration equationConfiguration = activityConfiguration
                .getEquationConfiguration();
        int startAddr = 0;
        // The app name is encoded as a token string, then cut or zero-padded to exactly 8 bytes.
        byte[] activityAppData = TiCalc.newTokenString(dbusDeviceCode,
                TiCalc.findDataType(dbusDeviceCode, "Application Variable"),
                activityConfiguration.getActivityType().getAppType().name).toBytes();
        for (int i = 0; i < 8; i++) {
            config[startAddr++] = activityAppData.length > i ? activityAppData[i]
                    : (byte) 0;
        }
        config[startAddr++] = EQUATION_ACTIVITY;
        config[startAddr++] = EQUATION_CONFIG_VERSION;
        // The first option byte starts with the start-over bit, then the resubmit and preview bits
        // are OR-ed in; startAddr advances only on the last of these assignments.
        config[startAddr] = EQUATION_START_OVER;
        config[startAddr] |= equationConfiguration.isResubmitEquations() ? EQUATION_RESUBMIT_ON
                : EQUATION_RESUBMIT_OFF;
        config[startAddr++] |= equationConfiguration.isAllowPreview() ? EQUATION_PREVIEW_ON
                : EQUATION_PREVIEW_OFF;
        // Plain assignment starts the second option byte from reentry alone, before the grid and
        // axis bits are OR-ed in.
        config[startAddr] = reentryDisabled ? EQUATION_REENTRY_OFF
                : EQUATION_REENTRY_ON;
        config[startAddr] |= EQUATION_GRID_OFF;
        config[startAddr++] |= equationConfiguration.isAxisOn() ? EQUATION_AXIS_ON
                : EQUATION_AXIS_OFF;

        // Each double is turned into its decimal string so MathContext can parse it into a math
        // number, which the converter then encodes in device form.
        byte[] minXBytes = mathConverter.deviceFromMathNumber(mathContext
                .parseMathNumber(equationConfiguration.getMinX() + ""));
        for (int i = 0; i < minXBytes.length; i++) {
            config[startAddr++] = minXBytes[i];
        }

        byte[] maxXBytes = mathConverter.deviceFromMathNumber(mathContext
                .parseMathNumber(equationConfiguration.getMaxX() + ""));
        for (int i = 0; i < maxXBytes.length; i++) {
            config[startAddr++] = maxXBytes[i];
        }

        byte[] minYBytes = mathConverter.deviceFromMathNumber(mathContext
                .parseMathNumber(equationConfiguration.getMinY() + ""));
        for (int i = 0; i < minYBytes.length; i++) {
            config[startAddr++] = minYBytes[i];
        }

        byte[] maxYBytes = mathConverter.deviceFromMathNumber(mathContext
                .parseMathNumber(equationConfiguration.getMaxY() + ""));
        for (int i = 0; i < maxYBytes.length; i++) {
            config[startAddr++] = maxYBytes[i];
        }

        byte[] xSclBytes = mathConverter.deviceFromMathNumber(mathContext
                .parseMathNumber(equationConfiguration.getXScl() + ""));
        for (int i = 0; i < xSclBytes.length; i++) {
            config[startAddr++] = xSclBytes[i];
        }

        byte[] ySclBytes = mathConverter.deviceFromMathNumber(mathContext
                .parseMathNumber(equationConfiguration.getYScl() + ""));
        for (int i = 0; i < ySclBytes.length; i++) {
            config[startAddr++] = ySclBytes[i];
        }

        // When labels are hidden an empty font string is encoded, so all 6 label bytes become zero
        // padding; a longer label is cut to 6 bytes.
        byte[] xLabelBytes = TiCalc.newFontString(dbusDeviceCode,
                equationConfiguration.isShowingLabels() ? equationConfiguration
                        .getXLabel() : "").toBytes();
        for (int i = 0; i < EQUATION_XLABEL_LEN; i++) {
            config[startAddr++] = xLabelBytes.length > i ? xLabelBytes[i]
                    : (byte) 0;
        }
        byte[] yLabelBytes = TiCalc.newFontString(dbusDeviceCode,
                equationConfiguration.isShowingLabels() ? equationConfiguration
                        .getYLabel() : "").toBytes();
        for (int i = 0; i < EQUATION_YLABEL_LEN; i++) {
            config[startAddr++] = yLabelBytes.length > i ? yLabelBytes[i]
                    : (byte) 0;
        }

        // The cast keeps only the low 8 bits of the per-student count.
        config[startAddr++] = (byte)equationConfiguration.getNumEquationsPerStudent();
        
        return config;
    }

     /**
      * Builds the 55-byte list record: app name 0-7, activity ID 8, version 9, option flags 10,
      * reentry 11, list count 12, maximum element count 13-14, four 7-byte list slots 15-42, and
      * six x/y plot index pairs 43-54.
      */
     static final byte[] getListConfigData(
            ActivityConfiguration activityConfiguration,
            boolean reentryDisabled) {
        DBUSDeviceCode dbusDeviceCode = Application.getDeviceCode();
        DBUSDeviceHandler dbusDeviceHandler = Application.getDeviceHandler();
        dbusDeviceHandler.getMathContext();

        dbusDeviceHandler.getMathConverter();

        byte[] config = new byte[55];

        ListConfiguration listConfig = activityConfiguration.getListConfiguration();
        int startAddr = 0;

        // app name : 8 bytes
        byte[] appData = TiCalc.newTokenString(dbusDeviceCode,
                TiCalc.findDataType(dbusDeviceCode, "Application Variable"),
                activityConfiguration.getActivityType().getAppType().name).toBytes();
        for (int i = 0; i < 8; i++) {
            config[startAddr++] = appData.length > i ? appData[i]
                    : (byte) 0;
        }
        
        // activity type : 1 byte
        config[startAddr++] = LIST_ACTIVITY;
        
        // version number : 1 byte
        config[startAddr++] = LIST_CONFIG_VERSION;

        // Example: real-time submission with the plot key shown, paired data and resubmit gives
        // 1|0|16|4 = 21.
        config[startAddr]  = listConfig.isManualSubmission() ? LIST_SUBMISSION_MANUAL
                        :  LIST_SUBMISSION_REAL_TIME;
        config[startAddr] |= listConfig.isPlotOn() ? LIST_PLOT_KEY_ON
                : LIST_PLOT_KEY_OFF;
        config[startAddr] |= listConfig.isAddingToDataSet() ? LIST_PAIRED_DATA_ON
                : LIST_PAIRED_DATA_OFF;                
        config[startAddr++] |= listConfig.isResubmitLists() ? LIST_RESUBMIT_ON
                : LIST_RESUBMIT_OFF;
        config[startAddr++] = reentryDisabled ? LIST_REENTRY_OFF
                : LIST_REENTRY_ON;

        TupleGroup listGroup = listConfig.getCollectListGroup();
        
        // A missing collect group is treated as having no lists, so every list slot is zero-filled
        // and the count byte is 0.
        String[] listData = (listGroup == null) ? new String[]{} : listGroup.getCoords();

        config[startAddr++] = (byte)listData.length;
        // For example, a maximum of 300 elements is written as 44 and then 1.
        int numListElements = listConfig.getMaxNumEltsInLists();
        // maximum element count as a 16 bit number, low byte first
        config[startAddr++] = (byte)(numListElements & 0xFF);        
        config[startAddr++] = (byte)((numListElements >> 8) & 0xFF);
        
        DBUSDataType realListDataType = TiCalc.findDataType(dbusDeviceCode, "Real List");
        
        // set list data
        for (int i = 0; i < LIST_MAX_NUM_LISTS; i++) {
            // Every slot begins with the list type byte, even when empty. A used slot then holds
            // the token-encoded name cut or padded to 6 bytes; an unused slot holds six zeros.
            config[startAddr++] = LISTOBJ;
            if (i < listData.length) {
                byte[] listNameTS = TiCalc.newTokenString(dbusDeviceCode,realListDataType, listData[i]).toBytes();
                for (int j = 0; j < 6; j++) {
                    config[startAddr++] = listNameTS.length > j ? listNameTS[j] : (byte) 0;
                }
            } else {
                for (int j = 0; j < 6; j++) {
                    config[startAddr++] = 0;
                }                        
            }
        }
        
        
        //set list plot symbol data
        PlotOption[] plotData = listConfig.getPlots(listConfig.getDataSetListGroup());
        // Each pair holds 1-based positions in listData for the plot's x and y groups. Both bytes
        // stay 0 when paired data is off or no plot exists at that index; plotData is read at
        // indexes 0 through 5.
        for(int i = 0; i < LIST_NUM_PLOT_PAIRS; i++) {
            byte x = 0;
            byte y = 0;

            // paired plots should only be recorded if
            // we are recording paired data points
            // ie. LIST_PAIRED_DATA_ON
            
            if (listConfig.isAddingToDataSet() && plotData != null && plotData[i] != null) {            
                int xIndex = getListPos(listData, plotData[i].getPlotGroupX()) + 1;
                int yIndex = getListPos(listData, plotData[i].getPlotGroupY()) + 1;
                if(xIndex != -1) x = (byte)xIndex;
                if(yIndex != -1) y = (byte)yIndex;
            }
            config[startAddr++] = x;            
            config[startAddr++] = y;            
        }
        
        return config;
    }

    /**
     * Builds a variable-length form record in a 255-byte buffer. The header is the 8-byte app
     * name, activity ID, version 0, the submit-after-each-page flag, the reentry flag from the
     * form configuration, the form version, the field count and the page count, 15 bytes in all;
     * each field then adds 22 bytes. With eleven or more fields the total passes 255 bytes, and
     * ByteBuffer.put throws BufferOverflowException.
     */
    private static byte[] getFormConfigData(
            ActivityConfiguration activityConfiguration,
            boolean reentryDisabled) {
        ByteBuffer buffer = ByteBuffer.allocate(255);
        DBUSDeviceCode dbusDeviceCode = Application.getDeviceCode();
        DBUSDeviceHandler dbusDeviceHandler = Application.getDeviceHandler();
        FormConfiguration config = activityConfiguration.getFormConfiguration();

        // app name
        fillActivityAppName(buffer, activityConfiguration.getActivityType());
        // activity number
        buffer.put(FORM_ACTIVITY);
        // config version
        buffer.put((byte) 0);
        buffer.put(config.isSubmitAfterEachPage() ? FORM_SUBMIT_AFTER_EACH_PAGE_ON
                        : FORM_SUBMIT_AFTER_EACH_PAGE_OFF);
        buffer.put(config.isReentryAllowed() ? FORM_REENTRY_ON : FORM_REENTRY_OFF);
        buffer.put((byte)config.getVersion());
        buffer.put((byte)config.getFieldCount());
        buffer.put((byte)config.getPageCount());

        List fields = config.getFields();
        int fieldsConfigured = 1;
        for (Iterator it = fields.iterator(); it.hasNext();) {
            FormConfiguration.Field f = (FormConfiguration.Field)it.next();
            // Each field entry is a 1 byte, a 6-byte upper-cased list name, a 14-byte upper-cased
            // prompt and a closing 0 byte.
            buffer.put((byte)1);
            // fields beyond the configured count repeat the first field
            if (fieldsConfigured <= config.getFieldCount()) {
                fillListName(buffer, f.getList().toUpperCase());
                fillFontString(buffer, f.getPrompt().toUpperCase(), 14);
            } else {
                fillListName(buffer,
                        ((FormConfiguration.Field)fields.get(0)).getList().toUpperCase());
                fillFontString(buffer,
                        ((FormConfiguration.Field)fields.get(0)).getPrompt().toUpperCase(), 14);
            }
            buffer.put((byte)0);
            fieldsConfigured++;
        }
        // flip sets the limit to the number of bytes written, so the returned array holds only the
        // filled part of the buffer.
        buffer.flip();
        byte[] data = new byte[buffer.limit()];
        buffer.get(data);
        return data;
    }

    /**
     * Builds the numberline record. Unlike the fixed layouts, its activity ID comes from the
     * type's context code. After the flags, reentry, format version and mark count come four
     * device reals (min, max, tics, step), then the prompt preceded by its byte length.
     */
    private static byte[] getNumberlineConfigData(
            ActivityConfiguration activityConfiguration, 
            boolean reentryDisabled) {

        final ByteBuffer bb = ByteBuffer.allocate(255);

        final DBUSDeviceCode deviceCode = Application.getDeviceCode();
        final DBUSDeviceHandler deviceHandler = Application.getDeviceHandler();
        deviceHandler.getMathContext();
        MathConverter converter = deviceHandler.getMathConverter();

        // Any device code other than UNIT_73 is rejected before anything is written.
        if (deviceCode != DBUSDeviceCode.UNIT_73) {
            throw new IllegalStateException("numberline is only supported on the TI-73");
        }

        final NumberlineConfiguration numberline = activityConfiguration.getNumberlineConfiguration();
        final ActivityType activity = activityConfiguration.getActivityType();

        // App name
        fillActivityAppName(bb, activity);
        // Activity ID
        bb.put(activity.getContextCode());
        // Config version
        bb.put((byte) 0);
        // flags
        byte flags = 0;
        // Example: the mark-points type with resubmit and viewing allowed gives flags 2|4|8 = 14.
        if (numberline.getType() == NumberlineConfiguration.Type.MARK_POINTS) {
            flags |= 2; // mark points
        }
        if (numberline.getResubmit()) {
            flags |= 4; // resubmit
        }
        if (numberline.getAllowView()) {
            flags |= 8; // allow view
        }
        bb.put(flags);
        // reentry 
        bb.put(reentryDisabled ? (byte) 0 : (byte) 1);
        // format version
        bb.put((byte) numberline.getVersion());
        // count
        bb.put((byte) numberline.getNumberOfMarks());
        // min
        bb.put(converter.deviceFromMathNumber(numberline.getMin()));
        // max
        bb.put(converter.deviceFromMathNumber(numberline.getMax()));
        // tics
        bb.put(converter.deviceFromMathNumber(numberline.getTics()));
        // step
        bb.put(converter.deviceFromMathNumber(numberline.getStep()));
        // prompt length, then prompt
        final byte[] eq = new NumberlineEquation(numberline.getPrompt()).asNative();
        // The length is stored in a single byte, so only the low 8 bits of a longer prompt's
        // length are kept.
        bb.put((byte) eq.length);
        bb.put(eq);

        bb.flip();
        final byte[] config = new byte[bb.limit()];
        bb.get(config);
        return config;
    }

    /**
     * App names always take exactly 8 bytes, which matches the offset used by the fixed layouts.
     */
    public static void fillActivityAppName(ByteBuffer buffer, ActivityType type) {
        fillTokenString(buffer, type.getAppType().name, "Application Variable", 8);
    }

    private static void fillListName(ByteBuffer buffer,  String listName) {
        fillTokenString(buffer, listName, "Real List", 6);
    }

    /**
     * Looks up the named data type for the current device, encodes str as a token string of that
     * type, and writes exactly length bytes.
     */
    public static void fillTokenString(ByteBuffer buffer, String str, String typeName, int length) {
        final DBUSDataType type = TiCalc.findDataType(Application.getDeviceCode(), typeName);
        fillPaddedBytes(buffer, TiCalc.newTokenString(Application.getDeviceCode(), type, str).toBytes(), length);
    }

    public static void fillFontString(ByteBuffer buffer, String str, int length) {
        fillPaddedBytes(buffer, TiCalc.newFontString(Application.getDeviceCode(), str).toBytes(), length);
    }

    /**
     * Writes exactly length bytes: longer input is truncated and shorter input is followed by
     * zeros. For example, 3 bytes with length 6 are written followed by 3 zero bytes, while 8
     * bytes with length 6 lose their last 2.
     */
    private static void fillPaddedBytes(ByteBuffer buffer, byte[] bytes, int length) {
        if (bytes.length > length) {
            for (int i = 0; i < length; i++) {
                buffer.put(bytes[i]);
            }
        } else {
            buffer.put(bytes);
            for (int i = bytes.length; i < length; i++) {
                buffer.put((byte) 0);
            }
        }
    }

    /**
     * Returns the index of the first element that equals object, comparing with equals, or 0 when
     * no element matches.
     */
    private static int getListPos (Object[] listData, Object object) {
        for (int i = 0; i < listData.length; i++){                
            if( object.equals(listData[i]) ) {
                return i;
            }
        }
        return 0;
    }
    
    /**
     * Creates one unarchived Real List device file for each valid seed list. File i is named after
     * coordinate i of the collect group, so that group needs at least as many coordinates as there
     * are seed lists. A null seed array yields an empty result.
     */
    public static DeviceFile[] getListSeedData(ListConfiguration listConfiguration) {
        DBUSDeviceCode dbusDeviceCode = Application.getDeviceCode();
        DBUSDeviceHandler dbusDeviceHandler = Application.getDeviceHandler();
        DBUSDataType realListDataType = TiCalc.findDataType(dbusDeviceCode, "Real List");

        List[] validSeedData = listConfiguration.getValidSeedData(); 
        DeviceFile[] seedFiles = new DeviceFile[validSeedData == null ? 0 : validSeedData.length];
        for (int i = 0; i < seedFiles.length; i++) {
            String listName = listConfiguration.getCollectListGroup().getCoords()[i];
            byte[] data = TI84FamilyList.getRealListBytes(validSeedData[i]);

            DeviceFile seedFile = dbusDeviceHandler.newDeviceFile(
                    TiCalc.findDataType(dbusDeviceHandler.getDeviceCode(), "Real List"));

            seedFile.setName(TiCalc.newTokenString(dbusDeviceCode, realListDataType, listName));
            seedFile.setDatablock(data);
            seedFile.setArchived(false);
            seedFiles[i] = seedFile;
        }
        return seedFiles;
    }

    /**
     * Creates one unarchived Equation device file for each valid seed equation, named by its
     * index. Conversion runs while holding the seed array's lock. A failing equation is logged and
     * its slot is left null, so the returned array always has the seed array's length but may
     * contain null entries.
     */
    public static DeviceFile[] getEquationSeedData(EquationConfiguration equationConfiguration) {
        DBUSDeviceHandler dbusDeviceHandler = Application.getDeviceHandler();
        EquationHandler[] validSeedEquations = equationConfiguration.getValidSeedEquations();
        DeviceFile[] equationFiles = new DeviceFile[validSeedEquations.length];
        synchronized(validSeedEquations) {
            for (int i = 0; i < validSeedEquations.length; i++) {
                try {
                    byte[] equationBytes = validSeedEquations[i].getAsNative(dbusDeviceHandler.getDeviceCode());
                    DeviceFile equation = dbusDeviceHandler.newDeviceFile(
                            TiCalc.findDataType(dbusDeviceHandler.getDeviceCode(), "Equation"));
                    equation.setName(i);
                    equation.setArchived(false);
                    equation.setDatablock(equationBytes, true);
                    equationFiles[i] = equation;
                } catch (Exception ex) {
                    log.log(Level.WARNING, "Failed to create seed equation", ex);
                }
            }
        }

        return equationFiles;
    }

    /**
     * The graph image is rendered by Grapher_84 from the activity data held by the Activities
     * singleton.
     */
    public static byte[] getBackgroundImageData(Configuration configuration) {
        log.fine("Start creating background image");
        byte[] imageData;
        imageData = Grapher_84.createGraph(Activities.getInstance().getActivityData());
        log.fine("End creating background image");
        return imageData;
    }

    /**
     * Builds the 130-byte cursor record. With 9-byte reals the layout is: header and option bytes
     * 0-11, window and scale reals 12-65, labels 66-77, drops per student 78, x step 79-87, x list
     * slot 88-94, y list slot 95-101, a lone list type byte at 102, y step 103-111, and the start
     * position x and y at 112-129.
     */
    static final byte[] getCursorConfigData(
            ActivityConfiguration activityConfiguration,
            boolean reentryDisabled) {
        DBUSDeviceCode dbusDeviceCode = Application.getDeviceCode();
        DBUSDeviceHandler dbusDeviceHandler = Application.getDeviceHandler();
        MathContext mathContext = dbusDeviceHandler.getMathContext();

        MathConverter mathConverter = dbusDeviceHandler.getMathConverter();

        byte[] config = new byte[130];

        CursorConfiguration cursorConfig = activityConfiguration.getCursorConfiguration();
        int startAddr = 0;
        byte[] appData = TiCalc.newTokenString(dbusDeviceCode,
                TiCalc.findDataType(dbusDeviceCode, "Application Variable"),
                activityConfiguration.getActivityType().getAppType().name).toBytes();
        for (int i = 0; i < 8; i++) {
            config[startAddr++] = appData.length > i ? appData[i]
                    : (byte) 0;
        }
        config[startAddr++] = CURSOR_ACTIVITY;
        config[startAddr++] = CURSOR_CONFIG_VERSION;
        // Option byte one always carries start-over and class view. Example: real-time submission
        // with resubmit gives 1|2|4|8 = 15.
        config[startAddr]  = cursorConfig.isManualSubmission() ? CURSOR_SUBMISSION_MANUAL
                        :  CURSOR_SUBMISSION_REAL_TIME;
        config[startAddr] |= CURSOR_START_OVER;
        config[startAddr] |= cursorConfig.isResubmitPoints() ? CURSOR_RESUBMIT_ON
                : CURSOR_RESUBMIT_OFF;
        config[startAddr++] |= CURSOR_CLASS_VIEW_ON;
        // Example for option byte two: reentry allowed, coordinates hidden and axis shown gives
        // 1|16|0 = 17.
        config[startAddr] = reentryDisabled ? CURSOR_REENTRY_OFF: CURSOR_REENTRY_ON;
        config[startAddr] |= CURSOR_GRID_OFF;
        config[startAddr] |= cursorConfig.isViewingCoordPairs() ? CURSOR_COORDINATES_ON
                : CURSOR_COORDINATES_OFF;
        config[startAddr++] |= cursorConfig.isAxisOn() ? CURSOR_AXIS_ON : CURSOR_AXIS_OFF;

        byte[] minXBytes = mathConverter.deviceFromMathNumber(mathContext
                .parseMathNumber(cursorConfig.getMinX() + ""));
        for (int i = 0; i < minXBytes.length; i++) {
            config[startAddr++] = minXBytes[i];
        }

        byte[] maxXBytes = mathConverter.deviceFromMathNumber(mathContext
                .parseMathNumber(cursorConfig.getMaxX() + ""));
        for (int i = 0; i < maxXBytes.length; i++) {
            config[startAddr++] = maxXBytes[i];
        }

        byte[] minYBytes = mathConverter.deviceFromMathNumber(mathContext
                .parseMathNumber(cursorConfig.getMinY() + ""));
        for (int i = 0; i < minYBytes.length; i++) {
            config[startAddr++] = minYBytes[i];
        }

        byte[] maxYBytes = mathConverter.deviceFromMathNumber(mathContext
                .parseMathNumber(cursorConfig.getMaxY() + ""));
        for (int i = 0; i < maxYBytes.length; i++) {
            config[startAddr++] = maxYBytes[i];
        }

        byte[] xSclBytes = mathConverter.deviceFromMathNumber(mathContext
                .parseMathNumber(cursorConfig.getXScl() + ""));
        for (int i = 0; i < xSclBytes.length; i++) {
            config[startAddr++] = xSclBytes[i];
        }

        byte[] ySclBytes = mathConverter.deviceFromMathNumber(mathContext
                .parseMathNumber(cursorConfig.getYScl() + ""));
        for (int i = 0; i < ySclBytes.length; i++) {
            config[startAddr++] = ySclBytes[i];
        }

        byte[] xLabelBytes = TiCalc.newFontString(dbusDeviceCode,
                cursorConfig.isShowingLabels() ? cursorConfig
                        .getXLabel() : "").toBytes();
        for (int i = 0; i < CURSOR_XLABEL_LEN; i++) {
            config[startAddr++] = xLabelBytes.length > i ? xLabelBytes[i]
                    : (byte) 0;
        }
        byte[] yLabelBytes = TiCalc.newFontString(dbusDeviceCode,
                cursorConfig.isShowingLabels() ? cursorConfig
                        .getYLabel() : "").toBytes();
        for (int i = 0; i < CURSOR_YLABEL_LEN; i++) {
            config[startAddr++] = yLabelBytes.length > i ? yLabelBytes[i]
                    : (byte) 0;
        }

        config[startAddr++] = (byte)cursorConfig.getNumDropsPerStudent();

        // A dependent step size puts the same value in both the x and the y step fields.
        double xStepSize = cursorConfig.isDependentStepSize() ? 
        		cursorConfig.getDependentCursorStepSize() :
        			cursorConfig.getCursorXStepSize(); 
                
        byte[] xStepBytes = mathConverter.deviceFromMathNumber(mathContext
                .parseMathNumber(xStepSize + ""));
        for (int i = 0; i < xStepBytes.length; i++) {
            config[startAddr++] = xStepBytes[i];
        }

        DBUSDataType realListDataType = TiCalc.findDataType(dbusDeviceCode, "Real List");
        config[startAddr++] = LISTOBJ;
        byte[] xListNameTS = TiCalc.newTokenString(dbusDeviceCode,realListDataType, cursorConfig.getXListName() ).toBytes();
        for (int i = 0; i < CURSOR_XLIST_NAME_LEN; i++) {
            config[startAddr++] = xListNameTS.length > i ? xListNameTS[i] : (byte) 0;
        }
        
        config[startAddr++] = LISTOBJ;
        byte[] yListNameTS = TiCalc.newTokenString(dbusDeviceCode,realListDataType, cursorConfig.getYListName() ).toBytes();
        for (int i = 0; i < CURSOR_YLIST_NAME_LEN; i++) {
            config[startAddr++] = yListNameTS.length > i ? yListNameTS[i] : (byte) 0;
        }

        config[startAddr++] = LISTOBJ;
        double yStepSize = cursorConfig.isDependentStepSize() ? 
        		cursorConfig.getDependentCursorStepSize() :
        			cursorConfig.getCursorYStepSize();
                
        byte[] yStepBytes = mathConverter.deviceFromMathNumber(mathContext
                .parseMathNumber(yStepSize + ""));
        for (int i = 0; i < yStepBytes.length; i++) {
            config[startAddr++] = yStepBytes[i];
        }

        // The screen centre comes from the activity's window settings, not from the cursor
        // configuration's own min and max. For example, xMin -10 and xMax 10 centre at 0, and yMin
        // 0 with yMax 20 centres at 10.
        double xMin = activityConfiguration.getWindowSettings().getXMin();
        double xMax = activityConfiguration.getWindowSettings().getXMax();
        double yMin = activityConfiguration.getWindowSettings().getYMin();
        double yMax = activityConfiguration.getWindowSettings().getYMax();

        double centerX = (xMax + xMin) / 2;
        double centerY = (yMax + yMin) / 2;

        double csPosX = cursorConfig.isStartAtScreenCenter() ? centerX : 
        		cursorConfig.getCursorStartPositionX();
        double csPosY = cursorConfig.isStartAtScreenCenter() ? centerY : 
        		cursorConfig.getCursorStartPositionY();

        byte[] xCsPosBytes = mathConverter.deviceFromMathNumber(mathContext
                .parseMathNumber(csPosX + ""));
        for (int i = 0; i < xCsPosBytes.length; i++) {
            config[startAddr++] = xCsPosBytes[i];
        }
        byte[] yCsPosBytes = mathConverter.deviceFromMathNumber(mathContext
                .parseMathNumber(csPosY + ""));
        for (int i = 0; i < yCsPosBytes.length; i++) {
            config[startAddr++] = yCsPosBytes[i];
        }

        return config;
    }

    /**
     * Drops any partial lists held for the user, so the next receive starts a new group.
     */
    public static void initializeListReceive (Person user) {
        ActivityConfigurationFormatter.personToListDataMap.remove(user);
    }    

    /**
     * Parses one form page: byte 0 is skipped, byte 1 is the page number, byte 2 the value count,
     * and the values follow as 9-byte reals from offset 3. Data shorter than 3 bytes throws.
     * Returns null for a zero count, for a count that is not a multiple of the group size, or when
     * no set completes; otherwise returns the rows of every completed set.
     */
    public static synchronized List receiveFormPage(TupleGroup tupleGroup, Person user,
            byte[] data) {
        if (data.length < 3) {
            throw new IllegalArgumentException("bad data format");
        }
        int addr = 1; // skip the first byte
        int pageNum = data[addr++] & 0xFF;
        int fieldCount = data[addr++] & 0xFF;
        if (fieldCount == 0) {
            log.warning(String.format("[%s] form page with 0 values received", user));
            return null;
        } else if (fieldCount % tupleGroup.size() == 0) {
            MathConverter converter = Application.getDeviceHandler().getMathConverter();
            List result = null;
            if (log.isLoggable(Level.FINER)) {
                log.finer(String.format("adding form page to tupleGroup %s", tupleGroup.getIdentifier()));
            }
            int addrCounter = addr;
            int fieldIndex = 0;
            // Values are assigned to the group's coordinates in turn. Example: with a
            // two-coordinate group and 4 values, the order is x, y, x, y; each second value
            // completes a set, giving two one-row results.
            for (int i = 0; i < fieldCount; i ++) {
                ArrayList fieldData = new ArrayList();
                fieldData.add(converter.mathNumberFromDevice(data,addrCounter));
				// Each call's result is non-null once every coordinate of the group has been
				// received for this user. Every completed set is collected into the result.
				List rows = receiveListData(
                        false,
                        tupleGroup,
                        user,
                        tupleGroup.getCoords()[fieldIndex],
                        fieldData);
                if (rows != null) {
                    if (result == null) {
                        result = new ArrayList();
                    }
                    result.addAll(rows);
                }
                fieldIndex++;
                if (fieldIndex >= tupleGroup.size()) {
                    fieldIndex = 0;
                }
                addrCounter += REAL_SIZE;
            }
            return result;
        } else {
            log.warning(String.format("[%s] got invalid field count multiple. got <%d>;"
                    + " expected multiple of <%d>",
                    user, fieldCount, tupleGroup.size()));
            return null;
        }
    }
    
    /**
     * Decodes device reals starting at listElementAddress, one every 9 bytes up to the end of
     * listData, then stores them as the named list through the List overload.
     */
    public static synchronized List receiveListData (boolean receivingDataPts, TupleGroup tupleGroup, Person user,
            String listName, byte[] listData, int listElementAddress) {

        MathConverter converter = Application.getDeviceHandler().getMathConverter();
        List listValues = new ArrayList();
        
        for (int j = listElementAddress; j < listData.length; j += REAL_SIZE) {
            listValues.add(converter.mathNumberFromDevice(listData, j));
        }
        
        return receiveListData(receivingDataPts, tupleGroup, user, listName, listValues);
    }

    /**
     * Stores listElements under listName in the user's map, replacing any earlier list with that
     * name. Once every coordinate of the group is present, it builds one row per index up to the
     * longest stored list, as UserPoint objects when receivingDataPts is set and UserTuple
     * otherwise, then clears the user's entry. Otherwise it saves the map and returns null.
     */
    public static synchronized List receiveListData(
            boolean receivingDataPts, 
            TupleGroup tupleGroup, 
            Person user,
            String listName, 
            List listElements) {
    
        // An unexpected list name is only logged; the list is still stored and takes part in
        // completion and row building.
        if (!tupleGroup.containsCoord(listName)) {
            log.log(Level.WARNING,
                    "Unexpected list received.  List name is " + listName +
                    ".  Expected lists are " + tupleGroup.toString());
        }
    
        Map userMap = (Map) personToListDataMap.get(user);
        // A new map is put into the shared map only on the incomplete path, so a group completed
        // by a single list never leaves an entry behind.
        if (userMap == null) {
            userMap = new HashMap();
        }
        
    
        userMap.put(listName, new UserTuple.CoordinateList(listName, listElements));
    
        if (isReceiveComplete(tupleGroup, userMap)) {
            // Row count is the longest stored list. Example: L1 arrives with 3 values and null is
            // returned; L2 then arrives with 2, the group is complete and 3 rows are built.
            int maxListLength = 0;
            Object[] allTheLists = userMap.values().toArray();
            for (int i = 0; i < allTheLists.length; i++) {
                UserTuple.CoordinateList coordList = (UserTuple.CoordinateList) allTheLists[i];
                if (coordList.getCoordValues().size() > maxListLength) {
                    maxListLength = coordList.getCoordValues().size();
                }
            }
    
            List tupleList = new ArrayList();
    
            for (int i = 0; i < maxListLength; i++) {
                if (receivingDataPts) {
                	tupleList.add(UserPoint.createUserPoint(i, tupleGroup, user, userMap));	
                } else {
                	tupleList.add(UserTuple.createUserTuple(i, tupleGroup, user, userMap));
                }
            }
    
            initializeListReceive(user);
            return tupleList;
        } else  {
            personToListDataMap.put(user, userMap);
            return null;
        }
    }

    /**
     * True when every coordinate name has a stored list; a group with no coordinates is always
     * complete.
     */
    private static boolean isReceiveComplete(TupleGroup tupleGroup, Map userDataMap) {
        for (int i = 0; i < tupleGroup.getCoords().length; i++) {
            if (userDataMap.get(tupleGroup.getCoords()[i]) == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds the Curclass application variable listing every dropped point, sorted by x. The
     * layout is a 2-byte record size, a 2-byte total point count, a 1-byte count for targetUser, 2
     * bytes per index of that user's points within the sorted order, then a 9-byte x and a 9-byte
     * y for each point. Multi-byte values are written low byte first.
     */
    public static DeviceFile[] getCursorData(Person targetUser, List dropPointsList) {
        DBUSDeviceHandler deviceHandler = Application.getDeviceHandler();
        MathConverter mathConvertor = deviceHandler.getMathConverter();
        byte[] n = new byte[REAL_SIZE];
        List sortedDropPoints = new ArrayList();
        
        // Sort in ascending x-coordinates
        if (dropPointsList != null) {
            // Points are copied into a new list before sorting, so the caller's list keeps its
            // order; a null list counts as no points.
            for (int i = 0; i < dropPointsList.size(); i++) {
                sortedDropPoints.add(dropPointsList.get(i));
            }
            Collections.sort(sortedDropPoints, dropPointsComparator);
        }
        
        // Count the target user's drop points
        int activeCount = sortedDropPoints.size();
        int userCount = 0;
        for (int i = 0; i < activeCount; i++) {
            if (targetUser.equals(((UserTuple)sortedDropPoints.get(i)).getUser())) {
                ++userCount;
            }
        }
        
        int userDataSize = userCount * 2;

        // 2 bytes for activeCount, 1 for userCount, 2 per user index,
        // 9 bytes x and 9 bytes y per point
        int recordSize = 3 + userDataSize + (activeCount * 18);
        
        // The array holds the record plus its own 2-byte size field. Example: 3 points with 1 from
        // targetUser gives recordSize 3 + 2 + 54 = 59 and a 61-byte array; the index pair sits at
        // 5-6 and point values start at 7.
        byte activeList[] = new byte[recordSize + 2];
        DeviceFile activeListFiles[] = new DeviceFile[1];
        int offset = 0;

        // User indices start after the 5 header bytes, and point values start after all user
        // indices; the loop below advances the two offsets independently.
        int userStartOffset = offset +  2 // record size
        		+ 2 // active count
        		+ 1;  // user count
        int valuesStartOffset = userStartOffset + userDataSize;
        
        // record size least sig 8 bits
        activeList[offset++] = (byte) (recordSize & 0xff);
        // record size most sig 8 bits
        activeList[offset++] = (byte) ((recordSize >> 8) & 0xff);

        // dropped active points least sig 8 bits
        activeList[offset++] = (byte)(activeCount & 0xff);
        // dropped active points most sig 8 bits
        activeList[offset++] = (byte)((activeCount >> 8) & 0xff);

        // user dropped active points (least sig 8 bits)
        activeList[offset++] = (byte)(userCount & 0xff);

        // Indices are positions in the sorted order, which is why sorting must happen before both
        // counting and writing.
        for (int i = 0; i < activeCount; i++) {
            UserTuple dropPoint = (UserTuple) sortedDropPoints.get(i);
            if (targetUser.equals(dropPoint.getUser())) {
                // add index of student's drop point (least sig 8 bits)
                activeList[userStartOffset++] = (byte)(i & 0xff);
                // add index of student's drop point (most sig 8 bits)
                activeList[userStartOffset++] = (byte)((i >> 8) & 0xff);
            }
            byte[] valueBytes = mathConvertor.deviceFromMathNumber(dropPoint.getValue(0));
            for (int j = 0; j < valueBytes.length; j++) {
                activeList[valuesStartOffset++] = valueBytes[j];
            }
            valueBytes = mathConvertor.deviceFromMathNumber(dropPoint.getValue(1));
            for (int j = 0; j < valueBytes.length; j++) {
                activeList[valuesStartOffset++] = valueBytes[j];
            }
        }
        
        // The record is delivered as an unarchived Application Variable file named
        // CURSOR_DATA_NAME.
        activeListFiles[0] = deviceHandler.newDeviceFile(
                TiCalc.findDataType(deviceHandler.getDeviceCode(), "Application Variable"));

        activeListFiles[0].setName (TiCalc.newTokenString (deviceHandler.getDeviceCode(),
        		TiCalc.findDataType(deviceHandler.getDeviceCode(), "Application Variable"),
        		CURSOR_DATA_NAME));

        activeListFiles[0].setArchived(false);
        activeListFiles[0].setDatablock(activeList);
        
        return activeListFiles;
    }
  
    /**
     * Orders UserTuple objects by ascending first value (x) using that value's compareTo;
     * Collections.sort is stable, so points with equal x keep their input order.
     */
    private class DropPointsComparator implements Comparator {

        public boolean equals(Object arg0) {
            return false;
        }

        public int compare(Object arg0, Object arg1) {
            UserTuple p0 = (UserTuple)arg0;
            UserTuple p1 = (UserTuple)arg1;
            return p0.getValue(0).compareTo(p1.getValue(0));
        }
        
    }
}
