package mcmc.utils;

import java.io.IOException;
import java.net.URL;

/**
 * Hands an address or a file name to the desktop's opener (xdg-open) and returns without waiting
 * for it.
 */
public class BrowserControl {

    public BrowserControl() {
    }

    public static void displayURL(URL url) {
        displayURL(url.toString());
    }

    public static void displayURL(String url) {
        try {
            Runtime.getRuntime().exec(new String[] {"xdg-open", url});
        } catch (IOException iox) {
            System.out.println("BrowserControl: could not open " + url + ": " + iox);
        }
    }
}
