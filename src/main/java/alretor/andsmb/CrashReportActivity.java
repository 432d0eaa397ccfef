/*
 * Displays crash details passed in the launching intent and lets the user either send them or
 * dismiss the screen. onCreate builds the views through setupViews, which reads the
 * EXTRA_REPORT_DETAILS extra, shows it, and hands the same string to the OK button's listener. The
 * cancel button's listener only gets the activity. sendReport turns the details into a mail body
 * and reports any failure as a log entry and a toast. The other lifecycle callbacks only log.
 */
package alretor.andsmb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import unnamed.DebugLog;

/**
 * Crash report activity
 */
public class CrashReportActivity extends Activity {

	/** Serialized report details extra */
	public static final String EXTRA_REPORT_DETAILS = "report_details";

	/** Log tag */
	private static final String TAG = CrashReportActivity.class.getName();
	
    /**
     * Constructor
     */
    public CrashReportActivity() {
    }

    /**
     * Setup views from the crash report layout.
     */
    public void setupViews() {
    	setContentView(R.layout.crashreport);
    	Intent intent = getIntent();
    	// Null when the extra is absent; sendReport later replaces a null body with an empty
    	// string.
    	String crashdetails = intent.getStringExtra(EXTRA_REPORT_DETAILS);
    	View crashView = findViewById(R.id.crashreport_id);
    	// The details view is looked up inside the report container, not the whole window.
    	TextView textView = (TextView) (crashView.findViewById(R.id.crashreport_details_id));
    	textView.setText(crashdetails);
    	
        // Add a handler to crash report button
        Button button = (Button) crashView.findViewById(R.id.crashreport_button_ok_id);
        // The listener gets the same details string that is shown, so what is sent matches what
        // the user read.
        button.setOnClickListener(new ReportOkClickListener(CrashReportActivity.this,crashdetails));
        
        // Add a handler to cancel button
        button = (Button) crashView.findViewById(R.id.crashreport_button_cancel_id);
        button.setOnClickListener(new ReportCancelClickListener(CrashReportActivity.this));
    }
    
    /**
     * Send report
     */
   protected void sendReport(String details) {
    	try {
    		// Normalizing here means the mail body passed on is never null.
    		if(details==null) {
    			details="";
    		}
			// The subject comes from a string resource and the body is the raw details text; any
			// exception from the mail call lands in the catch below.
			alretor.transfer.client.util.MailUtils.sendMail(this, "support@vendor.example", getString(R.string.crashreport_subject_label), details);
    	} catch(Exception ex) {
    		// The exception message can be null, so both the log line and the toast may carry no
    		// text.
    		DebugLog.error(TAG, ex.getMessage(), ex);
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
    	}
    }

   /**
    * Close activity
    */
   public void close() {
	   // Finishing only this activity returns to whatever screen launched the report.
	   this.finish();
   }
	
   /**
   	* Called when the activity is first created. 
   	*/
   @Override
   public void onCreate(Bundle savedInstanceState) {
       // Views are built right after the base call, so setupViews runs once per creation.
       super.onCreate(savedInstanceState);
       DebugLog.debug(TAG, "onCreate");

       // Setup widgets
       this.setupViews();
   }

	 /*
	  * Called when the activity is being destroyed
	  */
   @Override
   public void onDestroy() {
       super.onDestroy();
       DebugLog.debug(TAG, "onDestroy");
   }

   @Override
   public void onPause() {
       super.onPause();
       DebugLog.debug(TAG, "onPause");
   }
   
   @Override
   public void onRestart() {
       super.onRestart();
       DebugLog.debug(TAG, "onRestart");
   }

   @Override
   public void onResume() {
       super.onResume();
       DebugLog.debug(TAG, "onResume");
   }

   @Override
   public void onStart() {
       super.onStart();
       DebugLog.debug(TAG, "onStart");
   }
   
   @Override
   public void onStop() {
       super.onStop();
       DebugLog.debug(TAG, "onStop");
   }
  
}
