/*
 * Holds five values keyed 0 to 4, filling them from a string parsed by IndexedRecord.parseMap and
 * writing them back into a HashMap with the same keys.
 */
package unnamed;

import java.util.HashMap;

/**
 * Record of five indexed values, read from and written to a map.
 */
public final class VersionInfo extends IndexedRecord {

	public String name;
	public long timestamp = -1;
	public String host;
	public String path;
	public String mode;

	public VersionInfo(String str) {
		super(14);
		// "E" is the default for every text value
		this.name  = "E";
		this.timestamp = -1;
		this.host = "E";
		this.path = "E";
		this.mode = "E";
		HashMap map = IndexedRecord.parseMap(str);
		// A null map from parseMap keeps all defaults, and each missing key falls back on its own;
		// for example, a map with only key 1 gives a timestamp but "E" for the four text values.
		if (map != null) {
			this.name = map.get(0) == null ? "E" : (String) map.get(0);
			this.timestamp = map.get(1) != null ? ((Long) map.get(1)).longValue() : -1L;
			this.host = map.get(2) == null ? "E" : (String) map.get(2);
			this.path = map.get(3) == null ? "E" : (String) map.get(3);
			this.mode = map.get(4) != null ? (String) map.get(4) : "E";
		}
	}

	@Override
	public final HashMap toMap() {
		HashMap _selfMap = new HashMap();
		_selfMap.put(0,this.name);
		_selfMap.put(4,this.mode);
		_selfMap.put(3,this.path);
		_selfMap.put(2,this.host);
		_selfMap.put(1,this.timestamp);
		return _selfMap;
	}

}
