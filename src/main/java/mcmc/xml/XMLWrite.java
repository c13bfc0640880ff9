package mcmc.xml;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 *  write out current XMLTree Model
 */
public class XMLWrite {
  /**
   * Created only by openOptionDialog; while null, the default option fields below are used.
   */
  private XMLWriteOptionDialog opts = null;
  private XMLOutputter outputter = new XMLOutputter();
  private Document inputdoc;
  private Document outputdoc;
  /**
   * The output file name is stored here, but the output methods take their own target.
   */
  private String outputfn = new String("");

  private boolean used_option_dialog = false;

  // default options
  private boolean newlineopt = true;
  private boolean indentopt = true;
  private boolean expandopt = true;
  private boolean padtextopt = false;
  private boolean trimtextopt = true;
  private boolean omitencodingopt = false;
  private boolean suppressdeclarationopt = false;

  // default filter options
  private boolean filterattributes = false;
  private boolean filtercomments = false;
  private boolean filteremptyelements = false;
  private boolean filteremptyattributes = false;

  /**
   * Used only when indentopt is true.
   */
  private int indentsize = 2;


  /**
   *  Constructor for the XMLWrite object
   */
  public XMLWrite(Document doc) {
    super();
    inputdoc = doc;
  }


  /**
   *  Sets the input attribute of the XMLWrite object
   *
   *@param  doc  The new input value
   */
  public void setInput(Document doc) {
    inputdoc = doc;
  }


  /**
   *  Sets the output attribute of the XMLWrite object
   *
   *@param  filename  The new output value
   */
  public void setOutput(String filename) {
    outputfn = filename;
  }


  /**
   *  Sets the newlines attribute of the XMLWrite object
   *
   *@param  flag  The new newlines value
   */
  public void setNewlines(boolean flag) {
    newlineopt = flag;
  }


  /**
   *  Sets the indent attribute of the XMLWrite object
   *
   *@param  flag  The new indent value
   */
  public void setIndent(boolean flag) {
    indentopt = flag;
  }


  /**
   *  Sets the indentSize attribute of the XMLWrite object
   *
   *@param  size  The new indentSize value
   */
  public void setIndentSize(int size) {
    indentsize = size;
  }


  /**
   *  Sets the expand attribute of the XMLWrite object
   *
   *@param  flag  The new expand value
   */
  public void setExpand(boolean flag) {
    expandopt = flag;
  }


  /**
   *  Sets the padText attribute of the XMLWrite object
   *
   *@param  flag  The new padText value
   */
  public void setPadText(boolean flag) {
    padtextopt = flag;
  }


  /**
   *  Sets the trimText attribute of the XMLWrite object
   *
   *@param  flag  The new trimText value
   */
  public void setTrimText(boolean flag) {
    trimtextopt = flag;
  }


  /**
   *  Sets the omitEncoding attribute of the XMLWrite object
   *
   *@param  flag  The new omitEncoding value
   */
  public void setOmitEncoding(boolean flag) {
    omitencodingopt = flag;
  }


  /**
   *  Sets the suppressDeclaration attribute of the XMLWrite object
   *
   *@param  flag  The new suppressDeclaration value
   */
  public void setSuppressDeclaration(boolean flag) {
    suppressdeclarationopt = flag;
  }


  /**
   *  Sets the commentFilter attribute of the XMLWrite object
   *
   *@param  flag  The new commentFilter value
   */
  public void setCommentFilter(boolean flag) {
    filtercomments = flag;
  }


  /**
   *  Sets the attributeFilter attribute of the XMLWrite object
   *
   *@param  flag  The new attributeFilter value
   */
  public void setAttributeFilter(boolean flag) {
    filterattributes = flag;
  }


  /**
   *  Sets the emptyElementFilter attribute of the XMLWrite object
   *
   *@param  flag  The new emptyElementFilter value
   */
  public void setEmptyElementFilter(boolean flag) {
    filteremptyelements = flag;
  }


  /**
   *  Result is current input document, with any
   *  filters applied
   *
   *@return    Document output doc
   */
  public Document filter() {

    // get current gui settings in option dialog
    if (used_option_dialog) {
      getOptionDialogSettings();
    }

    // update outputter according to current options
    setOptionSettings();

    // perform output
    outputdoc = filterDoc();
    return outputdoc;
  }


  /**
   *  render the document into a string, which is discarded
   */
  public void print() {
    try {
      StringWriter strwriter = new StringWriter();
      // output(Writer) closes the writer itself; closing it again is harmless for StringWriter.
      output(strwriter);
      strwriter.close();
    } catch (IOException e) {
    }
  }


  /**
   *  writes out the filtered document as a string
   *
   *@return    the xml text
   */
  public String output() throws IOException {
    StringWriter strwriter = new StringWriter();
    output(strwriter);

    String xml = strwriter.toString();
    strwriter.close();

    return xml;
  }


