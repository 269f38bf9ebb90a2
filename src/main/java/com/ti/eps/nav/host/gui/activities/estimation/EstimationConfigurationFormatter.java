/*
 * Packs an estimation configuration into a byte array for the device and throws for any device
 * code other than UNIT_73. The bytes are written in this order: the app name, the context code, a
 * zero byte, a settings byte with the resubmit bit, and a second settings byte with the reentry
 * bit. Then come the version, the type identifier, the wedge or column count, the row count, the
 * uppercased prompt as a font string of at most MAX_PROMPT_LENGTH, and a final zero.
 */
package com.ti.eps.nav.host.gui.activities.estimation;

import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.dbus.DBUSDeviceHandler;
import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.gui.activities.ActivityConfiguration;
import com.ti.eps.nav.host.gui.activities.ActivityConfigurationFormatter;
import com.ti.eps.nav.host.gui.activities.ActivityType;
import com.ti.eps.nav.host.gui.activities.ConfigurationFormatter;

import java.nio.ByteBuffer;

public class EstimationConfigurationFormatter implements ConfigurationFormatter {
	/**
	 * EstimationActivityConfigurationPanel enforces this same 20-character limit before saving.
	 */
	public static final int MAX_PROMPT_LENGTH = 20;
	private static final int REENTRY_ON = 1;
	private static final int RESUBMIT_ALLOWED = 4;

	public byte[] getConfigData(ActivityConfiguration config, boolean roleMode) {
		ByteBuffer buf = ByteBuffer.allocate(255);
		DBUSDeviceCode code = Application.getDeviceCode();
		DBUSDeviceHandler handler = Application.getDeviceHandler();
		handler.getMathContext();
		handler.getMathConverter();
		// The check runs before anything is written, so an unsupported device produces no data.
		if (code != DBUSDeviceCode.UNIT_73) {
			throw new IllegalStateException("Estimation is only supported on the TI-73");
		}
		EstimationConfiguration estConfig = config.getEstimationConfiguration();
		ActivityType at = config.getActivityType();

		ActivityConfigurationFormatter.fillActivityAppName(buf, at);
		buf.put(at.getContextCode());

		buf.put((byte) 0);

		byte settings = 0;
		if (estConfig.isResubmitAllowed()) {
			settings |= RESUBMIT_ALLOWED;
		}
		buf.put(settings);

		// The second settings byte sets REENTRY_ON (value 1) only when not in role mode.
		settings = 0;

		if (!roleMode) {
			settings |= REENTRY_ON;
		}

		buf.put(settings);

		buf.put((byte) estConfig.getVersion());

		buf.put((byte) estConfig.getEstimationType().getIdentifier());
		// A sliced circle stores its wedge count in the slot used for the column count, while the
		// row count is written for every type.
		if (estConfig.getEstimationType() == EstimationType.SLICED_CIRCLE) {
			buf.put((byte) estConfig.getNumWedgeSlices());
		} else {
			buf.put((byte) estConfig.getNumColSlices());
		}
		buf.put((byte) estConfig.getNumRowSlices());

		ActivityConfigurationFormatter.fillFontString(buf, estConfig.getPrompt().toUpperCase(), MAX_PROMPT_LENGTH);

		buf.put((byte) 0);

		// flip sets the limit to the number of bytes written, so the returned array holds exactly
		// those bytes and none of the unused part of the 255-byte buffer.
		buf.flip();
		byte[] data = new byte[buf.limit()];
		buf.get(data);

		return data;
	}

}
