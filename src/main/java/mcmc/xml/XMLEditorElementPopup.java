package mcmc.xml;

import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Contains information needed to render a popup menu in XMLEditor used
 * for modifying an Element.
 * 
 * The Popup menu is responsible for creating the contents of the popup; 
 * createPopupMenu is used by XMLEditor.
 * 
 */
public class XMLEditorElementPopup  implements ItemListener{
  ActionListener listener = null;
  JPopupMenu menu = new JPopupMenu();  
  JMenu childMenu = new JMenu("Child");  
  JMenu siblingMenu = new JMenu("Sibling");  
  boolean insertChildFlag = true; //true = insert child element; false = sibling element
  
  /**
   * On construction of this object, the ActionListener that will listen to the
   * menu items is passed to it.
   */
  public XMLEditorElementPopup(ActionListener listener){
    this.listener = listener;
  }//end constructor
  
  /**
   * This method is called to create the new popup menu.
   */
  public JPopupMenu createPopupMenu(){
    menu.pack();  
    
    JMenuItem menuitem;
    //====first section
    menuitem = new JMenuItem("Expand");
    menuitem.addActionListener(listener);
    menuitem.setToolTipText("Expand tree");
    menu.add(menuitem);
    
    menuitem = new JMenuItem("Collapse");
    menuitem.addActionListener(listener);
    menuitem.setToolTipText("Collapse tree");
    menu.add(menuitem);
    menu.addSeparator();
    
    menuitem = new JMenuItem("Copy");
    menuitem.addActionListener(listener);
    menuitem.setToolTipText("Copy the element to memory");
    menu.add(menuitem);
    
    menuitem = new JMenuItem("Paste");
    menuitem.addActionListener(listener);
    menuitem.setToolTipText("Paste the element from memory");
    menu.add(menuitem);
    
    menu.addSeparator();
    
    JMenu menu2 = new JMenu("Document");
    menuitem = new JMenuItem("DocType");
    menuitem.addActionListener(listener);
    menuitem.setToolTipText("Edit the document type declaration");
    menu2.add(menuitem);
    
    menuitem = new JMenuItem("Processing Instructions");
    menuitem.addActionListener(listener);
    menuitem.setToolTipText("Edit a document Processing Instruction");
    menu2.add(menuitem);
    
    menuitem = new JMenuItem("Comment");
    menuitem.addActionListener(listener);
    menuitem.setToolTipText("Edit a document comment");
    menu2.add(menuitem);
    menu.add(menu2);
    
    menu.addSeparator();
    
    //third section
    menu2 = new JMenu("Insert");
    
    
    //=======Submenus for Child and Sibling insertions
    menu2.add(siblingMenu);
    menu2.add(childMenu);
    menu.add(menu2);
    
    menuitem = new JMenuItem("Delete");
    menuitem.setToolTipText("Delete the selected element in tree");
    menuitem.addActionListener(listener);
    menu.add(menuitem);
    
    menuitem = new JMenuItem("Duplicate");
    menuitem.setToolTipText("Duplicate element in tree");
    menuitem.addActionListener(listener);
    menu.add(menuitem);
    
    setChildMenu(null);
    setSiblingMenu(null);
    
    childMenu.addItemListener(this);
    siblingMenu.addItemListener(this);
    
    return menu;
  }//end method
  
  /**
   * Set the list of strings for child Elements.  That are string values
   * that describe possible child Element names to insert.
   */
  public void setChildMenu(Object[] children){
    childMenu.removeAll();
    JMenuItem menuitem;
    menuitem = new JMenuItem("New Child");
    menuitem.addActionListener(listener);
    menuitem.setToolTipText("Insert a new child element in tree");
    
    
    if(children == null){
      childMenu.add(menuitem);
    }else{
      if(children.length == 0){
        childMenu.add(menuitem);  
      }//end if
      for(int i =0; i < children.length; i++){
        menuitem = new JMenuItem((String)children[i]);
        menuitem.addActionListener(listener);
        childMenu.add(menuitem);
      }//end for
    }//end if
  }//end method
  
  /**
   * Set the list of strings for sibling Elements.  These are string 
   * values that describe possible sibling Element names to insert.
   */
  public void setSiblingMenu(Object[] siblings){
    siblingMenu.removeAll();
    
    JMenuItem menuitem;
    menuitem = new JMenuItem("New Sibling");
    menuitem.addActionListener(listener);
    menuitem.setToolTipText("Insert a new sibling element in tree");
    
    if(siblings == null){
      siblingMenu.add(menuitem);
    }else{
      //add all of the items to the menu
      if(siblings.length == 0){
        siblingMenu.add(menuitem);  
      }//end if
      for(int i =0; i < siblings.length; i++){
        menuitem = new JMenuItem((String)siblings[i]);
        menuitem.addActionListener(listener);
        siblingMenu.add(menuitem);
      }//end for
    }//end if
  }//end method
  
  /**
   * Implement ItemListener so that this Popup menu can keep track of what
   * option on an object must be used to get an Element.  The two options are
   * adding a child Element or adding a sibling Element.<p>
   * 
   * This tells the tree component how to insert and element in the tree
   */
  public void itemStateChanged(ItemEvent e){
    if(e.getSource() == childMenu){
      insertChildFlag = true;
    }//end if
    if(e.getSource() == siblingMenu){
      insertChildFlag = false;
    }//end if
  }//end itemStateChanged
  
  /**
   * Returns true if the user selects a child Element icon to add to the tree.
   * Else, if the use selects to add a sibling Element, this flag will be false.
   */
  public boolean getInsertChildFlag(){
    return insertChildFlag;
  }//end getInsertChildFlag
  
  
 
}//end class
