/*
 * Tests the main window by starting it the way its users do, through main or the constructor, and
 * then driving it with the Driver helpers. A dialog that a call will open is answered by a watcher
 * registered before that call, and actions run on the event thread through onEdt so the assertions
 * read settled state. Results are checked in the editor panel's document, in lines that browsed
 * finds in the file named by BROWSER_LOG, in mail caught by a local SmtpListener, and in the exit
 * status of a child JVM.
 */
import static mcmc.Driver.*;
import static org.junit.Assert.*;

import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.event.HyperlinkEvent;

import mcmc.SmtpListener;
import mcmc.utils.MCMailPanel;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;
import org.junit.After;
import org.junit.Test;

/** The main window, started as its users start it. */
public class XMLInputTest {

    /**
     * Runs after each test. Without it, a window left showing by one test could match a title that
     * a later test waits for.
     */
    @After
    public void closeWindows() {
        closeAll();
    }

    /**
     * main gets the file path, and waitFor polls up to 400 times, 25 ms apart, for a showing
     * window titled XMLInput.
     */
    @Test
    public void startShowsTheFileGivenAsArgument() throws Exception {
        File f = write("start.xml", "<r><x>one</x></r>");
        XMLInput.main(new String[] {f.getPath()});
        XMLInput frame = (XMLInput) waitFor("XMLInput");
        assertTrue(frame.isShowing());
        assertEquals(3, frame.getJMenuBar().getMenuCount());
        // get reads the panel's private field named "tree" by reflection, so renaming that field
        // breaks this line; the model's root is the jdom Element for <r>.
        JTree tree = get(frame.XMLPanel, "tree");
        assertEquals("r", ((Element) tree.getModel().getRoot()).getName());
    }

    @Test
    public void aTemplateFromTheBoxOpensInTheEditor() throws Exception {
        // The box starts with two prompts, and the template names follow them, so index 2 is the
        // first template.
        XMLInput frame = new XMLInput();
        assertEquals("Select Template", frame.TypeSelectionBox.getItemAt(0));
        assertEquals("New Template", frame.TypeSelectionBox.getItemAt(1));
        assertEquals("FGDC_Metadata.xml", frame.TypeSelectionBox.getItemAt(2));
        // Selecting the template loads it into the editor panel, and the box is then expected back
        // at index 0.
        onEdt(() -> frame.TypeSelectionBox.setSelectedIndex(2));
        assertEquals("metadata", frame.XMLPanel.doc.getRootElement().getName());
        assertEquals(0, frame.TypeSelectionBox.getSelectedIndex());

        // another template directory fills the box shown, its names sorted after the prompts
        write("templates/b.xml", "<b/>");
        write("templates/a.xml", "<a/>");
        // The path is relative to the working directory, the same base that write uses under
        // target/test-files.
        onEdt(() -> frame.setTemplateDirectory("target/test-files/templates"));
        assertEquals("Select Template", frame.TypeSelectionBox.getItemAt(0));
        // b.xml was written before a.xml, yet a.xml comes first, so the names are sorted and index
        // 3 loads <b/>.
        assertEquals("a.xml", frame.TypeSelectionBox.getItemAt(2));
        onEdt(() -> frame.TypeSelectionBox.setSelectedIndex(3));
        assertEquals("b", frame.XMLPanel.doc.getRootElement().getName());
    }

    @Test
    public void helpAndTheAboutBoxLinksGoToTheBrowser() throws Exception {
        XMLInput frame = new XMLInput();
        // browsed polls the log up to 200 times, 50 ms apart, for a matching line and returns null
        // if none comes; the regex escapes the dot in Help.pdf.
        onEdt(() -> frame.showHelp());
        assertNotNull(browsed("file:help/Help\\.pdf"));

        onEdt(() -> frame.showAbout());
        JEditorPane about = find(waitFor("MC About Box"), JEditorPane.class);
        URL link = new URL("ftp://ftp.apps.example/release/xmlinput/");
        // An ACTIVATED hyperlink event is fired straight at the about box's JEditorPane, the way a
        // click on the link would fire it.
        onEdt(() -> about.fireHyperlinkUpdate(new HyperlinkEvent(about, HyperlinkEvent.EventType.ACTIVATED, link)));
        assertNotNull(browsed("ftp://ftp\\.apps\\.example/release/xmlinput/"));
    }

    @Test
    public void mergeLeavesTheMergedDocumentInTheEditor() throws Exception {
        File a = write("merge-a.xml", "<r a=\"1\"><x>one</x></r>");
        File b = write("merge-b.xml", "<r><y>two</y></r>");
        XMLInput frame = new XMLInput();
        // choose is registered before merge opens its file dialog, and it selects both files when
        // multi-selection is enabled.
        choose("Merge Source File Selection Dialog", a, b);
        // Once the merge window shows, its two buttons are pressed in order and a WINDOW_CLOSING
        // event is sent, which lets merge go on.
        when("XMLMerge Application (Ver 1.0)", w -> {
            button(w, "Select Files").doClick();
            button(w, "Merge Files").doClick();
            w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
        });
        onEdt(() -> frame.merge());
        // The result keeps a's attribute, and b's child y comes before a's child x.
        assertEquals("<r a=\"1\"><y>two</y><x>one</x></r>",
                new XMLOutputter().outputString(frame.XMLPanel.doc.getRootElement()));
    }

    @Test
    public void emailXMLSendsTheDocument() throws Exception {
        // try-with-resources closes the server socket at the end, so the next test can bind port
        // 25 again.
        try (SmtpListener smtp = new SmtpListener()) {
            XMLInput frame = new XMLInput();
            onEdt(() -> frame.XMLPanel.setDocument("<r><x>one</x></r>"));
            onEdt(() -> frame.sendMail());
            MCMailPanel mailer = find(waitFor("XMLInput Mailer"), MCMailPanel.class);
            answer("Message", null, JOptionPane.OK_OPTION);
            onEdt(() -> {
                // The mailer is pointed at localhost, where the SmtpListener is listening.
                mailer.setMailHost("localhost");
                mailer.setMailFrom("me@localhost");
                button(mailer, "Send").doClick();
            });
            String mail = smtp.received();
            assertNotNull(mail);
            // serve joins each data line with \n because readLine drops the line ends, so the
            // headers are matched with \n and not with CRLF.
            assertTrue(mail, mail.contains("From: me@localhost\nTo: maintainer@mail.example\nSubject: XMLInput Submission\n"));
            assertTrue(mail, mail.contains("<x>one</x>"));
        }
    }

    @Test
    public void exitAndClosingTheWindowEndTheProgram() throws Exception {
        // Each way of ending runs in its own JVM, on the same class path, with this class's main
        // as the entry point, because ending the program would end the test JVM. A child still
        // running after 30 s fails the assertion named by how.
        for (String how : new String[] {"exit", "close"}) {
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                    "XMLInputTest", how).inheritIO().start();
            assertTrue(how, p.waitFor(30, TimeUnit.SECONDS));
            assertEquals(0, p.exitValue());
        }
    }

    /** Starts XMLInput, then ends it by File > Exit or by closing its window. */
    public static void main(String[] args) {
        XMLInput.main(new String[0]);
        XMLInput frame = (XMLInput) waitFor("XMLInput");
        onEdt(() -> {
            // Item 6 of menu 0 is the item that main's doc comment calls File > Exit. The other
            // way sends WINDOW_CLOSING, as the window's close box does, and either way the process
            // has to end by itself.
            if (args[0].equals("exit")) frame.getJMenuBar().getMenu(0).getItem(6).doClick();
            else frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
        });
    }
}
