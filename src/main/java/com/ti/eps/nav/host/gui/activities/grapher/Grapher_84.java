/*
 * Renders a graph as a monochrome bitmap with one bit per pixel. The graph can hold an optional
 * background picture, axes with tick marks, every showing equation, and a 3x3 marker for each
 * showing data point of every enabled plot. createGraph builds an instance, sizes the buffer,
 * loads the window, then draws in that order and returns the byte array, or null on a
 * MathException. Every value-to-pixel conversion goes through the window operands, the deltas
 * derived from them, and the isDrawingNonInverted flag, which decides whether X or Y is the
 * sampled independent variable. Curves are sampled once per pixel, each segment is clipped to the
 * window, and large pixel jumps are bisected so that steep parts and discontinuities are not
 * bridged by a straight line.
 */
package com.ti.eps.nav.host.gui.activities.grapher;

import com.ti.eps.awt.imageFilters.CropFilter;
import com.ti.eps.awt.imageFilters.FilterOp;
import com.ti.eps.awt.imageFilters.FilterUtilities;
import com.ti.eps.calc.math.MathNumber;
import com.ti.eps.calc.z80.math.MathException;
import com.ti.eps.calc.z80.math.MathPack;
import com.ti.eps.calc.z80.math.MathUtil;
import com.ti.eps.calc.z80.math.Operand;
import com.ti.eps.calc.z80.math.VarConverter83;
import com.ti.eps.calc.z80.math.Z80MathContext;
import com.ti.eps.calc.z80.math.Z80Number;
import com.ti.eps.nav.host.gui.activities.ActivityData;
import com.ti.eps.nav.host.gui.activities.PlotConfiguration;
import com.ti.eps.nav.host.gui.activities.PlotOption;
import com.ti.eps.nav.host.gui.activities.UserEquation;
import com.ti.eps.nav.host.gui.activities.UserTuple;
import com.ti.eps.nav.host.gui.activities.WindowSettings;
import com.ti.eps.nav.host.gui.utilities.InvertFilter;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Instances hold mutable drawing state, including scratch operands shared by the curve routines,
 * so one instance draws one graph at a time; it implements ImageObserver only so it can pass
 * itself to the image size queries.
 */
public class Grapher_84 implements ImageObserver
{
    private static final Logger log = Logger.getLogger( Grapher_84.class.getName() );

    /**
     * A background image is used only when it has exactly this size; it is then cropped to the
     * destination size.
     */
    private static final int DEVICE_SRC_IMG_WIDTH = 96;
    private static final int DEVICE_SRC_IMG_HEIGHT = 63;

    /**
     * Default bitmap size used by the no-argument constructor and by createGraph(ActivityData); 95
     * columns pack into 12 bytes per row.
     */
    private static final int DEVICE_DST_IMG_WIDTH = 95;
    private static final int DEVICE_DST_IMG_HEIGHT = 57;
    
	/**
	 * True means X is the independent variable and is sampled across graphWidth columns; false
	 * means Y is sampled across graphHeight rows, X is the dependent value, and every min, max,
	 * scale, delta and length accessor swaps its pair.
	 */
	private boolean isDrawingNonInverted = false;

	private Operand Xmin = new Operand();
	private Operand Xmax = new Operand();
	private Operand Xscl = new Operand();
	private Operand Ymin = new Operand();
	private Operand Ymax = new Operand();
	private Operand Yscl = new Operand();
	/**
	 * Window units per pixel. newDeltas replaces these with new objects instead of updating them
	 * in place, so a reference kept elsewhere goes stale after any window or size change.
	 */
	private Operand DeltaX = new Operand();
	private Operand DeltaY = new Operand();

	private int     graphWidth    = DEVICE_DST_IMG_WIDTH;
	private int     graphHeight   = DEVICE_DST_IMG_HEIGHT;
	/**
	 * The screen dimensions as math operands for cmpDelta; every constructor calls reSize, which
	 * overwrites both, so these starting values only matter before that call.
	 */
	private Operand graphWidth_O  = new Operand(0,1,(long)graphWidth*1000000000000l);
	private Operand graphHeight_O = new Operand(0,1,63000000000000l);

	// buffers
	private Operand[] independentVarVals = null;
	/**
	 * independentVarVals holds the sampled input for each pixel index, and Yvals holds the
	 * equation's value at that input; both arrays are one element longer than the sampled length,
	 * and the extra slot stays null.
	 */
	private Operand[] Yvals = null;  
	/**
	 * Bitmap packed row by row with the top screen row first; within a byte the most significant
	 * bit is the leftmost pixel.
	 */
	private byte[] graphBuffer;
	/**
	 * Always (graphWidth + 7) / 8 after reSize, so a partial byte at the end of a row is padded.
	 */
	private int bytesPerRow = 12;
	
	/**
	 * Sample history shared by CLine3, chkDrawLine, discDrawPoint and discUpdate: index 2 is the
	 * current sample, 1 the previous, 3 the look-ahead and 0 the one before the previous.
	 */
	private Operand x1 = new Operand();
	private Operand x0 = new Operand();
	private Operand x2 = new Operand();
	private Operand x3 = new Operand();
	private int   xp1 = 0;
	private int   xp0 = 0;
	private int   xp2 = 1;
	private int   xp3;
	
	private Operand y1 = new Operand();
	private Operand y0 = new Operand();
	private Operand y2 = new Operand();
	private Operand y3 = new Operand();
	
	/**
	 * Pixel positions of the history samples along the dependent axis, produced by yPxl; only
	 * their differences and order are compared.
	 */
	private Operand yp1 = new Operand();
	private Operand yp0 = new Operand();
	private Operand yp2 = new Operand();
	private Operand yp3 = new Operand();
	
	/**
	 * Per-equation offset set in graphEqu and added by yPxl, so that a value divided by the
	 * dependent delta becomes a pixel position measured from the dependent minimum.
	 */
	private Operand pxlHlp = new Operand();

	/** Creates a new instance of Grapher_84 */
	public Grapher_84()  throws MathException
	{
		// The window operands are still all default here, so the deltas computed now are replaced
		// when setWindow is called.
		reSize(graphWidth, graphHeight);
	}
	
	public Grapher_84( Operand Xmin, 
		               Operand Xmax, 
					   Operand Xscl, 
					   Operand Ymin, 
					   Operand Ymax, 
					   Operand Yscl)  throws MathException
	{
		// setWindow runs newDeltas with the default size; reSize then recomputes the deltas and
		// the sample arrays for the final dimensions.
		setWindow(Xmin, Xmax, Xscl, Ymin, Ymax, Yscl);
		reSize(graphWidth, graphHeight);
	}	


    /**
     * Uses the device destination size, 95 by 57 pixels, which gives a 684-byte result.
     */
    public static byte[] createGraph( ActivityData activityData )
    {
        return createGraph( activityData, DEVICE_DST_IMG_WIDTH, DEVICE_DST_IMG_HEIGHT );
    }

