package com.ti.eps.nav.host.gui.utilities.stackPlot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ti.eps.calc.fixedPoint.math.FixedPointNumber;
import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.gui.selection.SelectionManager;
import com.ti.eps.nav.host.propertyManager.PropertyManager;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The stack plot's binning: list values in [min, max) fall into bins of the interval, counted per
 * bin as the histogram paints them; a zero interval stacks each value at its own place.
 */
public class StackPlotBinningTest {

    /**
     * The painters scale their font by the activity font scale, read through the Activities
     * singleton from the application's properties; Activities listens to the selection managers.
     */
    @BeforeClass
    public static void setUpApplication() throws Exception {
        // The constructor is not public; the instance is made by reflection and installed as
        // INSTANCE once its fields are set.
        Constructor<Application> c = Application.class.getDeclaredConstructor(String[].class);
        c.setAccessible(true);
        Application app = c.newInstance((Object) new String[0]);
        set(app, "propManager", new PropertyManager(new File(System.getProperty("java.io.tmpdir"))));
        set(app, "appSelectionManager", SelectionManager.getAppSelectionManager());
        set(app, "activitySelectionManager", SelectionManager.getActivitySelectionManager());
        set(null, "INSTANCE", app);
    }

    @AfterClass
    public static void clearApplication() throws Exception {
        set(null, "INSTANCE", null);
    }

    private static void set(Application app, String name, Object value) throws Exception {
        Field f = Application.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(app, value);
    }

    /**
     * Builds the histogram over [min, max) with bins of width interval and paints it once at
     * 400x300 so plotInfo holds its layout.
     */
    private static PlotPainter paint(double min, double max, double interval, double... values) {
        List<Object> data = new ArrayList<Object>();
        for (double v : values) {
            data.add(new FixedPointNumber(v));
        }
        DefaultStackPlotModel model = new DefaultStackPlotModel(data);
        model.setupFrequency(new FixedPointNumber(min), new FixedPointNumber(max), new FixedPointNumber(interval));
        StackPlot plot = new StackPlot(model);
        plot.setFont(new Font("Dialog", Font.PLAIN, 12));
        plot.setPlotIndicator(new PlotIndicator(Color.BLUE));
        PlotPainter painter = (PlotPainter) plot.getComponent(StackPlot.PlotType.HISTOGRAM.index());
        painter.setSize(400, 300);
        painter.paint(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB).createGraphics());
        return painter;
    }

    /** Bin number to count, from the model's bins as the histogram groups them. */
    private static Map<Integer, Integer> counts(PlotPainter painter) {
        StackPlotModel model = painter.getStackPlot().getModel();
        Map<Integer, Integer> counts = new TreeMap<Integer, Integer>();
        for (List bin : model.getBinedData()) {
            // Model bins are grouped by their first value's bin number, so two bins in the same
            // histogram bin add together.
            int n = painter.plotInfo.getBinNumber(model.getValueOfModelElement(bin.get(0)));
            counts.put(n, (counts.containsKey(n) ? counts.get(n) : 0) + bin.size());
        }
        return counts;
    }

    @Test
    public void histogramCountsValuesOfTheWindowPerInterval() {
        PlotPainter painter = paint(1, 5, 1, 4, 1, 2, 1.5, 3.9, 5, 0.5);
        // 5 and 0.5 lie outside [1, 5); 1 and 1.5 share the first bin.
        assertEquals("{0=2, 1=1, 2=1, 3=1}", counts(painter).toString());
        // [1, 5) in steps of 1 gives four bins and five ticks, one on each edge.
        assertEquals(5, painter.plotInfo.numVisibleTicks);

        // A point over the second column reads as bin 1, one over the first tick as divider 0.
        int x1 = painter.plotInfo.getXFromBinNumber(1);
        // One pixel above the columns' bottom, inside the column area.
        int y = painter.plotInfo.bottomOfColumnsY - 1;
        // Five pixels right of the second column's left edge.
        assertEquals(1, painter.new PointToBinData(new Point(x1 + 5, y)).getBinNumber());
        assertEquals(GraphRegion.COLUMN_EDGE, painter.getGraphRegion(new Point(painter.plotInfo.getXFromBinNumber(0), 20)));
    }

    /**
     * 1 starts bin 0, and 1.95 falls in bin 9, as (1.95 - 1) / 0.1 is 9.5 rounded down.
     */
    @Test
    public void valueOnABinEdgeFallsIntoTheUpperBin() {
        // 1.3 - 1 is 0.2999... in binary; it still starts bin 3 of width 0.1.
        assertEquals("{0=1, 3=1, 9=1}", counts(paint(1, 2, 0.1, 1, 1.3, 1.95)).toString());
    }

    @Test
    public void zeroIntervalStacksEachValueAtItsPlace() {
        PlotPainter painter = paint(0, 10, 0, 2, 2, 7);
        // A zero interval turns histogram mode off, so no ticks show.
        assertFalse(painter.plotInfo.histogramMode);
        assertEquals(0, painter.plotInfo.numVisibleTicks);
        StackPlotModel model = painter.getStackPlot().getModel();
        List<List> bins = model.getBinedData();
        // Equal values share a stack: the two 2s in the first, 7 alone in the second.
        assertEquals(Arrays.asList(2, 1), Arrays.asList(bins.get(0).size(), bins.get(1).size()));
        // Value 7 sits 70% along the plot.
        assertEquals(painter.plotInfo.plotRectangle.x + Math.round(0.7 * painter.plotInfo.plotRectangle.width),
                painter.plotInfo.getXFromDataValue(7.0));
    }
}
