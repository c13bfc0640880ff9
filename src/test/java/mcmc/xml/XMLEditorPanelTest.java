/*
 * Tests XMLEditorPanel inside a JFrame, the way its main and XMLInput hold it, driving it through
 * its toolbar, tree popup and dialogs. show builds a fresh frame and panel for each test, and
 * close disposes them afterwards. Helpers select tree rows, click popup items by their text, fire
 * toolbar actions into actionPerformed and tick boxes in a dialog. A command that opens a dialog
 * is preceded by the answer, choose, press, tick or told call that will answer it. Results are
 * read back from panel.doc through XMLOutputter.
 */
package mcmc.xml;

import static mcmc.Driver.*;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.tree.TreePath;

import mcmc.SmtpListener;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The editor panel in a frame, as its main and XMLInput join it, driven through its dialogs. */
public class XMLEditorPanelTest {

    static final Integer OK = JOptionPane.OK_OPTION;
    /**
     * The tests answer this write-options dialog before Save, Save As, Filter and System.
     */
    static final String OPTIONS = "Filter Options Dialog";

    JFrame frame;
    XMLEditorPanel panel;
    JTree tree;

    @Before
    public void show() {
        frame = new JFrame("editor under test");
        panel = new XMLEditorPanel(frame);
        frame.getContentPane().add(panel);
        frame.setSize(500, 300);
        frame.setVisible(true);
        // The panel's tree is a private field, so it is read by reflection.
        tree = get(panel, "tree");
    }

    @After
    public void close() {
        closeAll();
    }

    /** Selects the first row showing an element of this name, as a click on it does. */
    TreePath select(String name) {
        // The array lets the event-thread lambda hand the path back; when no row matches, it stays
        // null and the selection is cleared.
        final TreePath[] found = new TreePath[1];
        onEdt(() -> {
            // getRowCount is read again on each pass and grows as rows expand, so every nested
            // element ends up with a row.
            for (int i = 0; i < tree.getRowCount(); i++) tree.expandRow(i);
            // Scanning backwards leaves found at the match in the lowest row.
            for (int i = tree.getRowCount() - 1; i >= 0; i--) {
                TreePath p = tree.getPathForRow(i);
                if (((Element) p.getLastPathComponent()).getName().equals(name)) found[0] = p;
            }
            tree.setSelectionPath(found[0]);
        });
        return found[0];
    }

    /**
     * Searches the menu and its submenus depth first, returning the first item whose text matches,
     * or null.
     */
    static JMenuItem item(MenuElement menu, String text) {
        if (menu instanceof JMenuItem && text.equals(((JMenuItem) menu).getText())) return (JMenuItem) menu;
        for (MenuElement e : menu.getSubElements()) {
            JMenuItem found = item(e, text);
            if (found != null) return found;
        }
        return null;
    }

    void click(String... items) {
        // Each click is a separate onEdt call, so one item's effect has settled before the next
        // item is looked up.
        for (String text : items) onEdt(() -> item(panel.popupMenu, text).doClick());
    }

    void toolbar(String button) {
        // The event's source is the button field named here, and its command string is empty.
        onEdt(() -> panel.actionPerformed(new ActionEvent(get(panel, button), ActionEvent.ACTION_PERFORMED, "")));
    }

    void tick(String title, final String... boxes) {
        when(title, w -> {
            // The boxes are looked up as field names of the dialog, and each doClick toggles its
            // box before Ok is pressed.
            for (String box : boxes) ((AbstractButton) get(w, box)).doClick();
            button(w, "Ok").doClick();
        });
    }

    void open(String file) {
        onEdt(() -> panel.openXML(file));
    }

    String xml() {
        // The output includes the XML declaration, which some assertions strip with a regex.
        return new XMLOutputter().outputString(panel.doc);
    }

    @Test
    public void mainShowsTheEditorWithTheFile() throws Exception {
        XMLEditorPanel.main(new String[] {write("main.xml", "<r><x/></r>").getPath()});
        XMLEditorPanel editor = find(waitFor("XMLEditor"), XMLEditorPanel.class);
        assertEquals("r", editor.doc.getRootElement().getName());
    }

