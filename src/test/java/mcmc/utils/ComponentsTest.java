/*
 * Exercises MCFileDialog, MCLogPanel and XMLWriteOptionDialog, mostly by running their own main
 * methods. The Driver's answers are registered before each main call, and the assertions after the
 * call rely on main having shown and finished its dialog by the time it returns. closeWindows
 * disposes whatever each demo left showing.
 */
package mcmc.utils;

import static mcmc.Driver.*;
import static org.junit.Assert.*;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import javax.swing.JLabel;
import javax.swing.JTextArea;

import mcmc.xml.XMLWriteOptionDialog;

import org.junit.After;
import org.junit.Test;

/** The small components, through their own demos. */
public class ComponentsTest {

    @After
    public void closeWindows() {
        closeAll();
    }

    @Test
    public void fileDialogFilters() {
        MCFileDialog dialog = new MCFileDialog();
        assertTrue(dialog.accept(new File("any.txt")));
        assertEquals("All Files", dialog.getDescription());
        // The description lists each extension after a space. a.XML is rejected, so the match is
        // case-sensitive, and the directory src is still accepted.
        dialog.setFilters(new String[] {".xml", ".dtd"});
        assertEquals(" .xml .dtd", dialog.getDescription());
        assertTrue(dialog.accept(new File("a.dtd")));
        assertFalse(dialog.accept(new File("a.XML")));
        assertTrue(dialog.accept(new File("src")));
    }

    @Test
    public void fileDialogDemoPrintsTheChosenNames() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is captured here and put back in the finally block, even if main throws.
        System.setOut(new PrintStream(printed, true));
        try {
            // The chooser gets absolute files, yet only their names are printed, each on its own
            // line.
            choose("Directory Selection", new File("pom.xml").getAbsoluteFile(), new File("README.md").getAbsoluteFile());
            MCFileDialog.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals("pom.xml\nREADME.md\n", printed.toString());
    }

    @Test
    public void logPanelShowsTheLastLineAndTheWholeLog() {
        MCLogPanel.main(new String[0]);
        MCLogPanel log = null;
        // The demo's frame is found by polling the showing frames for up to about 5 s.
        for (int i = 0; i < 100 && log == null; i++, pause(50)) {
            for (Frame f : Frame.getFrames()) if (f.isShowing()) log = find(f, MCLogPanel.class);
        }
        // The label is expected to show the last line logged, while the view button opens a
        // LogView window with every line.
        assertEquals("Input 2", ((JLabel) get(log, "label")).getText());
        final MCLogPanel panel = log;
        onEdt(() -> ((javax.swing.JButton) get(panel, "viewBtn")).doClick());
        assertEquals("Hello\nInput 2\n", find(waitFor("LogView"), JTextArea.class).getText());
    }

    @Test
    public void writeOptionDialogDemoShowsTheOptions() {
        // The one-slot array lets the watcher's lambda hand the dialog back to the test.
        final XMLWriteOptionDialog[] shown = new XMLWriteOptionDialog[1];
        when("Filter Options Dialog", w -> {
            shown[0] = (XMLWriteOptionDialog) w;
            button(w, "Cancel").doClick();
        });
        XMLWriteOptionDialog.main(new String[0]);
        // Pressing Cancel leaves the defaults as they are: newline, indent and trim on; comment
        // filtering and omit-encoding off; and the dialog hidden.
        assertTrue(shown[0].getNewlineOpt() && shown[0].getIndentOpt() && shown[0].getTrimTextOpt());
        assertFalse(shown[0].isShowing() || shown[0].getFilterCommentOpt() || shown[0].getOmitEncodingOpt());
    }
}
