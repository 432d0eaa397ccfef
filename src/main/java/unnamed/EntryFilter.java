package unnamed;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
 * Which entries a browser lists: folders only (mode 1), a white list of file extensions and a
 * black list of extensions or name patterns (a token with * or ? is a name pattern).
 */
public final class EntryFilter {
    /** 1 lists folders only. */
    public int mode = 0;
    /** The white list as given (comma list), or null. */
    public Object whitelistSpec = null;
    /** The white list tokens. */
    public ArrayList whitelist = null;
    /** The black list as given, or null. */
    public Object blacklistSpec = null;
    /** The black list tokens. */
    public ArrayList blacklist = null;

    /**
     * Sets the black list from a comma list; tokens are trimmed and empty ones skipped.
     *
     * @param spec the comma list
     */
    public final void parseBlacklist(String spec) {
        this.blacklistSpec = spec;
        this.blacklist = new ArrayList();
        StringTokenizer tokenizer = new StringTokenizer(spec, ",");
        while (tokenizer.hasMoreElements()) {
            this.blacklist.add(((String) tokenizer.nextElement()).trim());
        }
    }

    /**
     * Sets the white list from a comma list; tokens are trimmed and empty ones skipped.
     *
     * @param spec the comma list
     */
    public final void parseWhitelist(String spec) {
        this.whitelistSpec = spec;
        this.whitelist = new ArrayList();
        StringTokenizer tokenizer = new StringTokenizer(spec, ",");
        while (tokenizer.hasMoreElements()) {
            this.whitelist.add(((String) tokenizer.nextElement()).trim());
        }
    }

    /**
     * True when the entry is listed: folders only mode hides files, files must match the white
     * list, and files and folders matching the black list are hidden.
     *
     * @param entry the entry
     * @return true to list it
     */
    public final boolean accept(FileEntry entry) {
        boolean include = !(this.mode == 1 && entry.getType() == 0);
        if (this.whitelistSpec != null && entry.getType() == 0 && this.whitelist != null && !matches(this.whitelist, entry.getName())) {
            include = false;
        }
        if (this.blacklistSpec != null && (entry.getType() == 0 || entry.getType() == 1) && matches(this.blacklist, entry.getName())) {
            include = false;
        }
        return include;
    }

    /**
     * Hides the entries whose name matches the pattern (".*" hides hidden files).
     *
     * @param pattern a name pattern
     */
    public final void setPattern(String pattern) {
        parseBlacklist(pattern);
    }

    /**
     * True when the name has one of the extensions or matches one of the name patterns, ignoring
     * case: "jpg" matches "a.JPG", ".*" matches ".profile".
     *
     * @param tokens extensions or name patterns
     * @param name a file name
     * @return true on a match
     */
    public static boolean matches(ArrayList tokens, String name) {
        if (tokens == null || name == null) {
            return false;
        }
        String lower = name.toLowerCase();
        for (Object o : tokens) {
            String token = ((String) o).toLowerCase();
            if (token.indexOf('*') != -1 || token.indexOf('?') != -1) {
                if (Pattern.matches(GlobFileFilter.globToRegex(token), lower)) {
                    return true;
                }
            } else if (token.length() > 0 && lower.endsWith("." + token)) {
                return true;
            }
        }
        return false;
    }
}
