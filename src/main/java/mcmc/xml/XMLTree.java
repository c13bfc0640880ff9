/*
 * Shows a JDOM element tree in a Swing tree built from the given root, drawn by
 * XMLTreeCellRenderer and labelled with element names.
 */
package mcmc.xml;

import javax.swing.JTree;

import org.jdom.Element;

public class XMLTree extends JTree
{
   XMLTreeModel model;

   public XMLTree(Element root)
   {
      super(new XMLTreeModel(root));
      XMLTreeCellRenderer render = new XMLTreeCellRenderer();
      this.setCellRenderer(render);
      this.setShowsRootHandles(false);
   }

   public String convertValueToText(Object value, boolean selected,
                                    boolean expanded, boolean leaf, int row,
                                    boolean hasFocus)
   {
      // Non-null nodes are cast to Element, so every node in the model must be an element.
      String str = new String("default");
      if (value != null)
      {
         Element obj = (Element)(value);
         str = obj.getName();
      }

      return str;
   }
}
