/*
 * Turns LocalFileChooserActivity into a picker that returns a result. initViews reads the caller's
 * intent, writes the extras that drive selection into that same intent and only then calls
 * super.initViews. Afterwards it restyles the views the parent built and wires up OK and Cancel. A
 * MIME type ending in the directory suffix restricts the list to folders, extension white and
 * black lists pass through under new keys, and hex colour strings become view colours through
 * parseHexColor. onDestroy empties the ActionRegistry list stored under this activity's tag and
 * sessionKey.
 */
package alretor.andsmb;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.List;

import unnamed.ActionRegistry;
import unnamed.PickFileClickListener;
import unnamed.BuildInfoHelper;

public class PickFileChooserActivity extends LocalFileChooserActivity {
    
    public static final int initialMode = 0;
    
    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The registry list is cleared in place after the superclass teardown; if no list exists,
        // this step is skipped.
        List actList = ActionRegistry.getInstance().getList(tag, sessionKey);
        if (actList != null) {
            actList.clear();
        }
    }

    @Override
    public final void initViews() {
        // These inherited flags are set before super.initViews is called further down.
        showOpen = false;
        ignoreSavedState = true;
        adsAllowed = false;
        // Extras are added to this same intent object before super.initViews is called.
        Intent data = getIntent();
        String mimeType = data.getType();
        Uri uri = data.getData();
        if (uri == null) {
            // Default to storage
            uri = Uri.fromFile(BuildInfoHelper.getStorageRoot(this));
        }
        // The storage root is used when the caller sent no URI. A missing MIME type ends the
        // activity at once, since its suffix decides the selection mode.
        if (uri == null || mimeType == null) {
            finish();
            return;
        }
        // Config
        String title = data.getStringExtra("explorer_title");
        data.getIntExtra("explorer_icon", BuildInfoHelper.appIconSmall);
        if (title != null) {
            setTitle(title);
        }
        // The chosen start location is passed as a string under "initfolder".
        data.putExtra("initfolder", uri.toString());
        // Only a type ending in "alretor.andexplorer.directory" limits the list to folders.
        if (mimeType.endsWith("alretor.andexplorer.directory")) {
            // Select directory only
            data.putExtra("typefilter", "folders_only");
        }
        // Extension filter
        String whiteListedExtensions = data.getStringExtra("browser_filter_extension_whitelist");
        // Each list is copied only when it is non-empty; for example, "*.xml" from OptionsActivity
        // becomes extensionfilterwl.
        if (whiteListedExtensions != null && whiteListedExtensions.length() > 0) {
            data.putExtra("extensionfilterwl", whiteListedExtensions);
        }
        String blackListedExtensions = data.getStringExtra("browser_filter_extension_blacklist");
        if (blackListedExtensions != null && blackListedExtensions.length() > 0) {
            data.putExtra("extensionfilterbl", blackListedExtensions);
        }
        // Super
        super.initViews();
        // Backgrounds
        String titleBackgroundColor = data.getStringExtra("browser_title_background_color");
        // Each colour is applied only when its extra is present.
        if (titleBackgroundColor != null) {
            ((TextView) findViewById(R.id.browser_title)).setBackgroundColor((int) parseHexColor(titleBackgroundColor));
        }
        String titleForegroundColor = data.getStringExtra("browser_title_foreground_color");
        if (titleForegroundColor != null) {
            ((TextView) findViewById(R.id.browser_title)).setTextColor((int) parseHexColor(titleForegroundColor));
        }
        String listBackgroundColor = data.getStringExtra("browser_list_background_color");
        if (listBackgroundColor != null) {
            ((ListView) findViewById(R.id.browser_list)).setBackgroundColor((int) parseHexColor(listBackgroundColor));
        }
        // Hide menu toolbar
        TableLayout topbarLayout = (TableLayout) findViewById(R.id.browser_toolbar);
        // The parent's toolbar is always hidden in picker mode.
        topbarLayout.setVisibility(View.GONE);
        // Line
        if (data.getStringExtra("browser_line") != null) {
            // The text line appears whenever "browser_line" is present, whatever its value. Its
            // prefill is applied only when pathTextField is non-null.
            singleSelectText = true;
            String lineText = data.getStringExtra("browser_line_textfield");
            if (lineText != null && pathTextField != null) {
                pathTextField.setText(lineText);
            }
            TableLayout bottomlineLayout = (TableLayout) findViewById(R.id.browser_bottomlinebar);
            bottomlineLayout.setVisibility(View.VISIBLE);
        }
        // Bottom buttons
        TableLayout bottombarLayout = (TableLayout) findViewById(R.id.browser_bottombar);
        // The bottom bar is always shown, with its buttons relabelled OK and Cancel and routed to
        // PickFileClickListener codes 0 and 1.
        bottombarLayout.setVisibility(View.VISIBLE);
        Button okButton = (Button) findViewById(R.id.bottombar_open_button_id);
        okButton.setText(R.string.browser_menu_ok);
        okButton.setOnClickListener(new PickFileClickListener(this, 0));
        Button cancelButton = (Button) findViewById(R.id.bottombar_cancel_button_id);
        cancelButton.setText(R.string.browser_menu_cancel);
        cancelButton.setOnClickListener(new PickFileClickListener(this, 1));
        // Fullscreen mode
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Unlike OptionsActivity, which sets only the height, this forces both width and height to
        // fill the screen.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
    }
    
    /**
     * Parses the string in base 16 as a long, so eight-digit ARGB values fit. Callers cast the
     * result to int: "99000000" gives 2566914048, which becomes -1728053248, keeping 0x99 as alpha
     * over black. Unparseable text returns -1, which as an int is 0xFFFFFFFF, opaque white.
     */
    public final long parseHexColor(String colorString) {
        long color = -1;
        try {
            color = Long.parseLong(colorString, 16);
        } catch (NumberFormatException e) {
            Log.e("alretor.andsmb.PickFileChooserActivity", e.getMessage(), e);
        }
        return color;
    }

}
