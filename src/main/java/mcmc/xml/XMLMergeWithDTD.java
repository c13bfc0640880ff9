/*
 * Merges a list of XML files into one document: the first file is the base, and each later file is
 * merged into it in turn, provided its root element has the same name. Merging walks two element
 * trees together. Attributes are combined by the attribute merge mode. Comments, processing
 * instructions, entity refs and CDATA are inserted by index. A child element is merged into the
 * first base child of the same name, or moved over if there is none, at a DTD-chosen position when
 * a DTD is available. Call setFilenames before merge(); the result stays in baseXMLDoc for
 * getResults and writeXML.
 */
package mcmc.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mcmc.utils.DTDParse;
import mcmc.utils.MCLogPanel;

import org.jdom.Attribute;
import org.jdom.CDATA;
import org.jdom.Comment;
import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.EntityRef;
import org.jdom.JDOMException;
import org.jdom.ProcessingInstruction;
import org.jdom.Text;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class XMLMergeWithDTD
{
   /**
    * A compile-time switch; writeDebug prints nothing while it is false.
    */
   private static final boolean DEBUG = false;

   /* Element merge modes */
   public static final int MERGEOVERWRITE = 0;
   /**
    * These mode values are the cases of merge(String,String,int); any other value makes that
    * method return null for a non-null base.
    */
   public static final int MERGEUPDATEONLY = 1;
   public static final int MERGECONCATINATE = 3;
   /**
    * Goes between the two strings in concatenate mode, so "a" and "b" give "a b".
    */
   private static final String CONCAT_DELIMINATOR = " ";

   /* DTD information */
   private static final String[] CONTENTTYPES = {"ATTRIBUTE", "TEXT", "COMMENT", "PI", "ENTITYREF", "ELEMENT"};
   HashMap mergeOptions = new HashMap();
   /**
    * Once available, it decides where new child elements are inserted, and merge() no longer takes
    * a DTD from the base file's DocType.
    */
   DTDParse dtd = new DTDParse();

   MCLogPanel mcLog = new MCLogPanel();
   /**
    * Set by the -o flag; main writes to standard output while this is null.
    */
   String outputFilename = null;
   FileWriter outputWriter = null;

   /**
    * Entry 0 is the base file; the other entries are merged into it in list order.
    */
   ArrayList filenameList = new ArrayList();
   /**
    * The running merge result, replaced after each successful file merge; null before merge() or
    * when the base file can't be read.
    */
   Document baseXMLDoc = null;

   /**
    * The mode mergeAttributes uses when an attribute exists on both elements.
    */
   private int attmergeopt = MERGEOVERWRITE;
   private int txtmergeopt = MERGEOVERWRITE;

  /**
   * Default constructor
   */
   public XMLMergeWithDTD()
   {
   }

   /**
    * With no arguments this prints usage and ends the JVM with status 0, so no object is returned.
    */
   public XMLMergeWithDTD(String[] args)
   {
      if (args.length == 0)
      {
         usage();
         System.exit(0);
      }
      else
      {
         setFilenames(args);
      }
   }

   public void usage()
   {
      writeLog(" ");
      writeLog("USAGE: XMLMergeWithDTD -o merged_filename -dtd dtd_filename xml_input xml_input...");
      writeLog(" ");
   }

   /**
    * filenameList must hold at least one name, or get(0) throws IndexOutOfBoundsException. The
    * base is read with the String overload, and the other files with the File overload.
    */
   public Document merge()
   {
      String baseFilename = (String)filenameList.get(0);
      writeLog("Reading base file: " + baseFilename);
      baseXMLDoc = readXML(baseFilename);
      if (baseXMLDoc != null)
      {
         // A DTD given with -dtd takes priority over the base file's DocType.
         if (!dtd.isAvailable()) setDTD(baseXMLDoc);

         for (int i=1; i<filenameList.size(); i++)
         {
            String filename = (String)filenameList.get(i);
            File file = new File(filename);
            writeLog("Merging " + filename);
            Document xdoc = readXML(file);
            if (xdoc != null)
            {
               // A file whose root doesn't match merges to null; the base so far is kept.
               Document merged = merge(baseXMLDoc, xdoc);
               if (merged != null) baseXMLDoc = merged;
            }
            else
            {
               writeLog("Unable to read " + filename);
            }
         }
      }
      else
      {
         writeLog("Unable to read " + filenameList.get(0));
      }

      return baseXMLDoc;
   }

   public Document merge(Document baseDoc, Document mergeDoc)
   {
      Document newDoc = null;
      Element baseRoot = baseDoc.getRootElement();
      Element mergeRoot = mergeDoc.getRootElement();
      Element newRoot = (Element)baseRoot.clone();

      // only merge if the documents have the same root element
      if ( baseRoot == null | mergeRoot == null)
         writeLog("Error getting root elements! ");

      // Only root names are compared: two files with a config root are merged, while a config root
      // and a settings root give null.
      if (baseRoot.getName().equals(mergeRoot.getName()))

      {
         // The base root is changed in place, and nodes moved from the merge tree are removed from
         // mergeDoc.
         newRoot = merge(baseRoot, mergeRoot);
         writeLog("MERGE COMPLETE");
      }
      else
      {
         newRoot = null;
         writeLog("Root Elements don't match! ");
         writeLog("MERGE UNSUCCESSFUL!");
      }

      // A null result tells merge() to keep the previous base document.
      if (newRoot != null)
         newDoc = new Document(newRoot);
      else
         newDoc = null;

     return newDoc;
   }

   /**
    * Attributes go first, then content; the same base element is returned after being modified in
    * place.
    */
   public Element merge(Element baseElm, Element mergeElm)
   {
      writeDebug("merge(Element,Element): " + baseElm.getName() + " with " + mergeElm.getName());
      baseElm = mergeAttributes(baseElm, mergeElm);
      baseElm = mergeContent(baseElm, mergeElm);

      return baseElm;
   }

   /**
    * A null base always yields a copy of mergeStr. Update-only keeps a non-empty base, so "a" and
    * "x" give "a", while "" and "x" give "x". Concatenate with a null mergeStr returns the base
    * unchanged.
    */
   public String merge(String baseStr, String mergeStr, int mode)
   {
      String resultStr=null;
      if (baseStr!=null)
      {
         switch (mode)
         {
            case MERGEOVERWRITE:
               resultStr = new String(mergeStr);
               break;
            case MERGEUPDATEONLY:
               if (baseStr.equals(""))
                  resultStr = new String(mergeStr);
               else
                  resultStr = new String(baseStr);
               break;
            case MERGECONCATINATE:
               resultStr = new String(baseStr);
               if (mergeStr != null) resultStr = resultStr.concat(CONCAT_DELIMINATOR.concat(mergeStr));
               break;
         }
      }
      else
      {
         resultStr = new String(mergeStr);
      }

      return resultStr;
   }

   /**
    * Each attribute of the merge element is looked up on the base element. A match has its value
    * combined with the value from the merge element; an attribute without a match is moved to the
    * base element.
    */
   public Element mergeAttributes(Element baseElm, Element mergeElm)
   {
      writeDebug("mergeAttributes(): " + baseElm.getName() + " with " + mergeElm.getName());

      List mergeAtts = new ArrayList(mergeElm.getAttributes());
      for (int i=0; i<mergeAtts.size(); i++)
      {
         Attribute att = (Attribute)mergeAtts.get(i);
         String attName = att.getName();
         Attribute baseAtt = null;

         String namespace = att.getNamespacePrefix();
         writeDebug("ATTRIBUTE: "+ attName+ " NAMESPACE: "+namespace);

         // A prefixed attribute is matched by name and namespace; an unprefixed one is matched by
         // name alone.
         if (!namespace.equals(""))
         {
            baseAtt = baseElm.getAttribute(att.getName(), att.getNamespace());
         }
         else
         {
            baseAtt = baseElm.getAttribute(att.getName());
         }
         if (baseAtt != null)
         {
            baseAtt.setValue(merge(baseAtt.getValue(), att.getValue(), attmergeopt));
            writeDebug("   Updating Attribute "+ baseAtt.getName() + " value=" + baseAtt.getValue());
         }
         else
         {
            writeDebug("   Adding Attribute "+ att.getName());
            // The loop walks a copy of the list, so detaching the attribute from the merge
            // element leaves the attributes still to come where they are.
            att.detach();
            // The detached attribute itself moves to the base element, namespace and all.
            baseElm.setAttribute(att);
         }
      }

      return baseElm;
   }

   /**
    * An index past the end appends, so ndx 5 on a list of size 3 adds at the end. A negative index
    * makes List.add throw IndexOutOfBoundsException.
    */
   public void addContent(List list, int ndx, Object obj)
   {
      writeDebug("   Adding " + obj.toString() + " at position " + ndx);
      if (ndx > list.size())
      {
         list.add(obj);
      }
      else
         list.add(ndx, obj);
   }

   /**
    * A two-pass variant: child elements are merged or moved first, then comments, processing
    * instructions, entity refs and CDATA are inserted by their index in the merge element's
    * content.
    */
   public Element mergeContent2(Element baseElm, Element mergeElm)
   {
      List baseChildren = baseElm.getChildren();
      List mergeChildren = mergeElm.getChildren();

      for(int i=0; i<mergeChildren.size(); i++)
      {
      // ADD CHILD ELEMENTS
         Element mergeChild = (Element)mergeChildren.get(i);
         String name = mergeChild.getName();
         // getChild returns the first base child with that name, so every same-named merge child
         // merges into that one child.
         Element baseChild = baseElm.getChild(name);
         if (baseChild != null)
         {
            writeDebug("Merge Element " + mergeChild.getName());
            baseChild = merge(baseChild, mergeChild);
         }
         else
         {
            writeDebug("Adding Element " + mergeChild.getName());
            if( dtd.isAvailable() )
            {
               mergeChild.detach();
               int ndx = dtd.getChildPosition(baseElm, mergeChild.getName());
               addContent(baseChildren, ndx, mergeChild);
            }
            else
            {
               addContent(baseChildren, i, mergeChild.detach());
            }
         }
      }

      List baseContentList = baseElm.getContent();
      List mergeContentList = mergeElm.getContent();
      for(int i=0; i<mergeContentList.size(); i++)
      {
         Object obj = mergeContentList.get(i);
         if (obj instanceof Comment)
         {
            writeDebug("Add comment");
            Comment mergeComment = (Comment)obj;
            addContent(baseContentList, i, mergeComment.detach());
         }
         else if (obj instanceof ProcessingInstruction)
         {
            writeDebug("Add PI");
            ProcessingInstruction mergePI = (ProcessingInstruction)obj;
            addContent(baseContentList, i, mergePI.detach());
         }
         else if (obj instanceof EntityRef)
         {
            writeDebug("Add EntityRef");
            EntityRef mergeEntityRef = (EntityRef)obj;
            addContent(baseContentList, i, mergeEntityRef.detach());
         }
         else if (obj instanceof CDATA)
         {
            CDATA mergeCDATA = (CDATA)obj;
            String mergeText = mergeCDATA.getText();
            // getText is the base element's whole text, but overwrite mode ignores it and yields
            // the CDATA text, which is inserted as a string.
            String baseText = baseElm.getText();
            String newText = merge(baseText, mergeText, MERGEOVERWRITE);
            addContent(baseContentList, i, newText);
         }
         else if (obj instanceof Text)
         {
            // plain text is left unchanged
         }
         else if (obj instanceof Element)
         {
            // child elements were merged above
         }
         else
         {
            writeDebug("CLASS NOT IMPLEMENTED - " + obj.toString());
         }
      }
      writeDebug("   Content = " + baseContentList.size());

      return baseElm;
   }

   /**
    * A single pass over the merge element's content in document order, so insertion indexes follow
    * the merge element's layout.
    */
   public Element mergeContent(Element baseElm, Element mergeElm)
   {
      // This is the base element's live content list, so inserting into it changes the base
      // element directly.
      List baseContentList = baseElm.getContent();
      // A copy is walked, so i stays the item's place in the merge element while detach moves
      // items out of it.
      List mergeContentList = new ArrayList(mergeElm.getContent());
      for(int i=0; i<mergeContentList.size(); i++)
      {
         Object obj = mergeContentList.get(i);
         if (obj instanceof Comment)
         {
            writeDebug("Add comment");
            Comment mergeComment = (Comment)obj;
            addContent(baseContentList, i, mergeComment.detach());
         }
         else if (obj instanceof ProcessingInstruction)
         {
            writeDebug("Add PI");
            ProcessingInstruction mergePI = (ProcessingInstruction)obj;
            addContent(baseContentList, i, mergePI.detach());
         }
         else if (obj instanceof EntityRef)
         {
            writeDebug("Add EntityRef");
            EntityRef mergeEntityRef = (EntityRef)obj;
            addContent(baseContentList, i, mergeEntityRef.detach());
         }
         else if (obj instanceof CDATA)
         {
            CDATA mergeCDATA = (CDATA)obj;
            String mergeText = mergeCDATA.getText();
            // Overwrite mode makes the result the CDATA's text, whatever the base text is; it is
            // inserted at index i.
            String baseText = baseElm.getText();
            String newText = merge(baseText, mergeText, MERGEOVERWRITE);
            addContent(baseContentList, i, newText);
         }
         else if (obj instanceof Text)
         {
            // plain text is left unchanged
         }
         else if (obj instanceof Element)
         {
            Element mergeChild = (Element)obj;
            String name = mergeChild.getName();
            // Only the first base child with this name is found, so repeated merge children of one
            // name all merge into it.
            Element baseChild = baseElm.getChild(name);
            if (baseChild != null)
            {
               writeDebug("Merge Element " + mergeChild.getName());
               baseChild = merge(baseChild, mergeChild);
            }
            else
            {
               writeDebug("Adding Element " + mergeChild.getName());
               if( dtd.isAvailable() )
               {
                  // With a DTD, the new child is placed among the base element's children where
                  // the DTD position rule puts it; otherwise it keeps its index from the merge
                  // element.
                  int ndx = dtd.getChildPosition(baseElm, mergeChild.getName());
                  // This list holds child elements only, so the DTD index counts elements and not
                  // text or comment nodes.
                  addContent(baseElm.getChildren(), ndx, mergeChild.detach());
               }
               else
               {
                  // i counts every node of the merge element, including whitespace text, so the
                  // third node goes to base content index 2, or to the end if the base is shorter.
                  addContent(baseContentList, i, mergeChild.detach());
               }
            }
         }
         else
         {
            writeDebug("CLASS NOT IMPLEMENTED - " + obj.toString());
         }
      }

      return baseElm;
   }

   /**
    * Null until merge() has read a base file.
    */
   public Document getResults()
   {
      return baseXMLDoc;
   }

   /**
    * Expected to be one of the MERGE constants; it is read by mergeAttributes on the next merge.
    */
   public void setAttributeMergeOption(int option)
   {
      attmergeopt = option;
   }

   public void setTextMergeOption(int option)
   {
      txtmergeopt = option;
   }

   /**
    * Takes the DTD from the document's DocType; false if the document has none or the DTD isn't
    * found.
    */
   public boolean setDTD(Document xdoc)
   {
      boolean stat = false;
      writeLog("Checking XML DocType for DTD information...");
      DocType dt = xdoc.getDocType();
      stat = setDTD(dt);

      return stat;
   }

   /**
    * The system id is tried before the public id, so a DocType with both uses the system id. The
    * "No DocType" note is logged whenever no DTD is available afterwards, even if an id was given.
    */
   public boolean setDTD(DocType dt)
   {
      boolean stat = false;
      if (dt != null)
      {
         String publicid = dt.getPublicID();
         String systemid = dt.getSystemID();

         if (systemid != null)
            stat = setDTD(systemid);
         else if (publicid != null)
            stat = setDTD(publicid);
      }

      if (!dtd.isAvailable())
      {
         writeLog("   No DocType specified in XML");
      }

      return stat;
   }

   /**
    * Returns true whenever the DTD object is available after the call, which can reflect a DTD set
    * earlier even if this filename is null.
    */
   public boolean setDTD(String filename)
   {
      boolean stat = false;
      if(filename != null) dtd.setDTD(filename);
      if (dtd.isAvailable())
      {
         writeLog("DTD=" + filename);
         stat = true;
      }
      else
      {
         writeLog("WARNING: DTD " + filename + " NOT FOUND!");
         writeLog("MERGE OPERATIONS MAY NOT PRODUCE THE DESIRED RESULTS!");
      }
      return stat;
   }

   public void setOutputFile(String filename)
   {
      writeLog("OUTPUT FILENAME="+filename);
      outputFilename = filename;
   }

   /**
    * Replaces the list with absolute paths; the first file becomes the base.
    */
   public void setFilenames(File[] fileList)
   {
      filenameList.clear();
      for (int i=0; i<fileList.length; i++)
      {
         filenameList.add(fileList[i].getAbsolutePath());
      }
   }

   /**
    * Flags may appear anywhere: "-o out.xml -dtd a.dtd base.xml b.xml" sets the output, loads the
    * DTD and lists base.xml then b.xml.
    */
   public void setFilenames(String[] filenames)
   {
      filenameList.clear();
      for (int i=0; i<filenames.length; i++)
      {
         // A flag consumes the next argument as its value; a flag that comes last is ignored.
         if (filenames[i].equals("-o"))
         {
            i++;
            if (i < filenames.length) setOutputFile(filenames[i]);
         }
         else if (filenames[i].equals("-dtd"))
         {
            i++;
            if (i < filenames.length) setDTD(filenames[i]);
         }
         else
         {
            filenameList.add(filenames[i]);
         }
      }
   }

   /**
    * Parse and I/O errors are logged, and null is returned.
    */
   public Document readXML(File file)
   {
      Document tdoc = null;
      try
      {
         // Uses the Xerces SAX parser without validation and keeps entities unexpanded, so they
         // appear as EntityRef nodes that mergeContent can move.
         SAXBuilder builder = new SAXBuilder("org.apache.xerces.parsers.SAXParser", false);
         builder.setEntityResolver(new MCEntityResolver());
         builder.setExpandEntities(false);
         tdoc = builder.build(new FileInputStream(file));
      }
      catch (JDOMException jex)
      {
         writeLog(jex.toString());
      }
      catch (IOException iox)
      {
         writeLog(iox.toString());
      }

      return tdoc;
   }

   public Document readXML(String xmlfilename)
   {
      Document tdoc = null;
      try
      {
         SAXBuilder builder = new SAXBuilder();
         // Every external entity, including a DOCTYPE's DTD, resolves to empty input, so none is
         // fetched while the base file is parsed.
         builder.setEntityResolver(new EntityResolver()
         {
            public InputSource resolveEntity(String publicId, String systemId)
            {
               return new InputSource(new StringReader(""));
            }
         });
         tdoc = builder.build(new FileInputStream(xmlfilename));
      }
      catch (JDOMException jex)
      {
         writeLog(jex.toString());
      }
      catch (IOException iox)
      {
         writeLog(iox.toString());
      }

      return tdoc;
   }

   public void showLog()
   {
      mcLog.setLogViewTitle("XMLMerge Log");
      mcLog.showLogView();
   }

   /**
    * Each message goes both to the log panel and to standard output.
    */
   public void writeLog(String mess)
   {
      mcLog.writeln(mess);
      System.out.println(mess);
   }

   public void writeDebug(String mess)
   {
      if (DEBUG)
      {
         System.out.println(mess);
      }
   }

   /**
    * Text is normalised, and the output gets newlines and indentation before it is printed to
    * standard output.
    */
   public void writeXML(Document xdoc)
   {
      XMLOutputter writer = new XMLOutputter();
      writer.setTextNormalize(true);
      writer.setNewlines(true);
      writer.setIndent(true);

      try
      {
         writer.output(xdoc, System.out);
      }
      catch (IOException iox)
      {
         iox.printStackTrace();
      }
   }

   /**
    * Same formatting as the other overload; an I/O failure is logged to the panel only, not to
    * standard output.
    */
   public void writeXML(Document xdoc, String filename)
   {
      XMLOutputter writer = new XMLOutputter();
      writer.setTextNormalize(true);
      writer.setNewlines(true);
      writer.setIndent(true);

      try
      {
         writeLog("Writing output to: " + filename);
         FileWriter out = new FileWriter(filename);
         writer.output(xdoc, out);
         out.close();
      }
      catch (IOException iox)
      {
         mcLog.writeln(iox.toString());
      }
   }

   public MCLogPanel getLogObject()
   {
      return mcLog;
   }

   /**
    * The constructor parses the arguments, or exits when there are none, before merging; the
    * result then goes to the -o file or to standard output.
    */
   public static void main(String[] args)
   {
      XMLMergeWithDTD merge = new XMLMergeWithDTD(args);
      merge.merge();
      if (merge.outputFilename != null)
         merge.writeXML(merge.getResults(), merge.outputFilename);
      else
         merge.writeXML(merge.getResults());
   }
}