    /**
     * Returns the packed bitmap, or null when a MathException escapes while the window, axes or
     * plot markers are set up or drawn; exceptions thrown by individual equations are logged and
     * skipped instead.
     */
    public static byte[] createGraph( ActivityData activityData, int graphWidth, int graphHeight )
    {
        try
        {
            Grapher_84 g = new Grapher_84();

            // The constructor already sized the buffer for the default dimensions; this call
            // replaces that buffer with one of the requested size before anything is drawn.
            g.reSize( graphWidth, graphHeight );
            WindowSettings windowSettings = activityData.getActivityConfiguration().getWindowSettings();

            // Loading the window recomputes both deltas, so every later pixel conversion uses the
            // activity's window.
            g.setWindow( windowSettings );

            // The background is drawn first; because the buffer is only ever ORed into, the order
            // of the later layers does not change the picture.
            g.initBackgroundImage( activityData );

            if( windowSettings.isAxesOn() )
            {
                g.axes();
            }

            // collect the showing equations, one per expression
            List<UserEquation> equationList = new ArrayList<>( activityData.getEquations() );
            // Keyed by the equation text, so equal expressions are graphed only once, with the
            // later list entry winning; drawing then follows the map's iteration order.
            Map<String, UserEquation> userEquations = new HashMap<>();

            for( UserEquation equation : equationList )
            {
                if( equation.isShowing() )
                {
                    userEquations.put( equation.getAsString(), equation );
                }
            }

            // Start of a time budget shared by all equations.
            long timeout = System.currentTimeMillis();

            for( UserEquation equation : userEquations.values() )
            {
                try
                {
                    // A failure in one equation is logged and the remaining equations are still
                    // graphed.
                    g.graphEqu( equation );
                }
                catch( Exception e )
                {
                    log.log( Level.WARNING, "Error evaluating equation", e );
                }

                // The budget is checked only after an equation finishes, so a single slow equation
                // still completes; the loop stops once more than 3000 ms have passed since the
                // first equation started.
                if( System.currentTimeMillis() - timeout > 3000 )
                {
                    break;
                }
            }

            // plot all showing plot options
            PlotConfiguration plotConfiguration = activityData.getPlotConfiguration();
            plotConfiguration.getActivePlotOption();

            for( int i = 0; i < plotConfiguration.getNumPlots(); i++ )
            {
                // Null, switched-off and invalid plot options are skipped, as are groups for which
                // no tuple list is returned.
                PlotOption plotOption = plotConfiguration.getPlotOption( i );

                if( plotOption != null && plotOption.isOn() && plotOption.isValid() )
                {
                    List<UserTuple> userTuples = activityData.getUserTuples( plotOption.getTupleGroup(), false );

                    if( userTuples != null )
                    {
                        // Walks the tuples from last to first.
                        for( int j = userTuples.size() - 1; j >= 0; j-- )
                        {
                            UserTuple point = userTuples.get( j );

                            if( point.isShowing() )
                            {
                                // Each point uses the tuple's values from the option's X and Y
                                // plot groups.
                                g.drawCursorDrop( point.getValue( plotOption.getPlotGroupX() ), point.getValue( plotOption.getPlotGroupY() ) );
                            }
                        }
                    }
                }
            }

            // Returns the instance's own buffer rather than a copy; the instance is discarded
            // afterwards.
            return g.getGraphBuffer();
        }
        catch( MathException ex )
        {
            // Logged at FINE level only, and the caller receives null.
            log.log( Level.FINE, "Unexpected math error", ex );
        }

        return null;
	}
	
	/**
	 * Fixes the orientation so that pixel coordinates follow X horizontally and Y vertically
	 * before any pixel is set.
	 */
	private void initBackgroundImage( ActivityData activityData ) 
	{
		isDrawingNonInverted = true;
		
        BufferedImage backgroundImg = (BufferedImage)activityData.getBackgroundImage();

        if( backgroundImg != null && 
             backgroundImg.getWidth( this ) == DEVICE_SRC_IMG_WIDTH && 
             backgroundImg.getHeight( this ) == DEVICE_SRC_IMG_HEIGHT )
        {
	        // Crops from the top-left corner to 95 by 57 pixels and then inverts, so only pixels
	        // that become exactly white after inversion are copied into the buffer.
	        FilterOp crop = new CropFilter( 0, 0, DEVICE_DST_IMG_WIDTH, DEVICE_DST_IMG_HEIGHT );
	        FilterOp inverter = new InvertFilter();
	        Image filteredImage = FilterUtilities.applyFilter( backgroundImg, new FilterOp[]{ crop, inverter } ).getDestinationImage();
	        
	        BufferedImage srcBufferedImage = (BufferedImage)filteredImage;
	        
            int width  = srcBufferedImage.getWidth(this);
            int height = srcBufferedImage.getHeight(this);

            for (int y = 0; y < height; y++)
            {
                for (int x = 0; x < width; x++)
                {
                    // The test is exact RGB equality, so near-white pixels are left unset.
                    if( srcBufferedImage.getRGB( x, y ) == Color.WHITE.getRGB() )
                    {
                    	// drawIPoint counts y from the bottom, so flipping here maps image row y
                    	// to buffer row y; for example, image row 0 becomes drawIPoint(x, 56) with
                    	// height 57, which lands in buffer row 0.
                    	drawIPoint( x, height-y-1 );
                    }
                }
            }
        }
	}
	
	/**
	 * A name starting with "Y" is graphed with X as the input; any other name, including a null
	 * name, is graphed with Y as the input.
	 */
	private boolean isYEquation( UserEquation equation )
	{
		String eqName = equation.getEquationName();
		return ( eqName != null && eqName.startsWith( "Y" ) );
	}
	
	/**
	 * @return the independent variable's min value
	 */
	private Operand getIndependentVariableMin() 
	{
		// The accessor pairs below return the X or Y window operand according to the current
		// orientation; they return the stored objects themselves, so callers copy them before
		// doing arithmetic in place.
		return isDrawingNonInverted ? Xmin : Ymin;
	}

	/**
	 * @return the independent variable's max value
	 */
	private Operand getIndependentVariableMax() 
	{
		return isDrawingNonInverted ? Xmax : Ymax;
	}
	
	/**
	 * @return the independent variable's scale
	 */
	private Operand getIndependentVariableScale() 
	{
		return isDrawingNonInverted ? Xscl : Yscl;
	}
	
	/**
	 * @return the independent variable's delta
	 */
	private Operand getIndependentVariableDelta() 
	{
		return isDrawingNonInverted ? DeltaX : DeltaY;
	}
	
	/**
	 * @return the independent variable's number of pixels
	 */
	private int getIndependentVariableScreenWidth()
	{
		// The number of samples taken for an equation: graphWidth in the X-input orientation,
		// graphHeight otherwise.
		return isDrawingNonInverted ? 
			graphWidth : graphHeight;		
	}
	
	/**
	 * @return the dependent variable's min value
	 */
	private Operand getDependentVariableMin()
	{
		return isDrawingNonInverted ? Ymin : Xmin;
	}
	
	/**
	 * @return the dependent variable's max value
	 */
	private Operand getDependentVariableMax()
	{
		return isDrawingNonInverted ? Ymax : Xmax;
	}
	
	/**
	 * @return the dependent variable's scale
	 */
	private Operand getDependentVariableScale()
	{
		return isDrawingNonInverted ? Yscl : Xscl;
	}
	
	/**
	 * @return the dependent variable's delta
	 */
	private Operand getDependentVariableDelta()
	{
		return isDrawingNonInverted ? DeltaY : DeltaX;
	}
	
	/**
	 * @return the dependent variable's number of pixels
	 */
	private int getDependentVariableScreenHeight()
	{
		return isDrawingNonInverted ? 
			graphHeight : graphWidth;		
	}

	/**
	 * @return the graph buffer
	 */
	private byte[] getGraphBuffer()
	{
		return graphBuffer;
	}
	
	/**
	 * @return the independent value at a given screen pixel
	 */
	private Operand getIndependentVariableVal( int screenPixel )
	{
		// Indexes are not checked; index screenWidth returns the null extra slot.
		return independentVarVals[ screenPixel ];
	}
	
