package mcmc.utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import com.wutka.dtd.DTD;
import com.wutka.dtd.DTDAny;
import com.wutka.dtd.DTDAttribute;
import com.wutka.dtd.DTDCardinal;
import com.wutka.dtd.DTDChoice;
import com.wutka.dtd.DTDContainer;
import com.wutka.dtd.DTDDecl;
import com.wutka.dtd.DTDElement;
import com.wutka.dtd.DTDItem;
import com.wutka.dtd.DTDName;
import com.wutka.dtd.DTDParser;
import com.wutka.dtd.DTDSequence;

import org.jdom.Element;

/**
 * Reads a DTD and answers what its declarations allow: the root, the element names, the children
 * an element may hold and where a new child goes, and elements built with their required parts.
 */
public class DTDParse {

    private DTD dtd = null;

    public DTDParse() {
    }

    public DTDParse(String systemid) {
        setDTD(systemid);
    }

    /**
     * Parses the DTD file at path; false, and nothing available, when it can't be read or parsed.
     */
    public boolean setDTD(String path) {
        try {
            // parse(true) also guesses the root: the one element no other element holds.
            dtd = new DTDParser(new File(path), false).parse(true);
        } catch (IOException iox) {
            System.out.println("DTDParse: " + path + ": " + iox);
            dtd = null;
        }
        return dtd != null;
    }

    public boolean isAvailable() {
        return dtd != null;
    }

    public String getRootElementName() {
        return (dtd.rootElement == null) ? null : dtd.rootElement.getName();
    }

    // The declared element names in declaration order.
    public Object[] getAllElementNames() {
        Vector decls = dtd.getItemsByType(DTDElement.class);
        Object[] names = new Object[decls.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((DTDElement) decls.get(i)).getName();
        }
        return names;
    }

    /**
     * A new element with its required attributes (#FIXED and defaulted ones with their value,
     * #REQUIRED ones empty) and its required children in content-model order, each built the same
     * way.
     */
    public Element buildElement(String name) {
        return buildElement(name, new ArrayList());
    }

    // path holds the elements being built above this one, so a recursive DTD ends.
    private Element buildElement(String name, List path) {
        Element elm = new Element(name);
        DTDElement decl = (DTDElement) dtd.elements.get(name);
        if (decl == null || path.contains(name)) {
            return elm;
        }
        path.add(name);
        Enumeration atts = decl.attributes.elements();
        while (atts.hasMoreElements()) {
            DTDAttribute att = (DTDAttribute) atts.nextElement();
            if (att.getDecl() == DTDDecl.REQUIRED) {
                elm.setAttribute(att.getName(), "");
            } else if (att.getDecl() != DTDDecl.IMPLIED && att.getDefaultValue() != null) {
                elm.setAttribute(att.getName(), att.getDefaultValue());
            }
        }
        addRequiredChildren(decl.getContent(), elm, path);
        path.remove(name);
        return elm;
    }

    private void addRequiredChildren(DTDItem item, Element elm, List path) {
        if (item == null || item.getCardinal() == DTDCardinal.OPTIONAL
                || item.getCardinal() == DTDCardinal.ZEROMANY) {
            return;
        }
        if (item instanceof DTDName) {
            elm.addContent(buildElement(((DTDName) item).getValue(), path));
        } else if (item instanceof DTDChoice) {
            // A choice is met by its first alternative.
            DTDItem[] items = ((DTDChoice) item).getItems();
            if (items.length > 0) {
                addRequiredChildren(items[0], elm, path);
            }
        } else if (item instanceof DTDSequence) {
            DTDItem[] items = ((DTDSequence) item).getItems();
            for (int i = 0; i < items.length; i++) {
                addRequiredChildren(items[i], elm, path);
            }
        }
    }

    /**
     * The names of the elements that elm's declaration allows as children, in content-model order,
     * each once.
     */
    public Object[] getValidChildren(Element elm) {
        List names = new ArrayList();
        DTDElement decl = (DTDElement) dtd.elements.get(elm.getName());
        if (decl != null && decl.getContent() instanceof DTDAny) {
            return getAllElementNames();
        }
        if (decl != null) {
            addNames(decl.getContent(), names);
        }
        return names.toArray();
    }

    private void addNames(DTDItem item, List names) {
        if (item instanceof DTDName) {
            if (!names.contains(((DTDName) item).getValue())) {
                names.add(((DTDName) item).getValue());
            }
        } else if (item instanceof DTDContainer) {
            DTDItem[] items = ((DTDContainer) item).getItems();
            for (int i = 0; i < items.length; i++) {
                addNames(items[i], names);
            }
        }
    }

    /**
     * The index among parent's child elements where a new name child keeps the content model's
     * order: after every child that the model puts before or at name; the end when name isn't in
     * parent's model.
     */
    public int getChildPosition(Element parent, String name) {
        List order = Arrays.asList(getValidChildren(parent));
        List children = parent.getChildren();
        int rank = order.indexOf(name);
        if (rank < 0) {
            return children.size();
        }
        int pos = 0;
        for (int i = 0; i < children.size(); i++) {
            int childRank = order.indexOf(((Element) children.get(i)).getName());
            if (childRank >= 0 && childRank <= rank) {
                pos = i + 1;
            }
        }
        return pos;
    }
}
