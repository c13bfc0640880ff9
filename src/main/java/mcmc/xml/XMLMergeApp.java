package mcmc.xml;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import mcmc.utils.MCFileDialog;
import mcmc.utils.MCLogPanel;

import org.jdom.Document;

/**
 * An application to run the XMLMergeWithDTD class.
 * 
 * This application is responsible for allowing the user to select the files
 * for an XML merge.<br>
 * 
 * Also its only concern is merging the files.
 * 
 */
public class XMLMergeApp  extends JPanel 
                          implements ActionListener{
  static final String TITLE = "XMLMerge Application";
  static final String VERSION = "1.0";
               
  Document xdoc;
  XMLMergeWithDTD xMerge = new XMLMergeWithDTD();
  MCFileDialog mcFile = new MCFileDialog();
  MCLogPanel mcLog = xMerge.getLogObject();
  
  //main GUI components
  ArrayList fList = new ArrayList(); 
  JList fileList = new JList();
  JButton clearFileBtn = new JButton("Clear Files");
  JButton selectFileBtn = new JButton("Select Files");
  JButton mergeBtn = new JButton("Merge Files");
  JButton writeFileBtn = new JButton("Write Results");
  
  ArrayList mergeFileList = new ArrayList();
  
  
  /**
   * Create a Application object for merging several XML files together
   * Default contructor.
   */
  public XMLMergeApp() {
    initApp();
  }//end constructor
  
  public void initApp(){
    setLayout(new BorderLayout());
    JPanel toolPanel = new JPanel();
    toolPanel.add(selectFileBtn);
    toolPanel.add(clearFileBtn);
    toolPanel.add(mergeBtn);
    toolPanel.add(writeFileBtn);
    fileList.setPreferredSize(new Dimension(400, 80));
    add(toolPanel, BorderLayout.NORTH);
    add(fileList, BorderLayout.CENTER);
    add(mcLog, BorderLayout.SOUTH);
    //------------------------------------listen for gui actions
    selectFileBtn.addActionListener(this);
    mergeBtn.addActionListener(this);
    clearFileBtn.addActionListener(this);
    writeFileBtn.addActionListener(this);
    mcFile.setDialogTitle("Merge Source File Selection Dialog");
    mcFile.setFilters(new String[]{".xml"});
  }//initApp
  
  
  /**
   * Select and add files to the list for merging
   */
  public void addFiles(){
    File f;
    File[] files = mcFile.selectFiles();
    if(files != null){
      for(int i=0; i < files.length; i++){
        f = files[i];
        fList.add(f.getPath());
        mcLog.writeln("Adding file: " + f.getPath());
      }//end for
      fileList.setListData(fList.toArray());
    }//end 
  }//end method
  
  /**
   * Clear the files.
   */
  public void clearFiles(){
    fList = new ArrayList();
    fileList.setListData(fList.toArray());
    mcLog.writeln("Clearing file list.");
  }//end method
  
  /**
   * Merge the files.
   * 
   * @return always false.
   */
  public boolean merge(){
    boolean status = false;
    int size = fList.size();
    String[] nameArray = new String[size];
    
    for(int i=0; i < size; i++){
      nameArray[i] = (String)fList.get(i);
    }//end for
    //======set the filenames to merge
    if(nameArray.length > 1){
      xMerge.setFilenames(nameArray);
      mcLog.writeln("Beginning merge operation...");
      xdoc = xMerge.merge();
      mcLog.writeln("   Complete");
      
    }else{
      JOptionPane.showMessageDialog(this, "Must select more than one file.");
    }//end else
    return status;
  }//end merge
  
  /**
   * Returns the results of the merge.
   * 
   * @return null if no merge was done.  Or the object representing the results.
   */
  public Document getResults(){
    return xdoc;
  }//end method
  
  /***
   * Returns this program as a JDialog.
   */
  public JDialog getDialog(){
    JDialog dialog = new JDialog();
    dialog.setTitle(TITLE + " (Ver " + VERSION + ")");
    dialog.getContentPane().add(this);
    dialog.setModal(false);
    dialog.pack();
    return dialog;
  }//end method
  
  /**
   * Asks for an output file and writes the merge results to it.
   */
  public void writeResults(){
    if(xdoc != null){
      try{
      File outputfile = mcFile.selectFile();
        if(outputfile != null){
          mcLog.writeln("Writing results to " + outputfile);
          XMLWrite xwriter = new XMLWrite(xdoc);
          xwriter.output(new FileWriter(outputfile));
      
        }
      }catch(IOException iox){
      mcLog.writeln(iox.toString());
      }//end try catch
    }else{
      JOptionPane.showMessageDialog(this, "No results to write!");
    }//end if
  }//end method
  
  
  //=====ActionListener methods
  public void actionPerformed(ActionEvent e){
    if(e.getSource() == selectFileBtn){
      addFiles();
    }else if(e.getSource() == clearFileBtn){
      clearFiles();
    }else if(e.getSource() == mergeBtn){
      merge();
    }else if(e.getSource() == writeFileBtn){
      writeResults();
    
    }//end if
  }//end method
  
  /**
   * Main entry point into program so that it may be executed as a standalone
   * program.<br>
   * 
   * It is an example of building a application dialog using the
   * XMLMergeWithDTD object.
   */
  public static void main(String[] args) {
    XMLMergeApp xMerge = new XMLMergeApp();  
    JDialog dialog = xMerge.getDialog();
    dialog.show();
    
    dialog.addWindowListener(new WindowAdapter(){
      public void windowClosing(WindowEvent e){
        System.exit(0);
      }//end windowClosing  
    });//end WindowAdapter for JDialog
  }//end main 
}//end XMLMergeApp
