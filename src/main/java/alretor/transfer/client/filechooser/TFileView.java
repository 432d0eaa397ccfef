/*
 * Builds one row of a file browser list showing an entry's icon, name, size and modification date.
 * The four-argument constructor inflates the row layout and records the child views' original text
 * sizes, padding, heights, gravity and text color as baselines. It then calls bindItem, which can
 * be called again to reuse the row for another entry and scales or restores those baselines from
 * the display options. Display mode 0 hides both size and date, mode 2 shows both, and any other
 * mode, or no options at all, shows only the size.
 */
package alretor.transfer.client.filechooser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import alretor.andsmb.R;
import unnamed.BrowserViewConfig;
import unnamed.FileEntry;
import unnamed.FileSystem;
import unnamed.SizeFormatter;

public class TFileView extends LinearLayout
{

	private SizeFormatter sizeFormatter = null;

	private ImageView iconView = null;

	private TextView nameView = null;

	private TextView sizeView = null;

	private TextView dateView = null;

	private FileSystem iconProvider = null;

	private BrowserViewConfig displayOptions = null;

	/**
	 * Baselines captured once from the inflated views; bindItem scales or restores from these, so
	 * rebinding never compounds earlier changes.
	 */
	private float nameTextSize = 0;

	private float sizeTextSize = 0;

	private float dateTextSize = 0;

	private int namePaddingRight = 0;

	private int namePaddingLeft = 0;

	private int nameHeight = 0;

	private int nameGravity = Gravity.TOP;

	private int nameDefaultColor = 0;

	private int sizeHeight = 0;

	/**
	 * Fallback icon size in pixels, kept only when the layout has no icon view.
	 */
	private int iconWidth = 32;

	private int iconHeight = 32;

	private SimpleDateFormat dateFormat = null;

	/**
	 * Default constructor
	 * 
	 * @param context
	 *          Context
	 */
	public TFileView(Context context)
	{
		// Call parent constructor
		super(context);
	}

