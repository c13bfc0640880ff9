/*
 * Provides a Swing panel for editing a JDOM XML document: a tree shows the elements, and beside it
 * are an attribute table, a text area for the selected element's trimmed text and a comment area.
 * Files are parsed by a Xerces-backed SAXBuilder that validates only when the Validate box is
 * ticked; a DOCTYPE whose system ID names a readable local file is loaded into dtdParser, which
 * then supplies the element names offered in the tree popup. Toolbar buttons and menu commands are
 * dispatched in actionPerformed, and structural edits go to the current XMLTreeModel with the
 * selected TreePath. Typing in the text or comment area sets a flag, and the pending edit is
 * written back to the previously selected element when the tree selection changes. Each new root
 * goes through setTreeModel, which builds a fresh model and reattaches the shared model listener.
 */
package mcmc.xml;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import mcmc.fgdc.FGDCTagMap;
import mcmc.utils.BrowserControl;
import mcmc.utils.DTDParse;
import mcmc.utils.MCFileDialog;

import org.jdom.Attribute;
import org.jdom.Comment;
import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.ProcessingInstruction;
import org.jdom.Text;
import org.jdom.filter.ContentFilter;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * The panel is its own ActionListener, so buttons and menu items added with
 * addActionListener(this) all arrive in actionPerformed and are told apart by source or by action
 * command.
 */
public class XMLEditorPanel extends JPanel implements ActionListener {

    /**
     * The document being edited; replaced by readXML, createNewXML and setDocument, and read by
     * the save, filter, browser and mail paths.
     */
    public Document doc;
    public Component parent;
    public JPanel ActionBar;

    private MCFileDialog mcFile;

    private int readcount = 0;
    /**
     * Mirrors the Validate checkbox and is passed to the SAXBuilder when a file is opened.
     */
    private boolean validation = false;
    private boolean editorupdate = false;
    /**
     * Set by ElementDocListener when the text area changes, and cleared once the edit has been
     * written back in valueChanged.
     */
    private boolean elementchanged = false;
    /**
     * The comment area's counterpart of elementchanged, set by CommentDocListener.
     */
    private boolean commentchanged = false;
    private TreePath lastpath = null;

    //Status Panel:
    private String activefile = new String("no active file");
    private JTextArea statusArea = new JTextArea(activefile);
    private JPanel StatusPanel = new JPanel();

    //Tree Panel:
    private JPanel treepanel = new JPanel();
    private JScrollPane TreePane;

    //Element Panel:
    private JTextArea editor;
    private JLabel LabelName;
    private JTextArea CommentArea;

    //Action Bar:
    private JCheckBox validateBtn = new JCheckBox();
    private JButton NewBtn = new JButton("New");
    private JButton OpenBtn = new JButton("Open");
    private JButton SaveBtn = new JButton("Save");
    private JButton SaveAsBtn = new JButton("Save As");
    private JButton FilterBtn = new JButton("Filter");
    private JButton SystemBtn = new JButton("System");

    //Attribute Editor:
    private XMLAttributesTableModel attModel = null;
    /**
     * attModel is still null here, so the table starts with Swing's default empty model until an
     * element is selected.
     */
    private JTable AttributeTable = new JTable(attModel);
    private JScrollPane AttributePane = new JScrollPane(AttributeTable);

    //Tree:
    private TreeSelectionEvent LastTreeEvent;
    private XMLTreeSelectionListener XMLTreeSelection;
    private XMLTree tree;
    private XMLTreeModel TreeModel;
    private XMLTreeModelListener xmlTreeModelListener;

    //Process & Validation:
    private static FGDCTagMap tags = new FGDCTagMap();
    /**
     * Detached deep copy made by copyElement; pasteElement clones it again, so one copy can be
     * pasted several times.
     */
    private Element memoryElement;
    /**
     * Null whenever no usable DTD is loaded; updatePopup and elementInsert depend on it being set.
     */
    DTDParse dtdParser = null;
    XMLEditorElementPopup ElementPopup = new XMLEditorElementPopup(this);
    JPopupMenu popupMenu = new JPopupMenu();
    JPopupMenu attributePopupMenu = new JPopupMenu();


