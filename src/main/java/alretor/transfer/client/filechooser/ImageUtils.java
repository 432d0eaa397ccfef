package alretor.transfer.client.filechooser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import java.io.InputStream;

import unnamed.DebugLog;
import unnamed.FileEntry;
import unnamed.ResourceIds;

/**
 * Icon and background bitmaps of the file chooser: tint, overlay badge, background images.
 */
public final class ImageUtils {

	private static final String TAG = "ImageUtils";

	/**
	 * The shared default background of the browser views, or null for the layout's own. Never
	 * recycled.
	 */
	public static BitmapDrawable defaultBackground = null;

	private ImageUtils() {
	}

	/**
	 * Converts density-independent pixels to pixels (as ResourceIds.dpToPx).
	 */
	public static int dpToPx(int dp, Context context) {
		return ResourceIds.dpToPx(dp, context);
	}

	/**
	 * Shows a bitmap in an icon view.
	 */
	public static void showBitmap(Bitmap bmp, ImageView view, Context context) {
		if (view != null && bmp != null) {
			view.setImageBitmap(bmp);
		}
	}

	/**
	 * Tints a copy of the bitmap with the colour and shows it in the icon view.
	 * 
	 * @return the tinted copy
	 */
	public static Bitmap tintBitmap(Bitmap bmp, int color, ImageView view, Context context) {
		Bitmap out = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
		new Canvas(out).drawBitmap(bmp, 0, 0, paint);
		showBitmap(out, view, context);
		return out;
	}

	/**
	 * Draws the entry's overlay icon (resource id getMode()) on the lower right of a copy of the
	 * bitmap and shows it in the icon view.
	 * 
	 * @return the badged copy
	 */
	public static Bitmap badgeBitmap(Bitmap bmp, FileEntry entry, ImageView view, Context context) {
		Bitmap out = bmp.copy(Bitmap.Config.ARGB_8888, true);
		Bitmap badge = BitmapFactory.decodeResource(context.getResources(), entry.getMode());
		if (badge != null) {
			new Canvas(out).drawBitmap(badge, out.getWidth() - badge.getWidth(), out.getHeight() - badge.getHeight(), null);
		}
		showBitmap(out, view, context);
		return out;
	}

	/**
	 * Loads a background image (a content:// or file:// URI).
	 * 
	 * @param uri the image URI
	 * @param repeat true to tile it
	 * @param filter true to filter it when scaled
	 * @param stretch true to stretch it over width x height
	 * @param color background colour under the image, or null
	 * @return the drawable, or null when it cannot be read
	 */
	public static BitmapDrawable loadBitmapDrawable(String uri, Context context, boolean repeat, boolean filter, boolean stretch, Integer color, int width, int height) {
		try {
			InputStream in = context.getContentResolver().openInputStream(Uri.parse(uri));
			Bitmap bmp;
			try {
				bmp = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
			if (bmp == null) {
				return null;
			}
			if (stretch && width > 0 && height > 0) {
				bmp = Bitmap.createScaledBitmap(bmp, width, height, filter);
			}
			if (color != null) {
				Bitmap under = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(under);
				canvas.drawColor(color.intValue());
				canvas.drawBitmap(bmp, 0, 0, null);
				bmp = under;
			}
			BitmapDrawable d = new BitmapDrawable(context.getResources(), bmp);
			d.setFilterBitmap(filter);
			if (repeat) {
				d.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			}
			return d;
		} catch (Exception ex) {
			DebugLog.error(TAG, "Background: " + uri, ex);
			return null;
		}
	}
}
