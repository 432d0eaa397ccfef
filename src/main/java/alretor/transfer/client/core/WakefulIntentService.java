/*
 * Runs each queued intent through a subclass's handleWork while one process-wide wake lock keeps
 * the device awake. The lock is taken with acquireWakeLock. After every intent, onHandleIntent
 * releases the lock and clears busy in a finally block, whether handleWork returned or threw. The
 * lock lives in a static field shared by all subclasses and instances, and all three static
 * methods synchronize on the class to read or replace it.
 */
package alretor.transfer.client.core;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import unnamed.DebugLog;

public abstract class WakefulIntentService extends IntentService
{
    /** TAG */
    private static final String TAG = WakefulIntentService.class.getName();
    
    /** Wake lock tag */
    public final static String WAKE_LOCK_TAG = WakefulIntentService.class.getName()+".Static";
    
    /** Is service busy */
    protected boolean busy = false;

    /** Wake lock */
    private static PowerManager.WakeLock wakeLock = null;

    /**
     * Constructor
     * 
     * @param name Service name
     */
    public WakefulIntentService(final String name)
    {
        super(name);
    }

    public abstract void handleWork(Intent intent);

    @Override
    protected void onHandleIntent(final Intent intent)
    {
        DebugLog.debug(TAG,"Service onHandleIntent started (" + this + ") (" + Thread.currentThread() + ") (" + intent + ")");
        // Catching Throwable keeps a failure in handleWork from leaving the worker thread; the
        // failure is only logged.
        try
        {
            handleWork(intent);
        }
        catch (Throwable t)
        {
            DebugLog.error(TAG,"Service cannot perform onHandleIntent",t);
        }
        finally
        {
            releaseWakeLock(this);
            busy = false;
            DebugLog.debug(TAG,"Service onHandleIntent completed (" + this + ") (" + Thread.currentThread() + ") ");
        }
    }

    protected static synchronized void releaseWakeLock(Context ctx)
    {
        try
        {
            // A negative level only looks up the existing lock, it never creates one
            PowerManager.WakeLock lock = getWakeLock(ctx,-1);
            if(lock != null && lock.isHeld())
            {
                lock.release();
                DebugLog.debug(TAG,"Wake lock released");
            }
            else
            {
                DebugLog.debug(TAG,"Wake lock is not held");
            }
            // Cleared even when the lock was not held, so the next acquireWakeLock builds a new
            // lock at whatever level it then asks for.
            wakeLock = null;
        }
        catch(Throwable t)
        {
            DebugLog.error(TAG,"Cannot release wake lock",t);
        }
    }

    public static synchronized void acquireWakeLock(Context ctx, int level)
    {
        try
        {
            PowerManager.WakeLock lock = getWakeLock(ctx,level);
            // Acquiring only when not held keeps the reference count at one, so a single
            // releaseWakeLock frees the lock however many times acquire ran.
            if(lock != null && !lock.isHeld())
            {
                lock.acquire();
                DebugLog.debug(TAG,"Wake lock acquired");
            }
            else
            {
                DebugLog.debug(TAG,"Wake lock is held");
            }
        }
        catch(Throwable t)
        {
            DebugLog.error(TAG,"Cannot acquire wake lock",t);
        }
    }

    private static synchronized PowerManager.WakeLock getWakeLock(Context ctx, int level)
    {
        // An existing lock is returned whatever the level: once a partial lock is made, a
        // FULL_WAKE_LOCK request still gets the partial one.
        if(wakeLock == null && level >= 0)
        {
            PowerManager pm = (PowerManager) ctx.getSystemService(ctx.POWER_SERVICE);
            if(level == PowerManager.PARTIAL_WAKE_LOCK)
            {
                DebugLog.debug(TAG,"Wake Lock: Partial");
                wakeLock = pm.newWakeLock(level, WAKE_LOCK_TAG);
                wakeLock.setReferenceCounted(true);
            }
            else if(level == PowerManager.FULL_WAKE_LOCK)
            {
                DebugLog.debug(TAG,"Wake Lock: Full");
                wakeLock = pm.newWakeLock(level, WAKE_LOCK_TAG);
                wakeLock.setReferenceCounted(true);
            }
            else
            {
                // Other levels create nothing, so null is returned and acquireWakeLock does
                // nothing.
                DebugLog.debug(TAG,"Wake Lock: Unknown");
            }
        }
        return wakeLock;
    }
}