    /**
     * Any exception from jbInit is only printed, so the panel can be left partly built.
     */
    public XMLEditorPanel(Component parent) {
	this.parent = parent;
	mcFile = new MCFileDialog(parent);
	try {
	    jbInit();
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }


    /**
     * The popup menus and toolbar are created first, then a placeholder document with an "empty"
     * root gives the tree something to show before a file is loaded.
     */
    public void jbInit() throws Exception {
	this.setLayout(new BorderLayout());

	popupMenu = ElementPopup.createPopupMenu();
	attributePopupMenu = createAttributePopupMenu();
	ActionBar = createToolBar();

	doc = new Document(new Element("empty"));
	tree = new XMLTree(doc.getRootElement());

	// Single selection keeps getSelectionPath meaningful for every command that acts on "the
	// selected element".
	tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
	XMLTreeSelection = new XMLTreeSelectionListener(tree);
	tree.addTreeSelectionListener(XMLTreeSelection);
	tree.setEditable(true);
	// Created once here but attached to each model in setTreeModel, because a new XMLTreeModel is
	// built for every root.
	xmlTreeModelListener = new XMLTreeModelListener(tree);

	LabelName = new JLabel();

	AttributeTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
	AttributeTable.setFont(new Font("Arial", Font.BOLD, 12));
	AttributeTable.setForeground(new Color(0,100,100));

	editor = new JTextArea();
	editor.setLineWrap(true);
	editor.setWrapStyleWord(true);

	editor.setFont(new Font("Arial", Font.BOLD, 12));
	editor.setForeground(new Color(0,100,100));

	JScrollPane ContentPane = new JScrollPane(editor);

	CommentArea = new JTextArea();
	CommentArea.setFont(new Font("Arial", Font.BOLD, 12));
	CommentArea.setForeground(new Color(0,100,100));
	CommentArea.setLineWrap(true);
	CommentArea.setWrapStyleWord(true);
	// Any insert or removal in the comment area marks commentchanged, which valueChanged checks
	// before moving to another element.
	CommentArea.getDocument().addDocumentListener(new CommentDocListener());

	JScrollPane CommentPane = new JScrollPane(CommentArea);
	editor.getDocument().addDocumentListener(new ElementDocListener());

	ContentPane.setMinimumSize(new Dimension(100, 100));
	CommentPane.setMinimumSize(new Dimension(100, 40));

	JSplitPane EditorSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
	EditorSplitPane.add(ContentPane);
	EditorSplitPane.add(CommentPane);
	EditorSplitPane.setDividerSize(3);
	// The content pane gets 125 pixels to start, and resize weight 0.8 gives it most of any extra
	// height.
	EditorSplitPane.setDividerLocation(125);
	EditorSplitPane.setResizeWeight(0.8);

	JSplitPane ElementSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
	ElementSplitPane.add(AttributePane);
	ElementSplitPane.add(EditorSplitPane);
	ElementSplitPane.setDividerSize(3);
	ElementSplitPane.setDividerLocation(45);

	JPanel ElementPanel = new JPanel(new BorderLayout());
	ElementPanel.add(LabelName, BorderLayout.NORTH);
	ElementPanel.add(ElementSplitPane, BorderLayout.CENTER);

	TreePane = new JScrollPane(tree);
	TreePane.setPreferredSize(new Dimension(200,200));

	JSplitPane TreeSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
	TreeSplitPane.add(TreePane);
	TreeSplitPane.add(ElementPanel);
	TreeSplitPane.setDividerLocation(200);
	TreeSplitPane.setDividerSize(3);

	StatusPanel.add(statusArea);
	statusArea.setBackground(new Color(0,100,100));
	statusArea.setForeground(Color.white);

	add(TreeSplitPane, BorderLayout.CENTER);
	add(ActionBar, BorderLayout.NORTH);
	add(statusArea, BorderLayout.SOUTH);

	// One shared listener serves the tree and the text area; maybeShowPopup picks the menu by
	// event source.
	MouseListener popupListener = new PopupListener(this);
	tree.addMouseListener(popupListener);
	editor.addMouseListener(popupListener);
    }


    /**
     * The validation parameter, not the field, decides whether the parser validates; on success
     * the method returns true and sets activefile, and on any failure it returns false.
     */
    public boolean readXML(String filename, boolean validation) {

	boolean readflag = false;
        writeLog("Reading file " + filename);

	//Creating a blank document while processing a new one:
        Element root = new Element("Empty");
	// An "Empty" placeholder is shown while parsing, so the old tree is gone even if the read
	// fails.
	setTreeModel(root);

	try {
	    SAXBuilder builder = new SAXBuilder("org.apache.xerces.parsers.SAXParser", validation);
	    builder.setEntityResolver(new MCEntityResolver());
	    // Entity references are kept as entity nodes rather than replaced by their text.
	    builder.setExpandEntities(false);

	    doc = builder.build(new FileInputStream(filename));

	    if (doc != null) {
		root = doc.getRootElement();

		if (root != null) {
		    setTreeModel(root);
		    activefile = new String(filename);
		    writeLog(activefile);
		    readflag = true;
                    // The DTD is loaded only after a root was found, so dtdParser reflects the
                    // file just read.
                    loadDTD(doc);
		} else {
		    root = new Element("Empty");
		    setTreeModel(root);
		}
	    } else {
		JOptionPane.showMessageDialog
                    (parent, "Error reading file: " + filename, "Validation Error", JOptionPane.ERROR_MESSAGE);
	    }
        } catch (JDOMException jex) {
	    setTreeModel(new Element("Empty"));
	    // A parse or validation error drops the DTD, so the popup falls back to plain sibling and
	    // child items.
	    dtdParser = null;
            writeLog("No active file.");
	    JOptionPane.showMessageDialog
		(parent, jex.getMessage(), "Validation Error", JOptionPane.ERROR_MESSAGE);

	} catch (IOException iox) {
	    // root still holds the "Empty" placeholder here, since an I/O error stops build before a
	    // root is taken from it.
	    setTreeModel(root);
            writeLog("No active file.");
            writeLog(iox.toString());
	}

        return readflag;
    }


    /**
     * A missing document, DOCTYPE or system ID leaves dtdParser unchanged; a system ID that is
     * empty or not a readable local file sets it to null. A relative system ID is resolved against
     * the working directory, as File does.
     */
    public void loadDTD(Document doc){
	if (doc == null) {
	    return;
	}
	DocType dtd = doc.getDocType();
	if (dtd == null) {
	    return;
	}
	String systemid = dtd.getSystemID();
	if (systemid == null) {
	    return;
	}

	if (!systemid.equals("")) {
	    //here check for a local copy first:
	    File file = new File(systemid);
	    if (file.canRead()) {
		// The first DTD creates the parser; later ones reuse it through setDTD.
		if (dtdParser == null) {
		    dtdParser = new DTDParse(systemid);
		} else {
		    dtdParser.setDTD(systemid);
		}
	    } else {
		//set dtdParser = null:
		dtdParser = null;
	    }
	} else {
	    //set dtdParser = null:
	    dtdParser = null;
	}
    }


    /**
     * Loads the newly selected element into the label, text area, attribute table and comment
     * area, first saving any pending edit to the element that lost the selection.
     */
    class XMLTreeSelectionListener implements TreeSelectionListener {

	XMLTree t;

	public XMLTreeSelectionListener(XMLTree tree) {
	    t = tree;
	}

	public void valueChanged(TreeSelectionEvent e) {
	    List list;

	    // Both flags are cleared before writing back, so the nested selection events fired by
	    // elementChangeContent and setSelectionPath load elements without writing the same edit
	    // again.
	    if (elementchanged || commentchanged) {

		elementchanged = false;
		commentchanged = false;

		//UPDATE Tree with last element and THEN continue on to update the
		//attribute, element and comment editors:
		elementChangeContent
		    (e.getOldLeadSelectionPath(), editor.getText(), CommentArea.getText());
		//re-establish tree selection to reset attributes:
		tree.setSelectionPath(e.getNewLeadSelectionPath());
	    }

	    // A null new path means the selection was cleared; nothing is loaded.
	    if (e.getNewLeadSelectionPath() == null) {
		return;
	    }

	    elementchanged = false;
	    commentchanged = false;
	    Element elm = (Element)t.getLastSelectedPathComponent();

	    if (elm == null) {
		return;
	    }

	    clearElement();

	    LabelName.setText("   " + tags.getKeyValue(elm.getName()));
	    // setText fires the document listeners and sets elementchanged, so the flag is cleared
	    // again afterwards; loading an element must not count as an edit.
	    editor.setText(elm.getTextTrim());
	    editor.setCaretPosition(0);
	    editor.getDocument().addDocumentListener(new ElementDocListener());
	    elementchanged = false;

	    attModel = new XMLAttributesTableModel(elm);
	    AttributeTable.setModel(attModel);
	    AttributeTable.sizeColumnsToFit(-1);

	    // Only direct Comment children are collected, and their texts are appended one after
	    // another with no separator.
	    list = elm.getContent();
	    Iterator it = list.iterator();

	    while (it.hasNext()) {
		Object o = it.next();
		if (o instanceof Comment) {
		    CommentArea.append(((Comment)o).getText());
		    CommentArea.setCaretPosition(0);
		}
	    }

	    // Appending comments also fired the comment listener, so the flag is reset once loading is
	    // done.
	    commentchanged = false;
	}
    }

    /**
     * Marks elementchanged on any insert or removal; style-only changes are merely logged.
     */
    class ElementDocListener implements DocumentListener {

	public ElementDocListener() {
	    elementchanged = false;
	}

	public void insertUpdate(DocumentEvent e) {
	    elementchanged = true;
	}

	public void removeUpdate(DocumentEvent e) {
	    elementchanged = true;
	}

	public void changedUpdate(DocumentEvent e) {
	    writeLog("Document style changedUpdate");
	}
    }

    /**
     * Same scheme as ElementDocListener, for the comment area and its commentchanged flag.
     */
    class CommentDocListener implements DocumentListener {

	public CommentDocListener() {
	    commentchanged = false;
	}

	public void insertUpdate(DocumentEvent e) {
	    commentchanged = true;
	}

	public void removeUpdate(DocumentEvent e) {
	    commentchanged = true;
	}

	public void changedUpdate(DocumentEvent e) {
	    writeLog("Document style changedUpdate");
	}
    }


    public TreePath getTreeSelectionPath() {
	return tree.getSelectionPath();
    }


    /**
     * Toolbar buttons are matched by source first; the rest are matched by action command. Any
     * command not listed is taken as an element name, so a popup item labelled "title" leads to
     * elementInsert("title", flag), with ElementPopup's flag choosing child or sibling.
     */
    public void actionPerformed(ActionEvent e) {

	//Action Bar Buttons:
	if (e.getSource() == NewBtn) {
		createNewXML();
	} else if (e.getSource() == OpenBtn) {
		openXML();
	} else if (e.getSource() == SaveBtn) {
		saveXML(activefile);
	} else if (e.getSource() == SaveAsBtn) {
		saveAsXML();
	} else if (e.getSource() == validateBtn) {
		validation = validateBtn.isSelected();
	} else if (e.getSource() == FilterBtn) {
		filterXML();
	} else if (e.getSource() == SystemBtn) {
		openBrowser();

	//TREE COMMANDS:
        } else if (e.getActionCommand() == "Expand") {
		expandTree(true);
        } else if (e.getActionCommand() == "Collapse") {
		expandTree(false);
        } else if (e.getActionCommand() == "Copy") {
		copyElement();
        } else if (e.getActionCommand() == "Paste") {
		pasteElement();
        } else if (e.getActionCommand() == "DocType") {
		editDocType();
        } else if (e.getActionCommand() == "Comment") {
		editDocComment();
        } else if (e.getActionCommand() == "Processing Instructions") {
		editDocPI();
        } else if (e.getActionCommand() == "New Sibling") {
		elementSiblingInsert();
        } else if (e.getActionCommand() == "New Child") {
		elementChildInsert();
        } else if (e.getActionCommand() == "Delete") {
		elementDelete();
        } else if (e.getActionCommand() == "Duplicate") {
		elementCopy();
        } else if (e.getActionCommand() == "Insert Attribute") {
		attributeInsert();
        } else if (e.getActionCommand() == "Delete Attribute") {
		attributeDelete();
	} else {
            elementInsert(e.getActionCommand(), ElementPopup.getInsertChildFlag());
	}
    }

    /**
     * Only a document with no DOCTYPE takes the dialog's DocType; in every case where the dialog
     * reports a change, loadDTD runs again so the popup menus follow the DTD.
     */
    public void editDocType() {
	XMLDocType dtd = new XMLDocType(doc);
	dtd.display();
	if (dtd.hasChanged()) {
	    DocType dt = doc.getDocType();
	    if (dt == null) {
		doc.setDocType(dtd.getDocType());
	    }
        loadDTD(doc);
	}
    }

    /**
     * Edits the text of the document's first comment; a new one goes before the root element.
     */
    public void editDocComment() {
	// A live list, so adding to it changes the document directly.
	List list = doc.getContent();
	Comment comment = (Comment)getDocContent(ContentFilter.COMMENT);
	String text = JOptionPane.showInputDialog
	    (this, "Enter the document comment", (comment == null) ? "" : comment.getText());
	if (text == null) {
	    return;
	}
	if (comment == null) {
	    // With content [processing instruction, root], the root's index is 1, so the new comment
	    // lands between them, just before the root.
	    list.add(list.indexOf(doc.getRootElement()), new Comment(text));
	} else {
	    comment.setText(text);
	}
    }

    /**
     * Edits the document's first processing instruction, typed as its target, a space and its
     * data; a new one goes before the root element.
     */
    public void editDocPI() {
	List list = doc.getContent();
	ProcessingInstruction pi = (ProcessingInstruction)getDocContent(ContentFilter.PI);
	String text = JOptionPane.showInputDialog
	    (this, "Enter the document processing instruction (target data)",
	     (pi == null) ? "" : pi.getTarget() + " " + pi.getData());
	if (text == null) {
	    return;
	}
	// Splits at the first space only: "xml-stylesheet href=a.xsl type=x" gives target
	// "xml-stylesheet" and data "href=a.xsl type=x"; text with no space becomes the target with
	// empty data.
	int space = text.indexOf(' ');
	ProcessingInstruction newpi = (space < 0) ? new ProcessingInstruction(text, "")
	    : new ProcessingInstruction(text.substring(0, space), text.substring(space + 1));
	if (pi == null) {
	    list.add(list.indexOf(doc.getRootElement()), newpi);
	} else {
	    // Replacing at the old instruction's index keeps it in the same place among the document's
	    // top-level content.
	    list.set(list.indexOf(pi), newpi);
	}
    }

    // The document's first item of the kind the ContentFilter mask names, or null.
    private Object getDocContent(int filterMask) {
	List list = doc.getContent(new ContentFilter(filterMask));
	return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Adds an attribute with an empty value to the selected element and rebuilds the table model
     * so the new row appears; the value is then edited in the table.
     */
    public void attributeInsert() {

	editor.repaint();
	String aname;
	TreePath path = tree.getSelectionPath();
	if (path == null) {
	    displayMessageDialog("No tree element selected!");
	    return;
	}

	Element elm = (Element)path.getLastPathComponent();
	if (elm == null) {
	    return;
	}

	aname = JOptionPane.showInputDialog
	    (this, "Enter new Attribute name");

	// If the user cancels, showInputDialog returns null, and no attribute is added.
	if (aname == null) {
	    return;
	}
	// JDOM's setAttribute replaces an existing attribute of the same name, so entering a name
	// already present resets its value to "".
	elm.setAttribute(new Attribute(aname,""));

        attModel = new XMLAttributesTableModel(elm);

	AttributeTable.setModel(attModel);
	AttributeTable.sizeColumnsToFit(-1);
    }

    public void attributeDelete() {
	JOptionPane.showMessageDialog(null, "Command not implemented!");
    }

    /**
     * Starts at the selected row, or row 0 when nothing is selected, and works on every row from
     * there to the bottom, not only the selected subtree.
     */
    public void expandTree(boolean expandflag) {

	TreePath path = tree.getSelectionPath();
	int rowcount;

	if (path == null) {
	    //starting the process at tree root:
	    rowcount = 0;
	} else {
	    rowcount = tree.getRowForPath(path);
	}

	if (expandflag) {
	    // getRowCount is re-read on every pass, so rows revealed by an expansion are reached later
	    // in the same loop and the whole tree below the start row opens.
	    for (int i = rowcount; i < tree.getRowCount(); i++) {
		tree.expandRow(i);
	    }
	} else {
	    // Collapsing runs bottom-up so that hiding a subtree never shifts rows the loop has yet to
	    // visit.
	    for (int i = tree.getRowCount(); i >= rowcount; i--) {
		tree.collapseRow(i);
	    }
	}
    }


    public void copyElement() {
	TreePath path = tree.getSelectionPath();
	if (path == null) {
	    displayMessageDialog("No tree element selected!");
	    return;
	}
	Element temp = (Element)path.getLastPathComponent();

	// JDOM's clone is deep and detached from any parent, so later edits to the original leave the
	// copy unchanged.
	memoryElement = (Element)(temp.clone());
    }


    public void pasteElement() {

	TreePath path = tree.getSelectionPath();
	if (path == null) {
	    displayMessageDialog("No tree element selected!");
	    return;
	}
	if (memoryElement == null) {
           displayMessageDialog("No element in memory! Select and copy the element first!");
           return;
	}

	// Cloned again because a JDOM element can have only one parent; pasting the stored copy
	// directly would allow only one paste.
	Element newElem = (Element)( memoryElement.clone() );

	TreeModel.elementInsert(path, newElem);
    }



    /**
     * Duplicates the selected element through the tree model.
     */
    public void elementCopy() {
	TreePath path = tree.getSelectionPath();
	if (path == null) {
	    displayMessageDialog("No tree element selected!");
	    return;
	}

	TreeModel.elementCopy(path);
    }


    /**
     * Removes the selected element through the tree model.
     */
    public void elementDelete() {
	TreePath path = tree.getSelectionPath();
	if (path == null) {
	    displayMessageDialog("No tree element selected!");
	    return;
	}

	TreeModel.elementDelete(path);
    }


    public void elementSiblingInsert() {
	TreePath path = tree.getSelectionPath();
	if (path == null) {
	    displayMessageDialog("No tree element selected!");
	    return;
	}

	TreeModel.elementInsert(path);

    }


    /**
     * Does the same as the no-argument form; the name parameter is not used.
     */
    public void elementSiblingInsert(String name) {
	TreePath path = tree.getSelectionPath();
	if (path == null) {
	    displayMessageDialog("No tree element selected!");
	    return;
	}

	TreeModel.elementInsert(path);
    }


   //This function makes a call to dtdParser to get a new Element called by name+childFlag insert:
   //The new Element will be inserted as the child of the selected element if childFlag is true,
   //otherwise, as a new sibling:
   public void elementInsert(String name, boolean childFlag) {

       TreePath path = null;
       // A null name becomes "new" before the lookup in the DTD.
       if (name == null) {
           name = new String("new");
       }

       if (!isElementSelected(true)) {
           return;
       }

       path = tree.getSelectionPath();
       Element elm = null;
       int pos = -1;

       // Both branches call dtdParser without a null check, so this needs a DTD to be loaded;
       // updatePopup offers element names only while dtdParser is set.
       if (childFlag) {
           //selected path Element will be parent of the new node:
           elm = (Element)path.getLastPathComponent();

           //get next valid child position:
           pos = dtdParser.getChildPosition(elm, name);

           //build a valid element from the DTD:
           Element dtdelm = dtdParser.buildElement(name);

           //insert Element as child of the selected element at pos:
           TreeModel.elementChildInsert(path, dtdelm, pos);

      } else {
          //selected path Element will be sibling of new node:
          //get new node parent:
          elm = ((Element)path.getLastPathComponent()).getParent();

          //get next valid child position:
          pos = dtdParser.getChildPosition(elm, name);

          //build a valid element from the DTD:
          Element dtdelm = dtdParser.buildElement(name);

          //insert new child to tree:
          TreeModel.elementInsert(path, dtdelm, pos);
     }
   }


    public void elementChildInsert() {
	TreePath path = tree.getSelectionPath();
	if (path == null) {
	    displayMessageDialog("No tree element selected!");
	    return;
	}
	TreeModel.elementChildInsert(path);
    }


    /**
     * Writes the text and comment to the element at path through the model, then reselects that
     * path so the editors reload from the updated element.
     */
    public void elementChangeContent(TreePath path, String newtext, String newcomment) {
	TreeModel.elementChangeContent(path, newtext, newcomment);
        tree.setSelectionPath(path);
    }


    /**
     * Writes the text area back into the element at path without touching its comments.
     */
    public void elementUpdate(TreePath path) {
	Element elm = (Element)path.getLastPathComponent();

	if (elm == null) {
	    return;
	}

	String oldtext = elm.getTextTrim();
	String newtext = editor.getText();

	// An element whose text is empty or only whitespace counts as empty here, so the editor text
	// is appended as a new text node.
	if (oldtext.equals("")) {
	    //there is no text yet, simply add it:
	    elm.addContent(newtext);
	} else {
	    //find the original text in the list and replace it with editor text:
	    List list = elm.getContent();
	    Iterator it = list.iterator();
	    // Only the first Text node is replaced: with content [Text "a", Comment, Text "b"], "a"
	    // becomes the editor text and "b" stays.
	    while (it.hasNext()) {
		Object obj = it.next();
		if (obj instanceof Text) {
		    ((Text)obj).setText(newtext);
		    break;
		}
	    }
	}
	//notify the tree of the update (the name is unchanged):
	TreeModel.valueForPathChanged(path , elm.getName());
    }


    /**
     * Runs XMLWrite's option dialog and shows the filtered document's root in the tree; the doc
     * field still holds the unfiltered document.
     */
    public void filterXML() {
	XMLWrite filter = new XMLWrite(doc);
	filter.openOptionDialog();
	Document newxml = filter.filterDoc();
	Element newroot = newxml.getRootElement();
	if (newroot != null) {setTreeModel(newroot);}
    }


    /**
     * Swaps in a placeholder document with an "empty" root and clears activefile and the status
     * line.
     */
    public void closeXML() {
	writeLog("");
	Element root = new Element("empty");
	Document newdoc = new Document(root);
	setDocument(newdoc);
	activefile = new String("");
    }


    public void createNewXML() {
	String rootname;
	Element root;
	Object[] elements;
	String dtdName;


	Object[] options = {"Root Element", "DTD"};
	int optionid = JOptionPane.showOptionDialog
	    (this,
	     "Create from",
             "Create Dialog",
	     JOptionPane.DEFAULT_OPTION,
	     JOptionPane.QUESTION_MESSAGE,
	     null,
	     options,
	     "Element");

        // The first option, "Root Element", returns YES_OPTION (0) and the second, "DTD", returns
        // NO_OPTION (1); closing the dialog returns neither, so the current document is simply
        // reloaded below.
        if (optionid == JOptionPane.YES_OPTION) {
	    //Create blank root with entered name:

	    rootname =
		JOptionPane.showInputDialog(this, "Enter root element name:",
		    "Root Name Input Dialog", JOptionPane.PLAIN_MESSAGE);

	    if (rootname == null) {
		return;
	    }

	    root = new Element(rootname);
	    if (root != null) {
		doc = new Document(root);
		activefile = new String("");
	    }

	} else if (optionid == JOptionPane.NO_OPTION) {
	    //Create from a DTD:
	    String [] filter = {".dtd"};
	    mcFile.setFilters(filter);
	    mcFile.setButtonText("Select DTD");
	    File dtdFile = mcFile.selectFile();

	    if (dtdFile == null) {
		return;
	    }

	    // A fresh parser replaces any earlier one, so the new document's menus come from the
	    // chosen DTD.
	    dtdParser = new DTDParse();
	    boolean stat = dtdParser.setDTD(dtdFile.getAbsolutePath());

	    if (stat) {
	    	dtdName = dtdFile.getAbsolutePath();
	    	rootname = dtdParser.getRootElementName();

		// When the DTD does not settle the root, the user picks from all declared element names,
		// with the first as the default.
		if (rootname == null) {
		    elements = dtdParser.getAllElementNames();
		    rootname=(String)JOptionPane.showInputDialog
			(this, "Select the  root element name:",
			    "Root Element Selection Dialog",
			    JOptionPane.PLAIN_MESSAGE,
			    null,
			    elements,
			    elements[0]);
		    if (rootname == null) {
			return;
		    }
		}

	    	root = dtdParser.buildElement(rootname);

	    	// The DOCTYPE's system ID is the DTD's absolute path, so loadDTD finds it readable and
	    	// keeps the parser set.
	    	doc = new Document(root, new DocType(rootname, dtdName));
	    	activefile = new String("");
            	loadDTD(doc);
	    }
	}

	// Reached on every path except a cancelled input, so the tree is rebuilt even when no new
	// document was made.
	setDocument(doc);
   }


    public void openXML() {
	// Opening re-enables Save in case a host disabled it.
	setSaveEnabled(true);
	String [] filters = {".xml"};
	mcFile.setFilters(filters);
	mcFile.setButtonText("Open");
	File file = mcFile.selectFile();

	if (file != null) {
	    String filename = file.getAbsolutePath();
	    openXML(filename);
	}
    }


    public void openXML(String filename) {
	File file = new File(filename);

	// Unreadable or missing files are reported without touching the current document.
	if (file.canRead()) {
	    writeLog("Opening file " + filename);
	    // activefile is set only when the file was read, so a later Save can't write the previous
	    // document over a file that failed to open.
	    if (readXML(filename, validation)) activefile = filename;

	} else {
	    String mess = "Could not open file " + filename;
	    writeLog(mess);
	    JOptionPane.showMessageDialog(this, mess, "Error Dialog", JOptionPane.ERROR_MESSAGE);
	}
    }


    public void saveAsXML() {
	mcFile.setButtonText("Save");
	File file = mcFile.selectFile();
	if (file == null) {return;}
	String filename = file.getAbsolutePath();
	writeLog("Saving as " + filename);

	// activefile switches to the chosen name before writing, so a later Save targets the new file.
	setSaveEnabled(true);
	activefile = filename;

	// saveXML logs "saved." itself, only when the file was written.
	saveXML(filename);
    }


    public void saveXML() {
	saveXML(activefile);
    }


    /**
     * An empty or placeholder activefile is passed straight on to the writer; the indent is fixed
     * at 2 spaces. A file that can't be written is reported in a dialog.
     */
    public void saveXML(String filename) {

	// The writer's option dialog is opened before output and closed after a successful write; the
	// 2-space indent is set after the dialog opens.
	XMLWrite xwrite = new XMLWrite(doc);
	try {
	    writeLog("Saving XML to " + filename);
	    xwrite.openOptionDialog();
            xwrite.setIndentSize(2);
	    xwrite.output(filename);
	    xwrite.closeOptionDialog();
	    writeLog(filename + " saved.");

        } catch (IOException iox) {
            writeLog(iox.toString());
            displayMessageDialog(iox.toString());
        }
    }


    /**
     * Writes the document under a new temp file's bare name and passes that name to
     * BrowserControl; the temp file is then deleted, with deleteOnExit as a second removal.
     */
    public void openBrowser() {
	try {
	    File temp = File.createTempFile("temp", ".xml");
            temp.deleteOnExit();
	    saveXML(temp.getName());
	    BrowserControl.displayURL(temp.getName());
	    temp.delete();
	} catch(IOException iox) {
	    System.out.println(iox);
	}
    }


    /**
     * Shows the not-implemented notice and then still calls XMLWrite.print.
     */
    public void printXML() {
	JOptionPane.showMessageDialog(this, "Sorry, this feature is not implemented yet.",
		"Coming Soon", JOptionPane.INFORMATION_MESSAGE);
	XMLWrite writer = new XMLWrite(doc);
	writer.print();
    }


    public void setSaveEnabled(boolean flag) {
	SaveBtn.setEnabled(flag);
    }


    /**
     * Sends the document as a mail body through a mailto URLConnection: From, To and Subject
     * headers, one blank line, then the XML with newlines and 2-space indent.
     */
    public void mailXML() {
	XMLOutputter outputter = new XMLOutputter();
	String mailhost = new String("mail.example");
	try {
	    // A local host name that can't be resolved throws UnknownHostException, an IOException, so
	    // it ends in the error dialog below.
	    String username = System.getProperty("user.name") + "@" +
		InetAddress.getLocalHost().getHostName();

	    //this sets the property for the entire VM:
	    System.getProperties().put("mail.host", mailhost);
	    URL u = new URL("mailto:recipient@mail.example");
	    URLConnection c = u.openConnection();
	    writeLog("Connecting to mail server.");
	    c.setDoInput(false);
	    c.setDoOutput(true);
	    c.connect();
	    PrintWriter out = new PrintWriter( c.getOutputStream() );
	    out.print("From: " + username + "\n");
	    out.print("To: recipient@mail.example\n");
	    out.print("Subject: DOQ External Input\n");
	    out.print("\n");
	    outputter.setNewlines(true);
	    outputter.setIndent(true);
            outputter.setIndentSize(2);
	    outputter.output(doc, out);
	    out.close();
	    // The writer hides write errors; a connection lost on the way shows in checkError.
	    if (out.checkError()) throw new IOException("Message not sent: the connection failed");

	} catch(MalformedURLException mex) {
	    mex.printStackTrace();
	    JOptionPane.showMessageDialog
		(this, "mailXML():" + mex);
	    return;
	} catch(IOException iox) {
	    iox.printStackTrace();
	    JOptionPane.showMessageDialog
		(this, "mailXML():" + iox);
	    return;
	}

	// Reached only when neither catch returned, so success is reported after a clean write.
	JOptionPane.showMessageDialog(this, "Message Sent!");
    }


    public Document getDocument() {
	return doc;
    }


    //Set the content of the editor:
    public void setElementText(String content) {

	// Null or empty content leaves the text area as it is.
	if (content == null) {return;}
	if (content.equals("")) {return;}
	editor.setText(content);
    }


    //This function accepts a string representing XML and
    //tries to build a new JDOM document from it:
    public void setDocument(String xml) {
	SAXBuilder builder = new SAXBuilder(false);
	// Every external entity resolves to empty input, so a DOCTYPE's DTD is never fetched and the
	// string parses without it.
	builder.setEntityResolver(new EntityResolver() {
	    public InputSource resolveEntity(String publicId, String systemId) {
		return new InputSource(new StringReader(""));
	    }
	});
	builder.setExpandEntities(false);
	try {
	    StringReader reader = new StringReader(xml);
	    // This local shadows the field; the field is set only through setDocument(Document), so a
	    // parse error leaves the current document in place.
	    Document doc = builder.build(reader);
	    reader.close();
	    setDocument(doc);
	} catch(JDOMException jex) {
	    JOptionPane.showMessageDialog
		(null, "xmlEditorPane:setDocument()" + jex);
	}
    }


    /**
     * Replaces the document and rebuilds the tree from its root.
     */
    public void setDocument(Document doc) {
	this.doc = doc;
	Element root = doc.getRootElement();
	setTreeModel(root);
    }


    /**
     * The editors are cleared even when root is null; a new model is built for each root and the
     * one shared model listener is attached to it.
     */
    public void setTreeModel(Element root) {
	clearElement();
	if (root == null) {return;}

	TreeModel = new XMLTreeModel(root);
	tree.setModel(TreeModel);
	tree.setEditable(true);
	TreeModel.addTreeModelListener(xmlTreeModelListener);
    }


    public boolean getValidationFlag() {
	return validation;
    }


    /**
     * Always an error-style dialog, centred on parent, whatever the message.
     */
    public void displayMessageDialog(String text) {
	JOptionPane.showMessageDialog
	    (this.parent, text, "XML Editor Message", JOptionPane.ERROR_MESSAGE);
    }


    public void clearElement() {
	LabelName.setText("");
	CommentArea.setText("");
	editor.setText("");
    }


    /**
     * Replaces the status text, so only the latest message is shown.
     */
    public void writeLog(String message) {
	statusArea.setText(message);
    }


    /**
     * Builds the icon-only toolbar: icons are loaded from the classpath, button texts are cleared,
     * and every button reports to this panel, where actionPerformed matches it by source.
     */
    public JPanel createToolBar() {
	Color bgColor = new Color(200,200,200);
	Color fgColor = new Color(0,100,100);

	Border toolBorder = BorderFactory.createEmptyBorder();

	JPanel toolBar = new JPanel(new FlowLayout(FlowLayout.LEFT));
	toolBar.setBorder(BorderFactory.createEtchedBorder());
	toolBar.setBackground(bgColor);
	toolBar.setForeground(fgColor);

	Color btnColor = bgColor;

	NewBtn.setIcon(new ImageIcon(ClassLoader.getSystemResource("mcmc/img/new.gif")));
	OpenBtn.setIcon(new ImageIcon(ClassLoader.getSystemResource("mcmc/img/open.gif")));
	SaveBtn.setIcon(new ImageIcon(ClassLoader.getSystemResource("mcmc/img/save.gif")));
	SaveAsBtn.setIcon(new ImageIcon(ClassLoader.getSystemResource("mcmc/img/saveas.gif")));
	FilterBtn.setIcon(new ImageIcon(ClassLoader.getSystemResource("mcmc/img/filter.gif")));
	SystemBtn.setIcon(new ImageIcon(ClassLoader.getSystemResource("mcmc/img/computer.gif")));
	NewBtn.setBorder(toolBorder);
	OpenBtn.setBorder(toolBorder);
	SaveBtn.setBorder(toolBorder);
	SaveAsBtn.setBorder(toolBorder);
	FilterBtn.setBorder(toolBorder);
	validateBtn.setBorder(toolBorder);
	SystemBtn.setBorder(toolBorder);
	NewBtn.setBackground(btnColor);
	OpenBtn.setBackground(btnColor);
	SaveBtn.setBackground(btnColor);
	SaveAsBtn.setBackground(btnColor);
	FilterBtn.setBackground(btnColor);
	validateBtn.setBackground(btnColor);
	SystemBtn.setBackground(btnColor);

	NewBtn.setText("");
	OpenBtn.setText("");
	SaveBtn.setText("");
	SaveAsBtn.setText("");
	FilterBtn.setText("");
	validateBtn.setText("Validate");
	validateBtn.setBorderPainted(true);
	SystemBtn.setText("");

	validateBtn.setToolTipText("Enables validation when opening XML files.");
	NewBtn.setToolTipText("Creates a new XML file.");
	OpenBtn.setToolTipText("Opens an existing XML file.");
	SaveBtn.setToolTipText("Saves the current XML file.");
	SaveAsBtn.setToolTipText("Saves the current XML file to another name.");
	FilterBtn.setToolTipText("Applies filters to the current XML file.");
	SystemBtn.setToolTipText("Send XML to browser.");

	toolBar.add(NewBtn);
	toolBar.add(OpenBtn);
	toolBar.add(SaveBtn);
	toolBar.add(SaveAsBtn);
	toolBar.add(FilterBtn);
	toolBar.add(validateBtn);
	toolBar.add(SystemBtn);

	validateBtn.addActionListener(this);
	NewBtn.addActionListener(this);
	OpenBtn.addActionListener(this);
	SaveBtn.addActionListener(this);
	SaveAsBtn.addActionListener(this);
	FilterBtn.addActionListener(this);
	SystemBtn.addActionListener(this);

	return toolBar;
    }

    /**
     * A null item is ignored; the index goes straight to Container.add, which rejects an index
     * outside the toolbar's current range.
     */
    public void addToolBarItem(Component item, int index) {
	if (item != null) {
	    ActionBar.add(item, index);
	}
    }


   /**
    * The item labels double as action commands and match the "Insert Attribute" and "Delete
    * Attribute" branches of actionPerformed.
    */
   public JPopupMenu createAttributePopupMenu() {

	JPopupMenu menu = new JPopupMenu();
	menu.pack();

	JMenuItem menuitem;
	menuitem = new JMenuItem("Insert Attribute");
	menuitem.addActionListener(this);
	menuitem.setToolTipText("Expand tree");
	menu.add(menuitem);

	menuitem = new JMenuItem("Delete Attribute");
	menuitem.addActionListener(this);
	menuitem.setToolTipText("Expand tree");
	menu.add(menuitem);

	return menu;
    }


    /**
     * Static, so it reaches the panel's menus and components through owner.
     */
    static class PopupListener extends MouseAdapter {

	final XMLEditorPanel owner;
	PopupListener(XMLEditorPanel owner) {
	    this.owner = owner;
	}

	/**
	 * Both press and release are checked, since the popup trigger comes on press on some
	 * platforms (X11) and on release on others.
	 */
	public void mousePressed(MouseEvent e) {
	    maybeShowPopup(e);
	}

	public void mouseReleased(MouseEvent e) {
	    maybeShowPopup(e);
	}

        /**
         * The text area and attribute table get the attribute menu; any other source, here the
         * tree, refreshes the element menu from the DTD before showing it.
         */
        public void maybeShowPopup(MouseEvent e) {
            if (e.isPopupTrigger()) {
		if (e.getSource() == owner.editor) {
                    owner.attributePopupMenu.show(e.getComponent(),
						  e.getX(), e.getY());
		} else if (e.getSource() == owner.AttributeTable) {
                    owner.attributePopupMenu.show(e.getComponent(),
						  e.getX(), e.getY());
		} else {
		    owner.updatePopup();

                    owner.popupMenu.show(e.getComponent(),
                                           e.getX(), e.getY());
                }
            }
        }
    }


    /**
     * Fills the sibling and child submenus from the DTD for the selected element; with no
     * selection it reports that and leaves the menus as they were.
     */
    public void updatePopup() {
	Object[] siblings = null;
	Object[] children = null;

	// Without a DTD the menus offer only a new sibling and a new child.
	if (dtdParser == null) {
	    ElementPopup.setSiblingMenu(null);
	    ElementPopup.setChildMenu(null);
	    return;
	}

	//Popup menus will have children options and sibling options:
	//	Sibling Options: will add a sibling under the parent of the selected component;
	//	Children Options: will add a child element under selected component;

        //check for selected component;
        TreePath path = tree.getSelectionPath();
        if (path == null) {
                displayMessageDialog("No tree element selected!");
                return;
        }

        //get element reference from path:
        Element temp = (Element)path.getLastPathComponent();
        if (temp == null) {
                return;
        }

	//get parent element of selected component and get valid component names for it:
	//valid sibling names will be from the parent element:
	Element parent = temp.getParent();
	// The root has no parent, so its sibling list stays null and no sibling names are offered.
	if (parent != null) {
	    //get children valid under parent element:
	    siblings = dtdParser.getValidChildren(temp.getParent());
	}

        //get valid children names of selected component under path lastPathComponent:
        children = dtdParser.getValidChildren(temp);

	//update menus for both sibling and children Components:
        ElementPopup.setSiblingMenu(siblings);
        ElementPopup.setChildMenu(children);
    }


    /**
     * Returns false when nothing is selected, showing the message only if displayMessage is true.
     */
    public boolean isElementSelected(boolean displayMessage) {
        boolean test = true;
        TreePath path = tree.getSelectionPath();
        if (path == null) {
            if (displayMessage) {
                displayMessageDialog("No tree element selected!");
            }
            test = false;
        }
        return test;
    }



    /**
     * Standalone entry point: the first argument, if given, is opened after the frame is shown,
     * and closing the window ends the VM.
     */
    public static void main(String[] args){
	JFrame frame = new JFrame("XMLEditor");
	XMLEditorPanel editor = new XMLEditorPanel(frame);
	frame.getContentPane().add(editor);

	frame.setSize(500,300);
	frame.show();
	if (args.length > 0) {
	    editor.openXML(args[0]);
	}

	frame.addWindowListener(new WindowAdapter() {
	    public void windowClosing(WindowEvent e) {
		System.exit(0);
	    }
	});

    }

}