  /**
   *  writes out the filtered document to the named file
   */
  public void output(String filename) throws IOException {
    // The writer is closed inside output(Writer) on success, and here if output throws.
    BufferedWriter out = new BufferedWriter(new FileWriter(filename));
    try {
      output(out);
    } finally {
      out.close();
    }
  }


  /**
   *  writes out XMLTreeModel
   *
   *@param  out              Writer into which xml output goes.
   */
  public void output(Writer out) throws IOException {

    // get current gui settings in option dialog
    if (used_option_dialog) {
      getOptionDialogSettings();
    }

    // update outputter according to current options
    setOptionSettings();

    // send options to outputter
    if (indentopt) {
      // Indent size is sent only with indenting on, so a size set earlier stays on the outputter
      // otherwise.
      outputter.setIndentSize(indentsize);
    }

    // perform output
    outputdoc = filterDoc();
    outputter.output(outputdoc, out);

    out.flush();
    // The given writer is always closed, so callers cannot write more to it afterward.
    out.close();
  }


  public void getText() {
  }


  /**
   * The dialog is modal and shows itself while it is being built, so this returns only once it is
   * closed.
   */
  public void openOptionDialog() {
    opts = new XMLWriteOptionDialog();
    opts.setTitle("XML Filter Options");
    opts.setModal(true);
    used_option_dialog = true;
  }


  public void closeOptionDialog() {
    if (opts != null && opts.isVisible()) {
      // A disposed dialog keeps its checkbox states, so the getters below can still be read later.
      opts.hide();
    }
  }


  /**
   *  Update outputter's settings according to current options
   */
  public void setOptionSettings() {
    // send options to outputter
    outputter.setNewlines(newlineopt);
    outputter.setIndent(indentopt);
    outputter.setExpandEmptyElements(expandopt);
    outputter.setTextTrim(trimtextopt);
    outputter.setPadText(padtextopt);
    outputter.setOmitEncoding(omitencodingopt);
    outputter.setOmitDeclaration(suppressdeclarationopt);
  }


  /**
   *  update options according to current output dialog
   */
  public void getOptionDialogSettings() {
    // opts is non-null whenever this flag is set, since both are set together in openOptionDialog.
    // A dialog left by Cancel keeps the options as they were.
    if (used_option_dialog && !opts.cancelled) {
      newlineopt = opts.getNewlineOpt();
      indentopt = opts.getIndentOpt();
      expandopt = opts.getExpandOpt();
      trimtextopt = opts.getTrimTextOpt();
      omitencodingopt = opts.getOmitEncodingOpt();
      suppressdeclarationopt = opts.getSuppressDeclarationOpt();
      filtercomments = opts.getFilterCommentOpt();
      filterattributes = opts.getFilterAttributeOpt();
      filteremptyelements = opts.getFilterEmptyElementOpt();
    }
  }


  /**
   *  filter current document
   *
   *@return    Document output doc
   */
  public Document filterDoc() {
    // get current gui settings in option dialog
    if (used_option_dialog) {
      getOptionDialogSettings();
    }
    // Filtering works on a clone, so the input document is never changed.
    Document newdoc = (Document) (inputdoc.clone());
    Element newroot = newdoc.getRootElement();

    // Filtering edits newroot in place; the returned value is the same object.
    newroot = filterElement(newroot);
    return newdoc;
  }


  /**
   *  filter current element
   */
  private Element filterElement(Element elm) {
    Element child;

    // remove attributes
    if (filterattributes) {
      elm = filterAttributes(elm);
    }

    // remove comments
    if (filtercomments) {
      elm = filterComments(elm);
    }

    List children = elm.getChildren();
    Iterator it = children.iterator();
    while (it.hasNext()) {
      child = (Element) it.next();
      // recurse
      child = filterElement(child);
      //remove element if filteremptyelements is true and child is empty
      if (filteremptyelements && isEmpty(child)) {
        // Removing through the iterator avoids a ConcurrentModificationException on the live child
        // list.
        it.remove();
      }
    }
    return elm;
  }


  /**
   *  remove attributes from current element
   */
  private Element filterAttributes(Element elm) {
    if (elm == null) {
      return null;
    }

    // An empty list removes every attribute from the element.
    LinkedList atts = new LinkedList();
    elm.setAttributes(atts);

    return elm;
  }


  /**
   *  remove comments from current element
   */
  private Element filterComments(Element elm) {
    List content = elm.getContent();

    Iterator it = content.iterator();
    while (it.hasNext()) {
      Object obj = it.next();
      if (obj instanceof Comment) {
        it.remove();
      }
    }
    return elm;
  }


  /**
   *  determine if element is empty
   */
  private boolean isEmpty(Element elm) {
    boolean results = false;
    // Empty means no element children and only whitespace text; comments alone do not count as
    // content.
    if (!elm.hasChildren()) {
      String text = elm.getTextTrim();
      if (text.equals("")) {
        results = true;
      }
    }
    return results;
  }
}
// XMLWrite
