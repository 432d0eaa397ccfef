package unnamed;

import java.io.File;
import java.util.HashMap;

/**
 * Loads the storage volumes the system names in its environment.
 */
public final class StorageMapLoader {

	/**
	 * Load the storage volumes: "sdCard" is the primary external storage and "externalSdCard" the
	 * first secondary one, when the environment names them.
	 * @return volume name to folder
	 */
	public static HashMap load() {
		HashMap volumes = new HashMap();
		String primary = System.getenv("EXTERNAL_STORAGE");
		if (primary != null && primary.length() > 0) {
			volumes.put("sdCard", new File(primary));
		}
		String secondary = System.getenv("SECONDARY_STORAGE");
		if (secondary != null && secondary.length() > 0) {
			volumes.put("externalSdCard", new File(secondary.split(":")[0]));
		}
		return volumes;
	}
}
