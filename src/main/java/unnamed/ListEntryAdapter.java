/*
 * Builds each list row of a browser from the entries held by EntryAdapter. A recycled row is
 * reused, otherwise browser_content is inflated, and every field is rewritten so nothing from the
 * previous entry remains. The icon, size and date come from the file system and the host browser's
 * size formatter. The view config scales and colours the name.
 */
package unnamed;

import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;

import alretor.andsmb.R;

/**
 * The list rows of a browser (layout browser_content): icon, name, size and date.
 */
public final class ListEntryAdapter extends EntryAdapter {
    /** Base text size of the name, scaled by the view config. */
    public float textSize = 0;

    /**
     * @param activity the browser
     * @param fileSystem the file system
     */
    public ListEntryAdapter(android.app.Activity activity, FileSystem fileSystem) {
        super(activity, fileSystem);
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(this.activity).inflate(R.layout.browser_content, null, true);
        }
        FileEntry file = (FileEntry) this.entries.get(position);
        ImageView icon = (ImageView) view.findViewById(R.id.browser_item_icon);
        if (icon != null) {
            // A thumbnail wins over the icon resource; with neither (-1), the image is cleared so
            // a recycled row keeps no old icon.
            Bitmap thumbnail = this.fileSystem.getThumbnail(file);
            int resId = this.fileSystem.getIconResource(file);
            if (thumbnail != null) {
                icon.setImageBitmap(thumbnail);
            } else if (resId != -1) {
                icon.setImageResource(resId);
            } else {
                icon.setImageDrawable(null);
            }
        }
        TextView name = (TextView) view.findViewById(R.id.browser_item_name);
        // The base size is read once, from the first row built, so scaling always starts from the
        // layout size: a 40 px base at scale 1.5 gives 60 px on every call, not a growing size.
        if (this.textSize <= 0) {
            this.textSize = name.getTextSize();
        }
        // The up entry shows its description ("..") when it has one.
        String text = file.getName();
        if (file.getType() == 3 && file.getDescription() != null && file.getDescription().length() > 0) {
            text = file.getDescription();
        }
        // An entry with a null name shows its path instead.
        name.setText(text != null ? text : file.getPath());
        TextView size = (TextView) view.findViewById(R.id.browser_item_size);
        if (size != null) {
            // The formatter comes from whichever browser hosts the adapter.
            SizeFormatter sizeFormatter = this.activity instanceof BrowserActivity ? ((BrowserActivity) this.activity).sizeFormatter : ((alretor.transfer.client.filechooser.FileChooserActivity) this.activity).sizeFormatter;
            // Only files show a size, and a negative size is shown as 0.
            size.setText(file.getType() == 0 && sizeFormatter != null ? sizeFormatter.format(Math.max(file.getSize(), 0L)) : "");
        }
        TextView date = (TextView) view.findViewById(R.id.browser_item_date);
        if (date != null) {
            // Files and folders with a time above 0 show it in the short date and time style;
            // other rows get empty text.
            date.setText((file.getType() == 0 || file.getType() == 1) && file.getLastModified() > 0 ? DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(file.getLastModified())) : "");
        }
        if (this.viewConfig != null) {
            name.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize * this.viewConfig.scale);
            if (this.viewConfig.textColor != null) {
                name.setTextColor(this.viewConfig.textColor);
            }
        }
        // Selected entries are highlighted.
        view.setBackgroundColor(file.isSelected() ? 0x6033B5E5 : 0);
        return view;
    }
}
