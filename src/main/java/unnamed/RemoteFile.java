package unnamed;

import android.graphics.Bitmap;

import com.hierynomus.msfscc.fileinformation.FileIdBothDirectoryInformation;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

/**
 * An entry on an SMB server: listed by SMBClient (jcifs), by SMBJClient (smbj) or built from a
 * path. getType() is 0 for a file, 1 for a folder, otherwise a jcifs SmbFile.TYPE_* value (or -1).
 */
public class RemoteFile implements FileEntry {
	public String path;
	public String name;
	public long lastModified;
	public long size;
	public int type;
	public boolean hidden;
	/** Access table [scope][mode], as given by the caller; null grants nothing. */
	public boolean[][] access;
	/** The library object behind the entry: the jcifs SmbFile it was listed from, or the smbj File opened by SMBJClient.openRead. */
	public Object file;
	/** MIME type. */
	public String documentType;
	/** Icon resource; -1 until one is set, so the file system picks one by type. */
	public int iconRes=-1;
	public Object tag;
	/** The folder, with its trailing slash, that a sync download keeps the remote subfolders below. */
	public String rootDir;
	public String subPath;
	public boolean selected;
	public int mode=-1;

	/**
	 * An entry built from its values.
	 * @param path remote path
	 * @param name name
	 * @param lastModified last-modified time in ms
	 * @param size size in bytes
	 * @param type 0 file, 1 folder, -1 unknown
	 * @param access access table [scope][mode], may be null
	 */
	public RemoteFile(String path, String name, long lastModified, long size, int type, boolean[][] access) {
		this.path=path;
		this.name=name;
		this.lastModified=lastModified;
		this.size=size;
		this.type=type;
		this.access=access;
	}

	/**
	 * An entry listed by jcifs; folder names keep jcifs' trailing slash, shares count as folders.
	 * @param f the listed file
	 * @throws SmbException when the attributes cannot be read
	 */
	public RemoteFile(SmbFile f) throws SmbException {
		this(f.getURL().getPath(), f.getName(), f.lastModified(), f.length(), f.getType(), null);
		if(type==SmbFile.TYPE_FILESYSTEM || type==SmbFile.TYPE_SHARE){
			type=f.isDirectory()?1:0;
		}
		hidden=f.isHidden();
		file=f;
	}

	/**
	 * An entry listed by smbj; the path is the name, as smbj lists names only.
	 * @param e the listed entry
	 */
	public RemoteFile(FileIdBothDirectoryInformation e) {
		this(e.getFileName(), e.getFileName(), e.getLastWriteTime().toEpochMillis(), e.getEndOfFile(), (e.getFileAttributes()&0x10)!=0?1:0, null);
		hidden=(e.getFileAttributes()&0x2)!=0;
	}

	@Override
	public boolean checkAccess(int scope, int accessMode) {
		return access!=null && scope>=0 && scope<access.length && accessMode>=0 && accessMode<access[scope].length && access[scope][accessMode];
	}

	@Override
	public long getModifiedTime() {
		return lastModified;
	}

	@Override
	public Object getTag() {
		return tag;
	}

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public boolean isVirtual() {
		return false;
	}

	@Override
	public String getSubPath() {
		return subPath;
	}

	@Override
	public long getLastModified() {
		return lastModified;
	}

	@Override
	public void setMode(int mode) {
		this.mode=mode;
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public long getSize() {
		return size;
	}

	/**
	 * 0 for two entries of equal type and equal non-null paths, -1 otherwise.
	 */
	@Override
	public int compareTo(Object o) {
		FileEntry other=(FileEntry)o;
		if(other!=null && path!=null && path.equals(other.getPath()) && other.getType()==getType()){
			return 0;
		}
		return -1;
	}

	@Override
	public boolean isHidden() {
		return hidden;
	}

	@Override
	public String getMimeType() {
		return documentType;
	}

	@Override
	public String getUri() {
		return path;
	}

	@Override
	public int getIcon() {
		return iconRes;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public Bitmap getThumbnail() {
		return null;
	}

	@Override
	public String getDisplayPath() {
		return path;
	}

	@Override
	public void setSelected(boolean selected) {
		this.selected=selected;
	}

	@Override
	public String getPath() {
		return path;
	}

	@Override
	public String getSummary() {
		return null;
	}

	@Override
	public boolean exists() {
		return true;
	}

	@Override
	public int getMode() {
		return mode;
	}

	@Override
	public int getFlags() {
		return 0;
	}
}
