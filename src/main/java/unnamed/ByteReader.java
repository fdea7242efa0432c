package unnamed;

public final class ByteReader {
   private byte[] data;
   private int position;
   private int limit;

   // Stage hook of an actor family that has no class in this program: nothing to load.
   public static final void runCommand() {
   }
   public final void setData(byte[] data, int offset, int length) {
      this.data = data;
      this.position = offset;
      this.limit = offset + length;
   }

   public final byte[] getData() {
      return this.data;
   }

   public final int getPosition() {
      return this.position;
   }

   public final int getLimit() {
      return this.limit;
   }
}
