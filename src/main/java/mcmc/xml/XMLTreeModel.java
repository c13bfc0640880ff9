package mcmc.xml;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.jdom.Comment;
import org.jdom.Element;
import org.jdom.Text;

/**
 * Swing tree model backed directly by a JDOM element tree; only Element children count as nodes,
 * so text and comment content never appears in the tree.
 */
public class XMLTreeModel implements TreeModel {
  private Element root;
  private Vector treeModelListeners = new Vector();


  /**
   *  Constructor for the XMLTreeModel object
   */
  public XMLTreeModel(Element root) {
    super();

    this.root = root;
  }


  /**
   *  Gets the root attribute of the XMLTreeModel object
   *
   *@return    The root value
   */
  public Object getRoot() {
    return root;
  }


  /**
   *  Gets the child attribute of the XMLTreeModel object
   *
   *@return         The child value
   */
  public Object getChild(Object parent, int index) {
    // Parent is always cast to Element; passing any other node type throws ClassCastException.
    List list = ((Element) parent).getChildren();

    return list.get(index);
  }


  /**
   *  Gets the indexOfChild attribute of the XMLTreeModel object
   *
   *@return         The indexOfChild value
   */
  public int getIndexOfChild(Object parent, Object child) {
    List list = ((Element) parent).getChildren();

    return list.indexOf(child);
  }


  /**
   *  Gets the childCount attribute of the XMLTreeModel object
   *
   *@return         The childCount value
   */
  public int getChildCount(Object parent) {
    List list = ((Element) parent).getChildren();

    return list.size();
  }


  /**
   *  Gets the leaf attribute of the XMLTreeModel object
   *
   *@return    The leaf value
   */
  public boolean isLeaf(Object o) {
    List list = ((Element) o).getChildren();

    // A node is a leaf when it has no element children, even if it holds text or comments.
    if (list.size() == 0) {
      return true;
    }

    return false;
  }


  /**
   *  Adds a listener to the XMLTreeModel object
   *
   *@param  listener  The listener to be added
   */
  public void addTreeModelListener(TreeModelListener listener) {
    treeModelListeners.addElement(listener);
  }


  /**
   *  Removes a listener from the XMLTreeModel object
   *
   *@param  listener  The listener to be removed
   */
  public void removeTreeModelListener(TreeModelListener listener) {
    treeModelListeners.removeElement(listener);
  }


  /**
   * Inserts a clone of the selected element right after it under the same parent and fires an
   * insert at that index.
   */
  public void elementCopy(TreePath path) {
    int index = 0;
    int locndx = 0;
    Element selectElm;
    Element newElm;
    Element parent;

    // The parent path is the event path because the new node is a sibling of the selection.
    TreePath parentpath = path.getParentPath();

    selectElm = (Element) (path.getLastPathComponent());
    // create a copy of the selected element
    newElm = (Element) (selectElm.clone());

    // determine selected element's parent; the root, which has none, is not duplicated
    parent = selectElm.getParent();
    if (parent == null) {
      return;
    }
    List list = parent.getChildren();
    Iterator it = list.iterator();

    index = 0;
    // Compares by identity rather than equals so the exact selected node is found among
    // equal-looking siblings; if it is never found locndx stays 0 and the copy lands at index 1.
    while (it.hasNext()) {
      Element tmp = (Element) it.next();
      if (tmp == selectElm) {
        locndx = index;
        break;
      }
      index++;
    }
    // Example: selection at index 2 puts the copy at index 3, shifting later siblings down by one.
    list.add(locndx + 1, newElm);

    fireTreeNodesInserted(parentpath, locndx + 1, newElm);

  }


  /**
   * Replaces all content with the given comment, then text, then the element's own children;
   * any other existing text or comments are dropped.
   */
  public void elementChangeContent(TreePath path, String newtext, String newcomment) {

    Element elm = (Element) (path.getLastPathComponent());
    if (elm == null) {
      return;
    }
    List content = new LinkedList();

    // start with any comments and text nodes
    if (!newtext.equals("")) {
      content.add(0, new Text(newtext));
    }
    if (!newcomment.equals("")) {
      // Added at index 0 after the text, so the comment ends up first and the text second.
      content.add(0, new Comment(newcomment));
    }
    List children = new LinkedList(elm.getChildren());
    for (int i = 0; i < children.size(); i++) {
      Element tmpElm = (Element) (children.get(i));
      // Children are detached (walking a copy of the list) because setContent refuses nodes still
      // attached to this element; moving them keeps the tree's nodes the document's nodes.
      content.add(tmpElm.detach());
    }

    elm.setContent(content);
    fireTreeNodesChanged(path);
  }


  /**
   * Removes the element from its parent; the root, which has no parent, is left alone.
   */
  public void elementDelete(TreePath path) {
    Element parent;
    int index;

    Element elm = (Element) (path.getLastPathComponent());
    if (elm == null) {
      return;
    }

    parent = elm.getParent();
    if (parent == null) {
      return;
    }

    List children = parent.getChildren();
    // The index is taken before removal, since the removed-node event must report where the node
    // used to be.
    index = children.indexOf(elm);
    parent.removeContent(elm);
    fireTreeNodesDeleted(path.getParentPath(), index, elm);
  }


  public void elementInsert(TreePath path) {
    Element newelm;
    newelm = new Element("new");
    elementInsert(path, newelm);
  }


