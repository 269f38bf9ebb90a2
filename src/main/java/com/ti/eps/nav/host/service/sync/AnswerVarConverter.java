/*
 * Builds a TI-83 Plus appvar from a TI-73 answer, using the given name bytes as its token name,
 * and saves it to the output file.
 */
package com.ti.eps.nav.host.service.sync;

import com.ti.eps.calc.TiCalc;
import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.dbus.DeviceFile;
import com.ti.eps.calc.ti83Plus.Ti83PlusConstants;
import com.ti.eps.calc.z80.assessment.Z80AssessmentFileAnswer;

import java.io.File;
import java.io.IOException;

/**
 * Turns a TI-73 answer appvar into the TI-83 Plus appvar of the same name.
 */
public final class AnswerVarConverter {

    private AnswerVarConverter() {
    }

    public static void convertFile73To83(Z80AssessmentFileAnswer answer, byte[] name, File out) throws IOException {
        DeviceFile f = TiCalc.newDeviceFile(Ti83PlusConstants.DATA_TYPE_APPVAR);
        f.setName(TiCalc.newTokenString(DBUSDeviceCode.UNIT_83PLUS, name));
        // The data block is the answer serialized again for the 83 Plus, not the TI-73 bytes.
        f.setDatablock(answer.toByteArray(DBUSDeviceCode.UNIT_83PLUS));
        f.saveAs(out);
    }
}