	/**
	 * @return the dependent value at a given screen pixel
	 */
	private Operand getYval( UserEquation equation, int screenPixel )
	{
		// The equation argument is not used; this reads the values that cmpYvals stored for the
		// equation currently being graphed.
		return Yvals[ screenPixel ];
	}
	
	/**
	 * A single map is reused for every evaluation and cleared each time, so it holds only the
	 * binding for the current input.
	 */
	private Map symbolTable = new HashMap();
	private Operand evalEqu( UserEquation func, Operand x ) throws MathException
	{
        symbolTable.clear();
		// Binds the input under "X" or "Y" according to orientation; the result must be a
		// Z80Number or the cast fails.
		symbolTable.put( isDrawingNonInverted ? "X" : "Y", new Z80Number( x ) );
		return ((Z80Number)func.evaluate( symbolTable, Z80MathContext.getInstance() )).getOperand();
	}
	
    private void cmpYvals( UserEquation function ) throws MathException
    {
        // One operand is reused for each input, and each result is stored as a new Operand, so
        // later evaluations do not change values already in Yvals.
        Operand xval = new Operand();

        for (int i = 0; i < getIndependentVariableScreenWidth(); i++)
        {
            xval.set(independentVarVals[i]);
            Yvals[i] = new Operand(evalEqu(function, xval));
        }
    }

    /*
     * The system variables xMin ... are loaded into
     * the graphs variables.
     * Derived values are computed.
     */
    private void setWindow( WindowSettings winSettings ) throws MathException
	{
        // Converts each window setting to an Operand and delegates, so the deltas are always
        // recomputed from the new window.
        setWindow( new Z80Number( winSettings.getXMin() ).getOperand(),
					new Z80Number( winSettings.getXMax() ).getOperand(), 
			   		new Z80Number( winSettings.getXScl() ).getOperand(), 
			   		new Z80Number( winSettings.getYMin() ).getOperand(), 
			   		new Z80Number( winSettings.getYMax() ).getOperand(), 
			   		new Z80Number( winSettings.getYScl() ).getOperand() );
    }
    
	private void setWindow( Operand Xmin, Operand Xmax, Operand Xscl, Operand Ymin, Operand Ymax, Operand Yscl ) throws MathException
	{
	  this.Xmin.set(Xmin);
	  this.Xmax.set(Xmax);
	  this.Xscl.set(Xscl);
	  this.Ymin.set(Ymin);
	  this.Ymax.set(Ymax);
	  this.Yscl.set(Yscl);
	  // Copies the values into the existing window operands, then derives the deltas and sample
	  // inputs from them.
	  newDeltas();
	}	
	
	/*
	 * Compute original deltas, needed for
	 * pixel to fp conversion
	 */
	private void reSize(int width, int height) throws MathException
	{
		// Replaces the buffer with a cleared one, so anything drawn before a resize is lost.
		graphWidth = width;
		graphHeight = height;
		
		// Rounds up to whole bytes: for a width of 95, (95 + 7) / 8 = 12 bytes per row.
		bytesPerRow = (graphWidth + 7) / 8;
		graphBuffer = new byte[ bytesPerRow * graphHeight ];		

		graphWidth_O.set( (Operand)VarConverter83.doubleToMathPack2(graphWidth) );
		graphHeight_O.set( (Operand)VarConverter83.doubleToMathPack2(graphHeight) );
		
		newDeltas();
	}
	
	/**
	 * Returns (max - min) divided by screenDimension after fpminus1, as a new operand; min, max
	 * and screenDimension are left unchanged.
	 */
	private Operand cmpDelta( Operand min, Operand max, Operand screenDimension )  throws MathException
	{
		Operand num = new Operand( max );
		Operand den = new Operand( min );
		MathPack.fpsub( num, den );
		den.set( screenDimension );
		MathPack.fpminus1( den );

		MathPack.fpdiv( num, den );
		return num;
	}
	
	private void newDeltas() throws MathException
	{
	  // The deltas do not depend on orientation, but the arrays below do, so this must run again
	  // after isDrawingNonInverted changes, as graphEqu does.
	  DeltaX = cmpDelta( Xmin, Xmax, graphWidth_O );
	  DeltaY = cmpDelta( Ymin, Ymax, graphHeight_O );
	  Yvals = new Operand[ getIndependentVariableScreenWidth() + 1 ];
	  independentVarVals = new Operand[ getIndependentVariableScreenWidth() + 1 ];
	
	  for( int i = 0; i < getIndependentVariableScreenWidth(); i++ )
	  {
		  // Fills every slot except the extra last one; XItoF reads the delta just computed above.
		  independentVarVals[i] = XItoF(i);
	  }

	}

	private Operand XItoF( int x ) throws MathException
	{
		  // Gives min + x * delta, with the guard digits rounded after the multiply and the result
		  // checked as a valid number.
		  Operand xValue = (Operand)VarConverter83.doubleToMathPack2(x);

          MathPack.fpmult( xValue, getIndependentVariableDelta() );
		  MathPack.rndguard( xValue );
		  MathPack.fpadd( xValue, new Operand(getIndependentVariableMin()) );
		  MathPack.checkvalid83num( xValue );
		  return xValue;
	}
	
	/**
	 * Computes round((val - min) / delta); for example, val 2.5, min -10 and delta 0.25 give 12.5
	 * / 0.25 = 50. The result is not clamped and may lie off screen.
	 */
	private int valToPixel( Operand val, Operand min, Operand delta ) throws MathException
	{
		Operand res = new Operand( val );
        new Z80Number( res ).toString();

		MathPack.fpsub( res, new Operand( min ) );
        new Z80Number( res ).toString();

		MathPack.fpdiv( res, new Operand( delta ) );
        new Z80Number( res ).toString();

		MathUtil.round( res, 0 );
        new Z80Number( res ).toString();

		return (int)VarConverter83.doubleFromMathPack2( res );
	}
	
	/**
	 * The first operand is the independent value and the second the dependent value; in the
	 * Y-input orientation the pixels are swapped so the returned point is always horizontal first,
	 * vertical second.
	 */
	private ScreenPoint toScreenPoint( Operand screenX, Operand screenY )  throws MathException
	{
		int x = valToPixel( screenX, getIndependentVariableMin(), getIndependentVariableDelta() );
	    int y = valToPixel( screenY, getDependentVariableMin(), getDependentVariableDelta() );
	    
	    if( isDrawingNonInverted )
	    {
		    return new ScreenPoint( x, y );
	    }
	    else
	    {
		    return new ScreenPoint( y, x );
	    }
	}
	
	/**
	 * Uses the X window directly and ignores the orientation flag; callers set the flag to true
	 * first.
	 */
	private int toXpixel( Operand x )  throws MathException
	{
	  return valToPixel( x, Xmin, DeltaX );
	}
	

	private int toYpixel( Operand y ) throws MathException
	{
	  return valToPixel( y, Ymin, DeltaY );
	}
	

	private void drawCursorDrop( MathNumber x, MathNumber y )  throws MathException
	{
		drawCursorDrop( new Z80Number( x ).getOperand(), 
				        new Z80Number( y ).getOperand() );
	}
	

