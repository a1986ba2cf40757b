/*
 * Loads images on demand from one packed resource. init supplies a table from names to Integer
 * byte offsets plus the resource path, and get looks up the offset and decodes that entry. Nothing
 * is cached: every get reopens the resource and skips forward from its start. A name missing from
 * the table gives null.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public class ImageCache {
   private String resourcePath;
   private Hashtable offsets;
   public static final ImageCache instance = new ImageCache();

   private ImageCache() {
   }

   public static Image get(String name) {
      Image image = null;
      Integer offset;
      if((offset = (Integer)instance.offsets.get(name)) != null) {
         image = instance.loadImage(instance.resourcePath, offset.intValue());
      }

      return image;
   }

   public static void init(Hashtable offsets, String resourcePath) {
      instance.offsets = offsets;
      instance.resourcePath = resourcePath;
   }

   // Each entry in the pack is a 4-byte big-endian length followed by the image bytes.
   private Image loadImage(String path, int offset) {
      DataInputStream stream = new DataInputStream(instance.getClass().getResourceAsStream(path));

      try {
         stream.skipBytes(offset);
         // The length is assembled byte by byte, high byte first; for example, the bytes 0, 0, 1,
         // 0 give a 256-byte array.
         byte[] data = new byte[(stream.read() & 255) << 24 | (stream.read() & 255) << 16 | (stream.read() & 255) << 8 | stream.read() & 255];
         stream.readFully(data, 0, data.length);
         stream.close();
         stream = null;
         System.gc();
         return Image.createImage(data, 0, data.length);
      } catch (IOException e) {
         try {
            stream.close();
         } catch (IOException closeFailure) {
         }
         stream = null;
         System.out.println(e.getMessage() + " \u7951\u90fd");
         System.gc();
         return null;
      }
   }
}
