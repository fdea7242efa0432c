package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Image sets by id. Image n of set id is the resource /anim<id>_<n>.png, for n = 0, 1, ... as
 * far as the files go. Sets are counted: more than one family loads some ids.
 */
public final class Animations {
    private static final Hashtable sets = new Hashtable();
    private static final Hashtable counts = new Hashtable();

    /** Counts id up and reads its images the first time. */
    public static void load(int id) {
        Integer key = new Integer(id);
        Integer count = (Integer) counts.get(key);
        int n = count == null ? 0 : count.intValue();
        counts.put(key, new Integer(n + 1));
        if (n == 0) {
            Vector list = new Vector();
            for (Image image; (image = ArrayReader.findImage(name(id, list.size()))) != null; ) {
                list.addElement(image);
            }
            Image[] images = new Image[list.size()];
            list.copyInto(images);
            sets.put(key, images);
        }
    }

    /** Counts id down and drops its images when no one holds them. */
    public static void release(int id) {
        Integer key = new Integer(id);
        Integer count = (Integer) counts.get(key);
        if (count == null) {
            return;
        }
        if (count.intValue() <= 1) {
            counts.remove(key);
            sets.remove(key);
        } else {
            counts.put(key, new Integer(count.intValue() - 1));
        }
    }

    public static Image[] get(int id) {
        return (Image[]) sets.get(new Integer(id));
    }

    /** Drops every set. */
    public static void stop() {
        sets.clear();
        counts.clear();
    }

    private static String name(int id, int n) {
        return "/anim" + id + "_" + n + ".png";
    }
}