	/**
	 * Draws the eight pixels around the point and leaves its centre clear; x and y are converted
	 * in place.
	 */
	private void drawCursorDrop( Operand x, Operand y )  throws MathException
	{
		// draws a small 3x3 square marker around the point
		isDrawingNonInverted = true;
		
		x.fracToDec();
		y.fracToDec();
		
		// Keeps only the low 8 bits of the sign before the point is converted to pixels.
		x.set( x.sign & 0xFF, x.exp, x.mant );
		y.set( y.sign & 0xFF, y.exp, y.mant );
		
		ScreenPoint screenPoint = toScreenPoint( x, y );
		
		// Starts at the upper-left corner of the marker, because y increases upward in drawIPoint.
		int x1 = screenPoint.x - 1;
		int y1 = screenPoint.y + 1;
		
		drawIPoint( x1,     y1 );
		drawIPoint( x1 + 1, y1 );
		drawIPoint( x1 + 2, y1 );
		
		y1 = y1 - 1;
		drawIPoint( x1,     y1 );
		drawIPoint( x1 + 2, y1 );

		y1 = y1 - 1;
		drawIPoint( x1,     y1 );
		drawIPoint( x1 + 1, y1 );
		drawIPoint( x1 + 2, y1 );
	}

	/**
	 * Both ends go through the orientation-aware conversion and are joined with Bresenham's
	 * algorithm, which includes both endpoints.
	 */
	private void drawLine( Operand x1, Operand y1, Operand x2, Operand y2 ) throws MathException
	{
		ScreenPoint start = toScreenPoint( x1, y1 );
		ScreenPoint end   = toScreenPoint( x2, y2 );
		
		iline( start, end );	  
	}
	
	private void drawPoint( Operand x, Operand y ) throws MathException
	{
		ScreenPoint screenPoint = toScreenPoint( x, y );

		drawIPoint( screenPoint.x, screenPoint.y );
	}
	
	/**
	 * Pixels outside the buffer are dropped silently. Example: width 95, height 57, x = 10 and y =
	 * 0 give index (56 * 12) + 1 = 673 and mask 0x20.
	 */
	private void drawIPoint( int x, int y )
	{
		if( x < 0 || x >= graphWidth || 
		    y < 0 || y >= graphHeight )
		{
			return;// off screen
		}

		int index = ((graphHeight - 1 - y) * bytesPerRow) + (x / 8);
		// Both branches produce the same bit, because x % 8 equals x when x < 8.
		byte mask = (x < 8) ? 
				(byte)(1 << 7-x) : (byte)(1 << 7-(x%8));
		graphBuffer[ index ] |= mask;
	}

	/**
	 * Checks only the NaN flags; values outside the window are left to the clipping code.
	 */
	private boolean goodPoint( Operand x, Operand y )
	{
		if( x.NaN || y.NaN )
		{
			return false;			
		}
		
		return true;
	}
	/**
	 * Zeroes every byte in place; a missing buffer is left alone.
	 */
	private void clearGraph()
	{
		if( graphBuffer == null )
		{
			return;
		}
		
		for( int i = 0; i < graphBuffer.length; i ++ )
		{
			graphBuffer[i] = 0;
		}
	}
	
	/**
	 * Samples the equation once per pixel along its independent axis, then joins each pair of
	 * neighbouring samples through CLine3.
	 */
	private void graphEqu( UserEquation function )  throws MathException
	{
      isDrawingNonInverted = isYEquation( function );

      // The sample arrays depend on the orientation set on the line above.
      newDeltas();  // the orientation may have changed

      Operand Yvscr = new Operand( getIndependentVariableMin() );
      MathPack.fpadd( x2, Yvscr );
      // The steps below leave pxlHlp equal to its constant minus the dependent minimum divided by
      // the dependent delta, which is the offset yPxl relies on.
      Yvscr.set( getDependentVariableMin() );
      MathPack.fpdiv( Yvscr, new Operand( getDependentVariableDelta() ) );
      pxlHlp.set( 0x0, 0, 10000000000000l );
      MathPack.fpsub( pxlHlp, Yvscr );

      cmpYvals( function );

      // These locals hide the fields of the same names; CLine3 copies its arguments into the
      // fields.
      Operand x1 = new Operand( getIndependentVariableVal(0) );
      Operand y1 = new Operand( getYval( function, 0 ) );
      Operand x2 = new Operand( x1 );
      Operand y2 = new Operand( y1 );

	  int xp1 = 0;
      int xp2 = 0;

	  int xcoord;
	  int screenPixels = getIndependentVariableScreenWidth();

      // A NaN sample is skipped without drawing, and the next call to CLine3 then receives it as
      // the previous point.
      for( xcoord = 0; xcoord < screenPixels; xcoord++ )
      {
        x1.set( x2 );
        y1.set( y2 );
        x2.set( independentVarVals[xcoord] );
        y2.set( Yvals[xcoord] );
        if( goodPoint( x2, y2 ) )
		{
          // At pixel 0 both endpoints are the same sample, so CLine draws at most one point there.
          if( xcoord == 0 )
		  {
            CLine( x1, y1, x2, y2 );
		  }
		  else
		  {
            // The current sample is passed first and the previous sample second, matching CLine3's
            // (xi, yi, xip1, yip1) order.
            CLine3( function, xcoord, x2, y2, x1, y1 );
		  }
		}
	  }
	}
	
	/**
	 * Draws an axis wherever zero lies inside the window, and a row or column of tick marks next
	 * to each axis or on the window edge nearest to zero.
	 */
	private void axes() throws MathException
	{
		isDrawingNonInverted = true;

		// true when the scale is at least one pixel wide
		boolean xTicksFit = fndscale( getIndependentVariableDelta(),
									  getIndependentVariableScale() );
		
		boolean yTicksFit = fndscale( getDependentVariableDelta(),
									  getDependentVariableScale() );

		Operand tic = new Operand();
		Operand tickIndex = new Operand( MathUtil._0_ );
		// Outcode bits for the origin tell where zero lies: 8 left of Xmin, 4 right of Xmax, 2
		// below Ymin, 1 above Ymax.
		byte mpp = outcodes( MathUtil._0_, MathUtil._0_ );
		int xcoord = 0;
		int endPixel = 0;
		
		// find xcoord of y-axis, bypass if the y axis isn't visible
		if( (mpp & 8) == 0 )
		{
			xcoord = graphWidth - 1;
			
			if( (mpp & 4) == 0 )
			{
				// The axis spans the full height; the tick column is then moved one pixel inward,
				// to the left when the axis sits on the right edge and otherwise to the right.
				xcoord = toXpixel( MathUtil._0_ );
					
				iline( xcoord, graphHeight - 1, xcoord, 0 );
				
				if( xcoord == graphWidth - 1 )
				{
					xcoord--;
					
					gridmark( yTicksFit, xcoord );
				}
				else
				{
					xcoord++;
				}
			}
		}
		
		// find ycoord of x-axis
		int ycoord = 0;

		// Same placement for the X axis: row 0 when zero is below the window, the top row when it
		// is above, otherwise the axis row moved one pixel inward.
		if( (mpp & 2) == 0 )
		{
			ycoord = graphHeight - 1;
			
			if( (mpp & 1) == 0 )
			{
				ycoord = toYpixel( MathUtil._0_ );
					
				iline( 0, ycoord, graphWidth - 1, ycoord );
				
				if( graphHeight - 1 == ycoord )
				{
					ycoord--;
				}
				else
				{
					ycoord++;
				}
			}
		}
		
		// When the Y axis lies on the right edge, this repeats the tick column already drawn
		// above.
		gridmark( yTicksFit, xcoord );
		
		Operand firstTic = new Operand( firsttic( getIndependentVariableMin(), getIndependentVariableMax(), getIndependentVariableScale() ) );

		// Ticks that are too dense are replaced by a solid row of pixels from column 0 to the last
		// column, drawn at ycoord.
		if( !xTicksFit )
		{
			// ticks too dense: draw a continuous row instead
			endPixel = graphWidth - 1;
			xcoord = 0;
		}
		else
		{
			firstTic.set( firsttic( getIndependentVariableMin(), getIndependentVariableMax(), getIndependentVariableScale() ) );
			if( firstTic.NaN )
			{
				return;
			}
		}

        // Draws tick k at firstTic + k * |scale| until nexttic passes the maximum; no X ticks are
        // drawn when no multiple of the scale lies inside the window.
        while( true )
        {
            if( xTicksFit )
            {
                tic.set( nexttic( firstTic, getIndependentVariableScale(), tickIndex, getIndependentVariableMax() ) );
                
                if( tic.NaN )
                {
                    return;
                }

                xcoord = toXpixel( tic );
            }

            drawIPoint( xcoord, ycoord );

            if( !xTicksFit )
            {
                if( ++xcoord > endPixel )
                {
                    return;
                }
                continue;
            }

            MathPack.fpplus1( tickIndex );
        }
    }	 
		
