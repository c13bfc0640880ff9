/*
 * Runs a Swing frame that wraps an XML editor panel with menus, a template chooser and helper
 * dialogs. The constructor builds the menu bar and layout. Each menu item sends its label to
 * actionPerformed, which calls a method that mostly forwards to the editor panel. The template
 * combo box lists the .xml files of a template directory after two prompt entries, and picking an
 * entry opens a new document or a template file. The static template directory path is shared by
 * getFileList callers and the combo box handler, and main shows the frame centred and opens a file
 * named on the command line.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;

import mcmc.utils.BrowserControl;
import mcmc.utils.MCAboutBox;
import mcmc.utils.MCFileDialog;
import mcmc.utils.MCMailPanel;
import mcmc.xml.XMLEditorPanel;
import mcmc.xml.XMLMergeApp;

import org.jdom.Document;
import org.jdom.output.XMLOutputter;

/**
 * Mainline for XMLInput
 */

public class XMLInput extends JFrame implements ActionListener {
  
  private static String NEWLINE = System.getProperty("line.separator");
  private static String VERSION = new String("1.6.3");
  private static String VERSIONDATE = new String("October 7, 2002");
  private static String APPNAME = new String("XMLInput");
  private static String FRAMENAME = new String(APPNAME);
  /**
   * The path is relative to the working directory, so templates are found only when the program
   * starts in a folder holding a templates subfolder; setTemplateDirectory replaces it.
   */
  private static String TEMPLATEDIR = new String("."+File.separator+"templates");

  MCFileDialog mcFile = new MCFileDialog();
  /**
   * The list is filled while the frame is constructed, from the static template directory; index 0
   * is the prompt entry that the selection handler resets to.
   */
  JComboBox TypeSelectionBox = new JComboBox(getFileList(TEMPLATEDIR, ".xml"));
  JScrollPane TablePane = new JScrollPane();
  JTable SelectionTable = new JTable();
  XMLEditorPanel XMLPanel = new XMLEditorPanel(this);

  boolean isStandalone = false;

  //Static initializer for setting look & feel
  static {
      try {
          // This runs when the class loads, before any component of this class is built, so every
          // component gets the cross-platform look; a failure only prints a trace and leaves the
          // default look.
          UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
      } catch (Exception e) {e.printStackTrace();}
  }

