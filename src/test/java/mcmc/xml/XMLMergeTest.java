/*
 * Tests merging XML files that share a root name, by calling XMLMergeWithDTD directly, by running
 * its main method with output and DTD options, and by clicking buttons in the XMLMergeApp dialog.
 * Inputs are written as files and results are read back as text.
 */
package mcmc.xml;

import static mcmc.Driver.*;
import static org.junit.Assert.*;

import java.io.File;

import javax.swing.JDialog;

import org.jdom.output.XMLOutputter;
import org.junit.After;
import org.junit.Test;

/** Merging: the merger itself, its dialog and its command line. */
public class XMLMergeTest {

    @After
    public void closeWindows() {
        // JUnit runs this after every test, even a failing one.
        closeAll();
    }

    @Test
    public void mergeKeepsEveryNewAttributeAndContentItem() throws Exception {
        XMLMergeWithDTD merger = new XMLMergeWithDTD();
        // The expected result keeps attributes in file order but puts the second file's content,
        // comment and processing instruction included, ahead of the first file's x.
        merger.setFilenames(new String[] {
            write("a.xml", "<r a=\"1\"><x>one</x></r>").getPath(),
            write("b.xml", "<r b=\"2\" c=\"3\"><!--c1--><y>two</y><?p d?><z>three</z></r>").getPath()});
        String merged = new XMLOutputter().outputString(merger.merge().getRootElement());
        assertEquals("<r a=\"1\" b=\"2\" c=\"3\"><!--c1--><y>two</y><?p d?><z>three</z><x>one</x></r>", merged);

        // a file with another root is left out, and the files after it still merge
        merger.setFilenames(new String[] {write("a.xml", "<r><x/></r>").getPath(),
            write("other.xml", "<other/>").getPath(), write("w.xml", "<r><w/></r>").getPath()});
        // other.xml has a different root and is dropped, while w is still placed ahead of x.
        assertEquals("<r><w /><x /></r>", new XMLOutputter().outputString(merger.merge().getRootElement()));
    }

    @Test
    public void commandLineMergesByTheDTDIntoTheOutputFile() throws Exception {
        File out = new File("target/test-files/merged.xml");
        XMLMergeWithDTD.main(new String[] {"-o", out.getPath(), "-dtd", "src/test/resources/book.dtd",
            write("base.xml", "<book id=\"b\"><title>T</title><index/></book>").getPath(),
            write("more.xml", "<book><chapter><title>C</title></chapter><author><pen>P</pen></author></book>").getPath()});
        // Whitespace is removed and only the tail is compared, so whatever comes before the root
        // does not matter. The expected order is title, author, chapter, index, not the input
        // order.
        String merged = read(out).replaceAll("\\s+", "");
        assertTrue(merged, merged.endsWith("<bookid=\"b\"><title>T</title><author><pen>P</pen></author>"
                + "<chapter><title>C</title></chapter><index/></book>"));
    }

    @Test
    public void theMergeDialogMergesTheFilesChosenSinceClearAndWritesThem() throws Exception {
        XMLMergeApp app = new XMLMergeApp();
        JDialog dialog = app.getDialog();
        onEdt(() -> dialog.setVisible(true));
        String title = "Merge Source File Selection Dialog";
        File out = new File("target/test-files/results.xml");
        // choose supplies the files for the next chooser with this title. The files merged from
        // this selection are cleared afterwards.
        choose(title, write("old.xml", "<r><old/></r>"), write("older.xml", "<r><older/></r>"));
        onEdt(() -> app.selectFileBtn.doClick());
        onEdt(() -> app.mergeBtn.doClick());
        onEdt(() -> app.clearFileBtn.doClick());
        choose(title, write("new.xml", "<r><new/></r>"), write("newer.xml", "<r><newer/></r>"));
        onEdt(() -> app.selectFileBtn.doClick());
        onEdt(() -> app.mergeBtn.doClick());
        choose(title, out);
        onEdt(() -> app.writeFileBtn.doClick());
        // Only new and newer remain, so clear discarded the first selection. The regex removes
        // declarations, indentation runs and newlines.
        assertEquals("<r><newer></newer><new></new></r>", read(out).replaceAll("<\\?.*?\\?>|\\s{2,}|\\n", ""));
        assertEquals("Writing results to " + out, ((javax.swing.JLabel) get(app.mcLog, "label")).getText());
    }
}
