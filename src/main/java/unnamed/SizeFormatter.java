package unnamed;

import java.text.DecimalFormat;

/**
 * Formats a byte count as the number, a space and the unit label.
 */
public final class SizeFormatter {
    public final String bLabel;
    public final String kbLabel;
    public final String mbLabel;
    public final String gbLabel;
    public final DecimalFormat format;

    /**
     * @param bLabel bytes label
     * @param kbLabel kilobytes label
     * @param mbLabel megabytes label
     * @param gbLabel gigabytes label
     * @param format the number format
     */
    public SizeFormatter(String bLabel, String kbLabel, String mbLabel, String gbLabel, DecimalFormat format) {
        this.bLabel = bLabel;
        this.kbLabel = kbLabel;
        this.mbLabel = mbLabel;
        this.gbLabel = gbLabel;
        this.format = format;
    }

    /**
     * Same as the five-argument form; the last argument is unused (0).
     */
    public SizeFormatter(String bLabel, String kbLabel, String mbLabel, String gbLabel, DecimalFormat format, int unused) {
        this(bLabel, kbLabel, mbLabel, gbLabel, format);
    }

    /**
     * @param size bytes
     * @return for example "1.5 KB"
     */
    public final String format(long size) {
        if (size < 1024L) {
            return size + " " + this.bLabel;
        }
        if (size < 1024L * 1024L) {
            return this.format.format(size / 1024d) + " " + this.kbLabel;
        }
        if (size < 1024L * 1024L * 1024L) {
            return this.format.format(size / (1024d * 1024d)) + " " + this.mbLabel;
        }
        return this.format.format(size / (1024d * 1024d * 1024d)) + " " + this.gbLabel;
    }
}