	public TFileView(Context context, AttributeSet attrset)
	{
		// Call parent constructor
		super(context, attrset);
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 *          Context
	 * @param itemInfo
	 *          Item info
	 */
	public TFileView(Context context, FileSystem iconProvider, FileEntry itemInfo, BrowserViewConfig options)
	{
		// Call parent constructor
		super(context);
		// bindItem reads iconProvider unconditionally, so only rows built through this constructor
		// can be bound.
		this.iconProvider = iconProvider;
		displayOptions = options;
		// Init
		dateFormat = new SimpleDateFormat("M/dd/yy HH:mm");
		setOrientation(HORIZONTAL);
		// Check
		if (itemInfo == null)
		{
			// A null entry leaves the row with no child views and no size formatter; only the date
			// format and orientation are set.
			return;
		}
		// Inflate layout
		LayoutInflater litf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null parent the layout root gets no layout params here; the row supplies its own
		// wrap-content params when adding it at the end.
		View v = litf.inflate(R.layout.browser_content, null, true);
		// Init views
		iconView = (ImageView) v.findViewById(R.id.browser_item_icon);
		if (iconView != null)
		{
			// The width may be a pixel size or a constant such as WRAP_CONTENT; either is kept and
			// written back by bindItem when no thumbnail is shown.
			iconWidth = iconView.getLayoutParams().width;
		}
		if (iconView != null)
		{
			iconHeight = iconView.getLayoutParams().height;
		}
		nameView = (TextView) v.findViewById(R.id.browser_item_name);
		// The name view is used without a null check, so the layout must contain it.
		namePaddingRight = nameView.getPaddingRight();
		namePaddingLeft = nameView.getPaddingLeft();
		// getTextSize returns pixels, which is why bindItem sets sizes with COMPLEX_UNIT_PX.
		nameTextSize = nameView.getTextSize();
		nameDefaultColor = nameView.getCurrentTextColor();
		nameHeight = nameView.getLayoutParams().height;
		nameGravity = nameView.getGravity();
		sizeView = (TextView) v.findViewById(R.id.browser_item_size);
		if (sizeView != null)
		{
			sizeTextSize = sizeView.getTextSize();
		}
		if (sizeView != null)
		{
			sizeHeight = sizeView.getLayoutParams().height;
		}
		dateView = (TextView) v.findViewById(R.id.browser_item_date);
		if (dateView != null)
		{
			dateTextSize = dateView.getTextSize();
		}
		// Init size formatter
		sizeFormatter = new SizeFormatter(getResources().getString(R.string.browser_size_b_label),
				getResources().getString(R.string.browser_size_kb_label), getResources().getString(R.string.browser_size_mb_label), getResources()
						.getString(R.string.browser_size_gb_label), new DecimalFormat(getResources().getString(R.string.browser_size_format)));
		// Bind
		bindItem(itemInfo);
		addView(v, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public String formatSize(long value)
	{
		return sizeFormatter.format(value);
	}

	/**
	 * The pattern gives the month without a leading zero, a two-digit day and year, and 24-hour
	 * time, in the default locale.
	 */
	public String formatDate(Date value)
	{
		return dateFormat.format(value);
	}

	public void applyTextColor(TextView tv)
	{
		// With no display options the color is left unchanged; a null textColor restores the name
		// view's original color, which is also used for the size and date views.
		if (displayOptions != null && tv != null)
		{
			Integer textColor = displayOptions.textColor;
			if (textColor != null)
			{
				tv.setTextColor(textColor.intValue());
			}
			else
			{
				tv.setTextColor(nameDefaultColor);
			}
		}
	}

	public void bindItem(FileEntry fileItem)
	{
		// Starting from the captured icon size means a reused row drops a previous entry's
		// thumbnail size when the new entry has none.
		int iconW = iconWidth;
		int iconH = iconHeight;
		// Icon
		Bitmap bmp = iconProvider.getThumbnail(fileItem);
		if (bmp != null)
		{

			if (fileItem.isHidden())
			{
				if (fileItem.getFlags() != -1)
				{
					Bitmap tint = ImageUtils.tintBitmap(bmp, fileItem.getFlags(), iconView, getContext());
					ImageUtils.showBitmap(tint, iconView, getContext());
				}
				else
				{
					ImageUtils.showBitmap(bmp, iconView, getContext());
				}
			}
			else
			{
				if (fileItem.getFlags() != -1)
				{
					ImageUtils.tintBitmap(bmp, fileItem.getFlags(), iconView, getContext());
				}
				else
				{
					iconView.setImageBitmap(bmp);
				}
			}
			// Thumbnail dimensions are treated as dp and converted; these sizes replace the icon
			// view's layout size below.
			iconW = ImageUtils.dpToPx(bmp.getWidth(), getContext());
			iconH = ImageUtils.dpToPx(bmp.getHeight(), getContext());
		}
		else
		{
			int iconResId = iconProvider.getIconResource(fileItem);
			// A resource id of -1 means no icon, and the icon view then keeps whatever it showed
			// before.
			if (iconResId != -1)
			{
				// Hidden entries decode the resource, badge it when mode is not -1, tint it when
				// flags are not -1, and show it through showBitmap. Other entries work on the icon
				// view directly and set the plain resource only when neither badge nor tint
				// applies.
				if (fileItem.isHidden())
				{
					if (fileItem.getFlags() != -1)
					{
						if (fileItem.getMode() != -1)
						{

							Bitmap bmp2 = BitmapFactory.decodeResource(getResources(), iconResId);
							bmp2 = ImageUtils.badgeBitmap(bmp2, fileItem, iconView, getContext());
							bmp2 = ImageUtils.tintBitmap(bmp2, fileItem.getFlags(), iconView, getContext());
							ImageUtils.showBitmap(bmp2, iconView, getContext());
						}
						else
						{
							Bitmap bmp2 = BitmapFactory.decodeResource(getResources(), iconResId);
							bmp2 = ImageUtils.tintBitmap(bmp2, fileItem.getFlags(), iconView, getContext());
							ImageUtils.showBitmap(bmp2, iconView, getContext());
						}
					}
					else
					{
						if (fileItem.getMode() != -1)
						{
							Bitmap bmp2 = BitmapFactory.decodeResource(getResources(), iconResId);
							bmp2 = ImageUtils.badgeBitmap(bmp2, fileItem, iconView, getContext());
							ImageUtils.showBitmap(bmp2, iconView, getContext());
						}
						else
						{
							Bitmap bmp2 = BitmapFactory.decodeResource(getResources(), iconResId);
							ImageUtils.showBitmap(bmp2, iconView, getContext());
						}

					}
				}
				else
				{
					if (iconView != null)
					{
						if (fileItem.getFlags() != -1)
						{
							if (fileItem.getMode() != -1)
							{
								Bitmap bmp2 = BitmapFactory.decodeResource(getResources(), iconResId);
								bmp2 = ImageUtils.badgeBitmap(bmp2, fileItem, iconView, getContext());
								ImageUtils.tintBitmap(bmp2, fileItem.getFlags(), iconView, getContext());

							}
							else
							{
								Bitmap bmp2 = BitmapFactory.decodeResource(getResources(), iconResId);
								ImageUtils.tintBitmap(bmp2, fileItem.getFlags(), iconView, getContext());
							}
						}
						else
						{
							if (fileItem.getMode() != -1)
							{
								Bitmap bmp2 = BitmapFactory.decodeResource(getResources(), iconResId);
								ImageUtils.badgeBitmap(bmp2, fileItem, iconView, getContext());
							}
							else
							{
								iconView.setImageResource(iconResId);
							}
						}
					}
				}
			}

		}

		// Set icon dimension
		if (iconView != null)
		{
			iconView.getLayoutParams().width = iconW;
		}
		if (iconView != null)
		{
			iconView.getLayoutParams().height = iconH;
		}

		// Name
		String name = fileItem.getSummary();
		boolean isAlt = false;
		// Type 3 entries prefer a non-empty description over the summary; any entry without a
		// summary falls back to its name.
		if (fileItem.getType() == 3)
		{
			if (fileItem.getDescription() != null && fileItem.getDescription().length() > 0)
			{
				name = fileItem.getDescription();
			}
		}
		if (name == null)
		{
			name = fileItem.getName();
		}
		nameView.setText(name);

		if (displayOptions != null)
		{
			// The name is always scaled from its baseline, e.g. a 24 px baseline with scale 0.5
			// gives 12 px; size and date are scaled only when scale is below 1.
			nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameTextSize * displayOptions.scale);
			applyTextColor(nameView);

			int p = namePaddingLeft;
			// With a thumbnail, the left padding is the thumbnail width in pixels plus 4 dp and
			// the name and date match the thumbnail height. Otherwise the captured gravity and
			// left padding return, and the name and date take the original name and size view
			// heights.
			if (bmp != null)
			{
				int iTmpLeft = ImageUtils.dpToPx(4, getContext());
				p = ImageUtils.dpToPx(bmp.getWidth(), getContext()) + iTmpLeft;
				nameView.setGravity(Gravity.CENTER_VERTICAL);
				nameView.getLayoutParams().height = ImageUtils.dpToPx(bmp.getHeight(), getContext());
				if (dateView != null)
				{
					dateView.getLayoutParams().height = ImageUtils.dpToPx(bmp.getHeight(), getContext());
				}
				/**
				 * Display alternate name
				 */
				if (fileItem.getDescription() != null)
				{
					// Any non-null description, even an empty one, replaces the name here, and
					// isAlt makes the date come from getModifiedTime instead of getLastModified.
					name = fileItem.getDescription();
					nameView.setText(name);
					isAlt = true;
				}
			}
			else
			{
				nameView.setGravity(nameGravity);
				nameView.getLayoutParams().height = nameHeight;
				if (dateView != null)
				{
					dateView.getLayoutParams().height = sizeHeight;
				}
			}

			// Mode 0 pins the right padding at 1 px; other modes restore the original right
			// padding.
			if (displayOptions.mode == 0)
			{
				nameView.setPadding(p, nameView.getPaddingTop(), 1, nameView.getPaddingBottom());
				nameView.setSingleLine(false);
			}
			else
			{
				nameView.setSingleLine(false);
				nameView.setPadding(p, nameView.getPaddingTop(), namePaddingRight, nameView.getPaddingBottom());
			}
		}
		if (sizeView != null)
		{
			int visibility = View.VISIBLE;
			if (displayOptions != null && displayOptions.mode == 0)
			{
				visibility = View.GONE;
			}
			sizeView.setVisibility(visibility);
			if (displayOptions != null && displayOptions.scale < 1.0f)
			{
				sizeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeTextSize * displayOptions.scale);
			}
			// Only type 0 entries show a size; other types blank it, so a reused row loses an
			// earlier value.
			if (fileItem.getType() == 0)
			{
				long size = fileItem.getSize();
				sizeView.setText(formatSize(size));
			}
			else
			{
				sizeView.setText("");
			}
			applyTextColor(sizeView);
		}
		if (dateView != null)
		{
			if (displayOptions != null && displayOptions.scale < 1.0f)
			{
				dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dateTextSize * displayOptions.scale);
			}
			if (displayOptions != null && displayOptions.mode == 2)
			{
				dateView.setVisibility(View.VISIBLE);
				// Only types 0 and 1 show a date, and a time of zero or less blanks it.
				if (fileItem.getType() == 0 || fileItem.getType() == 1)
				{
					long time = fileItem.getLastModified();
					if (isAlt == true)
					{
						time = fileItem.getModifiedTime();
					}
					if (time > 0)
					{
						dateView.setText(formatDate(new Date(time)));
					}
					else
					{
						dateView.setText("");
					}
				}
				else
				{
					dateView.setText("");
				}
			}
			else
			{
				dateView.setVisibility(View.GONE);
			}
			applyTextColor(dateView);
		}
	}

}
