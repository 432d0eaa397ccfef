/*
 * Filters files and document entries by name. globToRegex turns a shell-style pattern into an
 * anchored regular expression. matchesEntry works out a name and a directory flag for a
 * java.io.File, TreeDocument or FileEntry, then tests them against the stored patterns.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;
import java.io.Serializable;
import java.util.regex.Pattern;

public final class GlobFileFilter implements FileFilter {

    public String globText;
    public final Pattern filterPattern;
    public Pattern namePattern;
    public boolean acceptDirs;

    /**
     * A pattern with no * or ? is wrapped in * so that it matches anywhere in the name: "abc"
     * becomes "^(.*)abc(.*)$", while "a?.txt" becomes "^a(.)\.txt$".
     */
    public static String globToRegex(final String globText) {
	String stringText = globText;
	if (stringText.indexOf("*") == -1 && stringText.indexOf("?") == -1 ) {
	    stringText = "*" + globText + "*";
	}
	String regex = "";
	for (int i = 0; i < stringText.length(); ++i)
	{
	    final char c = stringText.charAt(i);
	    switch (c)
		{
		case '*':
		    regex += "(.*)";
		    break;
		case '?':
		    regex += "(.)";
		    break;
		case '.':
		    regex += "\\.";
		    break;
		default:
		    regex += c;
		}
	}
	return "^" + regex + "$";
    }

    /**
     * With both patterns null and acceptDirs set, matchesEntry accepts every non-null entry.
     */
    public GlobFileFilter() {
        this.acceptDirs = true;
        this.namePattern = null;
        this.globText = null;
	this.filterPattern = null;
    }

    @Override
    public boolean accept(File file) {
        return matchesEntry(file);
    }

    public final boolean matchesEntry(final Serializable serializable) {
	if (serializable == null) return false;
	final boolean isDir;
	final String name;
	if (serializable instanceof TreeDocument) {
	    final TreeDocument file = (TreeDocument) serializable;
	    final Boolean cachedIsDirectory = file.isDirectory;
	    if (cachedIsDirectory != null) {
		isDir = cachedIsDirectory;
	    } else {
		// Directories are recognised by their MIME type; the result is cached on the document
		isDir = "vnd.android.document/directory".equals(ApiIds.queryForString(file.context, file.uri, "mime_type"));
		file.isDirectory = isDir;
	    }
	    name = file.getName();
	} else if (serializable instanceof File) {
	    final File file = (File) serializable;
	    isDir = file.isDirectory();
	    name = file.getName();
	} else if (serializable instanceof FileEntry) {
	    final FileEntry file = (FileEntry) serializable;
	    isDir = file.getType() == 1;
	    name = file.getName();
	} else {
	    name = null;
	    isDir = false;
	}
	// Directories pass before any pattern is checked. The patterns use find, so only anchors such
	// as those from globToRegex force a whole-name match.
	if (acceptDirs && isDir) return true;
	if (filterPattern != null && !filterPattern.matcher(name).find()) return false;
	if (namePattern != null && !namePattern.matcher(name).find()) return false;
	return true;
    }
}
