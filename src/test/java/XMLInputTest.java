import static org.junit.Assert.*;

import java.awt.Window;
import java.io.File;

import javax.swing.JTree;

import mcmc.Driver;

import org.jdom.Element;
import org.junit.After;
import org.junit.Test;

/** The main window, started as its users start it. */
public class XMLInputTest {

    @After
    public void closeWindows() {
        for (Window w : Window.getWindows()) w.dispose();
    }

    @Test
    public void startShowsTheFileGivenAsArgument() throws Exception {
        File f = Driver.write("start.xml", "<r><x>one</x></r>");
        XMLInput.main(new String[] {f.getPath()});
        XMLInput frame = (XMLInput) Driver.waitFor("XMLInput");
        assertTrue(frame.isShowing());
        assertEquals(3, frame.getJMenuBar().getMenuCount());
        JTree tree = Driver.get(frame.XMLPanel, "tree");
        assertEquals("r", ((Element) tree.getModel().getRoot()).getName());
    }

    @Test
    public void aTemplateFromTheBoxOpensInTheEditor() {
        XMLInput frame = new XMLInput();
        assertEquals("Select Template", frame.TypeSelectionBox.getItemAt(0));
        assertEquals("New Template", frame.TypeSelectionBox.getItemAt(1));
        assertEquals("FGDC_Metadata.xml", frame.TypeSelectionBox.getItemAt(2));
        frame.TypeSelectionBox.setSelectedIndex(2);
        assertEquals("metadata", frame.XMLPanel.doc.getRootElement().getName());
        assertEquals(0, frame.TypeSelectionBox.getSelectedIndex());
    }

    @Test
    public void helpHandsTheGuideToTheBrowser() throws Exception {
        new XMLInput().showHelp();
        assertNotNull(Driver.browsed("file:help/Help\\.pdf"));
    }
}
