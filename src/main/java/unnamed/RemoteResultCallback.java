/*
 * Binder interface with one call that receives a ResultData.
 */
package unnamed;

import android.os.IInterface;

public interface RemoteResultCallback extends IInterface {
    void deliverResult(ResultData resultData);
}
