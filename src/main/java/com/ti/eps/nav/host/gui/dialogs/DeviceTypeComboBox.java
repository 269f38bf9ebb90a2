package com.ti.eps.nav.host.gui.dialogs;

import com.ti.eps.nav.host.MessageUtils;

import javax.swing.JComboBox;

/**
 * Choice of the calculator type of a class. The item at each index names the device type of that
 * number, as ClassPeriod stores it: 0 for the TI-83/84 family, 1 for the TI-73.
 */
public class DeviceTypeComboBox extends JComboBox {

    /**
     * Message keys of the device type names, indexed by device type.
     */
    private static final String[] DEVICE_TYPE_KEYS = {
        "status.deviceType.TI83-84Family.text", "status.deviceType.TI73.text" };

    public DeviceTypeComboBox() {
        // Item indexes follow the key array order, so each index equals a device type. A new key
        // must be appended to keep stored types meaning the same.
        for (int i = 0; i < DEVICE_TYPE_KEYS.length; i++) {
            addItem(MessageUtils.lookupMessage(DEVICE_TYPE_KEYS[i]));
        }
    }

    /**
     * @return the device type chosen.
     */
    public int getSelectedDeviceType() {
        // Returns -1 when no item is selected, which is not a device type.
        return getSelectedIndex();
    }

    /**
     * @param deviceType the device type to show as chosen.
     */
    public void setDeviceType(int deviceType) {
        // JComboBox rejects an index below -1 or past the last item with IllegalArgumentException.
        setSelectedIndex(deviceType);
    }

    /**
     * @param name a device type name as the box shows it.
     * @return the device type of that name, or 0 for a name the box does not show.
     */
    static int toDeviceType(String name) {
        for (int i = 0; i < DEVICE_TYPE_KEYS.length; i++) {
            // Compares against the current message text, so the name must come from the same
            // message lookup.
            if (MessageUtils.lookupMessage(DEVICE_TYPE_KEYS[i]).equals(name)) {
                return i;
            }
        }
        // An unknown name maps to 0, so it cannot be told apart from the TI-83/84 family name.
        return 0;
    }
}
