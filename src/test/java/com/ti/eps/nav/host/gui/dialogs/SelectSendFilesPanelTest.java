/*
 * Checks that the send wizard's file panel, given only a file it cannot send, reports invalid
 * initial files and refuses to continue, and that getResult throws CantContinueException. It also
 * checks that the static acceptance check takes the .edc file but not a directory.
 */
package com.ti.eps.nav.host.gui.dialogs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ti.eps.nav.host.gui.dialogs.wizard.SimpleWizardPanel;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The send wizard's file step cannot go on without a file it can send.
 */
public class SelectSendFilesPanelTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void fileStepNeedsASendableFile() throws Exception {
        File text = folder.newFile("notes.txt");
        File document = folder.newFile("quiz.edc");
        SelectSendFilesPanel panel = new SelectSendFilesPanel("Send", Arrays.asList(text));
        assertTrue(panel.isInitializedWithInvalidFiles());
        assertFalse(panel.canContinue());
        try {
            panel.getResult();
            // Reached only if getResult returned instead of throwing.
            fail("no file chosen");
        } catch (SimpleWizardPanel.CantContinueException e) {
        }
        assertTrue(SelectSendFilesPanel.canAcceptFile(document));
        // The temporary folder's root is a directory, which must be refused.
        assertFalse(SelectSendFilesPanel.canAcceptFile(folder.getRoot()));
    }
}
