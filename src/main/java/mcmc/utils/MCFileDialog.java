/*
 * Wraps JFileChooser with a parent component, title, button text and suffix filters, and remembers
 * the last directory between calls. The class is itself the FileFilter that selectFile and
 * selectFiles hand to the chooser, so accept and getDescription read the array stored by
 * setFilters. Each select method builds a new chooser opened at currentdirpath and updates that
 * path after a selection. Setters therefore affect only the dialogs opened after them.
 */
package mcmc.utils;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/*------------------------------------------------------------------------------------------------------------------*
 *                                                                                                                  *
 * MCFileDialog file dialog                                                                                         *
 *                                                                                                                  *
 *------------------------------------------------------------------------------------------------------------------*/

public class MCFileDialog extends FileFilter {

    private Component parent = null;
    /**
     * Starts at the working directory and is reset by each select call that changes directory.
     */
    private String currentdirpath = new String(System.getProperty("user.dir"));
    /**
     * Null means every file is accepted; otherwise entries are case-sensitive name suffixes, so
     * ".xml" matches "run.xml" but not "RUN.XML".
     */
    private String[] filters = null;
    private String buttonText = new String("Select");
    private String dialogTitle = new String("File Selection");

    //=============================================================================================== constructor */
    public MCFileDialog() {
    }

    //=============================================================================================== constructor */

    public MCFileDialog(Component caller) {
        parent = caller;
    }

    //=========================================================================================== accept(File) === */

    public boolean accept(File f) {
        boolean match = false;

        // Directories always pass, so the user can still browse into folders while the filter is
        // active.
        if (f.isDirectory()) {
            return true;
        }

        //get the name of the selected file
        String name = f.getName();

        if (filters != null) {

            //check to see if any of the valid filters match the file and set return value
            for (int i = 0; i < filters.length; i++) {
                // The first matching suffix returns true at once. An empty array leaves match
                // false for every file. An empty-string entry matches every name.
                if (name.endsWith(filters[i])) {
                    match = true;
                    return match;
                }
            }

        } else {
            //if no filter, all files are valid
            match = true;
        }

        //return the true or false
        return match;

    }

    //====================================================================================== getDescription() === */

    public String getDescription() {

        String description = null;

        if (filters == null)
            description = new String("All Files");
        else {
            description = new String("");

            for (int i = 0; i < filters.length; i++) {
                // Each suffix is appended after a space, so {".xml", ".txt"} gives " .xml .txt"
                // with a leading space.
                description = new String(description + " " + filters[i]);
            }
        }
        return (description);
    }

    //==================================================================================== setDialogTitle() === */

    public void setDialogTitle(String title) {
        dialogTitle = title;
    }

    //====================================================================================== setButtonText() === */

    public void setButtonText(String text) {
        buttonText = text;
    }

    //========================================================================================== setFilters() === */

    public void setFilters(String[] filters) {
        // The array is kept without copying, so later edits to the caller's array change what
        // accept allows.
        this.filters = filters;
    }

    //========================================================================================== selectFile() === */

    public File selectFile() {
        File selectedFile = null;
        JFileChooser chooser = new JFileChooser(currentdirpath);
        chooser.setDialogTitle(dialogTitle);
        // Passing this makes the chooser call accept and getDescription on this object.
        chooser.setFileFilter(this);
        int stat = chooser.showDialog(parent, buttonText);
        if (stat == JFileChooser.APPROVE_OPTION) {
            // Only an approved choice moves the remembered directory, to the chosen file's parent.
            currentdirpath = new String(chooser.getSelectedFile().getParent());
            selectedFile = (chooser.getSelectedFile());
        }
        return selectedFile;
    }


    //========================================================================================= selectFiles() === */

    public File[] selectFiles() {
        File[] files = null;

        JFileChooser chooser = new JFileChooser(currentdirpath);
        chooser.setDialogTitle(dialogTitle);
        chooser.setFileFilter(this);
        chooser.setMultiSelectionEnabled(true);

        int stat = chooser.showDialog(parent, buttonText);
        if (stat == JFileChooser.APPROVE_OPTION) {
            currentdirpath = new String(chooser.getSelectedFile().getParent());
            files = chooser.getSelectedFiles();
            // Cancel, close or error all give null, so callers must check before iterating.
            return files;
        } else return null;
    }

    //===================================================================================== selectDirectory() === */

    public File selectDirectory() {
        File directory = null;

        JFileChooser chooser = new JFileChooser(currentdirpath);
        chooser.setDialogTitle(dialogTitle);
        // No file filter is set here, so the suffix filters play no part when choosing a
        // directory.
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        int stat = chooser.showDialog(parent, buttonText);

        // There are three outcomes: approve returns the chosen directory, an error returns null,
        // and cancel returns the directory the chooser was showing. Only an error gives null.
        if (stat == JFileChooser.APPROVE_OPTION) {
            // Button Action = Select current directory selection
            directory = chooser.getSelectedFile();
            currentdirpath = directory.getAbsolutePath();
        } else if (stat != JFileChooser.CANCEL_OPTION) {
            directory = null;
        } else {
            // Cancel = use the directory currently shown in the chooser
            directory = chooser.getCurrentDirectory();
            // Cancelling still remembers the directory the user browsed to, so the next dialog
            // opens there.
            currentdirpath = directory.getAbsolutePath();
        }

        return directory;
    }

    //================================================================================================== main() === */

    public static void main(String[] args) {

        MCFileDialog fd = new MCFileDialog(null);
        fd.setDialogTitle("Directory Selection");
        // Despite the title, this runs a multi-file selection and prints each chosen file's name.
        File[] files = fd.selectFiles();

        // selectFiles returns null on cancel, and then nothing is printed.
        for (int i = 0; files != null && i < files.length; i++) {
            System.out.println(files[i].getName());
        }
    }
}