  //Construct the application
  public XMLInput() {
    try {
      // Any exception while building the UI is printed and construction still completes, so the
      // frame may be only partly built.
      jbInit();
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Each item's label is also its action command and this frame is its listener, so renaming an
   * item means renaming the matching string in actionPerformed.
   */
  public JMenuBar createAppMenuBar() {
     Color bgColor = new Color (0,100,100);
    JMenu menu;
    JMenuItem item;
    JMenuBar bar = new JMenuBar();
    bar.setBackground(bgColor);
    menu = new JMenu("File");
    menu.setBackground(bgColor);
    menu.setMnemonic(KeyEvent.VK_F);
    item = new JMenuItem("New");
    item.setMnemonic(KeyEvent.VK_N);
    item.addActionListener(this);
    menu.add(item);
    item = new JMenuItem("Open");
    item.setMnemonic(KeyEvent.VK_O);
    item.addActionListener(this);
    menu.add(item);
    item = new JMenuItem("Save");
    item.setMnemonic(KeyEvent.VK_S);
    item.addActionListener(this);
    menu.add(item);
    item = new JMenuItem("Save As");
    item.setMnemonic(KeyEvent.VK_A);
    item.addActionListener(this);
    menu.add(item);
    item = new JMenuItem("Close");
    item.setMnemonic(KeyEvent.VK_C);
    item.addActionListener(this);
    menu.add(item);
    item = new JMenuItem("Print");
    item.setMnemonic(KeyEvent.VK_P);
    item.addActionListener(this);
    menu.add(item);
    item = new JMenuItem("Exit");
    item.setMnemonic(KeyEvent.VK_X);
    item.addActionListener(this);
    menu.add(item);
    bar.add(menu);
    menu = new JMenu("Tools");
    menu.setBackground(bgColor);
    menu.setMnemonic(KeyEvent.VK_T);
    item = new JMenuItem("Merge");
    item.setMnemonic(KeyEvent.VK_M);
    item.addActionListener(this);
    menu.add(item);
    item = new JMenuItem("Email XML");
    item.setMnemonic(KeyEvent.VK_E);
    item.addActionListener(this);
    menu.add(item);
    item = new JMenuItem("Submit Raw XML to DB");
    item.setMnemonic(KeyEvent.VK_S);
    item.addActionListener(this);
    menu.add(item);
    bar.add(menu);
    menu = new JMenu("Help");
    menu.setBackground(bgColor);
    menu.setMnemonic(KeyEvent.VK_H);
    item = new JMenuItem("Application Guide");
    item.setMnemonic(KeyEvent.VK_U);
    item.addActionListener(this);
    menu.add(item);
    item = new JMenuItem("About");
    item.setMnemonic(KeyEvent.VK_A);
    item.addActionListener(this);
    menu.add(item);
    bar.add(menu);
    return bar;
  }

  private void jbInit() throws Exception {

    // The size is set here so that main can read it when centring the window.
    this.setSize(500,300);
    Container Content = this.getContentPane();
    Content.setLayout(new BorderLayout());
    JMenuBar menu = createAppMenuBar();
    setJMenuBar(menu);

    TypeSelectionBox.setEditable(false);
    TypeSelectionBox.setPreferredSize(new Dimension(150,25));
    TypeSelectionBox.setBorder(BorderFactory.createEmptyBorder());
    TypeSelectionBox.setToolTipText("Selects and opens pre-defined templates");

    Content.add(XMLPanel, java.awt.BorderLayout.CENTER);
    XMLPanel.setBorder(BorderFactory.createEtchedBorder());
    // Index 0 puts the template chooser first on the editor panel's toolbar.
    XMLPanel.addToolBarItem(TypeSelectionBox, 0);

    TypeSelectionBox.addItemListener(new java.awt.event.ItemListener() {
        public void itemStateChanged(ItemEvent e) {
            TypeSelectionBox_itemStateChanged(e);
        }});

     // Closing the window ends the JVM, the same as the Exit menu item.
     addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
           dispose();
           System.exit(0);
        }
     });
  }

  void TypeSelectionBox_itemStateChanged(ItemEvent e) {
    // Save is turned off first, before any document is replaced.
    XMLPanel.setSaveEnabled(false);
    String selection = (String)TypeSelectionBox.getSelectedItem();
    // The prompt entry is ignored, which also makes the reset at the end of this method do nothing
    // when it fires this handler again.
    if(selection.equals("Select Template")) return;
    if(selection.equals("New Template")) {
       createNewXML();
    } else {
       // The name is resolved against the current TEMPLATEDIR, so after setTemplateDirectory it
       // points into the new directory.
       String fn = new String(TEMPLATEDIR+File.separator+selection);
       readXML(fn);
    }
    // Resetting to the prompt lets the same template be chosen again and still fire a change.
    TypeSelectionBox.setSelectedIndex(0);
  }

  public void merge() {
    JDialog dialog;
    Document doc;
    XMLMergeApp merger = new XMLMergeApp();
    dialog = merger.getDialog();
    // Modal, so the results are read once the user has closed the dialog.
    dialog.setModal(true);
    dialog.show();
    doc = merger.getResults();
    // A null result leaves the open document unchanged.
    if(doc != null) XMLPanel.setDocument(doc);
  }

  public void closeXML() {
     XMLPanel.closeXML();
  }

  public void saveXML() {
     XMLPanel.saveXML();
  }

  public void saveAsXML() {
     XMLPanel.saveAsXML();
  }

  public void printXML() {
     XMLPanel.printXML();
  }

  public void createNewXML() {
     XMLPanel.createNewXML();
  }

  public void readXML(String filename) {
     XMLPanel.openXML(filename);
  }

  public void actionPerformed(ActionEvent e) {
     repaint();
     // The branch is chosen by the menu item's label; a command matching none of the branches only
     // repaints.
     if(e.getActionCommand() == "New") {
        createNewXML();
     } else if(e.getActionCommand() == "Open") {
        // This calls the panel's open method without a file name, unlike readXML, which passes a
        // given path.
        XMLPanel.openXML();
     } else if(e.getActionCommand() == "Save") {
        saveXML();
     } else if(e.getActionCommand() == "Save As") {
        saveAsXML();
     } else if(e.getActionCommand() == "Print") {
        printXML();
     } else if(e.getActionCommand() == "Close") {
        closeXML();
     } else if(e.getActionCommand() == "Submit Raw XML to DB") {
        submitDB();
     } else if(e.getActionCommand() == "Merge") {
        merge();
     } else if(e.getActionCommand() == "Email XML") {
        sendMail();
     } else if(e.getActionCommand() == "Application Guide") {
        showHelp();
     } else if(e.getActionCommand() == "About") {
        showAbout();
     } else if(e.getActionCommand() == "Exit") {
        dispose();
        System.exit(0);
     }
     repaint();
  }

  public void showHelp() {
     // The help file path is relative to the working directory, as the About box's image is.
     BrowserControl.displayURL("file:help/Help.pdf");
     repaint();
  }

  public void showAbout() {
    MCAboutBox box = new MCAboutBox();
    box.setTitle("MC About Box");
    // The page is built from APPNAME, VERSION and VERSIONDATE, and its image path is relative to
    // the working directory.
    box.setSize(400, 240);
    String html = new String(
    "<html>\n"+
    "<head><style> body {background:white; font-family:Arial; font-size:small}" +
    "h2{color:navy; background:white; border-color:teal; font-size:large; }" +
    "td{color:teal; background:white; font-size:small}" +
    ".hilite{color:red; background:white; font-size:small}" +
    ".INFO {color:navy; size:x-small}</style></head><body>" +
    "<img src=\"file:img/idbksm.gif\" border=\"0\">" +
    "<center><div class=hilite>" +
    "<h2>" + APPNAME + "</h2>" +
    "Version " + VERSION + "<br>" + VERSIONDATE +"</div>" +
    "<table width=\"100%\" border=\"0\">" +
    "<tr><td class=\"INFO\">Web Site: </td>" +
    "<td class=\"INFO\"><a href=\"http://www.apps.example/xmlinput/XMLInput.html\">http://www.apps.example/xmlinput/XMLInput.html</a></td>" +
    "</tr>" +
    "<tr><td class=\"INFO\">FTP Site: </td>" +
    "<td><a href=\"ftp://ftp.apps.example/release/xmlinput/\">ftp://ftp.apps.example/release/xmlinput/</a></td>" +
    "</tr>" +
    "<tr><td class=\"INFO\">Email: </td>" +
    "<td class=\"INFO\"><a href=\"mailto:maintainer@mail.example\">Jane Doe (maintainer@mail.example)</a></td>" +
    "</tr>" +
    "</table><p>" +
    "</center>" +
    "</body>" +
    "</head>");
    box.setContent(html);
    box.show();
  }

  public void submitDB() {
    JOptionPane.showMessageDialog(this, "Sorry, this feature is not implemented yet.", "Coming Soon", JOptionPane.INFORMATION_MESSAGE);
  }

  public void sendMail() {
    // The editor's current document is serialized into a string with line breaks, two-space
    // indents and normalized text. That string becomes the body of a mail form in its own frame,
    // which is disposed on close, so closing it leaves the application running.
    XMLOutputter outputter = new XMLOutputter();
    MCMailPanel mailer = new MCMailPanel();
    JFrame mailframe = new JFrame();
    mailframe.setTitle("XMLInput Mailer");
    mailframe.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    mailframe.getContentPane().add(mailer);
    mailer.setMailTo("maintainer@mail.example");
    StringWriter out = new StringWriter();
    try {
        outputter.setNewlines(true);
        outputter.setIndent(true);
        outputter.setIndentSize(2);
        outputter.setTextNormalize(true);
        outputter.setExpandEmptyElements(false);
        outputter.output(XMLPanel.doc, out);
        mailer.setMailMessage(out.toString());
        mailframe.pack();
        mailframe.show();
     } catch (IOException iox) {
        // On a write error a message box shows the exception and the mail frame is never shown.
        JOptionPane.showMessageDialog(this, "mailXML():"+iox);
     }
  }

  /**
   * Returns the two prompt entries followed by the directory's files whose names end in
   * filterstring, in the order File.list gives them. Example: a directory holding a.xml and b.xml
   * yields Select Template, New Template, a.xml, b.xml. If dir is not a directory the user is told
   * and a one-element array holding an empty string is returned.
   */
  private String[] getFileList(String dir, String filterstring) {
      File f = new File(dir);
      String[] filelist = null;
      String[] filenames = null;
      SimpleFileFilter filter = new SimpleFileFilter();
      filter.setDescription(filterstring);
      // File.list is only called on a directory; otherwise filelist stays null and the else branch
      // runs.
      if(f.isDirectory()) filelist = f.list(filter);
      if(filelist != null) {
         ArrayList files = new ArrayList();
         files.add("Select Template");
         files.add("New Template");
         for(int i=0; i<filelist.length; i++) files.add(filelist[i]);
         filenames = new String[files.size()];
         for(int i=0; i<files.size(); i++) filenames[i] = (String) files.get(i);
      } else {
         JOptionPane.showMessageDialog(this, "Could not locate template directory!");
         filenames = new String[] {""};
      }
      return filenames;
  }

  /**
   * The list is built before dir is stored, so on a missing directory TEMPLATEDIR still changes
   * while the combo box gets the one-element fallback. Example: five templates give a
   * seven-element array, and only indices 2 to 6 are sorted.
   */
  public void setTemplateDirectory(String dir) {
     String[] fileList = getFileList(dir, ".xml");
     // The file names are sorted; the two prompt entries stay first.
     if(fileList.length > 2) Arrays.sort(fileList, 2, fileList.length);
     TEMPLATEDIR = dir;
     TypeSelectionBox.setModel(new DefaultComboBoxModel(fileList));
  }

  /**
   * A name is accepted when it ends with the description string, compared case-sensitively, so the
   * description acts as the suffix filter.
   */
  class SimpleFileFilter implements FilenameFilter {
      private String description = new String();
      public boolean accept(File f, String s) {
          return (s.endsWith(description));
      }
      public String getDescription() {
         return description;
      }
      public void setDescription(String desc) {
         description = new String(desc);
      }
  }

  public static void main(String[] args) {
    XMLInput frame = new XMLInput();
    frame.setTitle(FRAMENAME);
    //Center the window
    Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
    // Example: on a 1280 by 1024 screen the 500 by 300 frame is placed at 390, 362.
    frame.setLocation((d.width - frame.getSize().width) / 2, (d.height - frame.getSize().height) / 2);
    frame.setVisible(true);

    if(args.length > 0) {
       // The argument is made absolute against the working directory and opened only after the
       // frame is visible.
       File file = new File(args[0]);
       String filename = file.getAbsolutePath();
       frame.readXML(filename);
    }
  }
}
