package alretor.transfer.client.filechooser;

/**
 * Tells archive files from others by MIME type.
 */
public final class ArchiveUtils {

	private ArchiveUtils() {
	}

	/**
	 * True for an archive MIME type (zip, tar, gzip, rar, 7z, jar).
	 * 
	 * @param mimeType the MIME type, or null
	 * @return true for an archive
	 */
	public static boolean isArchive(String mimeType) {
		if (mimeType == null) {
			return false;
		}
		String t = mimeType.toLowerCase();
		return t.equals("application/zip") || t.equals("application/x-zip-compressed") || t.equals("application/x-tar")
				|| t.equals("application/x-gtar") || t.equals("application/gzip") || t.equals("application/x-gzip")
				|| t.equals("application/x-rar-compressed") || t.equals("application/vnd.rar")
				|| t.equals("application/x-7z-compressed") || t.equals("application/java-archive");
	}
}
