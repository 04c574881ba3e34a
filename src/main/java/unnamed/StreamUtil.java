/*
 * Reads an input stream to its end into one byte array, copying through a fixed-size buffer.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StreamUtil {
   public static byte[] readAll(InputStream input) throws IOException {
      if(input == null) {
         return null;
      } else {
         byte[] buffer = new byte['\u2800'];
         ByteArrayOutputStream output = new ByteArrayOutputStream();

         int read;
         // Stops at end of stream (-1) or at a zero-length read; a null stream gives null.
         while((read = input.read(buffer)) > 0) {
            output.write(buffer, 0, read);
         }

         return output.toByteArray();
      }
   }
}
