package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * How a browser shows its entries: text scale, layout mode (1 list, 3 grid), divider and colours.
 */
public final class BrowserViewConfig {
    /** Text scale factor. */
    public float scale = 1f;
    /** Layout mode: 1 list, 3 grid. */
    public int mode = 1;
    public View headerView = null;
    public View footerView = null;
    /** List divider, or null. */
    public Drawable divider = null;
    /** Divider height, -1 for unset. */
    public int dividerHeight = -1;
    /** Divider colour, or null to use the divider drawable. */
    public Integer dividerColor = null;
    public boolean showDividers = true;
    /** Name text colour, or null for the layout's. */
    public Integer textColor = null;
    /** Sort order from the settings, or null. */
    public String sortOrder = null;
    /** Sort field from the settings, or null. */
    public String sortField = null;
    /** Background colour, or null for none. */
    public Integer backgroundColor = null;
    /** Background image path or content URI, or null for none. */
    public String backgroundImage = null;
    /** Background image mode: 2 repeat, 3 stretch. */
    public int backgroundImageMode = 0;
    /** The layout's own background, restored when none is set. */
    public Drawable defaultBackground = null;

    /**
     * Sets the text scale from its text ("1.2"); null or a non-number keeps it.
     *
     * @param fontScale the scale
     */
    public final void setFontScale(String fontScale) {
        if (fontScale != null) {
            try {
                this.scale = Float.parseFloat(fontScale);
            } catch (NumberFormatException e) {
                DebugLog.log("unnamed.BrowserViewConfig", "Font scale: " + fontScale);
            }
        }
    }

    /**
     * Sets the layout mode from its text ("3" is the grid); null or a non-number keeps it.
     *
     * @param layout the layout code
     */
    public final void setLayout(String layout) {
        if (layout != null) {
            try {
                this.mode = Integer.parseInt(layout);
            } catch (NumberFormatException e) {
                DebugLog.log("unnamed.BrowserViewConfig", "Layout: " + layout);
            }
        }
    }

    /**
     * Same as {@link #setLayout(String)}.
     *
     * @param viewMode the layout code
     */
    public final void setViewMode(String viewMode) {
        setLayout(viewMode);
    }

    /**
     * @param sortOrder the sort order from the settings
     */
    public final void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * @param sortField the sort field from the settings
     */
    public final void setSortField(String sortField) {
        this.sortField = sortField;
    }

    /**
     * Copies the text scale, layout, colours, background and sort order of another config.
     *
     * @param from the config copied
     */
    public final void setFrom(BrowserViewConfig from) {
        this.scale = from.scale;
        this.mode = from.mode;
        this.dividerColor = from.dividerColor;
        this.textColor = from.textColor;
        this.sortOrder = from.sortOrder;
        this.sortField = from.sortField;
        this.backgroundColor = from.backgroundColor;
        this.backgroundImage = from.backgroundImage;
        this.backgroundImageMode = from.backgroundImageMode;
    }
}
