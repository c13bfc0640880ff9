package mcmc.utils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/*-------------------------------------------------------------------------------------------------------------
 *
 * Mail Panel
 *
 *-------------------------------------------------------------------------------------------------------------*/

public class MCMailPanel extends JPanel implements ActionListener {


    // Declare Gui Components
    JLabel mailHostLabel = new JLabel("HOSTNAME:", SwingConstants.RIGHT);
    JLabel mailFromLabel = new JLabel("FROM:", SwingConstants.RIGHT);
    JLabel mailToLabel = new JLabel("TO:", SwingConstants.RIGHT);
    JLabel mailSubjectLabel = new JLabel("SUBJECT:", SwingConstants.RIGHT);
    JTextField mailHost = new JTextField();
    JTextField mailFrom = new JTextField();
    JTextField mailTo = new JTextField();
    JTextField mailSubject = new JTextField();
    JTextArea mailMessage = new JTextArea();
    JButton submitBtn = new JButton("Send");

    // Construct the Mail Forms View
    public MCMailPanel() {

        try {
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Intialize the Mail Panel
    public void init() throws Exception {

        // Layout the panel
        this.setLayout(new BorderLayout());

        // Create Panels
        JPanel inputPanel = new JPanel(new GridLayout(4, 1));
        JPanel hostPanel = new JPanel();
        JPanel fromPanel = new JPanel();
        JPanel toPanel = new JPanel();
        JPanel subjectPanel = new JPanel();

        // Layout Gui Components
        mailHostLabel.setPreferredSize(new Dimension(80, 20));
        mailFromLabel.setPreferredSize(new Dimension(80, 20));
        mailToLabel.setPreferredSize(new Dimension(80, 20));
        mailSubjectLabel.setPreferredSize(new Dimension(80, 20));

        hostPanel.add(mailHostLabel);
        hostPanel.add(mailHost);
        fromPanel.add(mailFromLabel);
        fromPanel.add(mailFrom);
        toPanel.add(mailToLabel);
        toPanel.add(mailTo);
        subjectPanel.add(mailSubjectLabel);
        subjectPanel.add(mailSubject);

        // Set text
        mailHost.setText("mail.example");
        mailTo.setText("submissions@mail.example");
        // When this machine's name can't be resolved, the user fills in the From address.
        try {
            mailFrom.setText(System.getProperty("user.name") + "@" +
                    InetAddress.getLocalHost().getHostName());
        } catch (UnknownHostException e) {
        }
        mailSubject.setText("XMLInput Submission");

        // Set the size
        mailHost.setPreferredSize(new Dimension(400, 20));
        mailTo.setPreferredSize(new Dimension(400, 20));
        mailFrom.setPreferredSize(new Dimension(400, 20));
        mailSubject.setPreferredSize(new Dimension(400, 20));

        // Changes the font
        mailMessage.setFont(new Font("Courier", Font.PLAIN, 12));

        // Add (Layout) the input panel
        inputPanel.add(hostPanel);
        inputPanel.add(fromPanel);
        inputPanel.add(toPanel);
        inputPanel.add(subjectPanel);
        JScrollPane messagePane = new JScrollPane(mailMessage);
        messagePane.setPreferredSize(new Dimension(400, 200));

        // Set the Panels to GUI
        this.add(inputPanel, BorderLayout.NORTH);
        this.add(messagePane, BorderLayout.CENTER);
        this.add(submitBtn, BorderLayout.SOUTH);

        // Add Listener(s)
        submitBtn.addActionListener(this);
    }

    // Set the 'mailto:' address
    public void setMailTo(String toaddress) {
        mailTo.setText(toaddress);
    }

    // Set the 'mailfrom:' address
    public void setMailFrom(String fromaddress) {
        mailFrom.setText(fromaddress);
    }

    // Set the 'subject:'
    public void setMailSubject(String subject) {
        mailSubject.setText(subject);
    }

    // Set the message (body)
    public void setMailMessage(String message) {

        mailMessage.setText(message);

    }

    // Set the hostname
    public void setMailHost(String hostname) {
        mailHost.setText(hostname);
    }

    // Submit the Mail Form
    public void submitMail() {

        try {

            // The mail.host system property tells the JDK mailto handler which SMTP server to use,
            // so it must be set before the connection opens.
            System.getProperties().put("mail.host", mailHost.getText());
            // The JDK handler reads everything after the scheme as the recipient.
            URL u = new URL("mailto:" + mailTo.getText());
            URLConnection c = u.openConnection();

            // A mailto connection only accepts writes; with output disabled getOutputStream would
            // throw.
            c.setDoInput(false);
            c.setDoOutput(true);
            c.connect();

            PrintWriter out = new PrintWriter(c.getOutputStream());
            // The headers are written with bare "\n"; the single empty line after Subject
            // separates headers from the body.
            out.print("From: " + mailFrom.getText() + "\n");
            out.print("To: " + mailTo.getText() + "\n");
            out.print("Subject: " + mailSubject.getText() + "\n");
            out.print("\n");
            out.print(mailMessage.getText());
            // Closing the writer is what finishes and sends the message. The writer hides write
            // errors, so a connection lost on the way is read from checkError.
            out.close();
            if (out.checkError()) throw new IOException("Message not sent: the connection failed");

            // Display message
            JOptionPane.showMessageDialog(this, "Message Sent!");

        } catch (Exception ex) {
            // Every failure, including a bad host or address, is shown to the user as the
            // exception text and is not rethrown.
            JOptionPane.showMessageDialog(this, ex);
        }
    }

    // Listen for button-pushes
    public void actionPerformed(ActionEvent event) {

        if (event.getSource() == submitBtn) {
            submitMail();
        }
    }

    // A test method
    public static void main(String[] args) {

        final JFrame frame = new JFrame();
        final MCMailPanel mail = new MCMailPanel();

        frame.getContentPane().add(mail);
        frame.setSize(400, 200);
        // pack replaces the size set just above with the preferred size of the contents.
        frame.pack();
        frame.show();

        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                frame.dispose();
                System.exit(0);
            }
        });
    }
}
