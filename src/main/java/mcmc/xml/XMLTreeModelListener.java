/*
 * Re-applies an XMLTree's current selection after any model change. Each of the four
 * TreeModelListener callbacks ignores its event, reads the tree's selection path and sets that
 * same path again.
 */
package mcmc.xml;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

class XMLTreeModelListener implements TreeModelListener {

  /**
   * The tree whose selection every callback re-applies. The constructor sets it once.
   */
  private XMLTree tree;


  /**
   *  Constructor for the XMLTreeModelListener object
   */
  public XMLTreeModelListener(XMLTree tree) {
    this.tree = tree;
  }


  public void treeNodesChanged(TreeModelEvent e) {
    TreePath path = tree.getSelectionPath();
    tree.setSelectionPath(path);
  }


  public void treeNodesInserted(TreeModelEvent e) {
    TreePath path = tree.getSelectionPath();
    tree.setSelectionPath(path);
  }


  public void treeNodesRemoved(TreeModelEvent e) {
    TreePath path = tree.getSelectionPath();
    tree.setSelectionPath(path);
  }


  public void treeStructureChanged(TreeModelEvent e) {
    TreePath path = tree.getSelectionPath();
    tree.setSelectionPath(path);
  }

}