	/**
	 * Draws the Y ticks in column xcoord, or a full-height line there when the ticks are too
	 * dense; it stops at the first tick past the maximum, or draws nothing when no multiple of the
	 * scale fits.
	 */
	private void gridmark( boolean ticksFit, int xcoord )  throws MathException
	{
		if( !ticksFit )
		{
			iline( xcoord, graphHeight - 1, xcoord, 0 );
			return;
		}

		Operand firstTic = new Operand( firsttic( getDependentVariableMin(),
												  getDependentVariableMax(),
												  getDependentVariableScale() ) );
		if( firstTic.NaN )
		{
			return;
		}

		Operand tickIndex = new Operand( MathUtil._0_ );
		Operand tic = new Operand();
        
		while( true )
		{
			tic.set( nexttic( firstTic,
					          getDependentVariableScale(),
					          tickIndex,
					          getDependentVariableMax() ) );

			if( tic.NaN )
			{
				return;
			}
        
			drawIPoint( xcoord, toYpixel( tic ) );

			MathPack.fpplus1( tickIndex );
		}
	}
	
	/**
	 * Returns firstX + index * |increment| with the guard digits rounded, flagged NaN once it
	 * exceeds endX; for example, firstX -9, increment 3 and index 6 give 9.
	 */
	private Operand nexttic( Operand firstX, Operand increment, Operand index, Operand endX )  throws MathException
	{
		Operand op2 = new Operand( increment );
		Operand op3 = new Operand( index );
		op2.sign = 0;
		MathPack.fpmult( op2, op3 );
		op3.set( firstX );

		MathPack.fpadd( op2, op3 );
		MathUtil.rndguard( op2 );
		if( endX.compare( op2 ) == -1 ) // endX < op2
		{
			op2.NaN = true;
		}
		return op2;
	}

	/**
	 * Returns the smallest multiple of |increment| that is not below startX, or NaN when the
	 * increment is zero or that multiple lies beyond endX; for example, start -10, end 10 and
	 * increment 3 give ceil(-3.33) * 3 = -9.
	 */
	private Operand firsttic( Operand startX, Operand endX, Operand increment )
		  throws MathException
	{
		Operand startXcopy = new Operand( startX );
		if( increment.mant == 0x0 )
		{
			// increment == 0, bad argument
			startXcopy.NaN = true;
			return startXcopy;
		}
		Operand pAry1 = new Operand( increment );
		pAry1.sign = 0;
		Operand pAry2 = new Operand( pAry1 );
		// pAry2 = abs(increment)
		MathPack.fpdiv( startXcopy, pAry1 );
		MathUtil.rndguard( startXcopy );
		MathPack.fpceiling( startXcopy );
		// startXcopy = ceil(startX/increment)
		pAry1.set( pAry2 );
		MathPack.fpmult( startXcopy, pAry1 );
		pAry2.set( startXcopy );
		MathUtil.rndguard( startXcopy );

		if( endX.compare( startXcopy ) == -1 ) // endX < first tic
		{
			startXcopy.NaN = true;
			return startXcopy;
		}
		return pAry2;
	}
	
	/**
	 * True when |increment| is at least |delta|, so neighbouring ticks fall on different pixels,
	 * or when the increment is zero.
	 */
	private boolean fndscale( Operand deltaX, Operand increment )
	{
		Operand op1 = new Operand( increment );

		if( op1.mant == 0x0 )
		{
			return true;
		}
		op1.sign = 0;
		Operand op3 = new Operand( deltaX );
		op3.sign = 0;

		if( op1.compare( op3 ) >= 0 ) // op1 >= op3
		{
			return true;
		}
		return false;
	}

	private void iline( ScreenPoint start, ScreenPoint end )
	{
		iline( start.x, start.y, end.x, end.y );
	}
	
	/**
	 * Steps along the longer axis, drawing major + 1 pixels. For example, (0,0) to (4,2) draws
	 * (0,0), (1,1), (2,1), (3,2) and (4,2); a zero-length line draws one pixel.
	 */
	private void iline( int startX, int startY, int endX, int endY )
	{// Bresenham's line algorithm
		boolean yNeg = false;
		boolean xNeg = false;
		boolean steep = false;

		int ydel = endY - startY;
		if( ydel < 0 )
		{
			ydel = -ydel;
			yNeg = true;
		}

		int xdel = endX - startX;
		if( xdel < 0 )
		{
			xdel = -xdel;
			xNeg = true;
		}

		if( ydel >= xdel )
		{
			steep = true;
			int tmp = xdel;
			xdel = ydel;
			ydel = tmp;
		}

		int incrStraight = 2 * ydel;
		int incrDiagonal = 2 * (ydel - xdel);
		int err = incrStraight - xdel;

		// A straight step moves only along the major axis; a diagonal step also moves one pixel
		// along the minor axis.
		for( int count = xdel + 1; count != 0; count-- )
		{
			drawIPoint( startX, startY );
			if( err < 0 )
			{
				err += incrStraight;
				if( steep )
				{
					if( yNeg )
					{
						startY--;
					}
					else
					{
						startY++;
					}
				}
				else if( xNeg )
				{
					startX--;
				}
				else
				{
					startX++;
				}
			}
			else
			{
				err += incrDiagonal;
				if( xNeg )
				{
					startX--;
				}
				else
				{
					startX++;
				}
				if( yNeg )
				{
					startY--;
				}
				else
				{
					startY++;
				}
			}
		}
	}
	
	/**
	 * Cohen-Sutherland style bits in window units for the current orientation: 8 below the
	 * independent minimum, 4 above its maximum, 2 below the dependent minimum, 1 above its
	 * maximum; a point inside or on the border gets 0.
	 */
	private byte outcodes( Operand x, Operand y )
	{
		byte code = 0;

		if( x.compare( getIndependentVariableMin() ) == -1 )
		{
			code |= 8;
		}

		if( getIndependentVariableMax().compare( x ) == -1 )
		{
			code |= 4;
		}

		if( y.compare( getDependentVariableMin() ) == -1 )
		{
			code |= 2;
		}

		if( getDependentVariableMax().compare( y ) == -1 )
		{
			code |= 1;
		}
		return code;
	}
	
	/**
	 * Rounds both coordinates in place; returns -1 and marks the value NaN when either coordinate
	 * was NaN or its exponent exceeds 0x63 after rounding.
	 */
	private int xyRndBoth( Operand x, Operand y )
	{
		if( x.NaN || y.NaN )
		{//at least one is a NaN
			return -1;
		}

		MathUtil.rndguard( x );

		if( x.exp > 0x63 )
		{
			x.NaN = true;
			return -1;
		}
   
		MathUtil.rndguard( y );
		if( y.exp > 0x63 )
		{
			y.NaN = true;
			return -1;
		}
   
		return 0;
	}
	
