package stubs.net;

import java.io.File;

/**
 * Finds the stand-ins' data files (stubs/data/...): the file a system property names, else the one
 * under stubs/data in the working folder or one of the three above it.
 */
public final class DataFiles {

    private DataFiles() {
    }

    /** The data file, or null when there is none. */
    public static File find(String property, String name) {
        String named = System.getProperty(property);
        if (named != null) {
            return new File(named);
        }
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        for (int i = 0; i < 4 && dir != null; i++, dir = dir.getParentFile()) {
            File f = new File(dir, "stubs/data/" + name);
            if (f.isFile()) {
                return f;
            }
        }
        return null;
    }
}
