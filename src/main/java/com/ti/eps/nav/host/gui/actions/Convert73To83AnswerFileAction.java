/*
 * Lets the user pick a TI-73 appvar file, checks that it parses as an answer assessment, and
 * writes a TI-83 Plus answer appvar beside it. The steps run in order: choose the file, parse it
 * as a device file, check its data type, read its data block as an assessment, confirm it is an
 * answer file, derive the output name, then convert. Each failing step shows an error dialog and
 * returns, so later steps only see a file that passed every earlier check.
 */
package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.calc.TiCalc;
import com.ti.eps.calc.dbus.DeviceFile;
import com.ti.eps.calc.ti73.Ti73Constants;
import com.ti.eps.calc.ti83Plus.Ti83PlusConstants;
import com.ti.eps.calc.z80.assessment.Z80AssessmentFile;
import com.ti.eps.calc.z80.assessment.Z80AssessmentFileAnswer;
import com.ti.eps.calc.z80.assessment.Z80AssessmentFileReader;
import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.service.sync.AnswerVarConverter;

import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/**
 *   Shows a dialog for picking a TI-73 answer appvar and writes an equivalent
 *   TI-83 Plus answer appvar next to it.
 */
public class Convert73To83AnswerFileAction extends AbstractAction
{
  private static final Logger logger = Logger.getLogger(Convert73To83AnswerFileAction.class.getName());

  public Convert73To83AnswerFileAction()
  {
    super(MessageUtils.lookupMessage("action.convert73To83AnswerFile.text"));
  }

  public void actionPerformed(ActionEvent event)
  {
    JFileChooser fileChooser = new JFileChooser();

    fileChooser.setFileFilter(
      new FileFilter()
      {
        // Shows directories so the user can navigate, plus files whose lowercased name ends with
        // the TI-73 appvar extension.
        public boolean accept(File file)
        {
          String filename = file.getName().toLowerCase();
          return (filename.endsWith("." + Ti73Constants.DATA_TYPE_APPVAR.getExtension())
              || file.isDirectory());
        }

        public java.lang.String getDescription()
        {
          return "73 Appvars";
        }
      });
      Application app = Application.getInstance();
      JFrame appFrame = app.getGui().getAppFrame();
      int returnVal = fileChooser.showOpenDialog(appFrame);
      // Cancel or a dialog error ends the action silently.
      if (returnVal != JFileChooser.APPROVE_OPTION)
        return;
      logger.log(Level.FINE,"Reading answer appvar: " + fileChooser.getSelectedFile().getName());
      Z80AssessmentFile assessment = null;
      DeviceFile deviceFile = null;
      try
      {
        deviceFile = TiCalc.parseDeviceFile(fileChooser.getSelectedFile());
      }
      catch (IOException e)
      {
        JOptionPane.showMessageDialog(appFrame, "Error reading appvar: \"" + fileChooser.getSelectedFile().getName() + "\"", "ERROR", JOptionPane.ERROR_MESSAGE);
        return;
      }
      deviceFile.getDeviceCode();
      // Rejects files that parse but are not TI-73 appvars.
      if (!deviceFile.getDataType().equals(Ti73Constants.DATA_TYPE_APPVAR))
      {
        JOptionPane.showMessageDialog(appFrame, "Selected file: \"" + fileChooser.getSelectedFile().getName() + "\" is not a TI-73 appvar.", "ERROR: Wrong File Type", JOptionPane.ERROR_MESSAGE);
        return;
      }
      // The appvar's data block, not the whole file, is what holds the assessment.
      byte[] fileBytes = deviceFile.getDatablock();
      ByteArrayInputStream bais = new ByteArrayInputStream(fileBytes);
      try
      {
        assessment = Z80AssessmentFileReader.readFile(bais);
      }
      catch (IOException e)
      {
        JOptionPane.showMessageDialog(appFrame, "Error parsing assessment appvar: \"" + fileChooser.getSelectedFile().getName() + "\"", "ERROR", JOptionPane.ERROR_MESSAGE);
        return;
      }
      // Only answer assessments can be converted; other assessment kinds are refused here.
      if (!assessment.isAnswer())
      {
        JOptionPane.showMessageDialog(appFrame, "Not an answer usefile appvar: \"" + fileChooser.getSelectedFile().getName() + "\"", "Invalid file type", JOptionPane.ERROR_MESSAGE);
        return;
      }
      String fname83 = fileChooser.getSelectedFile().getName();
      String ext83 = "." + Ti83PlusConstants.DATA_TYPE_APPVAR.getExtension();
      // Replaces the last extension with the TI-83 Plus appvar extension, e.g. "quiz.a" becomes
      // "quiz" plus that extension. A name with no dot, or one whose only dot is at position 0
      // such as ".a", keeps its full name and gets the extension appended.
      int extPos = fname83.lastIndexOf('.');
      if (extPos > 0)
        fname83 = fname83.substring(0, extPos) + ext83;
      else
        fname83 += ext83;
      // Writes into the same directory as the source file.
      File destFile = new File(fileChooser.getSelectedFile().getParent(), fname83);
      logger.log(Level.FINE,"Converting to answer appvar: " + fname83);
      try
      {
        // The cast assumes an answer assessment is a Z80AssessmentFileAnswer; the original
        // variable name bytes are passed along with it.
        AnswerVarConverter.convertFile73To83((Z80AssessmentFileAnswer)assessment, deviceFile.getName().toBytes(), destFile);
      }
      catch (IOException e)
      {
        // No return is needed here because conversion is the last step.
        JOptionPane.showMessageDialog(appFrame, "Error converting answer appvar from " + fileChooser.getSelectedFile().getName() + " to " + destFile, "ERROR", JOptionPane.ERROR_MESSAGE);
      }
  }
}