	/**
	 * When two nonzero coordinates differ in exponent by 0xc or more, the one with the smaller
	 * exponent is set to zero in place. The method returns -1 instead when both endpoints are
	 * outside on that axis, and CLine then draws nothing.
	 */
	private int slopexp( Operand op_x, Operand op_y, byte odXy, byte odXs )
	{
		if( (op_x.mant == 0x0) || (op_y.mant == 0x0) )
		{
			return 0;
		}
   
		if( Math.abs( op_x.exp - op_y.exp ) < 0xc )
		{
			return 0;
		}
   
		if( odXy != 0 && odXs != 0 )
		{
			return -1;
		} 
   
		if( op_x.exp > op_y.exp )
		{
			op_y.set( MathUtil._0_ );
		}
		else
		{
			op_x.set(MathUtil._0_);
		}
   
		return 0;
	}
	
	/**
	 * Moves one coordinate onto a window border: newPnt holds the border value on entry and
	 * receives the other coordinate of the crossing, computed along the slope from a reference
	 * endpoint; slope is dy/dx, and yOrY chooses division or multiplication.
	 */
	private int clNewPnt( boolean yOrY, Operand x1, Operand y1, Operand x2, Operand y2, Operand slope, Operand newPnt, boolean nonCut, boolean access )
		  throws MathException
	{
		Operand oP1 = new Operand();
		Operand oP2 = new Operand();
		Operand aCur = new Operand();
		Operand aCan = new Operand();
		if( yOrY ) // solving for x
		{
			oP1.set(x1);
			oP2.set(y1);
			aCur.set(x2);
			aCan.set(y2);
		}
		else // solving for y
		{
			oP1.set(y1);
			oP2.set(x1);
			aCur.set(y2);
			aCan.set(x2);
		}

		// The reference endpoint is normally the first one; it becomes the second when that one's
		// exponent is closer to the border value's. When the border value is much smaller than
		// both endpoints, the method returns -2 if the first endpoint has already moved, -1 if
		// only the second is being clipped, and -2 otherwise.
		if( y2.mant != 0 )
		{
			if( (newPnt.mant != 0) &&
				(y1.mant != 0) )
			{
				int exp_xNew = newPnt.exp + 0xd;

				if( exp_xNew >= oP2.exp )
				{
					if( exp_xNew >= aCan.exp )
					{
						// base on the endpoint whose exponent is closer
						int dist_aCan = Math.abs( exp_xNew - ( aCan.exp + 0xd ) );
						if( Math.abs( newPnt.exp - oP2.exp ) >= dist_aCan )
						{
							oP1.set(aCur);
							oP2.set(aCan);
						}
					}
				}
				else
				{
					if( aCan.exp <= exp_xNew )
					{
						if( access )
						{
							return -2;
						} 
						if( nonCut )
						{
							return -1;
						}
						return -2;
					}
					oP1.set(aCur);
					oP2.set(aCan);
				}
			}
		}
		else
		{
			// y2 is zero: base the new point on the second endpoint
			oP1.set(aCur);
			oP2.set(aCan);
		}
		// crossing = reference coordinate + (border - reference other coordinate) / slope or *
		// slope; a result whose exponent exceeds 0x63 is flagged NaN.
		MathPack.fpsub(newPnt, oP2);
		oP2.set(slope);
		
		if( yOrY )
		{
			MathPack.fpdiv(newPnt, oP2);
		}
		else
		{
			MathPack.fpmult(newPnt, oP2);
		}
		MathPack.fpadd(oP1, newPnt);
		MathUtil.rndguard(oP1);
		if( oP1.exp > 0x63 )
		{
			oP1.NaN = true;
		}
		newPnt.set(oP1);
		return 0;
	}	

