/*
 * Computes a status code saying whether a class, picked from a flag-supplied JSON map keyed by the
 * SDK minor version, declares a method whose name matches a flag-supplied regex. The class map,
 * the regex and the XOR key all come from FlagSource, stored Base64-encoded and XORed, and decode
 * reverses that encoding. getCachedValue hands out a previously stored code only when the check
 * flag is on and all three strings are non-empty; otherwise, and while the cache is still empty,
 * it returns null.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdInfoProvider {
    /**
     * Starts as the empty string, which getCachedValue reads as no value yet and answers by
     * submitting a TimeoutTask2 to the executor.
     */
    public final AtomicReference<String> cachedValue;
    public final Context context;
    public final SdkVersionInfo config;
    public final Executor executor;

    public AdInfoProvider(Context context, SdkVersionInfo versionInfo, BackgroundExecutor backgroundExecutor) {
        this.cachedValue = new AtomicReference<>("");
        this.context = context;
        this.config = versionInfo;
        this.executor = backgroundExecutor;
    }

    // Base64-decodes the input and XORs it with the configured key.
    public static final String decode(String str) {
        // The key flag is decoded with flags 10 (URL_SAFE | NO_WRAP) as UTF-8, the input with
        // DEFAULT and the platform charset; each character is XORed with key character i % key
        // length, so with a 3-character key index 4 uses key character 1.
        String key = new String(Base64.decode((String) FlagSource.INSTANCE.values.get(Flags.INTEGRITY_KEY), 10), StandardCharsets.UTF_8);
        String encoded = new String(Base64.decode(str, 0));
        InstanceRegistry registry = SdkComponents.instanceRegistry;
        char[] charArray = encoded.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            charArray[i] = (char) (charArray[i] ^ key.charAt(i % key.length()));
        }
        return new String(charArray);
    }

    public final String getCachedValue() {
        if (((Boolean) FlagSource.INSTANCE.values.get(Flags.INTEGRITY_CHECK_ENABLED)).booleanValue()
                && !((String) FlagSource.INSTANCE.values.get(Flags.INTEGRITY_CLASS_MAP)).isEmpty()
                && !((String) FlagSource.INSTANCE.values.get(Flags.INTEGRITY_METHOD_PATTERN)).isEmpty()
                && !((String) FlagSource.INSTANCE.values.get(Flags.INTEGRITY_KEY)).isEmpty()) {
            String str = this.cachedValue.get();
            if (str.isEmpty()) {
                this.executor.execute(new TimeoutTask2(7, this));
                return null;
            }
            return str;
        }
        return null;
    }

    public final String checkClassMethod() {
        String pattern = null;
        String name;
        if (this.config.debug) {
            name = fn1.class.getName();
        } else {
            try {
                // Looks up the decoded map by the minor version as a string, e.g. minor 3 reads
                // key "3"; a bad encoding, a missing key, a non-string value or an absent flag all
                // end here with name null, reported first if error reporting is on.
                name = (String) new JSONObject(decode((String) FlagSource.INSTANCE.values.get(Flags.INTEGRITY_CLASS_MAP))).get(Integer.toString(this.config.minor));
            } catch (IllegalArgumentException | JSONException | ClassCastException | NullPointerException e) {
                if (((Boolean) FlagSource.INSTANCE.values.get(Flags.INTEGRITY_ERROR_REPORTING)).booleanValue()) {
                    AppGlobals.INSTANCE.exceptionReporter.reportException("SdkIE", e);
                }
                name = null;
            }
        }
        // Codes: "2" no class name, "3" no pattern, "1" a match, "0" none, "4" to "7" one for each
        // caught loading or matching failure.
        if (TextUtils.isEmpty(name)) {
            return "2";
        }
        try {
            pattern = decode((String) FlagSource.INSTANCE.values.get(Flags.INTEGRITY_METHOD_PATTERN));
        } catch (IllegalArgumentException e2) {
            if (((Boolean) FlagSource.INSTANCE.values.get(Flags.INTEGRITY_ERROR_REPORTING)).booleanValue()) {
                AppGlobals.INSTANCE.exceptionReporter.reportException("SdkIE", e2);
            }
        }
        if (TextUtils.isEmpty(pattern)) {
            return "3";
        }
        try {
            // getDeclaredMethods lists only methods the class itself declares, not inherited ones,
            // and String.matches must match the whole name, so pattern "on.*" accepts "onLoad" but
            // not "doOnLoad".
            for (Method method : this.context.getClassLoader().loadClass(name).getDeclaredMethods()) {
                if (method.getName().matches(pattern)) {
                    return "1";
                }
            }
            return "0";
        } catch (ClassNotFoundException e3) {
            return "4";
        } catch (PatternSyntaxException e4) {
            return "5";
        } catch (NoClassDefFoundError e5) {
            return "6";
        } catch (SecurityException e6) {
            return "7";
        }
    }
}