  /**
   * Inserts newElm as the sibling directly after the element at the end of the path.
   */
  public void elementInsert(TreePath path, Element newElm) {
    Element parent;
    int index;

    Element elm = (Element) (path.getLastPathComponent());
    if (elm == null) {
      return;
    }

    if (newElm == null) {
      return;
    }

    parent = elm.getParent();
    if (parent == null) {
      return;
    }
    List children = parent.getChildren();
    // The else branch keeps index 1, but children always holds at least elm itself, so indexOf
    // always runs.
    index = 1;
    if (children.size() > 0) {
      index = children.indexOf(elm) + 1;
    }
    children.add(index, newElm);
    fireTreeNodesInserted(path.getParentPath(), index, newElm);
  }


  public void elementInsert(TreePath path, Element newElm, int pos) {
    Element parent;

    Element elm = (Element) (path.getLastPathComponent());
    if (elm == null) {
      return;
    }

    if (newElm == null) {
      return;
    }

    parent = elm.getParent();
    if (parent == null) {
      return;
    }
    List children = parent.getChildren();
    children.add(pos, newElm);
    fireTreeNodesInserted(path.getParentPath(), pos, newElm);
  }


  public void elementChildInsert(TreePath path) {
    elementChildInsert(path, "new");
  }


  /**
   * Appends a new child named name as the last child of the selected element.
   */
  public void elementChildInsert(TreePath path, String name) {
    Element newElm;
    Element oldElm;
    List children;
    int index = 0;

    newElm = new Element(name);

    oldElm = (Element) (path.getLastPathComponent());
    if (oldElm == null) {
      return;
    }
    oldElm.addContent(newElm);
    children = oldElm.getChildren();
    index = children.size();

    // size minus one is the position of the child just appended, e.g. 3 children gives index 2.
    fireTreeNodesInserted(path, index - 1, newElm);

  }


  /**
   * pos must be between 0 and the child count, or the list add throws IndexOutOfBoundsException.
   */
  public void elementChildInsert(TreePath path, Element newElm, int pos) {
    Element oldElm;
    List children;

    oldElm = (Element) (path.getLastPathComponent());
    if (oldElm == null) {
      return;
    }
    children = oldElm.getChildren();
    children.add(pos, newElm);

    fireTreeNodesInserted(path, pos, newElm);
  }


  /**
   * The event carries no indices or children, so listeners treat the whole path node as changed.
   */
  protected void fireTreeNodesChanged(TreePath parentpath) {
    TreeModelEvent e = new TreeModelEvent(this, parentpath, null, null);
    for (int i = 0; i < treeModelListeners.size(); i++) {
      ((TreeModelListener) treeModelListeners.elementAt(i)).treeNodesChanged(e);
    }
  }


  /**
   * Reports the single index but passes every current child, so the index and children arrays
   * differ in length.
   */
  protected void fireTreeNodesInserted(TreePath parentpath, int index) {
    int[] indicies;
    Object[] children;
    Element parent;
    parent = (Element) (parentpath.getLastPathComponent());
    children = parent.getChildren().toArray();
    indicies = new int[1];
    indicies[0] = index;
    TreeModelEvent e = new TreeModelEvent(this,
        parentpath, indicies, children);
    for (int i = 0; i < treeModelListeners.size(); i++) {
      ((TreeModelListener) treeModelListeners.elementAt(i)).treeNodesInserted(e);
    }
  }


  /**
   * Index and child arrays each hold exactly one entry, matching one inserted node.
   */
  protected void fireTreeNodesInserted(TreePath parentpath, int index,
      Element newelm) {
    int[] indicies;
    Element[] children;
    children = new Element[1];
    children[0] = newelm;
    indicies = new int[1];
    indicies[0] = index;
    TreeModelEvent e = new TreeModelEvent(this,
        parentpath, indicies, children);
    for (int i = 0; i < treeModelListeners.size(); i++) {
      ((TreeModelListener) treeModelListeners.elementAt(i)).treeNodesInserted(e);
    }
  }


  /**
   * Index and child arrays each hold exactly one entry, the removed node.
   */
  protected void fireTreeNodesDeleted(TreePath parentpath, int index, Element oldelm) {
    int[] indicies;
    Object[] children;
    children = new Object[] {oldelm};
    indicies = new int[1];
    indicies[0] = index;
    TreeModelEvent e = new TreeModelEvent(this,
        parentpath, indicies, children);
    for (int i = 0; i < treeModelListeners.size(); i++) {
      ((TreeModelListener) treeModelListeners.elementAt(i)).treeNodesRemoved(e);
    }
  }


  /**
   * The event path is just the given root, which marks the whole structure as changed.
   */
  protected void fireTreeStructureChanged(Element oldRoot) {
    TreeModelEvent e = new TreeModelEvent(this,
        new Object[]{oldRoot});
    for (int i = 0; i < treeModelListeners.size(); i++) {
      ((TreeModelListener) treeModelListeners.elementAt(i)).treeStructureChanged(e);
    }
  }


  /**
   * An edit made in the tree renames the element; newValue must be a String and a legal XML name.
   */
  public void valueForPathChanged(TreePath path, Object newValue) {
    Element elm = (Element) (path.getLastPathComponent());

    elm.setName((String) newValue);

    fireTreeNodesChanged(path);

  }
}
