/*
 * Robolectric tests of how LocalTFileSystem copies into a folder that already holds the name and
 * deletes folders with content, working on real files under the app's files dir. makeFiles builds
 * a root holding a.txt with three bytes, and a dest folder that already has an a.txt plus a
 * subfolder full containing x.txt. Entries come from createEntry on absolute paths.
 */
package alretor.transfer.client.filechooser.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.FileEntry;

/**
 * Rules of the device file system that the browser's jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalTFileSystemTest {

    private File root;
    private LocalTFileSystem fs;

    @Before
    public void makeFiles() throws Exception {
        root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "c2rules");
        new File(root, "dest/full").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(root, "a.txt"))) {
            out.write("abc".getBytes());
        }
        // An existing dest/a.txt forces copies of a.txt to take numbered names.
        new File(root, "dest/a.txt").createNewFile();
        new File(root, "dest/full/x.txt").createNewFile();
        fs = new LocalTFileSystem();
        fs.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void copyIntoAFolderHoldingTheNameNumbersTheCopies() {
        FileEntry file = fs.createEntry(new File(root, "a.txt").getAbsolutePath());
        FileEntry dest = fs.createEntry(new File(root, "dest").getAbsolutePath());
        // The first copy lands as "Copy - a.txt" with the source's three bytes, and the second as
        // "Copy (1) - a.txt".
        assertTrue(fs.copy(file, dest));
        assertTrue(fs.copy(file, dest));
        assertEquals(3L, new File(root, "dest/Copy - a.txt").length());
        assertTrue(new File(root, "dest/Copy (1) - a.txt").exists());
    }

    @Test
    public void aFolderWithContentIsDeletedOnlyWithItsChildren() {
        FileEntry full = fs.createEntry(new File(root, "dest/full").getAbsolutePath());
        // Without the recursive flag the delete fails and leaves the child in place; with it, the
        // folder and its contents go.
        assertFalse(fs.delete(full, false));
        assertTrue(new File(root, "dest/full/x.txt").exists());
        assertTrue(fs.delete(full, true));
        assertFalse(new File(root, "dest/full").exists());
    }
}
