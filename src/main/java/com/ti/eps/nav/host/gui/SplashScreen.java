package com.ti.eps.nav.host.gui;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

public class SplashScreen extends JDialog implements ActionListener {

   // Percentage values for past 100 progress bar
   // updates.  The first time setProgressBarValue() is
   // called, values[0] is set to the value to the param 
   // used. The 100th time this method is called, values[99] 
   // is set to that param value.
   private int values[] = new int[100];

   // Times that setProgressBarValue() method is called.
   private long times[] = new long[100];

   // Index to values[] and times[] (the array element that
   // value and time will be stored in during the next 
   // invocation of setProgressBarValue()).
   private int ind;

   private JProgressBar progressBar = new JProgressBar();

   // Time that this SplashScreen was shown at.
   private long timeShownAt;
   
   // Least amount of time, in milliseconds, that
   // this SplashScreen should be visible, once shown.
   private int minVisibleTime;

   // Timer Object for waiting until SplashScreen
   // has been visible for at least minVisibleTime
   // millisecs before disposing itself.
   private Timer disposeTimer;
   
   /**
    * Compared by reference in setProgressBarValue, so only this constant, not an equal string,
    * means "keep the current text".
    */
   private static final String NO_STRING = "noString";
   
   /**
    * Constructor.
    *
    * @param splashIcon  the image shown above the progress bar
    */
   public SplashScreen(Icon splashIcon) {
      this(splashIcon, 1000);
   }
   
   /**
    * Constructor.
    *
    * @param splashIcon  the image shown above the progress bar
    * @param minVisibleTime   the least amount of time, in
    *    milliseconds, that this SplashScreen should be 
    *    visible, once shown, before disposing itself.
    */
   public SplashScreen(Icon splashIcon, int minVisibleTime) {
       
      // set the amount of time this SplashScreen 
      // should be visible before disposing itself
      this.minVisibleTime = minVisibleTime;
      
      setUndecorated(true);
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      JLabel labelWithIcon = new JLabel(splashIcon);

      progressBar.setBorderPainted(false);
      progressBar.setStringPainted(true);

      // For indeterminate progress bar:
      progressBar.setIndeterminate(true);

      // For determinate progress bar:
      progressBar.setMaximum(100);

      getContentPane().add(labelWithIcon, BorderLayout.CENTER);
      getContentPane().add(progressBar, BorderLayout.SOUTH);

      pack();
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

      // center screen on display
      setLocation((screenSize.width-getWidth())/2, (screenSize.height-getHeight())/2);
   }

   /**
    * Set SplashScreen with a determinate progress bar
    * and show it.
    *
    * @param percent  the next percentage of 
    *    the splash screen's components loaded
    */
   public void setProgressBarValue(int percent) {
      setProgressBarValue(percent, NO_STRING);
   }

   /**
    * Set SplashScreen with a determinate progress bar
    * and show it. The String parameter is what the
    * progress bar's string text is set to.
    *
    * @param percent  the next percentage of 
    *    the splash screen's components loaded
    * @param s  the next string text that is
    *    to be used for the progress bar
    */
   public void setProgressBarValue(int percent, String s) {

      values[ind] = percent;

      // save the current time, in milliseconds
      times[ind] = System.currentTimeMillis();

      // increment ind for the next setProgressBarValue() invocation
      if (ind+1 < values.length)
         ind++;

      progressBar.setIndeterminate(false);
      progressBar.setValue(percent);
      if (s != NO_STRING)
         progressBar.setString(s);
      // Showing through this override records timeShownAt on the first call only.
      setVisible(true);
   }
   
   /**
	 * 
	 * Set the least amount of time this SplashScreen should be
	 * visible to the user, in milliseconds, before disposing itself.
	 * The default is 1000 ms.
	 * 
	 * @param msecs  the least amount of time this SplashScreen
	 *    should be visible to the user, in milliseconds. 
	 */
	 public void setMinVisibleTime(int msecs) {
	 	minVisibleTime = msecs;
	 }
	 
	 /**
	  * 
	  * @return  the amount of time this SplashScreen should be
	  *   visible to the user, in milliseconds, before disposing itself. 
	  */
	 public int getMinVisibleTime() {
	 	return minVisibleTime;
	 }
	 
	/**
	 * Sets the visibility of this component and records
	 * the time that method was called if component 
	 * was not already visible.
	*/
	public void setVisible(boolean b) {
		// Set time that this SplashScreen was shown
		if (!isVisible()) {
			timeShownAt = System.currentTimeMillis();
		}
		super.setVisible(b);
	}
	
	/**
	 * Shows this component and records
	 * the time that method was called if component 
	 * was not already visible.
	*/
	public void show() {
		// Set time that this SplashScreen was shown
		if (!isVisible()) {
			timeShownAt = System.currentTimeMillis();
		}
		super.show();
	}
	 
	/**
	 * Disposes of this component once it has been visible
	 * for at least minVisibleTime milliseconds.
	 */
	public void dispose() {
		// dispose is redirected so every caller gets the minimum-visible delay.
		delayedDispose();
	}
	
	/* Called when the disposeTimer Object is ready
	 * to check if this SplashScreen can be disposed of yet.
	*/
	public void actionPerformed(ActionEvent e) {
		// Time still owed; e.g. minVisibleTime 1000 and shown 700 ms ago gives 300, so it keeps
		// waiting.
		int timeToWait = (int)(minVisibleTime - (System.currentTimeMillis() - timeShownAt));
		
		// If minVisibleTime msecs have not elapsed yet
		// since SplashScreen was made visible...
		if (timeToWait > 0) {
			// Keeps the dialog visible until time is up; this goes around the override so
			// timeShownAt is not reset.
			super.setVisible(true);
		}
		// Else SplashScreen has been visible for at least
		// minVisibleTime msecs, so it can now be disposed of.
		else {
			disposeTimer.stop();
			disposeTimer = null;
			super.dispose();
		}
	}// end of actionPerformed()
	
	/**
	 * Disposes of this component only after this component
	 * has been visible to the user for at least minVisibleTime
	 * millisecods.
	*/
	public void delayedDispose() {
		int timeToWait = (int)(minVisibleTime - (System.currentTimeMillis() - timeShownAt));
		// Only one timer is created; a dispose call while the timer is already running disposes at
		// once.
		if ( timeToWait > 0 && disposeTimer == null ) {
			// Wait half second (500 ms) before checking again
			disposeTimer = new Timer(500, this);
			disposeTimer.start();
		}
		else {
			super.dispose();
		}
	}

	/**
    * Prints out the recorded progress values together with
    * the percentage of elapsed time at which each was set.
    */
   public void printTimes() {
      long oldestTime = times[0];
      // Needs at least one recorded value; with ind 0, times[-1] throws. If all times are equal,
      // timeSpan is 0 and the percentages are not meaningful.
      long timeSpan = times[ind-1] - oldestTime;
      int currentPercent;
      for (int i=0; i < ind; i++) {
         currentPercent = (int) Math.round(100.0 *
            (times[i] - oldestTime) / timeSpan);
         System.out.println("i=" + i + "\t, value_used=" + values[i] +
            "\t, actual_percent=" + currentPercent);
      }
   }// end of printTimes()
}