    @Test
    public void newFromARootNameAndClose() throws Exception {
        File opened = write("opened.xml", "<r/>");
        open(opened.getPath());
        // The Create Dialog is answered with Root Element, and the name asked for next is
        // metadata.
        answer("Create Dialog", null, "Root Element");
        answer("Root Name Input Dialog", "metadata", OK);
        toolbar("NewBtn");
        assertEquals("<metadata />", xml().replaceAll("<\\?.*?>\\s*", "").trim());
        // the new document has no file yet: Save reports that, and the file opened before stays
        press(OPTIONS, "Ok");
        // Save on a new document brings up a message rather than writing, so opened.xml still
        // holds <r/>.
        answer("XML Editor Message", null, OK);
        toolbar("SaveBtn");
        assertEquals("<r/>", read(opened));
        onEdt(() -> panel.closeXML());
        // After closeXML, both the tree's root and the document's root are the placeholder named
        // empty.
        assertEquals("empty", ((Element) tree.getModel().getRoot()).getName());
        assertEquals("empty", panel.doc.getRootElement().getName());
    }

    @Test
    public void newFromADTDThenInsertAChildWhereTheDTDOrdersIt() throws Exception {
        answer("Create Dialog", null, "DTD");
        // The new document's root and its DOCTYPE come from the root that DTDParse guessed from
        // book.dtd.
        choose("File Selection", new File("src/test/resources/book.dtd"));
        onEdt(() -> panel.createNewXML());
        assertEquals("book", panel.doc.getRootElement().getName());
        assertEquals("book", panel.doc.getDocType().getElementName());

        // index is added to the document directly, without going through the panel, before the
        // popup is rebuilt for book.
        panel.doc.getRootElement().addContent(new Element("index"));
        select("book");
        onEdt(() -> panel.updatePopup());
        assertNotNull(item(panel.popupMenu, "index"));
        // The chapter is built with its required parts and inserted at getChildPosition. The ranks
        // are title 0, author 1, chapter 2 and index 3, so it goes at index 2, between author and
        // index.
        onEdt(() -> item(panel.ElementPopup.childMenu, "chapter").doClick());
        assertTrue(xml(), xml().contains("<author><name /></author><chapter><title /><part>"));
        assertTrue(xml(), xml().contains("</chapter><index /></book>"));
    }

    @Test
    public void openFindsTheDTDAndValidatesAgainstIt() throws Exception {
        String dtd = new File("src/test/resources/book.dtd").getAbsolutePath();
        // validateBtn is clicked before any file is opened, so the opens below run with its
        // setting changed.
        onEdt(() -> ((AbstractButton) get(panel, "validateBtn")).doClick());
        open(write("valid.xml", "<!DOCTYPE book SYSTEM \"" + dtd + "\">"
                + "<book id=\"b1\"><title>T</title><author><pen>P</pen></author></book>").getPath());
        assertEquals("book", ((Element) tree.getModel().getRoot()).getName());
        // After a valid open, the panel keeps a parser for the DTD, and the popup offers that
        // DTD's names.
        assertNotNull(panel.dtdParser);

        select("book");
        onEdt(() -> panel.updatePopup());
        assertNotNull(item(panel.popupMenu, "title"));

        // The second file has no title, so its open brings up Validation Error, leaves a root
        // named Empty and drops the parser.
        answer("Validation Error", null, OK);
        File invalid = write("invalid.xml", "<!DOCTYPE book SYSTEM \"" + dtd + "\">"
                + "<book id=\"b1\"><author><pen>P</pen></author></book>");
        open(invalid.getPath());
        assertEquals("Empty", ((Element) tree.getModel().getRoot()).getName());
        assertNull(panel.dtdParser);
        // the DTD's names leave the popup, and Save doesn't write over the file that failed
        select("Empty");
        onEdt(() -> panel.updatePopup());
        assertNull(item(panel.popupMenu, "title"));
        String before = read(invalid);
        press(OPTIONS, "Ok");
        toolbar("SaveBtn");
        assertEquals(before, read(invalid));

        // a DTD not where the DOCTYPE says is found by its name in the working directory
        File copy = new File("copy-of-book.dtd");
        // The DOCTYPE below names gone/copy-of-book.dtd, and the open is expected to find the copy
        // made here in the working directory.
        Files.copy(new File(dtd).toPath(), copy.toPath());
        try {
            open(write("moved.xml", "<!DOCTYPE book SYSTEM \"gone/copy-of-book.dtd\">"
                    + "<book id=\"b1\"><title>T</title><author><pen>P</pen></author></book>").getPath());
            assertEquals("book", ((Element) tree.getModel().getRoot()).getName());
        } finally {
            // Deleting the copy in finally lets a later run's Files.copy succeed, because
            // Files.copy fails when the target already exists.
            copy.delete();
        }
    }

    @Test
    public void selectingAnElementShowsItsFGDCName() throws Exception {
        open(write("fgdc.xml", "<metadata><idinfo/><mine/></metadata>").getPath());
        JLabel label = get(panel, "LabelName");
        select("idinfo");
        // idinfo has a long name in FGDCTagMap. mine has none, so getKeyValue falls back to the
        // name itself.
        assertEquals("Identification Information", label.getText().trim());
        select("mine");
        assertEquals("mine", label.getText().trim());
    }

