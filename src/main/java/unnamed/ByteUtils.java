package unnamed;

public final class ByteUtils {

   // Stage hooks of an actor family that has no class in this program: nothing to load or release.
   public static final void runCommand() {
   }

   public static final void runEffect() {
   }

   public static final void collectGarbage() {
      try {
         System.gc();
         System.gc();
         Thread.sleep(500L);
         Thread.yield();
      } catch (Exception ignored) {
      }
   }

   /**
    * Reads length bytes from offset as big-endian ints. length must be a multiple of 4. Example:
    * bytes 12 34 56 78 give 0x12345678.
    */
   public static final int[] bytesToInts(byte[] data, int length, int offset) {
      int[] result = new int[length >> 2];
      int resultIndex = 0;

      for (int idx = 0; idx < length; idx += 4) {
         int dataIndex = idx + offset;
         result[resultIndex] = (data[dataIndex + 3] & 255) + ((data[dataIndex + 2] & 255) << 8) + ((data[dataIndex + 1] & 255) << 16) + ((data[dataIndex] & 255) << 24);
         ++resultIndex;
      }

      return result;
   }

   /**
    * Writes length ints from data[offset] big-endian, filling 4 * length bytes starting at outputOffset.
    */
   public static final void intsToBytes(int[] data, int length, int offset, byte[] output, int outputOffset) {
      for (int idx = 0; idx < length; ++idx) {
         for (int byteIdx = 0; byteIdx < 4; ++byteIdx) {
            output[outputOffset + (idx << 2) + byteIdx] = (byte)(data[offset + idx] >> ((4 - (byteIdx + 1)) << 3));
         }
      }
   }
}
