package mcmc.utils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintStream;
import java.io.Writer;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/*------------------------------------------------------------------------------------------------------------------*
 *                                                                                                                  *
 * MCLogPanel                                                                                                       *
 *                                                                                                                  *
 *------------------------------------------------------------------------------------------------------------------*/

public class MCLogPanel extends JPanel implements ActionListener {


    /**
     * The platform line separator is used so that copied log text matches local line endings.
     */
    private static String newline = System.getProperty("line.separator");


    PrintStream systemOut = null;
    private JFrame logView = new JFrame("LogView");
    private JTextArea textArea = new JTextArea();
    private JScrollPane textPane = new JScrollPane(textArea);
    /**
     * Both scroll panes wrap the same text area and a component has only one parent, so the area
     * ends up in scrollPane, the one shown in the log window.
     */
    private JScrollPane scrollPane = new JScrollPane(textArea);
    private JLabel label = new JLabel("Application Log");
    private JButton viewBtn = new JButton("Log");

    //constructor
    public MCLogPanel() {
        try {
            initApp();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Initalize Application
    private void initApp() throws Exception {

        // Size the text view
        scrollPane.setPreferredSize(new Dimension(600, 400));

        // Layout the panel
        this.setLayout(new BorderLayout());

        // Layout the log panel
        label.setPreferredSize(new Dimension(400, 20));
        // BorderLayout ignores maximum sizes, so this line has no effect on the button.
        viewBtn.setMaximumSize(new Dimension(80, 10));
        this.add(label, BorderLayout.CENTER);
        this.add(viewBtn, BorderLayout.EAST);
        viewBtn.addActionListener(this);
    }

    // Event Controller(s)
    public void actionPerformed(ActionEvent e) {

        if (e.getSource() == viewBtn) showLogView();

    }

    // Button Calls this to show the output window
    public void showLogView() {
        // The scroll pane is added on every call; Swing takes it from its previous parent, so
        // repeated clicks do not duplicate it.
        logView.getContentPane().add(scrollPane);
        logView.pack();
        logView.show();
    }

    // Allow the user to set the log view title to any desirable name
    public void setLogViewTitle(String title) {
        logView.setTitle(title);
    }

    // Not implemented; the writer is ignored
    public void setWriter(Writer logWriter) {


    }

    // Write a line to the status label and to the log window
    public void writeln(String str) {

        // The label shows only the latest message, while the text area keeps the full history.
        label.setText(str);

        textArea.append(str + newline);
        textArea.repaint();
    }

    // Write a string to the status label and to the log window
    public void write(String str) {

        // Write the data to the status label
        label.setText(str);

        // Write the data to the output window
        textArea.append(str);
        textArea.repaint();
    }

    public void redirectStdOut(boolean flag) {
        if (flag) {
            // The stream is built and then dropped; System.out is not redirected.
            PrintStream printOut = new PrintStream(System.out, true);
        }
    }

    // For Testing only
    public static void main(String[] args) {


        // Create new JFrame
        JFrame frame = new JFrame();
        MCLogPanel log = new MCLogPanel();
        frame.getContentPane().add(log);
        // The width suits one status line with the button; the full log opens in its own window.
        frame.setSize(600, 60);
        frame.show();

        log.writeln("Hello");

        log.writeln("Input 2");


    }


}
