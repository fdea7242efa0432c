package unnamed;

/**
 * Posts soft-key labels and scene requests.
 */
public final class Dispatcher {
    /**
     * Ids 0x100 and 0x200 set the left and right soft-key label and return null. Any other id
     * returns a request for scene id with arg, which Game.start carries out.
     */
    public static Object post(int id, Object arg) {
        if (id == 0x100 || id == 0x200) {
            Game.setAction(id, arg);
            return null;
        }
        return new Object[] {new Integer(id), arg};
    }
}
