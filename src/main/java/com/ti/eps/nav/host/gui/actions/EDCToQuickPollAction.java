/*
 * Lets the user pick a file, parses it as document data through DataModelFactory and starts a
 * quick poll on a nested child of the result through a new Navigator.
 */
package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.content.dataModel.DataModelFactory;
import com.ti.eps.content.dataModel.DocumentDataModel;
import com.ti.eps.content.dataModel.EDCCompatabilityException;
import com.ti.eps.content.dataModel.qti.QTIParsingException;
import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.scripting.navigator.Navigator;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

public class EDCToQuickPollAction extends AbstractAction {

    public EDCToQuickPollAction() {
        super(MessageUtils.lookupMessage("action.edcToQuickPoll.text"));
    }

    public void actionPerformed(ActionEvent evt) {
        JFileChooser chooser = new JFileChooser();
        // The chooser's return code is ignored; a cancelled chooser is detected through the null
        // selected file below.
        chooser.showOpenDialog(Application.getInstance().getGui().getAppFrame());
        File f = chooser.getSelectedFile();
        // Nothing chosen (dialog cancelled)
        if(f == null)
            return;
        DocumentDataModel ddm = null;
        try {
            // Any of the four caught exceptions leaves ddm null, so a file that cannot be read or
            // parsed only prints a stack trace and starts no poll.
            ddm = DataModelFactory.unmarshallDocumentData(new FileInputStream(f));
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (QTIParsingException e) {
            e.printStackTrace();
        }
        catch (EDCCompatabilityException e) {
            e.printStackTrace();
        }
        
        // The poll gets the first child at each of three levels below the document.
        if(ddm != null)
            new Navigator().getQuickPoll().startPoll(ddm.getChild(0).getChild(0).getChild(0));
    }

}
