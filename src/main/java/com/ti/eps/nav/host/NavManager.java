package com.ti.eps.nav.host;

import java.io.File;
import java.util.logging.Logger;

import javax.swing.BoundedRangeModel;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.SwingUtilities;

/**
 * This class is used by the Nav application to interface with the JNI based navmgr layer. It
 * maintains a percentage value that can be used by the GUI, and exposes the ability for the GUI to
 * disable Power Management.
 * 
 */
public class NavManager
{

	/**
	 * Power-management failures are reported only through this logger and never thrown.
	 */
	private static final Logger LOGGER = Logger.getLogger("NavManager");

	/**
	 * Progress is a percentage from 0 to 100.
	 */
	private static final int MAX = 100;
	private static final int MIN = 0;
	/**
	 * Extent 0, so the value can reach MAX.
	 */
	private static final int EXTENT = 0;

	/**
	 * The model starts at 0. It is changed only on the event thread, through invokeLater.
	 */
	private DefaultBoundedRangeModel rangeModel = new DefaultBoundedRangeModel(EXTENT, MIN, MIN, MAX);

	/**
	 * Loaded from "lib" relative to the working directory when the class is first used. If the
	 * library is missing, UnsatisfiedLinkError stops the class from loading.
	 */
	static
	{
		// mapLibraryName adds the platform prefix and suffix, for example navmgr_jni.dll on
		// Windows.
		String libraryName = System.mapLibraryName("navmgr_jni");
		File library = new File("lib", libraryName);
		System.load(library.getAbsolutePath());
	}

	/**
	 * Method provide access to the data model.
	 * 
	 */
	public BoundedRangeModel getRangeModel()
	{

		// The same instance for the life of this object, so listeners added by the GUI stay
		// attached.
		return this.rangeModel;
	}

	/**
	 * Called by the JNI layer with the current progress value, which is stored in the range model.
	 */
	void callback(final int progress)
	{

		// ensure that the bounded range model is updated by the JNI thread in
		// such a manner that it will be seen by the AWT thread - thus the
		// update is done using the SwingUtilities' invokeLater method...
		SwingUtilities.invokeLater(new Runnable()
		{

			// Values outside 0 to 100 are clamped by DefaultBoundedRangeModel.
			public void run()
			{

				// Runs on the event thread, so Swing listeners are notified on the thread they
				// expect.
				NavManager.this.rangeModel.setValue(progress);
			}
		});
	}

	/**
	 * Disables power management by notifying the native layer that the hubs are starting. Resets
	 * the progress value first.
	 */
	public void disablePowerManagement()
	{

		// a write operation has been invoked - reset the range model
		resetValue();

		// now invoke the native method for disabling power management
		if (!NavHubsNotifyStarting())
		{
			// Only logged. Callers are not told about the failure.
			LOGGER.severe("disablePowerManagement() failed");
		}
	}

	/**
	 * Enables power management by notifying the native layer that the hubs are stopping. Resets
	 * the progress value first.
	 */
	public void enablePowerManagement()
	{

		// a write operation has been invoked - reset the range model
		resetValue();

		// now invoke the native method for enabling power management
		if (!NavHubsNotifyStopping())
		{
			// Only logged, as in disablePowerManagement.
			LOGGER.severe("enablePowerManagement() failed");
		}
	}

	/**
	 * Resets the work through internal percentage. This is called whenever a write operation is
	 * invoked against the API.
	 */
	private void resetValue()
	{

		// ensure that the bounded range model is updated by this thread,
		// whatever it is, in such a manner that it will be seen by the
		// AWT thread - thus the update is done using the SwingUtilities'
		// invokeLater method...
		SwingUtilities.invokeLater(new Runnable()
		{

			// The reset is queued before the native call starts. Progress posted later by the
			// native side therefore lands after it, and the reset does not overwrite it.
			public void run()
			{

				// Back to 0 for the next operation.
				NavManager.this.rangeModel.setValue(MIN);
			}
		});
	}

	/** native method. */
	private native boolean NavHubsNotifyStopping();

	/** native method. */
	private native boolean NavHubsNotifyStarting();

}
