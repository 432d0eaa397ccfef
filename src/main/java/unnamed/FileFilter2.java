package unnamed;

import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * The transfer's file filter: extension white and black lists, size limits and hidden files
 * (SMBTransfer.includeFilter), or name patterns kept out of compression (SMBTransfer.excludeFilter).
 */
public class FileFilter2 {
	/** Extensions allowed, or null for all; also the name patterns of the filter. */
	public ArrayList includeExtensions;
	public ArrayList excludeExtensions;
	public ArrayList patterns;
	/** Size limits in bytes; 0 or less disables them. */
	public long maxSize;
	public long minSize;
	public boolean includeHidden;

	/**
	 * @param include comma or semicolon separated extensions or name patterns ("jpg,*.png"), may be null
	 * @param exclude extensions refused, may be null
	 * @param maxSize largest size in bytes, 0 or less for none
	 * @param minSize smallest size in bytes, 0 or less for none
	 * @param hidden "false" refuses hidden files
	 */
	public FileFilter2(String include, String exclude, long maxSize, long minSize, String hidden) {
		this.includeExtensions=parse(include);
		this.excludeExtensions=parse(exclude);
		this.patterns=this.includeExtensions;
		this.maxSize=maxSize;
		this.minSize=minSize;
		this.includeHidden=hidden==null || !hidden.equalsIgnoreCase("false");
	}

	private static ArrayList parse(String list) {
		if(list==null || list.trim().length()==0){
			return null;
		}
		ArrayList items=new ArrayList();
		StringTokenizer tokenizer=new StringTokenizer(list, ",;");
		while(tokenizer.hasMoreTokens()){
			String item=tokenizer.nextToken().trim().toLowerCase(Locale.US);
			if(item.length()>0){
				items.add(item);
			}
		}
		return items;
	}

	/**
	 * @param extensions extensions, with or without a leading "*." or "."
	 * @param name a file name
	 * @return true when the name ends with one of the extensions, ignoring case
	 */
	public static boolean matchesExtension(ArrayList extensions, String name) {
		String lower=name.toLowerCase(Locale.US);
		for(Object item : extensions){
			String ext=(String)item;
			if(ext.startsWith("*")){
				ext=ext.substring(1);
			}
			if(!ext.startsWith(".")){
				ext="."+ext;
			}
			if(lower.endsWith(ext)){
				return true;
			}
		}
		return false;
	}

	/**
	 * @param patterns name patterns with * and ? wildcards
	 * @param name a file name
	 * @return true when the whole name matches one pattern, ignoring case
	 */
	public static boolean matches(ArrayList patterns, String name) {
		String lower=name.toLowerCase(Locale.US);
		for(Object item : patterns){
			StringBuilder regex=new StringBuilder();
			for(char c : ((String)item).toCharArray()){
				if(c=='*'){
					regex.append(".*");
				} else if(c=='?'){
					regex.append('.');
				} else {
					regex.append(java.util.regex.Pattern.quote(String.valueOf(c)));
				}
			}
			if(lower.matches(regex.toString())){
				return true;
			}
		}
		return false;
	}
}
