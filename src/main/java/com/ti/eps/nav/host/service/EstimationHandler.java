package com.ti.eps.nav.host.service;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.gui.activities.ActivityData;
import com.ti.eps.nav.host.gui.activities.estimation.EstimationType;
import com.ti.eps.nav.host.gui.activities.estimation.EstimationUserData;
import com.ti.eps.nav.host.model.roster.Person;
import com.zendazo.navstack.NavstackAddress;
import com.zendazo.navstack.NavstackPacket;

import java.util.Arrays;
import java.util.BitSet;
import java.util.logging.Logger;

/**
 * Turns an ESTIMATION_RESULTS packet into an estimate of the activity data. Layout after the
 * opcode 0x28: the shape's identifier, then for a sliced rectangle columns and rows and for a
 * sliced circle the wedges (one byte each), followed by the selected slices as bits (slice i is
 * bit i % 8 of byte i / 8); for a shaded shape the whole and the shaded height or angle, each
 * an unsigned 16-bit big-endian number.
 */
class EstimationHandler {

    private static final Logger log = Logger.getLogger(EstimationHandler.class.getName());

    EstimationHandler() {
    }

    /**
     * @param replace true to replace the user's current estimate, false to add another one
     */
    void processEstimation(Person user, NavstackAddress address, NavstackPacket packet, boolean replace) {
        final byte[] d = packet.getData();
        // Skip the opcode byte.
        int i = packet.getOffset() + 1;
        // Masking with 0xFF reads each byte as 0 to 255; for example, 0xC8 gives 200, not -56.
        final EstimationType type = EstimationType.find(d[i++] & 0xFF);
        final EstimationUserData.SelectionInfo info;
        if (type == EstimationType.SLICED_RECTANGLE) {
            final int cols = d[i++] & 0xFF;
            final int rows = d[i++] & 0xFF;
            // For example, 3 columns by 4 rows give 12 slices, read from the next 2 bytes.
            info = new EstimationUserData.SlicedRowColumnSelectionInfo(cols, rows, bits(d, i, cols * rows));
        } else if (type == EstimationType.SLICED_CIRCLE) {
            final int wedges = d[i++] & 0xFF;
            info = new EstimationUserData.SlicedWedgesSelectionInfo(wedges, bits(d, i, wedges));
        } else if (type != null) {
            // Big-endian: for example, the bytes 0x01 0x2C give 300.
            final int whole = (d[i] & 0xFF) << 8 | d[i + 1] & 0xFF;
            final int shaded = (d[i + 2] & 0xFF) << 8 | d[i + 3] & 0xFF;
            info = type == EstimationType.SHADE_CIRCLE
                ? new EstimationUserData.ShadedWedgesSelectionInfo(whole, shaded)
                : new EstimationUserData.ShadedHeightSelectionInfo(whole, shaded);
        } else {
            // i has already moved past the shape byte, so d[i - 1] is the unknown identifier.
            log.warning("[" + address + "] unknown estimation shape " + (d[i - 1] & 0xFF));
            return;
        }
        final ActivityData data = Application.getInstance().getGui().getActivities().getActivityData();
        final EstimationUserData estimate = new EstimationUserData(user, type, info);
        if (replace) {
            data.addOrUpdateEstimate(estimate);
        } else {
            data.addEstimate(estimate);
        }
    }

    private static BitSet bits(byte[] d, int offset, int count) {
        // (count + 7) / 8 rounds up: 12 slices take 2 bytes, and 0 slices take none.
        // BitSet.valueOf puts bit i % 8 of byte i / 8 at index i, which matches the packet layout.
        return BitSet.valueOf(Arrays.copyOfRange(d, offset, offset + (count + 7) / 8));
    }
}