	/**
	 * Draws a lone sample only when both coordinates are valid after rounding and the point lies
	 * inside the window; the coordinates are rounded in place.
	 */
	private void CPoints( Operand x2, Operand y2 ) throws MathException
	{
		if( xyRndBoth(x2, y2) == -1 )
		{
			// discard point because
			// at least one of
			// the values is a NaN
			return;
		}
		byte oix2 = outcodes(x2, y2);
		if( oix2 != 0 )
		{
			// point off screen by either
			// axis
			return;
		}
		drawPoint( x2, y2 );
	}

	
	/**
	 * Joins the previous sample to the current one at sample index xpxl. When their pixel rows are
	 * close, or the curve is smooth over the neighbouring samples, it draws one clipped line;
	 * otherwise it bisects between them to find where the jump is, and draws only the two ends.
	 */
	private void CLine3( UserEquation func, int xpxl, Operand xi, Operand yi, Operand xip1, Operand yip1 )
		  throws MathException
	{
		// adaptive tolerance line function:
		// bisects the interval until the pixel gap closes
		Operand gtmp = new Operand();
		Operand ytmp = new Operand();
		Operand gtmpAbs = new Operand();
		Operand xtmp = new Operand();

		// Copies the arguments into the shared history fields that chkDrawLine, discDrawPoint and
		// discUpdate read.
		x2.set( xi );
		y2.set( yi );
		x1.set( xip1 );

		// A NaN previous sample is replaced by the current one, so the gap test sees a zero pixel
		// gap and the current sample is drawn as a point.
		if( yip1.NaN )
		{
			x1.set( x2 );
			y1.set( y2 );
			gtmp.set( y2 );
			yPxl( gtmp );
			yp2.set( gtmp );
			yp1.set( gtmp );
		}
		else
		{
			y1.set( yip1 );
			gtmp.set( y2 );
			yPxl( gtmp );
			yp2.set( gtmp );
		}

		// At the last sample there is nothing ahead, so the current sample is also used as the
		// look-ahead.
		if( xpxl >= getIndependentVariableScreenWidth() - 1 )
		{
			xp3 = xpxl;
			x3.set( x2 );
			y3.set( y2 );
			yp3.set( yp2 );
		}
		else // look ahead one pixel
		{
			// The look-ahead comes from the stored Yvals; when it is NaN, the current sample is
			// used in its place.
			xp3 = xpxl + 1;
			x3.set( getIndependentVariableVal( xp3 ) );
			y3.set( getYval( func, xp3 ) );
			if( y3.NaN )
			{
				xp3 = xp2;
				x3.set( x2 );
				y3.set( y2 );
			}
			xtmp.set( x2 );
			gtmp.set( y3 );
			yPxl( gtmp );
			yp3.set( gtmp );
		}

		// pixel distance between the endpoints
		gtmp.set( yp1 );
		ytmp.set( yp2 );
		MathPack.fpsub( gtmp, ytmp );
		gtmp.sign = 0;
		
		// Samples that are at most MathUtil._1_ pixel apart are simply joined.
		if( gtmp.compare( MathUtil._1_ ) < 1 )
		{
			chkDrawLine();
			return;
		}

		// A curve that rises or falls steadily through all four samples, with a slope ratio below
		// the bound set next, is also treated as continuous and joined.
		if( isMonotonic( yp0, yp1, yp2 ) && isMonotonic( yp1, yp2, yp3 ) && slope_ratio( gtmp, y0, y1, y2 ) )
		{
			ytmp.set( 0, 0, 20000000000000l );
			if( gtmp.compare( ytmp ) == -1 )
			{
				chkDrawLine();
				return;
			}
		}

		Operand xL = new Operand( x1 );
		Operand xR = new Operand( x2 );
		Operand yL = new Operand( y1 );
		Operand yR = new Operand( y2 );
		Operand gtmpL = new Operand( yp1 );
		Operand gtmpR = new Operand( yp2 );
		Operand xMid = new Operand();
		Operand yMid = new Operand();
		Operand gtmpMid = new Operand();

		// setSign codes the step between two pixel rows: 0 for equal, 2 for falling from op1 to
		// op2, 1 for rising.
		int sgnLTRT = setSign( yp0, yp1 ); // left
		int sgnPTB  = setSign( yp2, yp3 ); // right

		// At most five halvings, which narrows the interval to 1/32 of one sample step.
		for( int loopcount = 1; loopcount <= 5; loopcount++ )
		{
			// COMPUTE NEW POINT at the middle of the interval
			xMid.set( xL );
			ytmp.set( xR );
			MathPack.fpadd( xMid, ytmp );
			ytmp.set( 0, -1, 50000000000000l );
			MathPack.fpmult( xMid, ytmp );
			xtmp.set( xMid );

			// The midpoint is evaluated directly rather than taken from the sample arrays; if it
			// is undefined, only the current sample is drawn and the history is shifted.
			gtmp.set( evalEqu( func, xtmp ) );

			if( gtmp.NaN )
			{
				discDrawPoint();
				return;
			}

			xtmp.set( x2 );
			yMid.set( gtmp );
			gtmpMid.set( gtmp );
			yPxl( gtmpMid );

			// CHECK PXL BOUNDARIES
			gtmp.set( gtmpL );
			ytmp.set( gtmpR );
			MathPack.fpsub( gtmp, ytmp );
			gtmp.sign = 0;

			// Stops as soon as the remaining ends are at most MathUtil._1_ pixel apart, and joins
			// the original samples.
			if( gtmp.compare( MathUtil._1_ ) < 1 )
			{
				chkDrawLine();
				return;
			}

			int iTrnN;
			
			// iTrnN classifies the midpoint: 1 when left, middle and right are monotonic or the
			// middle equals one end; otherwise the sign codes of the neighbouring steps choose
			// between 2 and 3.
			if( !isMonotonic( gtmpL, gtmpMid, gtmpR ) )
			{
				if( gtmpMid.compare( gtmpL ) != 0 &&
					gtmpMid.compare( gtmpR ) != 0 )
				{
					if( (sgnPTB & sgnLTRT) != 0 &&
						(sgnPTB ^ sgnLTRT) != 0 )
					{
						int sgnMid = setSign( gtmpL, gtmpMid );
						if( (sgnLTRT & sgnMid) != 0 &&
							(sgnLTRT ^ sgnMid) != 0 )
						{
							iTrnN = 2;
						}
						else
						{
							iTrnN = 3;
						}
					}
					else
					{
						iTrnN = 2;
					}
				}
				else
				{
					iTrnN = 1;
				}
			}
			else
			{
				// CHECK FOR DISCONTINUITIES
				if( slope_ratio( gtmp, yL, yMid, yR ) )
				{
					ytmp.set( 0, -1, 50000000000000l );

					if( gtmp.compare( ytmp ) == 1 )
					{
						ytmp.set( 0, 0, 20000000000000l );
						
						if( gtmp.compare( ytmp ) == -1 )
						{
							chkDrawLine();
							return;
						}
					}
				}
				iTrnN = 1;
			}

			// CHECK FOR SLOPE SIGN CHANGE
			gtmp.set( gtmpR );
			ytmp.set( gtmpMid );
			MathPack.fpsub( gtmp, ytmp );
			gtmpAbs.set( gtmp );
			gtmpAbs.sign = 0;

			gtmp.set( gtmpMid );
			ytmp.set( gtmpL );
			MathPack.fpsub( gtmp, ytmp );
			gtmp.sign = 0;

			boolean nChkP = true;
			// nChkP stays true when the right pixel gap is at least the left one; equal gaps are
			// decided by the order of the three rows and by comparing the middle with the average
			// of the ends.
			int sgncmp = gtmp.compare( gtmpAbs );

			if( sgncmp == 1 ) // left gap > right gap
			{
				nChkP = false;
			}
			else if( sgncmp == 0 ) // equal gaps
			{
				if( gtmpMid.compare( gtmpL ) == -1 )
				{
					if( gtmpR.compare( gtmpMid ) == -1 )
					{
						if( cmpMids( gtmpL, gtmpR, gtmpMid ) >= 0 )
						{
							nChkP = false;
						}
					}
					else if( gtmpR.compare( gtmpL ) <= 0 )
					{
						nChkP = false;
					}
				}
				else if( gtmpR.compare( gtmpMid ) >= 0 )
				{
					if( cmpMids( gtmpL, gtmpR, gtmpMid ) <= 0 )
					{
						nChkP = false;
					}
				}
				else if( gtmpR.compare( gtmpL ) >= 0 )
				{
					nChkP = false;
				}
			}
			
			// For iTrnN 1 or 2 the search keeps the half with the larger pixel jump; iTrnN 3
			// reverses that choice.
			if( (nChkP && iTrnN == 3) || (!nChkP && iTrnN != 3) )
			{
				// keep the left half
				sgnPTB = setSign( gtmpMid, gtmpR );
				xR.set( xMid );
				yR.set( yMid );
				gtmpR.set( gtmpMid );
			}
			else
			{
				// keep the right half
				sgnLTRT = setSign( gtmpL, gtmpMid );
				xL.set( xMid );
				yL.set( yMid );
				gtmpL.set( gtmpMid );
			}
		}
		// Draws a vertical stub at the previous sample's input from y1 to yL, and one at the
		// current sample's input from yR to y2, leaving the narrowed jump undrawn.
		CLine( x1, yL, x1, y1 );
		CLine( x2, y2, x2, yR );
		discUpdate();
	}
	
	/**
	 * Compares the average of op1 and op2, formed with the same halving factor used for the
	 * bisection midpoint, with op3.
	 */
	private static int cmpMids( Operand op1, Operand op2, Operand op3 ) throws MathException
	{
		Operand op1Copy = new Operand(op1);
		Operand op2Copy = new Operand(op2);
		MathPack.fpadd(op1Copy, op2Copy);
		op2Copy.set( 0, -1, 50000000000000l );
		MathPack.fpmult(op1Copy, op2Copy);
		return op1Copy.compare( op3 );
	}
	
	private static int setSign( Operand op1, Operand op2 )
	{
		int cmp = op1.compare( op2 );

		if( cmp == 0 )
		{
			return 0x0;
		}

		if( cmp == 1 )
		{
			return 0x2;
		}

		return 1;
	}
	
	/**
	 * Stores (op3 - op2) / (op2 - op1) in gtmp and returns true; for example, 1, 3 and 7 give 4 /
	 * 2 = 2. It returns false, leaving gtmp unchanged, when op1 equals op2.
	 */
	private static boolean slope_ratio( Operand gtmp, Operand op1, Operand op2, Operand op3 )
				 throws MathException
	{
		// ratio of the slope (op2 -> op3) to the slope (op1 -> op2)
		Operand slope_den = new Operand( op2 );
		Operand pprx = new Operand( op1 );
		MathPack.fpsub( slope_den, pprx );
		if( slope_den.mant == 0 )
		{
			return false;
		}

		gtmp.set( op3 );
		pprx.set( op2 );
		MathPack.fpsub( gtmp, pprx );
		MathPack.fpdiv( gtmp, slope_den );
		return true;
	}

