package mcmc.xml;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Used in XMLEdit to model the XML attributes of an Element in a table format.
 * 
 * The model assumes a 2-column table: 1st column = attribute name,
 * second column is attribute value.
 * 
 */
public class XMLAttributesTableModel extends AbstractTableModel{
  List attributes;
  /**
   * @param elm the Element
   */
  public XMLAttributesTableModel(org.jdom.Element elm){
    attributes = elm.getAttributes();
  }//end constructor
  
  //methods
  
  //=====abstract methods for table
  public int getRowCount(){
    return attributes.size();
  }
  
  public int getColumnCount(){
    if(getRowCount() == 0){
      return 0;
    }//end if
    return 2;
  }//end method
  
  public Object getValueAt(int row, int col){
    Attribute att = (Attribute)attributes.get(row);
    
    if(col == 0){
        return att.getName();
    }else{
      return att.getValue();
    }
  }
  
  public String getColumnName(int index){
    String name = new String("Other");
    if(index == 0){
      name = new String("Attribute");
    }else if(index == 1){
      name = new String("Value");
    }//end else
    return name;
  }//end method

  //pass edit values to attribute
  public boolean isCellEditable(int rowIndex, int columnIndex){
    return true;
  }//end method
  
  //set value at
  public void setValueAt(Object val, int row, int col){
    Attribute att = (Attribute)attributes.get(row);
    if(col == 1){ //the value
      att.setValue((String)val);
    }else if(col == 0){ //attribute names cannot be changed
      System.out.println("Cannot change attribute names.");
    }//end if
  }//end method
  
  //insert a new attribute with a name of attName
  public void insertAttribute(String attName){
    Attribute att = new Attribute(attName, "");
    attributes.add(att);
    // the first attribute brings the table's two columns
    fireTableStructureChanged();
  }//end method
}//end XMLAttributesTableModel
