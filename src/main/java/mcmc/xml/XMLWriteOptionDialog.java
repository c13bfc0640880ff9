package mcmc.xml;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * Modal dialog that shows itself from the constructor; XMLWrite reads its checkboxes after
 * it closes.
 */
public class XMLWriteOptionDialog extends JDialog implements ActionListener {
  JButton OkBtn = new JButton("Ok");
  JButton CancelBtn = new JButton("Cancel");
  boolean cancelled = false;
  
  /**
   * Checkbox fields keep their state after dispose, which is how callers read the chosen options.
   */
  JCheckBox NewlineOpt = new JCheckBox("Newlines");
  JCheckBox IndentOpt = new JCheckBox("Indent");
  JCheckBox ExpandOpt = new JCheckBox("Expand");
  JCheckBox TrimTextOpt = new JCheckBox("Trim Text");
  JCheckBox OmitEncodingOpt = new JCheckBox("Omit Encoding");
  JCheckBox SuppressDeclarationOpt = new JCheckBox("Suppress Declaration");

  JCheckBox FilterCommentOpt = new JCheckBox ("Filter Comments");
  JCheckBox FilterAttributeOpt = new JCheckBox ("Filter Attributes");
  JCheckBox FilterEmptyElementOpt = new JCheckBox ("Filter Empty Elements");

  public XMLWriteOptionDialog() {
    try {
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    Container content = this.getContentPane();
    content.setLayout(new BorderLayout());
    content.setSize(new Dimension(350, 150));
    
    this.setTitle("Filter Options Dialog");
    
    JPanel OptionPane = new JPanel();
    OptionPane.setPreferredSize(new Dimension(400,175));

    // default settings
    NewlineOpt.setSelected(true);
    ExpandOpt.setSelected(true);
    TrimTextOpt.setSelected(true);
    IndentOpt.setSelected(true);
    
    content.add(OptionPane);
    JPanel jdomOpts1 = new JPanel();
    JPanel jdomOpts2 = new JPanel();
    jdomOpts1.add(NewlineOpt);
    jdomOpts1.add(IndentOpt);
    jdomOpts1.add(ExpandOpt);
    jdomOpts1.add(TrimTextOpt);
    jdomOpts2.add(OmitEncodingOpt);
    jdomOpts2.add(SuppressDeclarationOpt);
    OptionPane.add(jdomOpts1);
    OptionPane.add(jdomOpts2);
    
    JPanel customOpts = new JPanel();
    customOpts.add (FilterCommentOpt);
    customOpts.add (FilterAttributeOpt);
    customOpts.add (FilterEmptyElementOpt);
    OptionPane.add (customOpts);
    
    OptionPane.add(new JSeparator());
    OptionPane.add(OkBtn);
    OptionPane.add(CancelBtn);
    
    NewlineOpt.setToolTipText("Check this box to save with newlines.");
    IndentOpt.setToolTipText("Check this box to save with automatic indenting.");
    ExpandOpt.setToolTipText("Check this box to expand empty elements.");
    TrimTextOpt.setToolTipText("Check this box to trim unnecessary whitespace.");
    OmitEncodingOpt.setToolTipText("Check this box to omit encoding description in XML declaration.");
    SuppressDeclarationOpt.setToolTipText("Check this box to suppress XML declaration.");
    
    FilterCommentOpt.setToolTipText ("Check this box to filter out comments.");
    FilterAttributeOpt.setToolTipText ("Check this box to filter out attributes.");
    FilterEmptyElementOpt.setToolTipText ("Check this box to filter empty (no children or text content) elements.");
    
    OkBtn.addActionListener(this);
    CancelBtn.addActionListener(this);
    
    this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    this.setModal(true);
    this.pack();
    // Being modal, show blocks here and the constructor returns only after Ok, Cancel or a window
    // close.
    this.show();
  }

  /**
   * Ok and Cancel both close the dialog; after Cancel its checkbox states are not used.
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == OkBtn) {
      printOptions();
      this.hide();
      this.dispose();
    } else if (e.getSource() == CancelBtn) {
      cancelled = true;
      this.hide();
      this.dispose();
    }
  }


  public void printOptions() {
  }


  /**
   *  Gets the newlineOpt attribute of the XMLWriteOptionDialog object
   *
   *@return    The newlineOpt value
   */
  public boolean getNewlineOpt() {
    return NewlineOpt.isSelected();
  }


  /**
   *  Gets the indentOpt attribute of the XMLWriteOptionDialog object
   *
   *@return    The indentOpt value
   */
  public boolean getIndentOpt() {
    return IndentOpt.isSelected();
  }


  /**
   *  Gets the expandOpt attribute of the XMLWriteOptionDialog object
   *
   *@return    The expandOpt value
   */
  public boolean getExpandOpt() {
    return ExpandOpt.isSelected();
  }


  /**
   *  Gets the trimTextOpt attribute of the XMLWriteOptionDialog object
   *
   *@return    The trimTextOpt value
   */
  public boolean getTrimTextOpt() {
    return TrimTextOpt.isSelected();
  }


  /**
   *  Gets the omitEncodingOpt attribute of the XMLWriteOptionDialog object
   *
   *@return    The omitEncodingOpt value
   */
  public boolean getOmitEncodingOpt() {
    return OmitEncodingOpt.isSelected();
  }


  /**
   *  Gets the suppressDeclarationOpt attribute of the XMLWriteOptionDialog
   *  object
   *
   *@return    The suppressDeclarationOpt value
   */
  public boolean getSuppressDeclarationOpt() {
    return SuppressDeclarationOpt.isSelected();
  }
  
  /* filter options */
  
  /**
   *  Gets the filterCommentOpt attribute of the XMLWriteOptionDialog object
   *
   *@return    The filterCommentOpt value
   */
  public boolean getFilterCommentOpt() {
    return FilterCommentOpt.isSelected();
  }


  /**
   *  Gets the filterAttributeOpt attribute of the
   *  XMLWriteOptionDialog object
   *
   *@return    The filterAttributeOpt value
   */
  public boolean getFilterAttributeOpt() {
    return FilterAttributeOpt.isSelected();
  }


  /**
   *  Gets the filterEmptyElementOpt attribute of the
   *  XMLWriteOptionDialog object
   *
   *@return    The filterEmptyElementOpt value
   */
  public boolean getFilterEmptyElementOpt() {
    return FilterEmptyElementOpt.isSelected();
  }


  /**
   * Opens the dialog on its own; the title is set only after it has closed.
   */
  public static void main(String[] args) {
    XMLWriteOptionDialog test = new XMLWriteOptionDialog();
    test.setTitle("XML Filter Options");
  }
}
