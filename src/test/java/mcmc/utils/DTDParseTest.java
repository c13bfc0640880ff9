/*
 * Checks DTDParse against book.dtd from the test resources: the root it guesses, the declared
 * names in order, the skeleton that buildElement makes, the children that getValidChildren allows
 * and the index that getChildPosition picks. A second test gives setDTD a string that isn't a file
 * path.
 */
package mcmc.utils;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;
import org.junit.Test;

/** Reading a DTD: the root, the required skeleton, the allowed children and their order. */
public class DTDParseTest {

    @Test
    public void answersFromTheDTD() {
        DTDParse dtd = new DTDParse();
        assertTrue(dtd.setDTD("src/test/resources/book.dtd"));
        assertEquals("book", dtd.getRootElementName());
        assertEquals(Arrays.asList("book", "title", "author", "name", "pen", "chapter", "part", "index"),
                Arrays.asList(dtd.getAllElementNames()));

        // required attributes and children only; a choice by its first alternative; the
        // required recursion of part ends
        Element book = dtd.buildElement("book");
        // The #REQUIRED attribute gets an empty value, defaulted ones get their default, and note
        // is expected to be absent.
        assertEquals("", book.getAttributeValue("id"));
        assertEquals("en", book.getAttributeValue("lang"));
        assertEquals("novel", book.getAttributeValue("kind"));
        assertNull(book.getAttribute("note"));
        // The regex strips the attributes so that only the element structure is compared.
        assertEquals("<book><title /><author><name /></author></book>",
                new XMLOutputter().outputString(book).replaceAll(" [a-z]+=\"[a-z]*\"", ""));
        // part is still on the build path inside part, so the inner required part is left empty
        // and the recursion ends.
        assertEquals("<chapter><title /><part><title /><part /></part></chapter>",
                new XMLOutputter().outputString(dtd.buildElement("chapter")));

        assertEquals(Arrays.asList("title", "author", "chapter", "index"),
                Arrays.asList(dtd.getValidChildren(book)));
        assertEquals(0, dtd.getValidChildren(new Element("title")).length);
        // An undeclared name has no declaration, so the result is an empty array and not an error.
        assertEquals(0, dtd.getValidChildren(new Element("undeclared")).length);

        book.addContent(new Element("index"));
        // book now holds title, author and index, with model ranks 0, 1 and 3. chapter has rank 2,
        // the last child ranked 2 or lower is author at index 1, so the answer is 2; author gives
        // 2, title gives 1, and an undeclared name gives the child count, 3.
        assertEquals(2, dtd.getChildPosition(book, "chapter"));
        assertEquals(2, dtd.getChildPosition(book, "author"));
        assertEquals(1, dtd.getChildPosition(book, "title"));
        assertEquals(3, dtd.getChildPosition(book, "undeclared"));
    }

    @Test
    public void aMissingDTDIsNotAvailable() {
        DTDParse dtd = new DTDParse();
        // No file has this name, so reading it throws IOException and setDTD returns false.
        assertFalse(dtd.setDTD("-//No//DTD public id//EN"));
        assertFalse(dtd.isAvailable());
    }
}
