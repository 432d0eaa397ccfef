/*
 * Compares a local folder tree with a remote one and applies the resulting deletions and folder
 * creations. computeStatus lists both sides through collectFiles, then matches every remote entry
 * against the local ones and every local entry against the remote ones. It records EntryPair items
 * with an action code and leaves a mode number on each entry. applyLocalChanges and
 * applyRemoteChanges act on a FileSelection through localFolder and remoteFolder. computeStatus
 * resets the cancelled flag when it starts, and setting it lets a listing or scan stop early with
 * partial results.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class FolderMirror {
   public Context context;
   public DocumentFileItem localRoot;
   public RemoteFile remoteRoot;
   /**
    * Used only when syncMode is 1 and two matched files have equal sizes. A value of 2 flags a
    * timestamp gap over 2000 ms in either direction, 3 flags only a remote entry newer by over
    * 2000 ms, and any other value compares size alone.
    */
   public int compareMode;
   /**
    * Passed to collectFiles as the recursive flag. It also gates folder deletion and folder
    * creation in the apply methods.
    */
   public boolean syncSubfolders;
   /**
    * Gates every deletion in the apply methods. In computeStatus it decides whether some unmatched
    * entries get an action 2 pair.
    */
   public boolean deleteExtra;
   public String lastName;
   /**
    * computeStatus handles the values 1 and 0. With any other value it still marks matches but
    * records no pairs.
    */
   public int syncMode;
   public FileSystem localFolder;
   public FileSystem remoteFolder;
   /**
    * A null filter lets every entry through collectFiles.
    */
   public SyncCoordinator localFilter;
   public SyncCoordinator remoteFilter;
   /**
    * Checked between entries while listing and matching. computeStatus clears it when it starts.
    */
   public boolean cancelled;

   /**
    * Adds every entry under folder to files, depth first, and adds each type 1 entry before its
    * own children. If the filter blocks folder itself, nothing is listed. A null or empty listing
    * adds nothing; a listing that fails throws.
    */
   public final void collectFiles(FileSystem connection, FileEntry folder, ArrayList files, boolean recursive, SyncCoordinator filter) throws TransferException {
      if(filter == null || filter.isNotBlocked(folder)) {
         List children = connection.listChildren(folder);
         if(children != null && children.size() > 0) {
            Iterator iterator = children.iterator();

            // Cancellation stops the walk of this folder and, through the same check, of every
            // enclosing folder, leaving files partly filled.
            while(iterator.hasNext() && !this.cancelled) {
               FileEntry child = (FileEntry)iterator.next();
               // A blocked folder is neither added nor walked, so its whole subtree is left out.
               if(child == null || filter != null && !filter.isNotBlocked(child)) {
                  continue;
               }

               if(child.getType() == 1) {
                  // Without recursion, type 1 entries are dropped entirely, not just left
                  // unexpanded.
                  if(recursive) {
                     files.add(child);
                     this.collectFiles(connection, child, files, recursive, filter);
                  }
               } else {
                  files.add(child);
               }
            }
         }
      }

   }

   /**
    * Works on the left lists through localFolder. When deleteExtra is set it deletes leftFiles
    * with false, and also leftFolders with true if syncSubfolders is set. It then creates each
    * copiedFolders entry, so all deletions run before any creation.
    */
   public final void applyLocalChanges(FileSelection selection) {
      FileSystem connection = this.localFolder;
      if(this.deleteExtra) {
         Iterator fileIterator = selection.leftFiles.iterator();

         while(fileIterator.hasNext()) {
            FileEntry file = (FileEntry)fileIterator.next();
            connection.delete(file, false);
         }

         if(this.syncSubfolders) {
            Iterator folderIterator = selection.leftFolders.iterator();

            while(folderIterator.hasNext()) {
               FileEntry folder = (FileEntry)folderIterator.next();
               connection.delete(folder, true);
            }
         }
      }

      if(this.syncSubfolders) {
         Iterator copyIterator = selection.copiedFolders.iterator();

         while(copyIterator.hasNext()) {
            FileEntry copy = (FileEntry)copyIterator.next();
            connection.createDirectory(copy);
         }
      }

   }

   /**
    * Remote counterpart of applyLocalChanges, using rightFiles, rightFolders and rightCopies
    * through remoteFolder.
    */
   public final void applyRemoteChanges(FileSelection selection) {
      FileSystem connection = this.remoteFolder;
      if(this.deleteExtra) {
         Iterator fileIterator = selection.rightFiles.iterator();

         while(fileIterator.hasNext()) {
            FileEntry file = (FileEntry)fileIterator.next();
            connection.delete(file, false);
         }

         if(this.syncSubfolders) {
            Iterator folderIterator = selection.rightFolders.iterator();

            while(folderIterator.hasNext()) {
               FileEntry folder = (FileEntry)folderIterator.next();
               // The two option entries are set for each folder delete alone and removed right
               // after, so other calls on the connection run without them.
               connection.getOptions().put("changedir.notification", "disabled");
               connection.getOptions().put("changedir.before.removeemptydir.notification", "enabled");
               connection.delete(folder, true);
               connection.getOptions().remove("changedir.before.removeemptydir.notification");
               connection.getOptions().remove("changedir.notification");
            }
         }
      }

      if(this.syncSubfolders) {
         Iterator copyIterator = selection.rightCopies.iterator();

         while(copyIterator.hasNext()) {
            FileEntry copy = (FileEntry)copyIterator.next();
            connection.createDirectory(copy);
         }
      }

   }

   /**
    * Both bases must have type 1 or 3; otherwise the result comes back with no entries and zero
    * counts. Each pass compares every entry of one side with the entries of the other, so the work
    * grows with the product of the two counts.
    */
   public final ScanResult computeStatus() throws Exception {
      int mode = this.syncMode;
      DocumentFileItem localBase = this.localRoot;
      DebugLog.debug("unnamed.FolderMirror", "processMirrorStatus started");
      this.cancelled = false;
      ScanResult result = new ScanResult();
      result.entries = null;
      result.remoteCount = 0L;
      result.localCount = 0L;
      ArrayList entries = new ArrayList();
      result.entries = entries;
      RemoteFile remoteBase = this.remoteRoot;
      if((remoteBase.getType() == 1 || remoteBase.getType() == 3) && (localBase.getType() == 1 || localBase.getType() == 3)) {
         DebugLog.debug("unnamed.FolderMirror", "processMirrorStatus load remote folder");
         ArrayList remoteFiles = new ArrayList();
         // Checked before either side is listed, so nothing is listed offline.
         if(!BuildInfoHelper.isNetworkAvailable(this.context)) {
            throw new Exception("Data connection not available");
         }

         this.collectFiles(this.remoteFolder, remoteBase, remoteFiles, this.syncSubfolders, this.remoteFilter);
         // The counts record the filtered listing sizes, taken before any matching.
         result.remoteCount = (long)remoteFiles.size();
         DebugLog.debug("unnamed.FolderMirror", "processMirrorStatus load local folder");
         ArrayList localFiles = new ArrayList();
         this.collectFiles(this.localFolder, localBase, localFiles, this.syncSubfolders, this.localFilter);
         result.localCount = (long)localFiles.size();
         ArrayList localEntries = new ArrayList();
         Iterator localIterator = localFiles.iterator();

         while(localIterator.hasNext()) {
            FileEntry entry = (FileEntry)localIterator.next();
            // entries without a backing document are copied into plain DocumentFileItem instances
            if(!(entry instanceof DocumentFileItem) || ((DocumentFileItem)entry).document == null) {
               entry = new DocumentFileItem(entry.getPath(), entry.getName(), entry.getLastModified(), entry.getSize(), entry.getType());
            }

            localEntries.add(entry);
         }

         // The local base gets the same treatment as the entries, so a base without a document is
         // rebuilt as a plain DocumentFileItem.
         DocumentFileItem baseDir = localBase.document != null ? localBase : new DocumentFileItem(localBase.getPath(), localBase.getName(), localBase.getLastModified(), localBase.getSize(), localBase.getType());
         // compare always gets the local entry first and the remote entry second, and a result of
         // 0 counts as a match.
         PathComparator comparator = new PathComparator();
         comparator.baseDir = baseDir;
         comparator.otherBaseDir = remoteBase;
         // A cancel during listing returns the counts with an empty entries list.
         if(this.cancelled) {
            return result;
         }

         // Pass 1: match every remote entry against the local entries
         DebugLog.debug("unnamed.FolderMirror", "processMirrorStatus Pass #1, Remote files: " + remoteFiles.size() + ", Local files: " + localEntries.size());
         long passStart = System.currentTimeMillis();
         Iterator remoteIterator = remoteFiles.iterator();

         while(remoteIterator.hasNext()) {
            if(this.cancelled) {
               return result;
            }

            FileEntry remoteEntry = (FileEntry)remoteIterator.next();
            FileEntry localMatch = null;
            Iterator matchIterator = localEntries.iterator();

            while(matchIterator.hasNext()) {
               if(this.cancelled) {
                  return result;
               }

               FileEntry candidate = (FileEntry)matchIterator.next();
               if(comparator.compare(candidate, remoteEntry) == 0) {
                  localMatch = candidate;
                  // Entries are left with these mode numbers: 0 for remote-only, 1 for local-only,
                  // 2 for matched, and 3 for matched but different. Only the first matching local
                  // entry is used.
                  remoteEntry.setMode(2);
                  break;
               }
            }

            if(mode == 1) {
               if(localMatch != null) {
                  // Only a file paired with a file is compared. Folders and mixed pairs stay at
                  // mode 2 with no pair.
                  if(remoteEntry.getType() == 0 && localMatch.getType() == 0) {
                     // A size difference is checked before timestamps, whatever compareMode is.
                     if(remoteEntry.getSize() != localMatch.getSize()) {
                        remoteEntry.setMode(3);
                        EntryPair pair = new EntryPair(localMatch, remoteEntry);
                        pair.action = 3;
                        entries.add(pair);
                        continue;
                     }

                     int compare = this.compareMode;
                     // Example: remote modified at 10000 ms and local at 7500 ms gives a gap of
                     // 2500, which both 2 and 3 flag. With local at 12500 the gap is -2500, which
                     // only 2 flags.
                     if(compare == 2) {
                        if(Math.abs(remoteEntry.getLastModified() - localMatch.getLastModified()) > 2000L) {
                           remoteEntry.setMode(3);
                           EntryPair pair = new EntryPair(localMatch, remoteEntry);
                           pair.action = 3;
                           entries.add(pair);
                        }
                        continue;
                     }

                     if(compare == 3 && remoteEntry.getLastModified() - localMatch.getLastModified() > 2000L) {
                        remoteEntry.setMode(3);
                        EntryPair pair = new EntryPair(localMatch, remoteEntry);
                        pair.action = 3;
                        entries.add(pair);
                     }
                  }
                  continue;
               }

               // In this mode, a remote entry with no local match gets action 1.
               remoteEntry.setMode(0);
               EntryPair pair = new EntryPair(null, remoteEntry);
               pair.action = 1;
               entries.add(pair);
            } else if(mode == 0) {
               if(localMatch != null) {
                  // In this mode only a size difference between two files is flagged; timestamps
                  // are ignored.
                  if(remoteEntry.getType() == 0 && localMatch.getType() == 0 && remoteEntry.getSize() != localMatch.getSize()) {
                     remoteEntry.setMode(3);
                     EntryPair pair = new EntryPair(localMatch, remoteEntry);
                     pair.action = 3;
                     entries.add(pair);
                  }
                  continue;
               }

               // The remote-only mark is set even when deleteExtra is off and no pair is recorded.
               remoteEntry.setMode(0);
               if(this.deleteExtra) {
                  EntryPair pair = new EntryPair(null, remoteEntry);
                  pair.action = 2;
                  entries.add(pair);
               }
            }
         }

         DebugLog.debug("unnamed.FolderMirror", "processMirrorStatus Pass #1 completed in: " + (System.currentTimeMillis() - passStart) + " ms");
         if(this.cancelled) {
            return result;
         }

         // Pass 2: match every local entry against the remote entries
         DebugLog.debug("unnamed.FolderMirror", "processMirrorStatus Pass #2, Local files: " + localEntries.size() + ", Remote files: " + remoteFiles.size());
         long secondPassStart = System.currentTimeMillis();
         Iterator localEntryIterator = localEntries.iterator();

         while(localEntryIterator.hasNext()) {
            if(this.cancelled) {
               return result;
            }

            FileEntry localEntry = (FileEntry)localEntryIterator.next();
            FileEntry remoteMatch = null;
            Iterator matchIterator = remoteFiles.iterator();

            while(matchIterator.hasNext()) {
               if(this.cancelled) {
                  return result;
               }

               FileEntry candidate = (FileEntry)matchIterator.next();
               if(comparator.compare(localEntry, candidate) == 0) {
                  remoteMatch = candidate;
                  // The local entry takes the mode that pass 1 left on its match, such as 2 or 3.
                  localEntry.setMode(candidate.getMode());
                  break;
               }
            }

            // Mode 1 records local-only entries as action 2 only when deleteExtra is set. Mode 0
            // always records them as action 1.
            if(mode == 1) {
               if(remoteMatch == null) {
                  localEntry.setMode(1);
                  if(this.deleteExtra) {
                     EntryPair pair = new EntryPair(localEntry, null);
                     pair.action = 2;
                     entries.add(pair);
                  }
               }
            } else if(mode == 0 && remoteMatch == null) {
               localEntry.setMode(1);
               EntryPair pair = new EntryPair(localEntry, null);
               pair.action = 1;
               entries.add(pair);
            }
         }

         DebugLog.debug("unnamed.FolderMirror", "processMirrorStatus Pass #2 completed in: " + (System.currentTimeMillis() - secondPassStart) + " ms");
      }

      DebugLog.debug("unnamed.FolderMirror", "processMirrorStatus completed");
      return result;
   }

}
