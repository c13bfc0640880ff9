package mcmc.xml;

import static mcmc.Driver.*;
import static org.junit.Assert.*;

import java.awt.Window;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The editor panel in a frame, as its main and XMLInput join it, driven through its dialogs. */
public class XMLEditorPanelTest {

    javax.swing.JFrame frame;
    XMLEditorPanel panel;
    JTree tree;

    @Before
    public void show() {
        frame = new javax.swing.JFrame("XMLEditor");
        panel = new XMLEditorPanel(frame);
        frame.getContentPane().add(panel);
        frame.setSize(500, 300);
        frame.setVisible(true);
        tree = get(panel, "tree");
    }

    @After
    public void close() {
        for (Window w : Window.getWindows()) w.dispose();
    }

    TreePath select(String... names) {
        Object node = tree.getModel().getRoot();
        TreePath path = new TreePath(node);
        for (String name : names) {
            node = ((Element) node).getChild(name);
            path = path.pathByAddingChild(node);
        }
        final TreePath p = path;
        onEdt(() -> tree.setSelectionPath(p));
        return path;
    }

    String xml() {
        return new XMLOutputter().outputString(panel.doc);
    }

    @Test
    public void selectingAnElementShowsItsFGDCName() throws Exception {
        panel.openXML(write("fgdc.xml", "<metadata><idinfo/><mine/></metadata>").getPath());
        JLabel label = get(panel, "LabelName");
        select("idinfo");
        assertEquals("Identification Information", label.getText().trim());
        select("mine");
        assertEquals("mine", label.getText().trim());
    }

    @Test
    public void newFromADTDThenInsertAChildWhereTheDTDOrdersIt() throws Exception {
        answer("Create Dialog", null, "DTD");
        choose("File Selection", new File("src/test/resources/book.dtd"));
        panel.createNewXML();
        assertEquals("book", panel.doc.getRootElement().getName());
        assertEquals("book", panel.doc.getDocType().getElementName());

        panel.doc.getRootElement().addContent(new Element("index"));
        select();
        panel.updatePopup();
        for (java.awt.Component item : panel.ElementPopup.childMenu.getMenuComponents()) {
            if ("chapter".equals(((JMenuItem) item).getText())) ((JMenuItem) item).doClick();
        }
        assertTrue(xml(), xml().contains("<author><name /></author><chapter><title /><part>"));
        assertTrue(xml(), xml().contains("</chapter><index /></book>"));
    }

    @Test
    public void systemHandsTheSavedFileToTheBrowser() throws Exception {
        panel.setDocument("<r><x>one</x></r>");
        press("Filter Options Dialog", "Ok");
        panel.actionPerformed(new java.awt.event.ActionEvent(get(panel, "SystemBtn"), 0, ""));
        String name = browsed("temp\\d+\\.xml");
        assertNotNull("the browser got no file", name);
        assertTrue(read(new File(name)).contains("<x>one</x>"));
        new File(name).delete();
    }
}