		/**
		 * Draws only the current sample, then shifts the history.
		 */
		private void discDrawPoint()  throws MathException
	   {
		CPoints(x2, y2);
		discUpdate();
	   }
		 
		/**
		 * Joins the previous sample to the current one through the clipping code, then shifts the
		 * history.
		 */
		private void  chkDrawLine()  throws MathException
		  {
		    CLine(x1, y1, x2, y2);
		    discUpdate();
		  }
		  
		  /**
		   * Moves the history one sample forward so that the next call to CLine3 sees this call's
		   * current sample as its previous one.
		   */
		  private void  discUpdate()
		  {
		    xp0 = xp1;
		    xp1 = xp2;
			xp2 = xp3;
			yp0.set(yp1);
			yp1.set(yp2);
			x0.set(x1);
			y0.set(y1);
		  
		  }
	
	
	
	/**
	 * True only for strictly increasing or strictly decreasing triples: (1,2,3) and (3,2,1) pass,
	 * while (1,1,2) and (1,3,2) fail.
	 */
	private static boolean isMonotonic( Operand x, Operand y, Operand z )
	{
		int cmp = x.compare( y );

		if( cmp == -1 ) // x < y
		{
			if( y.compare( z ) == -1 ) // y < z
			{
				return true;
			} 
			return false;
		} 

		if( cmp == 0 )
		{
			return false;
		} 

		if( y.compare( z ) < 1 ) // y <= z
		{
			return false;
		} 

		return true;
	}
	
	/**
	 * Converts a dependent value in place to value / delta + pxlHlp, rounded to a whole number,
	 * that is, a pixel row plus a fixed offset.
	 */
	private void yPxl( Operand gtmp )  throws MathException
	{

	  Operand op1 = new Operand( getDependentVariableDelta() );

	  MathPack.fpdiv(gtmp, op1 );

	  op1.set( pxlHlp );
	  MathPack.fpadd(gtmp, op1 );

	  MathUtil.round( gtmp, 0 );

	}
	
	/**
	 * Clips the segment to the window in Cohen-Sutherland fashion, working on copies, and draws
	 * the visible part; if one end is invalid, only the other end is drawn as a point.
	 */
	private void CLine( Operand x1, Operand y1, Operand x2, Operand y2 )  throws MathException
	{
		// clips the segment against the window and draws the visible part
		boolean slopePending = true;
		boolean noSlope = false;     // vertical or horizontal segment
		boolean firstMoved = false;
		// The counter is decremented before each pass, so at most nine clipping passes run before
		// the segment is abandoned.
		int tries = 10;
		boolean useSecond = false;
		Operand op1 = new Operand();
		Operand op2 = new Operand();
		Operand slope = new Operand();
		Operand clipX1 = new Operand( x1 );
		Operand clipX2 = new Operand( x2 );
		Operand clipY1 = new Operand( y1 );
		Operand clipY2 = new Operand( y2 );

		if( xyRndBoth( clipX1, clipY1 ) == -1 )
		{
		    CPoints(x2, y2);
			return;
		}

		if( xyRndBoth( clipX2, clipY2 ) == -1 )
		{
		    CPoints(x1, y1);
			return;
		}

		Operand newPntLt = new Operand( clipX1 );
		Operand newPntBt = new Operand( clipY1 );
		int prprx;

		while( true )
		{
			if( --tries == 0 )
			{
				return;
			}

			byte coder1 = outcodes( clipX1, clipY1 );
			byte coder2 = outcodes( clipX2, clipY2 );

			// Both ends lie beyond the same border, so the segment cannot cross the window.
			if( (coder1 & coder2) != 0 )
			{
				// both endpoints outside on the same side
				return;
			}
			
			// Both ends are inside, so the clipped segment is drawn.
			if( (coder1 | coder2) == 0 )
			{
				drawLine( clipX1, clipY1, clipX2, clipY2 );
				return;
			}

			// The slope is computed once from the first pass's endpoints; a zero dx or dy sets
			// noSlope, and then only the border coordinate is moved.
			if( slopePending )
			{
				// slope = (y2-y1)/(x2-x1)
				slopePending = false;
				op1.set( clipX2 );
				op2.set( clipX1 );
				if( slopexp( op1, op2, (byte)(coder1 & 0xc), (byte)(coder2 & 0xc) ) == -1 )
				{
					return;
				}
				
				MathPack.fpsub( op1, op2 );
				if( op1.mant == 0 )
				{
					noSlope = true;
				}
				else 
				{
					slope.set( op1 );
					op1.set( clipY2 );
					op2.set( clipY1 );

					if( slopexp( op1, op2, (byte)(coder1 & 0x3), (byte)(coder2 & 0x3) ) == -1 )
					{
						return;
					}
					
					MathPack.fpsub( op1, op2 );			
					if( op1.mant == 0 )
					{
						noSlope = true;
					}
					else
					{
						MathPack.fpdiv( op1, slope );
						slope.set( op1 );
					}
				}
			}
			
			// Once the first end is inside, every later pass clips the second end instead.
			if( useSecond || coder1 == 0 )
			{
				// first endpoint is inside, clip the second one
				useSecond = true;
				newPntLt.set( clipX2 );
				newPntBt.set( clipY2 );
				coder1 = coder2;
			}

			prprx = 0;

			// A bit above or below the dependent range takes priority; otherwise the point is
			// moved to the independent border it lies beyond.
			if( (coder1 & 1) == 0 && (coder1 & 2) == 0 )
			{
				if( (coder1 & 4) != 0 || (coder1 & 8) != 0 )
				{
					if( (coder1 & 4) != 0 )
					{
						op1.set( getIndependentVariableMax() );
					}
					else
					{
						op1.set( getIndependentVariableMin() );
					}
					newPntLt.set( op1 );

					if( !noSlope )
					{
						prprx = clNewPnt( false, clipX1, clipY1, clipX2, clipY2, slope, op1, useSecond, firstMoved );
						if( prprx == 0 )
						{
							newPntBt.set( op1 );
						}
					}
				}
			}
			else
			{
				if( (coder1 & 1) != 0 )
				{
					op1.set( getDependentVariableMax() );
				}
				else
				{
					op1.set( getDependentVariableMin() );
				}
				newPntBt.set( op1 );

				if( !noSlope )
				{
					prprx = clNewPnt( true, clipX1, clipY1, clipX2, clipY2, slope, op1, useSecond, firstMoved );
					if( prprx == 0 )
					{
						newPntLt.set( op1 );
					}
				}
			}

			// A nonzero result from clNewPnt ends clipping, and a single endpoint is drawn below.
			if( prprx != 0 )
			{
				break;
			}

			// The moved end is written back and its outcode is recomputed on the next pass.
			if( useSecond )
			{
				clipX2.set( newPntLt );
				clipY2.set( newPntBt );
				continue;
			}

			firstMoved = true;
			clipX1.set( newPntLt );
			clipY1.set( newPntBt );
		}
		
		// -1 draws the first, possibly already moved, end; -2 draws the second.
		if( prprx == -1 )
		{
			CPoints( clipX1, clipY1 );
		}
		else
		{
			CPoints( clipX2, clipY2 );
		}
	}	

	/**
	 * Pixel coordinates with x counted from the left and y from the bottom, as drawIPoint expects.
	 */
	private class ScreenPoint
	{
		private int x;
		private int y;
		
		private ScreenPoint( int x, int y )
		{
			this.x = x;
			this.y = y;
		}
	}

    /**
     * Returning false tells AWT that no further updates about the image are needed.
     */
    @Override
    public boolean imageUpdate( Image img, int infoflags, int x, int y, int width, int height )
    {
        return false;
    }
}
