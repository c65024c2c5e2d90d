import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Images by key, each loaded once from the jar resource that the table given to init names.
 */
public final class ImageCache {
    private static Hashtable files = new Hashtable();
    private static Hashtable images = new Hashtable();
    private static String folder = "/";

    private ImageCache() {
    }

    /**
     * keyToFile maps each key to its file name; size is the expected number of images and
     * path the resource folder, null for the root of the jar.
     */
    public static void init(Hashtable keyToFile, int size, String path) {
        files = keyToFile;
        // Images loaded before init are dropped.
        images = new Hashtable(size);
        if (path != null) {
            // A null path keeps the folder already set, at first "/".
            folder = path;
        }
    }

    /**
     * Returns the image for the key, or null when the key is unknown or its file can't be read.
     */
    public static Image get(String key) {
        // The cache is checked first, so each file is read only once it is needed.
        Image image = (Image) images.get(key);
        String file = (String) files.get(key);
        // A failed read stores nothing, so the next call tries the file again.
        if (image == null && file != null) {
            try {
                // The folder is joined directly to the file name, so it must end with "/".
                image = Image.createImage(folder + file);
                images.put(key, image);
            } catch (IOException e) {
            }
        }
        return image;
    }
}
