/*
 * Three mutable static lists shared across the whole process by any class that fills or reads
 * them.
 */
package ph.talrolor.instasave.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaFileLists {

    public static List<File> fileList = new ArrayList<>();
    public static List<File> cachedFiles = new ArrayList<>();
    public static ArrayList<String> fileNames= new ArrayList<>();

}
