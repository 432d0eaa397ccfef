package alretor.andsmb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import alretor.transfer.client.filechooser.local.LocalTFileSystem;

import unnamed.ActivityClickListener;
import unnamed.ConnectionSettings;
import unnamed.DebugLog;
import unnamed.FileEntry;
import unnamed.RemoteFile;
import unnamed.SearchButtonListener;
import unnamed.BuildInfoHelper;

/**
 * 
 * This class provides UI for search operations.
 * 
 */
public class SearchActivity extends Activity
{
	/**
	 * 
	 * @see android.app.Activity#Activity()
	 */
	public SearchActivity(){
		super();
		searchOptions = null;
		searchForm = null;
	}

	/**
	 * Search form.
	 */
	public View searchForm;
	/**
	 * Null until onCreate loads it from the private "andsmb" preferences, and it stays null when
	 * the intent has no data.
	 */
	public ConnectionSettings searchOptions;

	/**
	 * 
	 * @param savedInstanceState
	 * @see android.app.Activity#onCreate(Bundle)
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		DebugLog.log("alretor.andsmb.SearchActivity", "onCreate");
		final Intent intent = getIntent();
		Uri data = intent.getData();
		String title = intent.getStringExtra("search_title");
		intent.getIntExtra("search_icon", BuildInfoHelper.appIconSmall);
		if(data != null){
			FileEntry dataResource;
			if(data.toString().startsWith("file://") || data.toString().startsWith("content://")){
				dataResource = LocalTFileSystem.createFromUri(this, data, null);
			}
			else{
				// The full URI string serves as both of the first two arguments.
				dataResource = new RemoteFile(data.toString(), data.toString(), 1L, -1L, 1, null);
			}
			searchOptions = new ConnectionSettings();
			final SharedPreferences prefs = getSharedPreferences("andsmb", Context.MODE_PRIVATE);
			searchOptions.load(prefs);
			final LayoutInflater inflater = LayoutInflater.from(this);
			final View layout;
			// Inflated with no parent and also kept in searchForm, so later lookups work through
			// the field.
			searchForm = layout = inflater.inflate(R.layout.searchform, null);
			final Spinner searchSource = (Spinner) layout.findViewById(R.id.search_target_id);
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.search_target, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			searchSource.setAdapter(adapter);
			// Search location
			final Spinner searchLocation = (Spinner) layout.findViewById(R.id.search_location_id);
			adapter = ArrayAdapter.createFromResource(this, R.array.search_location, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			searchLocation.setAdapter(adapter);
			// Search mimetype
			final Spinner mimeType = (Spinner) layout.findViewById(R.id.search_mimetype_id);
			adapter = ArrayAdapter.createFromResource(this, R.array.search_mimetype, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mimeType.setAdapter(adapter);
			// Recursive
			final CheckBox recursive = (CheckBox) layout.findViewById(R.id.search_recursive_id);
			// Recursive search is checked by default.
			recursive.setChecked(true);
			setContentView(layout);
			// These lookups only succeed after setContentView above has attached the form.
			final View validate = findViewById(R.id.search_button_ok);
			validate.setEnabled(true);
			validate.setOnClickListener(new SearchButtonListener(this, searchSource, dataResource, searchLocation, mimeType, recursive));
			final View cancel = findViewById(R.id.search_button_cancel);
			cancel.setOnClickListener(new ActivityClickListener(1, this));
			final EditText searchValueEdit = (EditText) searchForm.findViewById(R.id.search_keywords_edit);
			searchValueEdit.requestFocus();

			// Hide target
			final View targetRow = searchForm.findViewById(R.id.search_target_row_id);
			if(targetRow != null){
				targetRow.setVisibility(View.GONE);
			}
		}
		else{
			// finish does not return from onCreate, so the title below is still set.
			finish();
		}
		// The default title is used when the intent has no "search_title".
		if(title == null){
			title = getString(R.string.browser_menu_search);
		}
        setTitle(title);
	}

	/**
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public final void onDestroy(){
		super.onDestroy();		
		DebugLog.log("alretor.andsmb.SearchActivity", "onDestroy");
	}

	/**
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public final void onPause(){
		super.onPause();
		DebugLog.log("alretor.andsmb.SearchActivity", "onPause");
	}

	/**
	 * 
	 * @see android.app.Activity#onRestart()
	 */
	@Override
	public final void onRestart(){
		super.onRestart();
		DebugLog.log("alretor.andsmb.SearchActivity", "onRestart");
	}

	/**
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public final void onResume(){
		super.onResume();
		DebugLog.log("alretor.andsmb.SearchActivity", "onResume");
	}

	/**
	 * 
	 * @see android.app.Activity#onStart()
	 */
	@Override
	public final void onStart(){
		super.onStart();
		DebugLog.log("alretor.andsmb.SearchActivity", "onStart");
	}

	/**
	 * 
	 * @see android.app.Activity#onStop()
	 */
	@Override
	public final void onStop(){
		super.onStop();
		DebugLog.log("alretor.andsmb.SearchActivity", "onStop");
	}
}
