/*
 * Holds the job configuration and a ComponentName for SystemJobService, built from the application
 * context. TAG is the prefixed log tag for this class.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;

import androidx.work.impl.background.systemjob.SystemJobService;

public final class SystemJobInfoConverter {
   public static final String TAG;
   public final JobConfig config;
   public final ComponentName componentName;

   static {
      String tag = LogManager.tagWithPrefix("SystemJobInfoConverter");
      TAG = tag;
   }

   public SystemJobInfoConverter(Context context, JobConfig config) {
      this.config = config;
      // ComponentName keeps only the package and class names, so no context is retained.
      Context applicationContext = context.getApplicationContext();
      ComponentName component = new ComponentName(applicationContext, SystemJobService.class);
      this.componentName = component;
   }
}
