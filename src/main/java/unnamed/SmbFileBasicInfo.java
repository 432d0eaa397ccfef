/*
 * Holds the four timestamps and attribute bits of an SMB file's basic information and exposes the
 * last-write time and attributes through SmbInfo. The public fields are filled in from outside and
 * read back by the getters and toString.
 */
package unnamed;

import java.util.Date;

import jcifs.util.Hexdump;

public final class SmbFileBasicInfo implements SmbInfo {

    public long createTime, lastAccessTime, lastWriteTime, changeTime;
    public int attributes;

    @Override
    public long getAllocationSize() {
        // No allocation size is stored here, so callers get 0 for every file.
        return 0;
    }

    @Override
    public long getLastWriteTime() {
        return lastWriteTime;
    }

    @Override
    public int getAttributes() {
        return attributes;
    }

    @Override
    public String toString() {
        // Each time goes to Date as milliseconds. Attributes print as hex through Hexdump
        // with width 4.
        return new String("SmbQueryFileBasicInfo[" +
                "createTime=" + new Date(createTime) + "," +
                "lastAccessTime=" + new Date(lastAccessTime) + "," +
                "lastWriteTime=" + new Date(lastWriteTime) + "," +
                "changeTime=" + new Date(changeTime) + "," +
                "attributes=0x" + Hexdump.toHexString(attributes, 4) +
                "]");
    }
}
