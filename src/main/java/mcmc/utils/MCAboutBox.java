/*
 * Shows an HTML string in a read-only editor pane inside a 400 by 300 frame, and setContent
 * replaces what is shown. When a link is activated, the Hyperactive listener decides who handles
 * it. A link that targets a frame is loaded by the pane's own HTML document. Any other link's URL
 * goes to BrowserControl.displayURL.
 */
package mcmc.utils;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

public class MCAboutBox extends JFrame {

    JEditorPane editor = new JEditorPane();
    JScrollPane pane = new JScrollPane(editor);
    BrowserControl browser = new BrowserControl();

    public MCAboutBox() {
        try {
            // Exceptions from layout are only printed, so the frame is still built and returned
            // even when setup fails part way.
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception {

        editor.setEditable(false);
        editor.setAutoscrolls(true);
        // The content type must be set before setContent calls setText; otherwise the string would
        // be shown as plain text, not parsed as HTML.
        editor.setContentType("text/html");
        editor.setSize(new Dimension(400, 300));
        editor.addHyperlinkListener(new Hyperactive());

        this.setSize(new Dimension(400, 300));
        this.getContentPane().setLayout(new BorderLayout());
        this.getContentPane().add(pane, BorderLayout.CENTER);
    }

    public void setContent(String s) {
        editor.setText(s);
    }

    public class Hyperactive implements HyperlinkListener {
        public void hyperlinkUpdate(HyperlinkEvent e) {
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                // This listener is added only to editor, so the source is that same pane.
                editor = (JEditorPane) e.getSource();
                // Frame events come from links inside framesets, and the document loads their
                // target frame in place.
                if (e instanceof HTMLFrameHyperlinkEvent) {
                    HTMLFrameHyperlinkEvent evt = (HTMLFrameHyperlinkEvent) e;
                    HTMLDocument doc = (HTMLDocument) editor.getDocument();
                    doc.processHTMLFrameHyperlinkEvent(evt);
                } else {
                    try {
                        // Any Throwable is caught here, so a failed launch only prints a trace.
                        BrowserControl.displayURL(e.getURL());
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }
        }
    }

    public static void main(String[] args) {

        MCAboutBox box = new MCAboutBox();
        box.setTitle("MC About Box");

        String html = new String("<html>\n" +
                "<head><style> body {color:teal; background:#ffffcc} </style></head>" +
                "<body><center><h1>Hello World!</h1>" +
                "<table width=\"100%\"><tr><td>Web Site: </td>" +
                "<td><a href=\"http://web.example/internal/\">http://web.example/internal/</a></td></tr>" +
                "<tr><td>FTP Site: </td><td><a href=\"ftp://ftp.example/release/\">ftp://ftp.example/release/</a>" +
                "</td></tr></table></center>");

        box.setContent(html);
        box.show();
    }
}
