package mcmc.fgdc;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Maps the short element names of the FGDC Content Standard for Digital Geospatial Metadata
 * (FGDC-STD-001-1998) to their long names, read from FGDCTagMap.properties beside this class.
 */
public class FGDCTagMap {

    private Properties tags = new Properties();

    public FGDCTagMap() {
        try {
            InputStream in = FGDCTagMap.class.getResourceAsStream("FGDCTagMap.properties");
            tags.load(in);
            in.close();
        } catch (IOException iox) {
            System.out.println("FGDCTagMap: " + iox);
        }
    }

    /**
     * The standard's long name for a short name, or the name itself when it isn't the standard's.
     */
    public String getKeyValue(String name) {
        return tags.getProperty(name, name);
    }
}
