package mcmc.xml;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.jdom.Attribute;
import org.jdom.Element;

public class XMLTreeCellRenderer extends DefaultTreeCellRenderer
{
   ImageIcon InputIcon;
   Color defaultclr = new Color(0,100,100);
   Color editedclr = new Color(100,100,255);
   Color neededclr = new Color(255,0,0);

  /**
   * Default constructor.
   */
   public XMLTreeCellRenderer()
   {
      // The icon is loaded through the system class loader, so the image must be on the classpath
      // at that path.
      InputIcon = new ImageIcon(ClassLoader.getSystemResource("mcmc/img/right.gif"));
   } // end of XMLTreeCellRenderer constructor

  /**
   * Sets the value of the current tree cell to <code>value</code>.
   * If <code>sel</code> is true, the cell will be drawn as if selected.
   * If <code>expanded</code> is true the node is currently expanded
   * and if <code>leaf</code> is true the node represets a leaf and if
   * <code>hasFocus</code> is true the node currently has focus.
   * @param tree  - the <code>JTree</code> that is asking the renderer
   *                to draw,
   *                can be <code>null</code>
   * @param value - the value of the current tree cell to be rendered
   * @param sel - true if the given node is selected
   * @param expanded - true if the given node is expanded
   * @param leaf - true if the given node is a leaf node
   * @param row - an integer specifying the node's display row,
   *              where 0 is the first row in the display
   * @param hasFocus - true if the node has the focus
   * @return the <code>Component</code> that the renderer uses to draw
             the value
  */
   public Component getTreeCellRendererComponent(JTree tree, Object value,
      boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
   {
      super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

      // Leaf cells are cast to Element unconditionally; a leaf with no trimmed text is drawn in
      // the needed colour with the input icon.
      if (leaf)
      { // Leaf text elements
         String str = ((Element)value).getTextTrim();

         setFont(new Font(null, Font.BOLD, 12));
         if (str.equals(""))
         {
            setIcon(InputIcon);
            setForeground(neededclr);

            setToolTipText("This element requires input.");
         }
         else
         {
            setForeground(editedclr);
            setToolTipText(null);
         }
      }
      else if (value instanceof Element)
      {
         setForeground(defaultclr);
         // the shared renderer may still hold a leaf's bold font and tooltip
         setFont(null);
         setToolTipText(null);
         // test for attributes without values
         List list = ((Element)value).getAttributes();
         // Any element with attributes is drawn as edited. A single empty attribute value switches
         // it to bold in the needed colour, and that colour then stays for the rest of the loop.
         if (list.size() > 0)
         {
            setForeground(editedclr);
            Iterator it = list.iterator();
            while (it.hasNext())
            {
               Object obj = it.next();
               if ( ((Attribute)obj).getValue().equals("") )
               {
                  setFont(new Font(null, Font.BOLD, 12));
                  setForeground(neededclr);
               }
            }
         }
      }
      else
      {
         setToolTipText(null); //no tool tip
      }

      return this;
   } // end of getTreeCellRendererComponent
} // end of class XMLTreeCellRenderer
