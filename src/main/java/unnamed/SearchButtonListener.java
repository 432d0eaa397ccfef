package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import alretor.andsmb.R;
import alretor.andsmb.SearchActivity;
import alretor.andsmb.SearchResultActivity;

/**
 * OK of the search form: starts SearchResultActivity with the form's values as search_* extras
 * and the file system of the browser that opened the form, then closes the form.
 */
public final class SearchButtonListener implements View.OnClickListener {
    /** search_target values by position of the target spinner. */
    public static final String[] TARGETS = { "search_device" };
    /** search_location values by position of the location spinner. */
    public static final String[] LOCATIONS = { "search_location_current", "search_location_home" };
    /** MIME type prefixes by position of the MIME spinner (null for all files). */
    public static final String[] MIME_TYPES = { null, "image/", "audio/", "video/", "application/" };

    public final SearchActivity activity;
    public final Spinner target;
    public final FileEntry root;
    public final Spinner location;
    public final Spinner mimeType;
    public final CheckBox recursive;

    /**
     * @param activity the search form
     * @param target the target spinner
     * @param root the folder searched
     * @param location the location spinner
     * @param mimeType the MIME type spinner
     * @param recursive the subfolders check box
     */
    public SearchButtonListener(SearchActivity activity, Spinner target, FileEntry root, Spinner location, Spinner mimeType, CheckBox recursive) {
        this.activity = activity;
        this.target = target;
        this.root = root;
        this.location = location;
        this.mimeType = mimeType;
        this.recursive = recursive;
    }

    @Override
    public final void onClick(View view) {
        String keyword = ((EditText) this.activity.findViewById(R.id.search_keywords_edit)).getText().toString().trim();
        Intent intent = new Intent();
        intent.setClassName(this.activity, SearchResultActivity.class.getName());
        intent.putExtra("filesystemimpl", this.activity.getIntent().getStringExtra("filesystemimpl"));
        intent.putExtra("search_location_uri", this.root.getUri());
        intent.putExtra("search_keyword", keyword);
        intent.putExtra("search_mimetype", MIME_TYPES[Math.max(0, Math.min(this.mimeType.getSelectedItemPosition(), MIME_TYPES.length - 1))]);
        intent.putExtra("search_recursive", String.valueOf(this.recursive.isChecked()));
        intent.putExtra("search_location", LOCATIONS[Math.max(0, Math.min(this.location.getSelectedItemPosition(), LOCATIONS.length - 1))]);
        intent.putExtra("search_target", TARGETS[Math.max(0, Math.min(this.target.getSelectedItemPosition(), TARGETS.length - 1))]);
        DebugLog.log("alretor.andsmb.SearchActivity", "Search: " + keyword + " in " + this.root.getUri());
        this.activity.startActivity(intent);
        this.activity.finish();
    }
}
