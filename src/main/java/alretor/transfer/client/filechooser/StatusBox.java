/*
 * A TextView that also stores a ScrollView reference and a label string; it only holds them,
 * adding no drawing or text behaviour of its own.
 */
package alretor.transfer.client.filechooser;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;
import android.widget.TextView;

public class StatusBox extends TextView {
	public ScrollView scrollView=null;
	public String label=null;

	public StatusBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollView getScrollView() {
		return scrollView;
	}

	public void setScrollView(ScrollView scrollView) {
		this.scrollView = scrollView;
	}

}