    @Test
    public void editsGoIntoTheDocument() throws Exception {
        open(write("edit.xml", "<r a=\"1\"><x>one</x><y>two</y></r>").getPath());
        JTextArea editor = get(panel, "editor");
        JTextArea comment = get(panel, "CommentArea");
        select("r");
        // The comment and text typed here are expected in the document once the selection moves to
        // another element.
        onEdt(() -> comment.setText("about r"));
        select("y");
        onEdt(() -> editor.setText("TWO"));
        select("r");
        // Row 0, column 1 of the table holds the value of r's only attribute, a.
        onEdt(() -> ((JTable) get(panel, "AttributeTable")).setValueAt("2", 0, 1));

        final TreePath x = select("x");
        onEdt(() -> {
            // The tree's in-place editor renames x, and stopEditing commits the new name.
            tree.startEditingAtPath(x);
            find(tree, JTextField.class).setText("ex");
            tree.stopEditing();
        });
        assertEquals("<r a=\"2\"><!--about r--><ex>one</ex><y>TWO</y></r>",
                xml().replaceAll("<\\?.*?>\\s*", "").trim());

        // elementUpdate puts the editor's text in place of the element's
        final TreePath y = select("y");
        onEdt(() -> {
            editor.setText("2");
            // elementUpdate is called directly with y's path, right after the editor's text
            // changes.
            panel.elementUpdate(y);
        });
        assertEquals("2", ((Element) y.getLastPathComponent()).getText());

        // a first attribute inserted through the table's model brings its columns
        select("y");
        JTable table = get(panel, "AttributeTable");
        // y has no attributes, and after the first insert through the model the table is expected
        // to have 2 columns.
        onEdt(() -> ((XMLAttributesTableModel) table.getModel()).insertAttribute("k"));
        assertEquals(2, table.getColumnCount());
    }

