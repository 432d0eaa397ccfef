/*
 * Resolves file names to MIME types and MIME types to icon drawable ids, using two
 * insertion-ordered tables. The constructor fills the icon table once. The extension table starts
 * empty and only loadMimeTypes fills it, from a "type:extension;..." string. getContentTypeFor
 * looks up the text after the last dot with the dot included, so only extensions loaded with a
 * leading dot, such as ".jpg", can match. getExtensionFor searches the same table from value back
 * to key.
 */
package unnamed;

import java.net.FileNameMap;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.StringTokenizer;

import alretor.andsmb.R;

public final class FileTypeMap implements FileNameMap {
   /**
    * Lowercased extension to MIME type, as loaded. When several extensions share one type,
    * insertion order decides which one getExtensionFor returns.
    */
   public LinkedHashMap extensionMap = null;
   /**
    * MIME type to boxed drawable id. Every key is lowercase, which matches the lowercasing in
    * getIconResource.
    */
   public LinkedHashMap mimeIconMap = null;

   public FileTypeMap() {
      this.extensionMap = new LinkedHashMap();
      LinkedHashMap icons = new LinkedHashMap();
      this.mimeIconMap = icons;
      Integer imageIcon = Integer.valueOf(R.drawable.fileimage32);
      icons.put("image/jpeg", imageIcon);
      icons.put("image/gif", imageIcon);
      icons.put("image/png", imageIcon);
      icons.put("image/bmp", imageIcon);
      icons.put("image/tiff", imageIcon);
      Integer audioIcon = Integer.valueOf(R.drawable.fileaudio32);
      icons.put("audio/mpeg", audioIcon);
      icons.put("audio/x-wav", audioIcon);
      icons.put("audio/x-ms-wma", audioIcon);
      icons.put("application/ogg", audioIcon);
      icons.put("audio/midi", audioIcon);
      Integer videoIcon = Integer.valueOf(R.drawable.filevideo32);
      icons.put("video/quicktime", videoIcon);
      icons.put("video/mpeg", videoIcon);
      icons.put("video/3gpp", videoIcon);
      icons.put("video/mp4", videoIcon);
      icons.put("video/divx", videoIcon);
      icons.put("video/x-ms-wmv", videoIcon);
      icons.put("video/x-matroska", videoIcon);
      icons.put("application/pdf", Integer.valueOf(R.drawable.filepdf32));
      icons.put("application/vnd.ms-powerpoint", Integer.valueOf(R.drawable.fileppt32));
      icons.put("application/vnd.ms-excel", Integer.valueOf(R.drawable.fileexcel32));
      icons.put("application/msword", Integer.valueOf(R.drawable.fileword32));
      Integer documentIcon = Integer.valueOf(R.drawable.filedoc32);
      icons.put("application/rtf", documentIcon);
      icons.put("text/plain", documentIcon);
      icons.put("text/html", Integer.valueOf(R.drawable.fileweb32));
      icons.put("text/xml", Integer.valueOf(R.drawable.filexml32));
      Integer archiveIcon = Integer.valueOf(R.drawable.filearchive32);
      icons.put("application/zip", archiveIcon);
      icons.put("application/x-gzip", archiveIcon);
      icons.put("application/x-rar-compressed", archiveIcon);
      icons.put("application/java-archive", archiveIcon);
      icons.put("application/tar", archiveIcon);
      icons.put("application/x-unix-archive", archiveIcon);
      icons.put("application/x-cpio", archiveIcon);
      icons.put("application/bzip2", archiveIcon);
      icons.put("application/vnd.android.package-archive", Integer.valueOf(R.drawable.fileapk32));
   }

   /**
    * Scans in load order and matches the value without regard to case. After loading
    * "image/jpeg:.jpg;image/jpeg:.jpeg", "IMAGE/JPEG" gives ".jpg". Null input or an unknown type
    * gives null.
    */
   public final String getExtensionFor(String mimeType) {
      if(mimeType != null) {
         LinkedHashMap extensions = this.extensionMap;
         for(String extension : (Set<String>)extensions.keySet()) {
            if(mimeType.equalsIgnoreCase((String)extensions.get(extension))) {
               return extension;
            }
         }
      }

      return null;
   }

   @Override
   public final String getContentTypeFor(String fileName) {
      String contentType;
      String extension;
      label28: {
         if(fileName != null) {
            // For "a.tar.GZ" the dot index is 5 and the extension is ".GZ". A name with no dot
            // yields null.
            int dotIndex = fileName.lastIndexOf(".");
            if(dotIndex > -1) {
               extension = fileName.substring(dotIndex, fileName.length());
               break label28;
            }
         }

         extension = null;
      }

      if(extension != null) {
         // Lowercased so that ".GZ" finds the key ".gz" stored by loadMimeTypes.
         contentType = extension.toLowerCase();
         contentType = (String)this.extensionMap.get(contentType);
      } else {
         contentType = null;
      }

      return contentType;
   }

   /**
    * Returns -1 for null or an unlisted type. The lookup ignores case because the table keys are
    * lowercase, so "Image/PNG" gives the image icon.
    */
   public final int getIconResource(String mimeType) {
      String key = mimeType;
      int icon = -1;
      if(key != null) {
         key = mimeType.toLowerCase();
         LinkedHashMap icons = this.mimeIconMap;
         if(icons.containsKey(key)) {
            icons = this.mimeIconMap;
            key = mimeType.toLowerCase();
            Integer value = (Integer)icons.get(key);
            icon = value.intValue();
         }
      }

      return icon;
   }

   public final void loadMimeTypes(String definitions) {
      if(definitions != null) {
         // Entries are split on ';' and each entry on ':'. StringTokenizer skips empty tokens, so
         // ";;" or a trailing ';' adds nothing.
         StringTokenizer tokenizer = new StringTokenizer(definitions, ";");

         while(tokenizer.hasMoreTokens()) {
            String definition = tokenizer.nextToken();
            StringTokenizer partTokenizer = new StringTokenizer(definition, ":");
            String mimeType = partTokenizer.nextToken();
            String extension;
            // An entry with no ':' part has no extension and is skipped. Any parts after the
            // second are ignored.
            if(partTokenizer.hasMoreTokens()) {
               extension = partTokenizer.nextToken();
            } else {
               extension = null;
            }

            if(extension != null && mimeType != null) {
               String key = extension.toLowerCase();
               // A repeated extension replaces the earlier MIME type but keeps its first position
               // in the ordered map.
               this.extensionMap.put(key, mimeType);
            }
         }
      }

   }
}
