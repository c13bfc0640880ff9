package mcmc.xml;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jdom.DocType;
import org.jdom.Document;

/**
 * It edits and creates a Document Type declaration in an XML file.
 * 
 * 
 */
public class XMLDocType extends JDialog 
                        implements ActionListener{
private DocType docType = null;
private boolean hasChangedFlag = false;  

//====Display items
private JTextField elementNameFld = new JTextField();  
private JTextField publicIDFld = new JTextField();
private JTextField systemIDFld = new JTextField();  
private JButton applyBtn = new JButton("Ok");  
private JButton closeBtn = new JButton("Cancel");  

  /**
   * Edits the document type declaration that is associated with the
   * document argument.
   * 
   * Remember, after the dialog box is closed, a test needs to be done
   * to see if a change to the document is warrented and to update the
   * Document.
   * 
   * @code // use the document's document type
   * XMLDocType myDT = new XMLDocType(doc);
   * myDT.display();
   * if(myDT.hasChanged()){
   *   doc.setDocType(myDT.getDocType());
   * }//end if
   * @code  
   * 
   * @param doc the Document to add the document type to.
   */  
  public XMLDocType(Document doc){
    docType = doc.getDocType();
    setModal(true);
    if(docType == null){
      //there isn't a document type for this document - set it
      //using the element name
      docType =  new DocType(doc.getRootElement().getName());
      hasChangedFlag = true;
    }//end if
    jbInit();
  }//end constructor
  
  
  private void jbInit(){
    setModal(true);
    setSize(500, 140);
    setTitle("Document Type Editor");
    
    //build dialog
    JPanel mainPanel = new JPanel(new BorderLayout());
    JPanel inputPanel = new JPanel(new GridLayout(3, 2));
    JLabel label1 = new JLabel("Element Name:");  
    JLabel label2 = new JLabel("Public ID   :");  
    JLabel label3 = new JLabel("System ID   :");  
    label1.setSize(100, 20);
    label2.setSize(100, 20);
    label3.setSize(100, 20);
    elementNameFld.setSize(400, 20);
    publicIDFld.setSize(400, 20);
    systemIDFld.setSize(400, 20);
    inputPanel.add(label1); 
    inputPanel.add(elementNameFld);
    inputPanel.add(label2);
    inputPanel.add(publicIDFld);
    inputPanel.add(label3);
    inputPanel.add(systemIDFld);
    JPanel buttonPanel = new JPanel();
    buttonPanel.add(applyBtn);
    buttonPanel.add(closeBtn);
    
    mainPanel.add(inputPanel, BorderLayout.CENTER);
    mainPanel.add(buttonPanel, BorderLayout.SOUTH);
    
    getContentPane().add(mainPanel);
    applyBtn.addActionListener(this);
    closeBtn.addActionListener(this);
  }//end method
  
  public void display(){
    //load the display fields.
    elementNameFld.setText(docType.getElementName());  
    publicIDFld.setText(docType.getPublicID());
    systemIDFld.setText(docType.getSystemID());  
    pack();
    show();
  }//end method
  
  
  public boolean hasChanged(){
    return hasChangedFlag;
  }//end method
  
  private void updateDocType(){
    docType.setElementName(elementNameFld.getText());  
    docType.setPublicID(publicIDFld.getText().equals("") ? null : publicIDFld.getText());
    docType.setSystemID(systemIDFld.getText());  
    hasChangedFlag = true;
    hide();
  }//end method
  
  public void setElementName(String name){
    if(name.equals(docType.getElementName())){
      return;
    }//end if
    docType.setElementName(name);
    hasChangedFlag = true;
  }//end method
  
  public void setSystemID(String id){
    docType.setSystemID(id);
    hasChangedFlag = true;
  }//end method
  
  public void setPublicID(String id){
    docType.setPublicID(id);
    hasChangedFlag = true;
  }//end method
  
  public DocType getDocType(){
    return docType;
  }//end method
  
  public String getElementName(){
    return docType.getElementName();
  }//end method
  
  public String getSystemID(){
    return docType.getSystemID();
  }//end method
  
  public String getPublicID(){
    return docType.getPublicID();
  }//end method
  
  /**
   * Implements ActionListener for the Ok and Cancel buttons.
   */
  public void actionPerformed(ActionEvent e){
    if(e.getSource() == applyBtn){  
      updateDocType();
    }else if(e.getSource() == closeBtn){  
      hasChangedFlag = false;
      hide();  
    }//end if
  }//end method
}//end class
