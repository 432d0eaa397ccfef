/*
 * Shows file entries as grid cells, each with an icon and a label. When no view is recycled,
 * getView inflates a cell and copies the layout's text size, text height, text colour and icon
 * size into adapter fields. Those fields are shared by every later row, including recycled ones.
 * Each row asks the FileSystem for an icon resource and a thumbnail, has ResourceIds.applyIcon
 * draw whichever exists, and styles the label from BrowserViewConfig when one is set.
 */
package unnamed;

import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import alretor.andsmb.R;

public final class BrowserGridAdapter extends EntryAdapter {
	/**
	 * These stay zero, or 24 for the icon, until the first inflated cell overwrites them; recycled
	 * cells reuse the last copied values.
	 */
	public float textSize = 0;
	public float textHeight = 0;
	public int textColor = 0;
	public int iconWidth = 24;
	public int iconHeight = 24;
	public final int fixedIconHeight;

	public BrowserGridAdapter(android.app.Activity activity_arg, FileSystem fileSystem) {
		super(activity_arg, fileSystem);
		fixedIconHeight = -1;
	}

	/**
	 * A null list is ignored, so the previous entries stay in place.
	 */
	@Override
	public final void setEntries(List itemList) {
		if (itemList != null) {
			entries = itemList;
		}
	}

	@Override
	public final View getView(int i, View view, ViewGroup viewGroup) {
		Bitmap fileIcon = null;
		if (view == null) {
			view = LayoutInflater.from(activity).inflate(R.layout.browser_content_grid, null, true);
			TextView textView = (TextView) view.findViewById(R.id.browser_item_grid_name);
			if (textView != null) {
				textSize = textView.getTextSize();
				textHeight = (float) textView.getLayoutParams().height;
				textColor = textView.getCurrentTextColor();
			}
			ImageView imageView = (ImageView) view.findViewById(R.id.browser_item_grid_icon);
			if (imageView != null) {
				iconWidth = imageView.getLayoutParams().width;
				iconHeight = imageView.getLayoutParams().height;
			}
		}
		FileEntry file = (FileEntry) entries.get(i);
		// With neither a thumbnail nor an icon resource (-1), the recorded icon size is put back
		// on the view; when applyIcon runs, both overrides are reset to -1 so the layout params
		// are left alone.
		int overrideWidth = -1;
		int overrideHeight = -1;
		ImageView iconTarget = (ImageView) view.findViewById(R.id.browser_item_grid_icon);
		if (iconTarget != null) {
			if (file != null) {
				overrideWidth = this.iconWidth;
				overrideHeight = this.iconHeight;
				FileSystem fileSystem = this.fileSystem;
				int resId = fileSystem.getIconResource(file);

				fileIcon = fileSystem.getThumbnail(file);
				if (fileIcon != null) {
					ResourceIds.applyIcon(this.fileSystem, file, fileIcon, resId, iconTarget, this.activity, this.viewConfig);
					overrideWidth = -1;
					overrideHeight = -1;
				} else if(resId != -1) {
					ResourceIds.applyIcon(this.fileSystem, file, null, resId, iconTarget, this.activity, this.viewConfig);
					overrideWidth = -1;
					overrideHeight = -1;
				}
				// Only positive sizes are written back, so -1 or 0 leaves the current layout
				// params untouched.
				if (overrideWidth > 0) {
					iconTarget.getLayoutParams().width = overrideWidth;
				}
				if (overrideHeight > 0) {
					iconTarget.getLayoutParams().height = overrideHeight;
				}
			}
			if (fixedIconHeight > 0) {
				iconTarget.getLayoutParams().height = fixedIconHeight;
			}
		}
		TextView textView = (TextView) view.findViewById(R.id.browser_item_grid_name);
		if (textView != null && file != null) {
			String str = file.getName();
			// Type 3 entries show a non-empty description in place of the name; a null name then
			// falls back to the path.
			if (file.getType() == 3) {
				if (file.getDescription() != null && file.getDescription().length() > 0) {
					str = file.getDescription();
				}
			}
			if (str == null) {
				str = file.getPath();
			}
			textView.setText(str);
			BrowserViewConfig browserViewConfig = this.viewConfig;
			if (browserViewConfig != null) {
				// The size is in pixels, so the captured size is scaled directly: 14px at scale 1.5
				// gives 21px. Height is scaled only when it is a positive fixed size.
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * browserViewConfig.scale);
				if (textHeight > 0) {
					textView.getLayoutParams().height = (int) (textHeight * this.viewConfig.scale);
				}
				if (this.viewConfig != null) {
					// A colour from the config wins; otherwise the colour recorded from the layout
					// is restored, undoing any colour left on a recycled cell.
					Integer num = this.viewConfig.textColor;
					if (num != null) {
						textView.setTextColor(num);
					} else {
						textView.setTextColor(textColor);
					}
				}
				// Runs only with a view config: when a thumbnail was shown, any non-null
				// description replaces the label, even for types other than 3.
				if (fileIcon != null && file.getDescription() != null) {
					textView.setText(file.getDescription());
				}
			}
		}
		return view;
	}
}
