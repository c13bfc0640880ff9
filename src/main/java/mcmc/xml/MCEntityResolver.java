package mcmc.xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.StringReader;
import java.net.URI;

import javax.swing.JOptionPane;

import mcmc.utils.MCFileDialog;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * A mechanism for specifying which DTD to use.
 * 
 * The application offers the DTD to use when validating an XML file.
 * 
 * This is how org.xml.sax.EntityResolver works...
 * <p>
 * As stated in <A href="http://www.saxproject.org">SAX</A>:
 * <blockquote>
 * "Basic interface for resolving entities.
 * If you create an object implementing this interface, then register
 * the object with your Parser, the parser will call the method in your
 * object to resolve all entities. Note that entities may be
 * resolved by the system:  if you don't register an entity
 * resolver, system defaults are used."
 * </blockquote>
 * 
 */

public class MCEntityResolver implements EntityResolver{
  boolean issilent = false;
  
  /**
   * Set the mode of operation to silent... meaning that no dialogs will be raised.
   */
  public void setSilentMode(boolean modeflag){
    issilent = modeflag;
  }//end method
 
  /**
   * Resolve the DTD dynamically.
   */
  public org.xml.sax.InputSource resolveEntity(String publicId, String systemId){
    System.out.println("PUBLIC ID: " + publicId + " SYSTEM ID: " + systemId);
   
    InputSource inputSource = new InputSource(new StringReader(""));
    
    File dtdFile = null;
    File file;
    
    if(systemId != null){
        // The parser hands the system id on as a URI; a file: URI is read as the path it names.
        file = systemId.startsWith("file:") ? new File(URI.create(systemId)) : new File(systemId);
        try{
          
        if(file.canRead()){
          dtdFile = file;
          inputSource  = new InputSource(new FileReader(file));
        }else{
          File rFile = new File(file.getName());
          if(rFile.canRead()){
            dtdFile = rFile;
            inputSource  = new InputSource(new FileReader(file.getName()));
          }else if(!issilent){
            //ask user 
            int rtn = JOptionPane.showConfirmDialog(null, rFile + " not found!  Do you want to select this file?", 
                                                    "MCEntityResolver Dialog", JOptionPane.YES_NO_OPTION);
            if(rtn == JOptionPane.YES_OPTION){
              MCFileDialog mcFile = new MCFileDialog();
              mcFile.setFilters(new String[]{".dtd"});
              mcFile.setDialogTitle("DTD Selection Dialog");
              dtdFile = mcFile.selectFile();
              if(dtdFile != null && dtdFile.canRead()){
                inputSource = new InputSource(new FileReader(dtdFile));
              }//end if
            }//end if user said yes
          }//end else try asking the user for a file
        }//end else
        }catch(FileNotFoundException fex){
          fex.printStackTrace();
        }//end trycatch
       
        if(dtdFile != null) {
          System.out.println("DTD: " + dtdFile.getAbsolutePath());
        } else {
          System.err.println("Unable to read.");
        }//end if
        
    }//end if systemId != null
    
    return inputSource;
  }
}//end class