    @Test
    public void popupsOpenOnARightPress() throws Exception {
        onEdt(() -> panel.setDocument("<r><x/></r>"));
        select("x");
        final Rectangle row = tree.getRowBounds(1);
        // Row 1 is x, below r in row 0. The press is a right-button popup trigger 5 pixels inside
        // that row.
        onEdt(() -> tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0,
                InputEvent.BUTTON3_DOWN_MASK, row.x + 5, row.y + 5, 1, true, MouseEvent.BUTTON3)));
        assertTrue(panel.popupMenu.isVisible());

        final Component editor = get(panel, "editor");
        onEdt(() -> editor.dispatchEvent(new MouseEvent(editor, MouseEvent.MOUSE_PRESSED, 0,
                InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, MouseEvent.BUTTON3)));
        assertTrue(panel.attributePopupMenu.isVisible());
        // The attribute name typed into the Input dialog is added to the selected x with an empty
        // value.
        answer("Input", "lang", OK);
        onEdt(() -> item(panel.attributePopupMenu, "Insert Attribute").doClick());
        assertTrue(xml(), xml().contains("<x lang=\"\" />"));
        // Cancelling the Input dialog leaves the element as it was.
        answer("Input", null, JOptionPane.CANCEL_OPTION);
        onEdt(() -> item(panel.attributePopupMenu, "Insert Attribute").doClick());
        assertTrue(xml(), xml().contains("<x lang=\"\" />"));
    }

    @Test
    public void treePopupCommands() {
        onEdt(() -> panel.setDocument("<r><a><b/></a><c/></r>"));
        TreePath a = select("a");
        click("Collapse");
        assertFalse(tree.isExpanded(a));
        click("Expand");
        assertTrue(tree.isExpanded(a));

        select("c");
        click("Copy");
        select("a");
        // Paste puts the copied c after a, and Duplicate then puts a copy of a right after a,
        // giving a, a, c, c.
        click("Paste", "Duplicate");
        assertTrue(xml(), xml().contains("<r><a><b /></a><a><b /></a><c /><c /></r>"));
        click("Delete");
        select("a");
        click("New Sibling", "New Child");
        // The result holds one a, a new sibling after it and a new child inside it.
        assertTrue(xml(), xml().contains("<r><a><b /><new /></a><new /><c /><c /></r>"));
        select("r");
        // Duplicate on the root leaves the document unchanged.
        click("Duplicate");
        assertTrue(xml(), xml().contains("<r><a><b /><new /></a><new /><c /><c /></r>"));
    }

    @Test
    public void documentPopupEditsDocTypeCommentAndProcessingInstruction() {
        onEdt(() -> panel.setDocument("<r/>"));
        select("r");
        // The editor's system id field is read by its name in the dialog class.
        when("Document Type Editor", w -> {
            ((JTextField) get(w, "systemIDFld")).setText("r.dtd");
            button(w, "Ok").doClick();
        });
        click("DocType");
        answer("Input", "made by hand", OK);
        click("Comment");
        answer("Input", "xml-stylesheet href=\"a.xsl\" type=\"text/xsl\"", OK);
        click("Processing Instructions");
        assertTrue(xml(), xml().contains(" \"r.dtd\">"));
        // The comment and the processing instruction are both placed before the root element.
        assertTrue(xml(), xml().contains("<!--made by hand--><?xml-stylesheet href=\"a.xsl\" type=\"text/xsl\"?><r />"));

        answer("Input", "xml-stylesheet href=\"b.xsl\"", OK);
        // A second processing instruction replaces the first, and a cancelled Comment adds
        // nothing.
        click("Processing Instructions");
        answer("Input", null, JOptionPane.CANCEL_OPTION);
        click("Comment");
        assertTrue(xml(), xml().contains("<!--made by hand--><?xml-stylesheet href=\"b.xsl\"?><r />"));
    }

    @Test
    public void saveAndSaveAsWriteWithTheChosenOptions() throws Exception {
        onEdt(() -> panel.setDocument("<r><!--note--><x a=\"1\">one</x></r>"));
        File file = new File("target/test-files/saved.xml");
        choose("File Selection", file);
        // Save As first asks for the file, then shows the options, where comments and the
        // declaration are ticked to be filtered out.
        tick(OPTIONS, "FilterCommentOpt", "SuppressDeclarationOpt");
        toolbar("SaveAsBtn");
        String saved = read(file);
        assertFalse(saved, saved.contains("<?xml") || saved.contains("note"));
        assertTrue(saved, saved.contains("<x a=\"1\">one</x>"));

        tick(OPTIONS, "FilterAttributeOpt", "OmitEncodingOpt");
        // Save writes to the file that Save As chose, without a file dialog. The result has the
        // comment and the declaration back, no encoding, and no attributes.
        toolbar("SaveBtn");
        saved = read(file);
        assertTrue(saved, saved.startsWith("<?xml version=\"1.0\"?>") && saved.contains("<!--note-->"));
        assertTrue(saved, saved.contains("<x>one</x>"));

        // a file that can't be written is reported, not taken as saved
        choose("File Selection", new File("target/test-files/no-such-folder/saved.xml"));
        press(OPTIONS, "Ok");
        // told keeps the message of the dialog that reports the failed write, and the status must
        // not end in saved.
        String[] told = told("XML Editor Message", OK);
        toolbar("SaveAsBtn");
        assertTrue(told[0], String.valueOf(told[0]).contains("no-such-folder"));
        assertFalse(((JTextArea) get(panel, "statusArea")).getText().endsWith("saved."));
    }

    @Test
    public void filterShowsTheFilteredTree() {
        onEdt(() -> panel.setDocument("<r a=\"1\"><x/><y>text</y></r>"));
        tick(OPTIONS, "FilterAttributeOpt", "FilterEmptyElementOpt");
        toolbar("FilterBtn");
        Element shown = (Element) tree.getModel().getRoot();
        assertEquals("<r><y>text</y></r>", new XMLOutputter().outputString(shown));
        // The filtering applies to the tree's copy only, so the document keeps its attribute.
        assertEquals("1", panel.doc.getRootElement().getAttributeValue("a"));
    }

    @Test
    public void systemHandsTheSavedFileToTheBrowser() throws Exception {
        onEdt(() -> panel.setDocument("<r><x>one</x></r>"));
        press(OPTIONS, "Ok");
        toolbar("SystemBtn");
        // The log line is the name of a temporary file that holds the document, which is read and
        // then deleted.
        String name = browsed("temp\\d+\\.xml");
        assertNotNull("the browser got no file", name);
        assertTrue(read(new File(name)).contains("<x>one</x>"));
        new File(name).delete();
    }

    @Test
    public void mailXMLMailsTheDocument() throws Exception {
        try (SmtpListener smtp = new SmtpListener()) {
            onEdt(() -> panel.setDocument("<r><x>one</x></r>"));
            // The Message dialog is answered before mailXML opens it, and the SmtpListener
            // receives the headers and the document.
            answer("Message", null, OK);
            onEdt(() -> panel.mailXML());
            String mail = smtp.received();
            assertNotNull(mail);
            assertTrue(mail, mail.contains("To: recipient@mail.example\nSubject: DOQ External Input\n"));
            assertTrue(mail, mail.contains("<x>one</x>"));
        }
    }
}
