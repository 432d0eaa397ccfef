/*
 * Sorts a list of EntryPair objects into per-side, per-action lists and records an EntryInfo for
 * every entry added. distribute() first calls reset() and then walks the pairs once. For action 2
 * it keeps the entry on the chosen side. For actions 1 and 3 it uses the opposite side's entry.
 * Folders under action 1 become new DocumentFileItem objects whose path is rebuilt relative to
 * rootFile or config.path. rootFile and config must be set before distribute() meets such a
 * folder, and findEntry() only finds entries added since the last reset().
 */
package unnamed;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class FileSelection implements Serializable {
    // Lists filled by distribute(), with the EntryInfo of each entry in entryMap.
    public ArrayList leftFiles     = null;
    public ArrayList leftFolders = null;
    public ArrayList copiedFolders     = null;
    public ArrayList rightFiles     = null;
    public ArrayList rightFolders = null;
    public ArrayList leftTargets = null;
    public ArrayList rightSources = null;
    public ArrayList leftSources = null;
    public ArrayList rightCopies = null;
    public ArrayList rightEntries   = null;
    /**
     * Keyed by the entry object. Each add stores a new EntryInfo, so an entry that equals one
     * already present replaces that one's EntryInfo.
     */
    public HashMap   entryMap     = null;
    /**
     * Source for the folder copies on side 1; on side 0 only its display path is read.
     */
    public DocumentFileItem rootFile    = null;
    /**
     * Its path is the base that side-1 paths are cut against and that side-0 folder paths are
     * joined onto.
     */
    public RemoteFile   config            = null;

    public long totalSize     = 0L;
    public long lastModified  = 0L;
    public String rootName     = null;
    public String rootPath = null;
    /**
     * Set only by reset() and never cleared, so it stays true after the first distribute() call.
     */
    public boolean initialized = false;

    /**
     * Resets all lists and distributes the given entry pairs into them by side and action:
     *   - side == 1: leftFiles, leftFolders, rightEntries, copiedFolders, rightSources
     *   - side == 0: rightFiles, rightFolders, leftTargets, rightCopies, leftSources
     *
     * Folders under action 1 are added as new entries whose path is made relative
     * to the root folder or the configured base path.
     */
    public final void distribute(int side, List entries) {
        // Runs before the empty check, so a null or empty list still leaves fresh empty lists, an
        // empty map and initialized set to true.
        reset();
        if (entries == null || entries.size() <= 0) {
            return;
        }
        Iterator it = entries.iterator();
        // Any side value other than 0 or 1 skips both loops, leaving only the reset state.
        if (side == 1) {
            while (it.hasNext()) {
                EntryPair pair = (EntryPair) it.next();
                // Left entry with action 2
                if (pair.left != null && pair.action == 2) {
                    FileEntry left = pair.left;
                    // Type 0 goes to leftFiles and type 1 to leftFolders; any other type is
                    // dropped and gets no map entry.
                    if (left.getType() == 0) {
                        this.leftFiles.add(left);
                        this.putEntry(left, new EntryInfo());
                    } else if (left.getType() == 1) {
                        this.leftFolders.add(left);
                        this.putEntry(left, new EntryInfo());
                    }
                }
                // Right entry with action 1 or 3
                if (pair.right != null) {
                    FileEntry right = pair.right;
                    // The action is a single value, so a pair goes through at most one of the
                    // action 1 and action 3 branches.
                    if (pair.action == 1) {
                        if (right.getType() == 0) {
                            this.rightEntries.add(right);
                            this.putEntry(right, new EntryInfo());
                        } else if (right.getType() == 1) {
                            // Example: basePath "C:\data" and rightPath "C:\data\docs\a" become
                            // "C:/data" and "C:/data/docs/a", the cut leaves "/docs/a" and the
                            // leading slash is removed, giving "docs/a".
                            String rightPath = right.getPath();
                            String basePath  = this.config.path;
                            String subPath   = null;
                            if (rightPath != null && basePath != null) {
                                String base = basePath.replace('\\', '/');
                                String rel  = rightPath.replace('\\', '/');
                                // Cuts off as many characters as the base has, so the right path
                                // is expected to start with the base path; if either path is null,
                                // subPath stays null.
                                subPath = rel.substring(base.length(), rel.length());
                                if (subPath.startsWith("/") && subPath.length() > 0) {
                                    subPath = subPath.substring(1, subPath.length());
                                }
                            }
                            // Copy the root entry and point the copy at the relative path
                            DocumentFileItem root = this.rootFile;
                            // The copy is built from the root's File when there is one, otherwise
                            // from its document, otherwise from its individual properties.
                            File file = root.file;
                            DocumentFileItem copy;
                            if (file != null) {
                                copy = new DocumentFileItem(file);
                            } else if (root.document != null) {
                                copy = new DocumentFileItem(root.document);
                            } else {
                                copy = new DocumentFileItem(root.getPath(), root.getName(), root.getLastModified(),
                                        root.getSize(), root.getType(), root.iconRes, root.virtualFlag, root.mimeType);
                            }
                            // The constructors do not carry these fields over, so they are copied
                            // one by one so the copy matches the root.
                            copy.modifiedTime = root.modifiedTime;
                            copy.sizeOverride = root.sizeOverride;
                            copy.subPath = root.subPath;
                            copy.mimeType = root.mimeType;
                            copy.tag = root.tag;
                            copy.flags = root.flags;
                            copy.setMode(root.mode);
                            // Replaces the subPath copied from the root just above with the
                            // relative path worked out from the right entry.
                            copy.subPath = BuildInfoHelper.collapseSlashes(subPath);
                            this.copiedFolders.add(copy);
                            this.putEntry(copy, new EntryInfo());
                        }
                    }
                    // Action 3: add to rightSources and rightEntries
                    if (pair.action == 3 && right.getType() == 0) {
                        this.rightSources.add(right);
                        this.rightEntries.add(right);
                        this.putEntry(right, new EntryInfo());
                    }
                }
            }
        } else if (side == 0) {
            // Mirror of the side-1 loop with left and right swapped; here folders are rebuilt onto
            // config.path instead of copied from rootFile.
            while (it.hasNext()) {
                EntryPair pair = (EntryPair) it.next();
                // Right entry with action 2
                if (pair.right != null && pair.action == 2) {
                    FileEntry right = pair.right;
                    if (right.getType() == 0) {
                        this.rightFiles.add(right);
                        this.putEntry(right, new EntryInfo());
                    } else if (right.getType() == 1) {
                        this.rightFolders.add(right);
                        this.putEntry(right, new EntryInfo());
                    }
                }
                // Left entry with action 1 or 3
                if (pair.left != null) {
                    FileEntry left = pair.left;
                    if (pair.action == 1) {
                        if (left.getType() == 0) {
                            this.leftTargets.add(left);
                            this.putEntry(left, new EntryInfo());
                        } else if (left.getType() == 1) {
                            // Example: root display path "/sd/root" and left display path
                            // "/sd/root/pics" leave "/pics" after the cut, which becomes "pics".
                            String leftDisplayPath  = left.getDisplayPath();
                            String rootDisplayPath  = this.rootFile.getDisplayPath();
                            String subPath          = null;
                            if (leftDisplayPath != null && rootDisplayPath != null) {
                                String root = rootDisplayPath.replace('\\', '/');
                                String rel  = leftDisplayPath.replace('\\', '/');
                                subPath = rel.substring(root.length(), rel.length());
                                if (subPath.startsWith("/") && subPath.length() > 0) {
                                    subPath = subPath.substring(1, subPath.length());
                                }
                            }
                            // Joins the configured base with the relative part, so "/dst" and
                            // "pics" give "/dst/pics" before BuildInfoHelper.collapseSlashes is
                            // applied.
                            String basePath = BuildInfoHelper.collapseSlashes(this.config.path + "/" + subPath);
                            // The new item takes the left entry's name, time, size and type but
                            // the path rebuilt under config.path.
                            DocumentFileItem copy = new DocumentFileItem(basePath, left.getName(), left.getLastModified(), left.getSize(), left.getType());
                            this.rightCopies.add(copy);
                            this.putEntry(copy, new EntryInfo());
                        }
                    }
                    // Action 3: add to leftSources and leftTargets
                    if (pair.action == 3 && left.getType() == 0) {
                        this.leftSources.add(left);
                        this.leftTargets.add(left);
                        this.putEntry(left, new EntryInfo());
                    }
                }
            }
        }
    }

    /**
     * Returns null for a null key, before the first reset(), or for an object never added by
     * distribute().
     */
    public final EntryInfo findEntry(Object o) {
        if (this.entryMap != null && o != null) {
            return (EntryInfo) this.entryMap.get(o);
        }
        return null;
    }

    public final void reset() {
        this.leftFiles     = new ArrayList();
        this.leftFolders = new ArrayList();
        this.copiedFolders     = new ArrayList();
        this.rightFiles     = new ArrayList();
        this.rightFolders = new ArrayList();
        this.rightCopies = new ArrayList();
        this.leftTargets = new ArrayList();
        this.rightSources  = new ArrayList();
        this.leftSources   = new ArrayList();
        this.rightEntries  = new ArrayList();
        this.entryMap      = new HashMap();
        this.initialized   = true;
    }

    /**
     * Ignores null entries and any call made before reset() has created the map.
     */
    public final void putEntry(FileEntry entry, EntryInfo entryInfo) {
        if (this.entryMap != null && entry != null) {
            this.entryMap.put(entry, entryInfo);
        }
    }
}
