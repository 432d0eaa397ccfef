/*
 * Runs one of many small jobs on a thread or an executor: the integer kind chosen at construction
 * picks the branch of run, and the untyped fields target and payload are cast to whatever that
 * branch needs. The largest branch, kind 11, serves one HTTP/1.0 connection. The socket
 * constructor starts a daemon thread whose run reads the request, parses it through parseRequest,
 * decodeParms, decodePercent and parseMultipart, saves uploaded bodies with writeTempFile, asks
 * WebServer.serve for a response and writes it with sendResponse2. Any parse failure goes through
 * sendError, which writes an error response and then aborts by throwing an unchecked
 * InterruptedException that kind 11 catches as a finished request. The other kinds update views,
 * complete futures for background work, connect service clients, queue requests and drain task
 * loops; kinds 21 to 24, 26 and 28 delegate to private helpers, and kind 3 posts a new kind 4
 * instance to the UI thread.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.text.Layout;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.work.Worker;
import androidx.work.ForegroundInfo;
import androidx.work.ListenableWorker;
import androidx.work.impl.model.WorkSpec;

import com.google.common.util.concurrent.ListenableFuture;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ThreadPoolExecutor;

import alretor.andsmb.ProgressView;
import alretor.andsmb.R;
import alretor.andsmb.SearchResultActivity;
import alretor.transfer.client.filechooser.StatusBox;
import alretor.transfer.client.smb.SMBTransfer;

/**
 * One class serves every job kind, so nothing in the field types says what target and payload
 * hold; each branch of run and each helper casts them, and a mismatched pair fails with a
 * ClassCastException only when run reaches that cast.
 */
public final class HttpWorker implements Runnable
{
    /**
     * Fixed at construction; run and toString switch on it, and any value without its own case
     * falls into the default branch of run.
     */
    public final int kind;
    /**
     * The object acted on; its type depends on kind, for example a WebServer for kind 11 or a
     * WorkerRecord for kinds 21 and 22.
     */
    public final Object target;
    /**
     * Not final because kind 10 replaces it with the next task polled from the loop, so a
     * rescheduled run starts from that task; in kind 11 it holds the client Socket that
     * sendResponse2 also reads.
     */
    public Object payload;

    /**
     * Starts handling the connection immediately: unlike the other constructors, the caller never
     * calls run itself, because a thread running this instance with kind 11 is started here.
     */
    public HttpWorker(WebServer webServer, Socket socket)
    {
        kind = 11;
        target = webServer;
        payload = socket;
        Thread thread;
        (thread = new Thread(this)).setDaemon(true);
        thread.start();
    }

    /**
     * Kind 21: waits for the gate future held in payload, then starts the worker and chains the
     * worker's own future into the record's future, so whoever waits on the record sees the
     * worker's outcome.
     */
    private final void startWorker()
    {
        // If the record's future was cancelled already, the worker is never started and the gate
        // future is not waited on.
        if (((WorkerRecord) this.target).future.value instanceof CancelledValue)
        {
            return;
        }
        else
        {
            try
            {
                ((ListenableFuture) this.payload).get();

                // Reached only after get on the gate future returned normally; if that future
                // failed or was cancelled, get threw and the catch below passes the error on
                // instead of starting the worker.
                LogManager.getInstance()
                        .info(WorkerRecord.TAG, "Starting work for " + ((WorkerRecord) this.target).workSpec.workerClassName);
                ((WorkerRecord) this.target).future.setFuture(((WorkerRecord) this.target).worker.startWork());
                return;
            }
            catch (Throwable e)
            {
                ((WorkerRecord) this.target).future.setException(e);
                return;
            }
        }
    }

    /**
     * Kind 22: reads the finished outcome of the record's future, logs it and stores a non-null
     * result on the record; payload is only the worker name used in log messages, and
     * record.finish runs on every path through the finally block.
     */
    private final void handleWorkResult()
    {
        String workerName = (String) this.payload;
        WorkerRecord record = (WorkerRecord) this.target;
        WorkSpec workSpec = record.workSpec;

        try
        {
            // Blocks until the record's future completes; a cancelled future throws
            // CancellationException and a worker that threw surfaces as ExecutionException, both
            // handled below.
            ListenableWorker.Result result = (ListenableWorker.Result) record.future.get();

            // A null result is only logged; record.result is left as it was, so whatever default
            // the record holds decides the outcome.
            if (result == null)
            {
                LogManager.getInstance().warn(WorkerRecord.TAG, workSpec.workerClassName + " returned a null result. Treating it as a failure.");
            }
            else
            {
                LogManager.getInstance().info(WorkerRecord.TAG, workSpec.workerClassName + " returned a " + result + ".");
                record.result = result;
            }
        }
        catch (CancellationException cancellationException)
        {
            LogManager logManager = LogManager.getInstance();
            String tag = WorkerRecord.TAG;
            String message = workerName + " was cancelled";
            // 4 equals android.util.Log.INFO, so the cancellation is printed with its stack trace
            // only when the manager's level admits info messages.
            if (logManager.level <= 4)
            {
                Log.i(tag, message, cancellationException);
            }
            return;
        }
        catch (InterruptedException | ExecutionException e)
        {
            // Interruption of this thread and a worker failure are logged the same way, with the
            // exception attached.
            LogManager.getInstance().error(WorkerRecord.TAG, workerName + " failed because it threw an exception/error", e);
            return;
        }
        finally
        {
            // Runs after the returns inside the catch blocks too, so the record is finished once
            // whether the work succeeded, failed, was cancelled or gave a null result.
            record.finish();
        }
    }

    /**
     * Kind 23: reacts to a status result for one client, looked up through the manager's entries
     * by key; an error status is delivered to that entry, otherwise the client is connected, first
     * without an account and later with the account and scopes that handleSignInResult stored on
     * the holder.
     */
    private final void connectToService()
    {
        StatusResult statusResult = (StatusResult) payload;
        ConnectionHolder holder = (ConnectionHolder) target;
        ClientImpl client = (ClientImpl) holder.client;
        ClientManager clientManager = (ClientManager) holder.manager;
        ClientKey key = (ClientKey) holder.key;
        ConnectionEntry entry = (ConnectionEntry) clientManager.entries.get(key);

        // No entry for this key means the client is no longer tracked, so the result is dropped
        // without delivering anything.
        if (entry == null)
        {
            return ;
        }
        else
        {
            // Any non-zero error code counts as failure and is handed to the entry with a null
            // second argument; zero is the only success value this method accepts.
            if (statusResult.errorCode != 0)
            {
                entry.deliverResult(statusResult, null);
                return;
            }
            // Marks that a connection is wanted; handleSignInResult checks this flag to decide
            // whether to connect as soon as the account arrives.
            holder.pending = true;

            if (!client.isConnected())
            {
                try
                {
                    // First connection attempt: no account accessor yet, only the scopes the
                    // client reports for itself.
                    client.connect((IAccountAccessor) null, client.getScopes());
                    return;
                }
                catch (SecurityException e)
                {
                    Log.e("GoogleApiManager", "Failed to get service from broker. ", (Throwable) e);
                    client.fail("Failed to get service from broker.");
                    // A SecurityException from connect becomes a failed connection: the client is
                    // told why and the entry receives a new StatusResult with code 10 instead of
                    // the exception.
                    entry.deliverResult(new StatusResult(10, null, null), null);
                    return;
                }
            }
            else
            {
                if (!holder.pending)
                    return;

                // The account and scopes are filled in by handleSignInResult; while the account is
                // still null nothing is done here and the connect waits for that branch.
                IAccountAccessor account = (IAccountAccessor) holder.account;
                if (account != null)
                    client.connect(account, (Set) holder.scopes);

                return;
            }
        }
    }

    /**
     * Kind 24: turns a sign-in result into either a stored account plus a connect call or a
     * failure report on the holder, and calls completer.finish after whichever branch ran.
     */
    private final void handleSignInResult()
    {
        SignInCoordinator coordinator = (SignInCoordinator) this.target;
        SignInResult signInResult = (SignInResult) payload;
        StatusResult connectionResult = signInResult.status;
        // Only code 0 means the sign-in itself succeeded; any other status is passed straight to
        // onFailure in the else branch at the end.
        if (connectionResult.errorCode == 0)
        {
            ResolveResult resolveAccountResponse = signInResult.resolveResult;
            // A successful sign-in must carry a resolve result, and its own status then replaces
            // the sign-in status for the rest of the method.
            ResourceIds.checkNotNull(resolveAccountResponse);
            connectionResult = resolveAccountResponse.status;
            IAccountAccessor accountAccessor;

            if (connectionResult.errorCode != 0)
            {
                String tag = "SignInCoordinator";
                String status = String.valueOf(connectionResult);
                Exception exception = new Exception();
                // Log.wtf reports a condition that should not happen; the freshly built Exception
                // only supplies a stack trace showing where it was seen.
                Log.wtf(tag, "Sign-in succeeded with resolve account failure: ".concat(status), (Throwable) exception);
                coordinator.holder.onFailure(connectionResult);
            }
            else
            {
                ConnectionHolder holder = coordinator.holder;
                IBinder iBinder = resolveAccountResponse.binder;
                if (iBinder == null)
                {
                    accountAccessor = null;
                } else
                {
                    int version = ClientVersion.version;
                    String accountAccessorDescriptor = "com.google.android.gms.common.internal.IAccountAccessor";
                    // queryLocalInterface returns the object itself when the binder lives in this
                    // process; otherwise the binder is wrapped in a proxy that talks to the remote
                    // side through the same descriptor.
                    IInterface localInterface = iBinder.queryLocalInterface(accountAccessorDescriptor);
                    accountAccessor = localInterface instanceof IAccountAccessor ? (IAccountAccessor) localInterface : new AccountAccessorProxy(iBinder, accountAccessorDescriptor, 1);
                }
                Set scopes = coordinator.scopes;
                // Both the account and the scopes are needed to connect; a missing one is reported
                // as a failure with a new StatusResult carrying code 4.
                if (accountAccessor != null && scopes != null)
                {
                    holder.account = accountAccessor;
                    holder.scopes = scopes;
                    // Connects now only if connectToService already asked for a connection;
                    // otherwise the stored account and scopes are kept on the holder for that
                    // method to use.
                    if (holder.pending)
                        ((ClientImpl) holder.client).connect(accountAccessor, scopes);
                }
                else
                {
                    Log.wtf("GoogleApiManager", "Received null response from onSignInSuccess", new Exception());
                    holder.onFailure(new StatusResult(4, null, null));
                }
            }
        }
        else
            coordinator.holder.onFailure(connectionResult);
        // Runs after success and after each failure branch, so the coordinator is finished once
        // for every sign-in result that reaches this point.
        coordinator.completer.finish();
    }

    /**
     * Kind 26: puts the first request of the target array at the head of the owner's queue, ahead
     * of the items already there; a null first element leaves the queue unchanged.
     */
    private final void addFirstToQueue()
    {
        QueueOwner queueOwner = (QueueOwner) payload;
        Request[] requests = (Request[]) target;
        Request request = requests[0];
        if (request != null)
        {
            TaskQueue requestQueue = queueOwner.queue;
            Optional request_optional = MediaFileUtils.wrapNullable(request);
            // The queue's deque is shared with other threads, so the insertion holds the queue's
            // monitor, the same lock other code must take before touching items.
            synchronized (requestQueue)
            {
                requestQueue.items.addFirst(request_optional);
                return;
            }
        }
    }

    /**
     * Kind 28: waits for the lock to be free, then builds a call from the service's request config
     * and sends it with code 1020, handing the lock object to the result holder.
     */
    private final void dispatchRequest()
    {
        AdRequestHolder holder = (AdRequestHolder) payload;
        SyncLock lock = (SyncLock) target;
        // The empty block blocks until no other thread holds this monitor and gives the usual
        // happens-before edge with whatever that thread wrote before releasing it; no work is done
        // under the lock.
        synchronized (lock)
        {
        }
        String tag = Version.TAG;

        RequestConfig config = (RequestConfig) holder.service.owner.rpc.config.target;
        RpcClient client = holder.service.owner.rpc;
        RpcCall call = client.newCall(config);
        ResultHolder result = new ResultHolder();
        // The lock travels with the result, so the code that receives the reply can synchronize on
        // or signal the same object.
        result.value = lock;

        client.send(call, 1020, result);
    }

    @Override
    public final void run()
    {
        // Only kind 16 assigns this, and only when the registry has a record for the requested id.
        WorkSpec workSpec = null;
        switch (kind)
        {
            // Kind 0: copies the outcome of the payload future into the callback, unwrapping
            // ExecutionException so the callback receives the original cause.
            case 0:
            {
                final FutureCallback callback = (FutureCallback)target;
                ListenableFuture future = (ListenableFuture)payload;
                // A FailedFuture that exposes a non-null exception is handled directly, without
                // asking for its value; a null exception falls through to the general path.
                if (future instanceof FailedFuture)
                {
                    Throwable cause = ((FailedFuture) future).getException();
                    if (cause != null)
                    {
                        callback.setException(cause);
                        return;
                    }
                }

                Object value;

                try
                {
                    // Reading the done value either yields the result or throws; the catches below
                    // map each kind of throw onto callback.setException.
                    value = MediaFileUtils.getDoneValue(future);
                }
                catch (ExecutionException e)
                {
                    // ExecutionException only wraps the real failure, so its cause is passed on;
                    // any other throwable, such as a CancellationException, is passed as it is.
                    callback.setException(e.getCause());
                    return;
                }
                catch (Throwable t)
                {
                    callback.setException(t);
                    return;
                }

                callback.setValue(value);
                return;
            }
            // Kind 1: hands the Bundle in payload to the callback held by the target.
            case 1:
            {
                final CallbackHolder callbackHolder = (CallbackHolder) target;

                callbackHolder.callback.onResult((
                        Bundle) payload
                );
                return;
            }
            // Kind 2: logs the id of the work spec and enqueues it on the scheduler's queue;
            // nothing else about the spec is checked here.
            case 2:
            {
                final LogManager logManager = LogManager.getInstance();
                final String tag = Scheduler.TAG;
                final WorkSpec workSpecL = (WorkSpec)payload;
                logManager.info(tag, "Scheduling work " + workSpecL.id);
                ((Scheduler)target).queue.enqueue(workSpecL);

                return;
            }
            // Kind 3: an event with index -1 is appended to the status box with automatic
            // scrolling; any other event, unless silent or blank, is shown as a toast through a
            // kind 4 instance on the UI thread.
            case 3: // StatusListener
            {
                final StatusListener statusListener = (StatusListener) target;
                final TransferEvent transferEvent = (TransferEvent) payload;
                final String msg = (String) transferEvent.message;
                if (transferEvent.index == -1)
                {
                    final StatusBox statusBox = statusListener.box;
                    // handle scrolling
                    final Layout layout = statusBox.getLayout();
                    // These four values are measured before the text is appended, because the
                    // scroll decision below compares the layout height before and after the
                    // append.
                    int scrollyBeforeDraw = 0;
                    int scrollViewHeight = 0;
                    int drawingCacheHeight = 0;
                    int layoutHeightBeforeDraw = 0;
                    // Without a layout or a scroll view there is nothing to measure, the values
                    // stay zero and the scrolling step below is skipped as well.
                    if (layout != null && statusBox.scrollView != null)
                    {
                        scrollyBeforeDraw = statusBox.scrollView.getScrollY();
                        scrollViewHeight = statusBox.scrollView.getHeight();

                        drawingCacheHeight = statusBox.getHeight();
                        layoutHeightBeforeDraw = layout.getHeight();
                    }
                    if (msg != null)
                    {
                        // Carriage returns are removed first, and when the text then ends with the
                        // line separator its last character is cut, so no empty line is left after
                        // the message.
                        String text = msg.replaceAll("\r", "");
                        final String lsep = BuildInfoHelper.lineSeparator;
                        if (text.endsWith(lsep))
                        {
                            text = text.substring(0, text.length() - 1);
                        }
                        // The first message is appended as it is and the label becomes the
                        // separator; later messages get that separator in front unless they
                        // already start with it, so with a separator sep, messages "a" then "b"
                        // give "a" + sep + "b".
                        if (statusBox.label == null)
                        {
                            statusBox.append(text);
                            statusBox.label = lsep;
                        }
                        else if (text.startsWith(statusBox.label))
                        {
                            statusBox.append(text);
                        }
                        else
                        {
                            statusBox.append(statusBox.label + text);
                        }
                    }

                    if (layout != null && statusBox.scrollView != null) {
                        // shift is the expected height of the box after the append: the growth of
                        // the layout plus the box's height measured before it. For example, layout
                        // 500 to 520 with box height 500 gives 520.
                        final int shift = layout.getHeight() - layoutHeightBeforeDraw + drawingCacheHeight;
                        // When everything fits in the visible area the view is kept at the top;
                        // with a scroll view height of 300, a shift of 280 gives scrollTo(0, 0).
                        if (shift <= scrollViewHeight)
                        {
                            statusBox.scrollView.scrollTo(0, 0);
                        }
                        else if (scrollyBeforeDraw + scrollViewHeight >= drawingCacheHeight - statusBox.getLineHeight())
                        {
                            // Follows the new text only when the user was already at the bottom:
                            // with scrollY 200, view 300, box 500 and line height 20, 500 reaches
                            // 480, so it scrolls to 520 - 300 = 220; a user who scrolled up stays
                            // where they were.
                            statusBox.scrollView.scrollTo(0, shift - scrollViewHeight);
                        }
                    }
                }
                else
                {
                    // Silent events and messages that are null or only whitespace produce no
                    // toast.
                    if (!transferEvent.silent && msg != null && (!msg.trim().isEmpty())) {
                        final Activity activity = statusListener.activity;
                        final String s = msg.trim();
                        if (!s.isEmpty()) {
                            // Toasts must be shown from the UI thread, so a kind 4 instance with
                            // the activity as target and the message as payload is posted there;
                            // the boolean argument has no effect.
                            activity.runOnUiThread(new HttpWorker(activity,
                                    msg, 4, false));
                        }
                    }
                }

                return;
            }
            // Kind 4: shows the payload string as a short toast on the target activity.
            case 4: // Activity (a BrowserActivity or a FileChooserActivity screen)
            {
                final Activity browserActivity = (Activity) target;
                final String message = (String) payload;
                try {
                    // An exception from the toast is logged rather than thrown, so it does not
                    // escape run on the UI thread that executes this.
                    Toast.makeText(browserActivity, message, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.e("unnamed.HttpWorker", "Failed to show toast", e);
                }
                return;
            }
            // Kind 5: applies the loaded entries to the browser: refreshes the menu, matches the
            // list or grid view to the configured mode, styles the dividers, fills the adapter,
            // restores the selection and clears the busy state.
            case 5: // LoaderTask
            {
                final LoaderTask loaderTask = (LoaderTask) target;
                ProgressDialog progressDialog = (ProgressDialog) loaderTask.handler;
                final BrowserActivity browser = (BrowserActivity) loaderTask.browser;
                browser.invalidateMenu(true);
                if (browser.viewConfig != null) {
                    try {
                        if (browser.listView != null) {
                            // Mode 3 with a ListView calls applyLayout(true), any other mode with
                            // a GridView calls applyLayout(false), and a view that already matches
                            // its mode is left alone.
                            if (browser.viewConfig.mode == 3 && browser.listView instanceof ListView) {
                                browser.applyLayout(true);
                            } else {
                                if (browser.viewConfig.mode != 3 && browser.listView instanceof GridView) {
                                    browser.applyLayout(false);
                                }
                            }
                            if (browser.listView instanceof ListView) {
                                // An explicit divider colour gives a one-pixel divider of that
                                // colour; otherwise the configured drawable is used, with the
                                // configured height when it is zero or more and one pixel when it
                                // is negative.
                                if (browser.viewConfig.dividerColor != null) {
                                    ((ListView) browser.listView).setDivider(new ColorDrawable(browser.viewConfig.dividerColor));
                                    ((ListView) browser.listView).setDividerHeight(1);
                                } else {
                                    ((ListView) browser.listView).setDivider(browser.viewConfig.divider);
                                    if (browser.viewConfig.dividerHeight >= 0) {
                                        ((ListView) browser.listView).setDividerHeight(browser.viewConfig.dividerHeight);
                                    } else {
                                        ((ListView) browser.listView).setDividerHeight(1);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A failure while switching layouts or styling dividers is only logged, so
                        // the entries below are still delivered.
                        Log.e("unnamed.HttpWorker", e.getMessage(), e);
                    }
                }
                // Prefers the adapter attached to the current view; the adapter kept in the task's
                // context field is used only when the browser returns none.
                EntryAdapter adapter = browser.getBrowserAdapter(browser.listView, true);
                if (adapter == null) {
                    adapter = (EntryAdapter) loaderTask.context;
                }
                browser.loadAds();
                // The payload is the loaded entry list; notifyDataSetChanged is needed so the view
                // redraws with the new entries.
                adapter.setEntries((List<FileEntry>)payload);
                adapter.notifyDataSetChanged();
                // A negative request id means no position to restore; zero or more selects that
                // row.
                if (loaderTask.requestId >= 0) {
                    browser.listView.setSelection(loaderTask.requestId);
                }
                if (browser.useIndeterminateProgress) {
                    browser.setProgressBarIndeterminateVisibility(false);
                }
                // The dialog is dismissed only when the browser is set to use one and it is still
                // showing, so a dialog that is already closed is not dismissed twice.
                if (browser.showProgressDialog && progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Re-enables the list, which kind 14 disables before it starts a load.
                browser.listView.setEnabled(true);
                return;
            }
            // Kind 6: shows the payload text in a dialog titled with the share menu label; the
            // edit field is filled with the same text but hidden, so only the read-only text view
            // is visible.
            case 6: // ShareWorker
            {
                final ShareWorker shareWorker = (ShareWorker) target;
                final ShareMenuClickListener listener = (ShareMenuClickListener) shareWorker.target;
                final LayoutInflater shareInflater = LayoutInflater.from((BrowserActivity) listener.owner.activity);
                final View shareView = shareInflater.inflate(R.layout.singletext_dialog, null);
                final TextView shareTextView = (TextView) shareView.findViewById(R.id.dialog_text);
                final String shareString = (String) payload;
                shareTextView.setText(shareString);
                final EditText shareEditText = (EditText) shareView.findViewById(R.id.dialog_edit);
                shareEditText.setText(shareString);
                shareEditText.setVisibility(View.GONE);
                final AlertDialog.Builder shareBuilder = new AlertDialog.Builder((BrowserActivity) listener.owner.activity);
                shareBuilder.setTitle(((BrowserActivity) listener.owner.activity).getString(R.string.browser_menu_share));
                shareBuilder.setView(shareView);
                // The OK button gets a DismissListener built with 7; the dialog needs no other
                // button to close.
                shareBuilder.setPositiveButton(R.string.settings_ok_button, new DismissListener(7));
                shareBuilder.show();
                return;
            }
            // Kind 7: passes the totals collected by the folder size calculator, bytes, count and
            // folders, to showDetails for the file entry stored on the task.
            case 7:
            {
                final BrowserTask browserTask = (BrowserTask) target;
                final ActionController ac = (ActionController) browserTask.target;
                final FileEntry fileEntry = (FileEntry) browserTask.argument;
                final FolderSizeCalculator calculator = (FolderSizeCalculator) payload;
                ac.showDetails(fileEntry, calculator.bytes, calculator.count, calculator.folders);
                return;
            }
            // Kind 8: loads the folder in payload into the browser's current adapter, passing -1
            // as the last argument.
            case 8: // ActionController
            {
                final BrowserActivity acActivity = (BrowserActivity) ((ActionController) target).activity;
                final EntryAdapter acAdapter = acActivity.getBrowserAdapter(acActivity.listView, false);
                acActivity.loadFolder(acAdapter, (FileEntry) payload, -1);
                return;
            }
            // Kind 9: submits the file task to one of two thread pools, the secondary pool when
            // the task's key already has an existing file in the cache and the primary pool
            // otherwise.
            case 9:
            {
                final ExecutorHolder executorHolder = (ExecutorHolder) payload;
                final ExecutorSpec executorSpec = (ExecutorSpec) executorHolder.spec;
                final FileTask fileTask = (FileTask) target;
                final Cache cache = executorSpec.storage;
                final File file = cache.get((fileTask.key));
                // A cache entry whose file was deleted counts as a miss, so that task goes to the
                // primary pool.
                final boolean cb = (file != null && file.exists());
                final boolean primaryFixed = executorSpec.primaryFixed;
                final int keepAliveTime = executorSpec.keepAliveTime;
                final int maxThreadPoolSize = executorSpec.maxThreadPoolSize;
                final int coreThreadPoolSize = executorSpec.coreThreadPoolSize;
                // A pool that is not marked fixed and has been shut down is replaced with a new
                // one of the configured sizes before use, because a shut-down executor rejects new
                // tasks.
                if (!primaryFixed && ((ThreadPoolExecutor) executorHolder.primary).isShutdown()) {
                    executorHolder.primary = MapCodec.newPool(coreThreadPoolSize, maxThreadPoolSize, keepAliveTime);
                }
                final boolean secondaryFixed = executorSpec.secondaryFixed;
                // Both pools are rebuilt from the same core size, maximum size and keep-alive
                // values.
                if (!secondaryFixed && ((ThreadPoolExecutor) executorHolder.secondary).isShutdown()) {
                    executorHolder.secondary = MapCodec.newPool(coreThreadPoolSize, maxThreadPoolSize, keepAliveTime);
                }
                if (cb) {
                    ((ThreadPoolExecutor) executorHolder.secondary).execute(fileTask);
                } else {
                    ((ThreadPoolExecutor) executorHolder.primary).execute(fileTask);
                }
                return;
            }
            // Kind 10: drains the message loop, running the task in payload and then each task it
            // polls, until the loop is empty or it yields to the dispatcher.
            case 10:
            {
                final MessageLoop messageLoop = (MessageLoop) target;
                final Dispatcher dispatcher = messageLoop.queue;
                int i = 0;
                // after 16 tasks, hand the loop back to the dispatcher if it asks for it
                do {
                    // A throwing task is reported and the loop goes on with the next one, so one
                    // failure does not stop the tasks queued behind it.
                    try {
                        ((Runnable) payload).run();
                    } catch (Throwable t3) {
                        ErrorReporter.report(Severity.ERROR, t3);
                    }
                    final Runnable runnable = messageLoop.poll();
                    // An empty loop ends the run without rescheduling; whoever adds the next task
                    // must start the loop again.
                    if (runnable == null) {
                        return;
                    }
                    // Keeping the polled task in payload means that when the loop yields, the
                    // rescheduled run starts with that task and nothing polled is lost.
                    payload = runnable;
                } while (++i < 16 || !dispatcher.hasWaiting());
                // Reached only after at least 16 tasks and when the dispatcher reports waiting
                // work: the 16th task runs, the 17th is polled and stored, i becomes 16 and
                // hasWaiting decides.
                dispatcher.reschedule(messageLoop, this);
                return;
            }
            // Kind 11: handles one HTTP request on the socket in payload, then closes it.
            case 11: // WebServer
            {
                try
                {
                    String postLine = "";
                    InputStream is = ((Socket) this.payload).getInputStream();
                    if (is == null)
                    {
                        return;
                    }
                    // Headers are parsed only from this first read of at most 8192 bytes; the rest
                    // of the body is read later in 512-byte chunks.
                    byte[] buf = new byte[8192];
                    int rlen = is.read(buf, 0, 8192);
                    // A closed or empty connection gets no response at all.
                    if (rlen <= 0)
                    {
                        return;
                    }

                    ByteArrayInputStream hbis = new ByteArrayInputStream(buf, 0, rlen);
                    BufferedReader hin = new BufferedReader(new InputStreamReader(hbis));
                    Properties pre = new Properties();
                    Properties parms = new Properties();
                    Properties header = new Properties();
                    Properties files = new Properties();

                    // May abort through sendError on a malformed request line; that throw lands in
                    // the Exception catch at the end of this case.
                    parseRequest(hin, pre, parms, header);
                    String method = pre.getProperty("method");
                    String uri = pre.getProperty("uri");
                    // parseRequest lower-cases header names, so this lookup matches any casing the
                    // client sent.
                    String contentLength = header.getProperty("content-length");
                    long size;
                    if (contentLength != null)
                    {
                        try
                        {
                            // A value that does not fit an int, or is not a number, is treated
                            // like a missing length.
                            size = Integer.parseInt(contentLength);
                        }
                        catch (NumberFormatException ex)
                        {
                            size = Long.MAX_VALUE;
                        }
                    }
                    else
                    {
                        // Long.MAX_VALUE marks an unknown length; it is replaced below when the
                        // whole request came in the first read.
                        size = Long.MAX_VALUE;
                    }

                    // find the blank line (CR LF CR LF) that ends the header
                    int splitbyte = 0;
                    boolean sbfound = false;
                    while (splitbyte < rlen)
                    {
                        // The test advances splitbyte as it matches, so on success it points at
                        // the final LF. For "GET / HTTP/1.0\r\n\r\nabc" (rlen 21) the CR at 14
                        // matches 15, 16 and 17, and 17 + 1 = 18 is where "abc" starts.
                        if (buf[splitbyte] == 13 && splitbyte + 3 < rlen && buf[++splitbyte] == 10 && buf[++splitbyte] == 13 && buf[++splitbyte] == 10)
                        {
                            sbfound = true;
                            break;
                        }
                        splitbyte++;
                    }
                    // Without a terminator the loop ends at rlen, so splitbyte becomes rlen + 1
                    // and no body bytes are copied.
                    splitbyte++;

                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    // Body bytes that arrived with the headers are kept, so the reads below only
                    // append what is still missing.
                    if (splitbyte < rlen)
                    {
                        body.write(buf, splitbyte, rlen - splitbyte);
                    }

                    if (splitbyte < rlen)
                    {
                        // Counts the bytes already held: with content-length 10 and 3 body bytes
                        // in the buffer, size becomes 10 - (3 + 1) = 6 before the loop reads more.
                        size -= (long) (rlen - splitbyte + 1);
                    }
                    else if (!sbfound || size == Long.MAX_VALUE)
                    {
                        // With no terminator or no usable length there is nothing more to wait
                        // for, so the read loop below is skipped.
                        size = 0L;
                    }

                    byte[] chunk = new byte[512];
                    // Ends at end of stream, where read returns -1, or once the remaining size is
                    // used up; a chunk may read past it, and that extra goes into the body too.
                    while (rlen >= 0 && size > 0L)
                    {
                        rlen = is.read(chunk, 0, 512);
                        size -= (long) rlen;
                        if (rlen > 0)
                        {
                            body.write(chunk, 0, rlen);
                        }
                    }

                    // The body is read twice: as raw bytes for multipart offsets and PUT files,
                    // and as text through the reader for form fields.
                    byte[] fbuf = body.toByteArray();
                    ByteArrayInputStream bin = new ByteArrayInputStream(fbuf);
                    BufferedReader in = new BufferedReader(new InputStreamReader(bin));

                    if (method.equalsIgnoreCase("POST"))
                    {
                        String contentType = header.getProperty("content-type");
                        // Splitting on semicolons and spaces gives the media type first, then
                        // tokens such as boundary=value.
                        StringTokenizer st = new StringTokenizer(contentType == null ? "" : contentType, "; ");
                        String contentTypeValue;
                        if (st.hasMoreTokens())
                        {
                            contentTypeValue = st.nextToken();
                        }
                        else
                        {
                            contentTypeValue = "";
                        }

                        if (contentTypeValue.equalsIgnoreCase("multipart/form-data"))
                        {
                            // sendError never returns, so the tokens below are read only when the
                            // boundary is present.
                            if (!st.hasMoreTokens())
                            {
                                sendError("400 Bad Request", "BAD REQUEST: Content type is multipart/form-data but boundary missing. Usage: GET /example/file.html");
                            }
                            String boundaryExp = st.nextToken();
                            StringTokenizer bst = new StringTokenizer(boundaryExp, "=");
                            // Exactly one '=' is accepted: "boundary=abc" gives the two tokens
                            // "boundary" and "abc", and the second is used.
                            if (bst.countTokens() != 2)
                            {
                                sendError("400 Bad Request", "BAD REQUEST: Content type is multipart/form-data but boundary syntax error. Usage: GET /example/file.html");
                            }
                            bst.nextToken();
                            String boundary = bst.nextToken();
                            parseMultipart(boundary, fbuf, in, parms, files);
                        }
                        else
                        {
                            // A non-multipart POST is read as text until a chunk leaves the
                            // collected text ending in CR LF or the stream ends, then decoded as
                            // URL-encoded form parameters.
                            char[] pbuf = new char[512];
                            int read = in.read(pbuf);
                            while (read >= 0 && !postLine.endsWith("\r\n"))
                            {
                                postLine = postLine + String.valueOf(pbuf, 0, read);
                                read = in.read(pbuf);
                            }
                            decodeParms(postLine.trim(), parms);
                        }
                    }

                    if (method.equalsIgnoreCase("PUT"))
                    {
                        // The PUT body is written to a temporary file and its path, or "" for an
                        // empty body, is stored under the key content.
                        files.put("content", writeTempFile(fbuf, 0, body.size()));
                    }

                    // serve receives the decoded URI, the method, the lower-cased headers,
                    // parameters from both the query and the body, and the saved file paths.
                    Response response = ((WebServer) target).serve(uri, method, header, parms, files);
                    sendResponse2((String) response.status, (String) response.mimeType, (Properties) response.header, (InputStream) response.data, method);

                    // sendResponse2 has already closed the socket's output stream; this closes the
                    // input side as well.
                    in.close();
                    is.close();
                    return;
                }
                catch (IOException ioe)
                {
                    // A read failure gets a 500 response; sendError's own InterruptedException,
                    // and anything else it throws, is swallowed here because the request is over
                    // anyway.
                    try
                    {
                        sendError("500 Internal Server Error", "SERVER INTERNAL ERROR: IOException: " + ioe.getMessage());
                    }
                    catch (Throwable t)
                    {
                    }
                    return;
                }
                catch (Exception e)
                {
                    // sendError ends the request by throwing an InterruptedException
                    if (!(e instanceof InterruptedException))
                    {
                        // Any other exception closes the socket and propagates out of run, ending
                        // this connection's thread.
                        try { ((Socket) this.payload).close(); } catch (Throwable t) { }
                        throw e;
                    }
                    // An InterruptedException here comes from sendError, which has already written
                    // the error response, so the request simply ends.
                    return;
                }
            }

            // Kind 12: sets the progress view's info text to the payload string.
            case 12: // ProgressView
            {
                final ProgressView progressView = (ProgressView) target;
                final String status = (String) payload;
                progressView.infoText.setText(status);
                return;
            }
            // Kind 13: detaches the activity's progress view from the transfer in payload so it no
            // longer receives updates, and clears the view's controller; a null payload does
            // nothing.
            case 13: // ProgressCallback
            {
                final ProgressCallback progressCallback = (ProgressCallback) target;
                final Cancelable c = (Cancelable) payload;
                if (c != null)
                {
                    // The view may be absent from the current layout, so each step that uses it
                    // checks for null.
                    ProgressView progressView = (ProgressView) progressCallback.connection.activity.findViewById(R.id.progress_view);
                    SMBTransfer transfer = (SMBTransfer) c;
                    if (progressView != null)
                        transfer.listeners.remove(progressView);
                    if (progressView != null)
                        progressView.setController(null);
                }

                return;
            }
            // Kind 14: shows the number of search results, disables the list, turns on the
            // indeterminate progress indicator and starts an SmbWorker with the results and 3.
            case 14: // SearchResultActivity
            {
                final List results = (List) payload;
                final SearchResultActivity sra = (SearchResultActivity) target;
                if (sra.resultCountView != null && results != null) {
                    // The count is turned into a string before formatting, so the string
                    // resource's placeholder gets plain digits rather than a localized number
                    // format.
                    final String format = MessageFormat.format(sra.getResources().getString(R.string.browser_menu_search_result), new Object[] { String.valueOf(results.size()) });
                    sra.resultCountView.setText((CharSequence)format);
                    if (sra.viewConfig != null) {
                        // The text size is given in pixels as the base size times the view
                        // config's scale.
                        sra.resultCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sra.textSize * sra.viewConfig.scale);
                    }
                }
                final EntryAdapter resultsAdapter = sra.getBrowserAdapter(sra.listView, false);
                // The list stays disabled while the worker runs; kind 5 enables it again.
                sra.listView.setEnabled(false);
                if (sra.useIndeterminateProgress) {
                    sra.setProgressBarIndeterminateVisibility(true);
                }
                new SmbWorker((BrowserActivity)sra, resultsAdapter, results, 3).start();
                return;
            }
            // Kind 15: runs the target task and then releases the guard under its lock; the
            // finally block releases it even when the task throws, and the throwable still
            // propagates.
            case 15:
            {
                final Runnable runnable = (Runnable) target;
                try {
                    runnable.run();
                } finally {
                    synchronized (((ReleaseGuard) payload).lock) {
                        ((ReleaseGuard)payload).release();
                    }
                }
                return;
            }
            // Kind 16: finds the work spec for the id in payload and, when the spec is periodic,
            // records it as pending and creates a work task for it.
            case 16: // RegistryTask
            {
                final RegistryTask registryTask = (RegistryTask) target;
                final WorkRegistry registry = registryTask.owner.registry;
                final String workSpecId = (String) payload;
                // The registry lock is held only for the lookup; the spec is copied out so the
                // second lock is never taken while the first is held.
                synchronized (registry.lock) {
                    final WorkerRecord workerRecord = registry.findRecord(workSpecId);
                    if (workerRecord != null) {
                        workSpec = workerRecord.workSpec;
                    }
                }
                // An unknown id or a one-time spec does nothing here.
                if (workSpec != null && workSpec.isPeriodic()) {
                    synchronized (registryTask.lock) {
                        // Both maps are keyed by the same KeyFactory key, and both are updated
                        // under the task's lock, so readers holding that lock see the spec and its
                        // task together.
                        registryTask.pendingWork.put(KeyFactory.keyFor(workSpec), workSpec);
                        final WorkTask workTask = WorkTaskFactory.create(registryTask.config, workSpec, (TokenResolver)registryTask.builder.tokenResolver, registryTask);
                        registryTask.futures.put(KeyFactory.keyFor(workSpec), workTask);
                    }
                }
                return;
            }
            // Kind 17: shows the loaded bitmap in the image view held by the loader task, then
            // hands document, context, bitmap and view to ResourceIds.loadInto.
            case 17: // LoaderTask
            {
                final LoaderTask loaderTask = (LoaderTask)target;
                final ImageView loaderImageView = (ImageView) loaderTask.browser;
                final Bitmap loaderBitmap = (Bitmap) payload;
                loaderImageView.setImageBitmap(loaderBitmap);
                ResourceIds.loadInto(loaderTask.document, (Context)loaderTask.context, loaderBitmap, loaderImageView);
                return;
            }
            // Kind 18: cancels the payload; a failed cancel is logged and run returns normally.
            case 18:
            {
                final ServiceCallbacks serviceCallbacks = (ServiceCallbacks) target;
                final Cancelable cancelable = (Cancelable) payload;
                try {
                    cancelable.cancel();
                } catch (Throwable t5) {
                    Log.e("unnamed.HttpWorker", "Unable to cancel active transfer controller", t5);
                }
                return;
            }
            // Kind 19: waits for the worker's ForegroundInfo, posts a notification update on the
            // notifier's executor and makes the result future follow that update.
            case 19: // ForegroundRunner
            {
                final ForegroundRunner foregroundRunner2 = (ForegroundRunner)target;
                final ValueFuture resultFuture = foregroundRunner2.resultFuture;
                // Once the result future is cancelled nothing more is done, not even waiting on
                // the payload future.
                if (resultFuture.value instanceof CancelledValue) {
                    return;
                }
                try {
                    final ForegroundInfo foreground = (ForegroundInfo) ((ValueFuture) payload).get();
                    // A worker marked important must supply ForegroundInfo; the exception thrown
                    // here is caught below and becomes the result future's failure.
                    if (foreground == null) {
                        final RuntimeException t6 = new IllegalStateException("Worker was marked important (" + ((ForegroundRunner)target).spec.workerClassName + ") but did not provide ForegroundInfo");
                        throw t6;
                    }
                    final LogManager instance = LogManager.getInstance();
                    final String tag = ForegroundRunner.TAG;
                    final ForegroundRunner foregroundRunner3 = (ForegroundRunner)target;
                    instance.info(tag, "Updating notification for " + foregroundRunner3.spec.workerClassName);
                    final ForegroundRunner foregroundRunner4 = (ForegroundRunner)target;
                    final ValueFuture resultFuture2 = foregroundRunner4.resultFuture;
                    final ForegroundNotifier notifier = foregroundRunner4.notifier;
                    final Context context = foregroundRunner4.context;
                    final UUID id = foregroundRunner4.request.getId();
                    final ValueFuture valueFuture = new ValueFuture();
                    // The update runs on the notifier's executor; valueFuture receives its
                    // outcome, and setFuture makes resultFuture complete with that same outcome.
                    notifier.executor.execute(new NotifyTask(notifier, valueFuture, id, foreground, context, 2));
                    resultFuture2.setFuture(valueFuture);
                    return;
                }
                catch (Throwable input) {
                    // Failures from get, from the null check or from posting the update all end in
                    // the result future rather than escaping run.
                    final ForegroundRunner foregroundRunner7 = (ForegroundRunner)target;
                    foregroundRunner7.resultFuture.setException(input);
                    return;
                }
            }
            // Kind 20: calls getForegroundInfo on the worker and completes the payload future with
            // its value or with whatever it threw.
            case 20: // Worker
            {
                final ValueFuture resultFuture = (ValueFuture) payload;
                try {
                    resultFuture.setValue(((Worker) target).getForegroundInfo());
                    return;
                } catch (Throwable t7) {
                    resultFuture.setException(t7);
                    return;
                }
            }
            case 21: // WorkerRecord
                startWorker();
                return;
            case 22: // WorkerRecord
                handleWorkResult();
                return;
            case 23: // ConnectionHolder
                connectToService();
                return;
            case 24: // SignInCoordinator
                handleSignInResult();
                return;
            // Kind 25: encodes the request's config together with the target and passes it to the
            // remote loadAd; a RemoteException is only logged.
            case 25:
            {
                final AdLoadRequest adLoadRequest = (AdLoadRequest) payload;
                final AdLoadTarget adLoadTarget = (AdLoadTarget) target;
                try {
                    adLoadRequest.remote.loadAd(Base64Codec.encode(adLoadRequest.config, adLoadTarget));
                } catch (RemoteException cause) {
                    final String msg = "Failed to load ad.";
                    DebugLog.error("HttpWorker", msg, cause);
                }
                return;
            }
            case 26:
                addFirstToQueue();
                return;
            // Kind 27: wraps the listener in a callback, registers it on the service owner's event
            // bus under 25 and flushes the bus.
            case 27:
            {
                final AdRequestHolder adRequestHolder = (AdRequestHolder) payload;
                final Listener listener = (Listener) target;
                final String tag = Version.TAG;
                final ServiceWrapper service = adRequestHolder.service;
                final CallbackWrapper callbackWrapper = new CallbackWrapper(listener);
                final EventBus eventBus = service.owner.eventBus;
                eventBus.register(25, callbackWrapper);
                eventBus.flush();
                return;
            }
            case 28:
                dispatchRequest();
                return;
            // Every kind without its own case, above 28 or negative, submits the target update to
            // the service owner's update queue.
            default:
            {
                final AdRequestHolder adRequestHolder = (AdRequestHolder) payload;
                final Update update = (Update)target;
                final String tag = Version.TAG;
                adRequestHolder.service.owner.updates.submit(update);
                return;
            }
        }
    }

    @Override
    public String toString()
    {
        // Kind 0 describes itself by the callback it completes; every other kind uses the default
        // Object form.
        switch (this.kind)
        {
            case 0:
            {
                // The helper starts with the class's simple name; one node holding the callback is
                // linked after the helper's current tail and becomes the new tail before the text
                // is built.
                ToStringHelper helper = new ToStringHelper(HttpWorker.class.getSimpleName());
                FutureCallback callback = (FutureCallback) target;
                ToStringNode node = new ToStringNode();

                ((ToStringNode) helper.tail).next = node;
                helper.tail = node;
                node.value = callback;
                return helper.toString();
            }

            default:
                return super.toString();
        }
    }

    /**
     * Creates a job without starting a thread: the caller runs it or posts it, as kind 3 does with
     * runOnUiThread.
     */
    public HttpWorker(Object target, Object payload, int kind, boolean flag)
    {
        // flag is not used
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Same fields as the constructor above, with the arguments in a different order: kind first
     * and target last.
     */
    public HttpWorker(int kind, Object payload, Object target)
    {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
    }

    /**
     * Writes noOfBytes bytes of body, starting at startOffset, into a new file in the cache
     * directory and returns its absolute path; zero or negative lengths, and any failure, return
     * "" instead.
     */
    public static String writeTempFile(byte[] body, int startOffset, int noOfBytes)
    {
        if(noOfBytes <= 0)
            return "";


        String path = BuildInfoHelper.getCacheDir(false).getAbsolutePath();
        try
        {
            // The prefix is "temporary" and the empty suffix means the name gets no extension.
            File temp = File.createTempFile("temporary", "", new File(path));
            OutputStream fstream = new FileOutputStream(temp);
            try
            {
                fstream.write(body, startOffset, noOfBytes);
            }
            finally
            {
                // Closing in finally releases the file even when write fails; that failure then
                // lands in the catch below and "" is returned.
                fstream.close();
            }
            return temp.getAbsolutePath();
        }
        catch(Exception e)
        {
            Log.e("unnamed.HttpWorker", "Error: " + e.getMessage());
            return "";
        }
    }

    /**
     * Parses the request line and headers: method and decoded URI go into pre, query parameters
     * into parms, and lower-cased header names into headers; an empty stream returns with pre left
     * empty.
     */
    public void parseRequest( BufferedReader in, Properties pre, Properties parms,
            Properties headers )
    {
        try
        {
            String line = in.readLine();
            if (line == null)
            {
                return;
            }

            StringTokenizer st = new StringTokenizer( line );
            // Each sendError here aborts parsing by throwing, so the following nextToken runs only
            // when the token exists.
            if (!st.hasMoreTokens() )
                sendError("400 Bad Request", "BAD REQUEST: Syntax error. Usage: GET /example/file.html");

            String method = st.nextToken();
            pre.put( "method", method );

            if (!st.hasMoreTokens())
                sendError("400 Bad Request", "BAD REQUEST: Missing URI. Usage: GET /example/file.html");

            String uri = st.nextToken();
            // The query is split off at the first '?' before anything is decoded, so an encoded
            // %3F in the path stays part of the path.
            int qmi = uri.indexOf( '?' );
            if ( qmi >= 0 )
            {
                decodeParms(uri.substring(qmi+1), parms);
                uri = decodePercent(uri.substring(0, qmi));
            }
            else
            {
                uri = decodePercent(uri);
            }

            // Headers are read only when the request line has a third token, the protocol version;
            // "GET /" alone is parsed with no headers.
            if (st.hasMoreTokens())
            {
                String s = in.readLine();
                while ( s != null && s.trim().length() > 0 )
                {
                    int p = s.indexOf( ':' );
                    // Lines without a colon are skipped, and a repeated header name keeps only its
                    // last value.
                    if ( p >= 0 )	headers.put( s.substring(0,p).trim().toLowerCase(), s.substring(p+1).trim());
                    s = in.readLine();
                }
            }

            pre.put("uri", uri);
        }
        catch (IOException ioe)
        {
            // The IOException comes from reading an in-memory buffer; sendError answers 500 and
            // aborts the request.
            sendError("500 Internal Server Error", "SERVER INTERNAL ERROR: IOException: " + ioe.getMessage());
        }
    }

    /**
     * Decodes the Multipart Body data and put it
     * Into Key/Value pairs.
     */
    public void parseMultipart(String boundary, byte[] buf, BufferedReader in, Properties parms, Properties files) {
        try
        {
            // Counts the text-side boundary lines seen, starting at 1, so that for a file part
            // boundaries[boundarycount-2] is its opening boundary and boundaries[boundarycount-1]
            // the next one.
            int boundarycount=1;
            byte[] boundary_bytes= boundary.getBytes();
            int boundary_idx=0;
            Vector<Integer> boundaryloc=new Vector<Integer>();
            int line_fence=-1;
            int p;
            // Finds the offset of each occurrence of the boundary bytes in buf; line_fence is the
            // index of the first boundary byte, not of the two dashes in front of it.
            for(int i=0; i<buf.length; i++)
            {
                if (buf[i] == boundary_bytes[boundary_idx]) {
                    if(boundary_idx == 0)
                        line_fence = i;
                    boundary_idx ++;
                    if(boundary_idx == boundary_bytes.length) {
                        // found a boundary
                        boundaryloc.addElement(Integer.valueOf(line_fence));
                        boundary_idx = 0;
                        line_fence = -1;
                    }
                } else {
                    // On a mismatch, i is rewound so the loop's i++ restarts one byte after the
                    // failed match began. For boundary "ab" in "aab": index 0 matches, index 1
                    // fails, i goes back to 0, and the match at 1 and 2 records offset 1.
                    i -= boundary_idx;
                    boundary_idx = 0;
                    line_fence = -1;
                }

            }

            // get boundary locations in byte[] buf
            int[] boundaries = new int[boundaryloc.size()];
            for(int i=0; i<boundaries.length; i++)
            {
                boundaries[i] = boundaryloc.elementAt(i).intValue();
            }

            // The text lines are walked alongside the byte offsets; file contents are cut from
            // buf, while field values come from these lines.
            String mpline = in.readLine();
            while (mpline != null)
            {
                // Each part must start on a line containing the boundary, otherwise the request is
                // rejected with 400.
                if (mpline.indexOf(boundary) == -1) {
                    sendError("400 Bad Request", "BAD REQUEST: Content type is multipart/form-data but next chunk does not start with boundary. Usage: GET /example/file.html");
                }
                boundarycount ++;
                Properties item = new Properties();
                mpline = in.readLine();
                // Part headers end at the first blank line; their names are lower-cased like the
                // request headers.
                while (mpline != null && mpline.trim().length() > 0)
                {
                    int p2 = mpline.indexOf(':');
                    if (p2 != -1)
                        item.put(mpline.substring(0, p2).trim().toLowerCase(), mpline.substring(p2 + 1).trim());
                    mpline = in.readLine();
                }
                // A stream that ends inside the part headers leaves the part unused, and the outer
                // loop then stops.
                if (mpline != null)
                {
                    String contentDisposition = item.getProperty("content-disposition");
                    if (contentDisposition == null)
                        sendError("400 Bad Request", "BAD REQUEST: Content type is multipart/form-data but no content-disposition info found. Usage: GET /example/file.html");

                    StringTokenizer st = new StringTokenizer( contentDisposition, "; " );
                    Properties disposition = new Properties();
                    while ( st.hasMoreTokens())
                    {
                        String token = st.nextToken();
                        int p3 = token.indexOf( '=' );
                        if (p3 != -1)
                            disposition.put( token.substring(0,p3).trim().toLowerCase(), token.substring(p3+1).trim());
                    }
                    String pname = disposition.getProperty("name");
                    // Drops the first and last characters, the quotes around the name:
                    // name="field" gives field.
                    pname = pname.substring(1,pname.length()-1);

                    String value = "";
                    // A part without its own content type is a plain field, whose value is the
                    // text of its lines up to the next boundary line.
                    if (item.getProperty("content-type") == null)
                    {
                        while (mpline != null && mpline.indexOf(boundary) == -1)
                        {
                            mpline = in.readLine();
                            if ( mpline != null)
                            {
                                // On the boundary line only the text before pos - 2 is kept,
                                // dropping the two dashes: "--xyz" has pos 2 and adds "". Lines
                                // are joined with no separator between them.
                                int pos = mpline.indexOf( boundary );
                                if (pos == -1)
                                    value+=mpline;
                                else
                                    value+=mpline.substring(0,pos-2);
                            }
                        }
                    }
                    else
                    {
                        // A file part needs a byte offset for the boundary after it; if fewer
                        // boundaries were found, the request ends with a 500 response.
                        if (boundarycount > boundaryloc.size())
                            sendError("500 Internal Server Error", "Error processing request");
                        // skip the part headers up to the blank line (CR LF CR LF)
                        for(p = boundaries[boundarycount-2]; p<buf.length; p++)
                        {
                            // Skips the part headers; the test advances p as it matches, so on
                            // success p points at the final LF of the blank line.
                            if (buf[p] == 13 && buf[++p] == 10 && buf[++p] == 13 && buf[++p] == 10)
                                break;
                        }
                        // Moves to the first content byte; the length excludes the CR LF and the
                        // two dashes before the next boundary: content at 100 and next boundary at
                        // 130 gives 130 - 100 - 4 = 26 bytes.
                        p++;
                        // write the buffer into disk as a temp file.
                        String cpre = writeTempFile(buf, p, boundaries[boundarycount-1]-p-4);
                        files.put(pname, cpre);
                        // go to next boundary.
                        String fname = disposition.getProperty("filename");
                        // The quoted filename has its quotes removed and becomes the parameter
                        // value, while files maps the field name to the temporary file path.
                        fname = fname.substring(1,fname.length()-1);
                        value = fname;
                        // Moves the text reader to the next boundary line, so the outer loop's
                        // check sees it.
                        do
                        {
                            mpline = in.readLine();
                        }
                        while (mpline != null && mpline.indexOf(boundary) == -1);
                    }

                    // Later parts with the same name overwrite earlier ones.
                    parms.put(pname, value);
                }
            }
        }
        catch (IOException ioe)
        {
            sendError("500 Internal Server Error", "SERVER INTERNAL ERROR: IOException: " + ioe.getMessage());
        }
    }

    /**
     * Decodes parameters in percent-encoded URI-format
     * ( e.g. "name=Jack%20Daniels&pass=Single%20Malt" ) and
     * adds them to given Properties. NOTE: this doesn't support multiple
     * identical keys due to the simplicity of Properties -- if you need multiples,
     * you might want to replace the Properties with a Hastable of Vectors or such.
     */
    public void decodeParms( String parms, Properties p )
    {
        // A null string adds nothing; an empty one yields no tokens and adds nothing either.
        if(parms==null)
            return;

        StringTokenizer st = new StringTokenizer(parms, "&");
        while ( st.hasMoreTokens())
        {
            String e = st.nextToken();
            int sep = e.indexOf( '=' );
            // Pieces without '=' are ignored; names are trimmed after decoding, values are not,
            // and a repeated name keeps its last value.
            if(sep >= 0)
                p.put(decodePercent( e.substring( 0, sep ) ).trim(),
                        decodePercent( e.substring( sep+1 ) ));
        }
    }

    /**
     * Returns a percent-decoded String.
     */
    public String decodePercent(String str)
    {
        try
        {
            StringBuffer sb = new StringBuffer();
            for(int i=0; i<str.length(); i++)
            {
                char c = str.charAt( i );
                switch ( c )
                {
                    case '+':
                        sb.append( ' ' );
                        break;
                    case '%':
                        // A run of consecutive %XX escapes is gathered into bytes and decoded as
                        // UTF-8 in one go, so "%C3%A9" becomes the single character é instead of
                        // two broken ones.
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        while (i < str.length() && str.charAt(i) == '%')
                        {
                            bytes.write(Integer.parseInt( str.substring(i+1,i+3), 16 ));
                            i += 3;
                        }
                        // The inner loop stops one past the last escape, so stepping back keeps
                        // the for loop's i++ from skipping the next character.
                        i--;
                        sb.append(new String(bytes.toByteArray(), "UTF-8"));
                        break;
                    default:
                        sb.append( c );
                        break;
                }
            }
            return new String( sb.toString());
        }
        catch( Exception e )
        {
            // A truncated or non-hex escape such as "%4" or "%zz" throws in parseInt or substring;
            // sendError then aborts, so the null below is never actually returned.
            sendError("400 Bad Request", "BAD REQUEST: Bad percent-encoding.");
            return null;
        }
    }

    /**
     * Sends a plain text error response and aborts the request: it never returns
     * normally but throws an InterruptedException unchecked.
     */
    public void sendError(String status, String msg)
    {
        try
        {
            // "GET" as the method makes sure the message body is written, since only HEAD
            // suppresses it.
            sendResponse2(status, "text/plain", null, new ByteArrayInputStream(msg.getBytes()), "GET");
            throw new InterruptedException();
        }
        catch (Throwable throwable)
        {
            // Whatever happened, sending succeeded or failed, leaves here as an unchecked throw,
            // so callers can rely on sendError never returning.
            throw rethrow(throwable);
        }
    }

    /**
     * Sends given response to the socket.
     */
    public void sendResponse2(String status, String mime, Properties header, InputStream data, String reqMeth)
    {
        // The socket is closed on every path that ends in a normal return or an IOException:
        // either out.close closes it, or the catch does.
        Socket mySocket = (Socket) payload;
        try
        {
            if(status == null)
                throw new Error("sendResponse(): Status can't be null.");

            OutputStream out = mySocket.getOutputStream();
            PrintWriter pw = new PrintWriter(out);
            // The response always claims HTTP/1.0 and sends no Content-Length, so the client reads
            // the body until the connection closes.
            pw.print("HTTP/1.0 " + status + "\r\n");

            if(mime != null)
                pw.print("Content-Type: " + mime + "\r\n");

            // The Date header is added unless the supplied headers contain exactly the key "Date";
            // Properties lookup is case-sensitive, so "date" would not suppress it.
            if(header == null || header.getProperty("Date")==null)
                pw.print("Date: "+WebServer.DATE_FORMAT.format(new Date())+"\r\n");

            if(header != null)
            {
                Enumeration e = header.keys();
                while(e.hasMoreElements())
                {
                    String key = (String)e.nextElement();
                    String value = header.getProperty(key);
                    pw.print(key + ": " + value+"\r\n");
                }
            }

            // The blank line ends the headers; the PrintWriter is flushed before the body is
            // written directly to the raw stream, so the two outputs stay in order.
            pw.print("\r\n");
            pw.flush();

            if(data!=null && !reqMeth.equalsIgnoreCase("HEAD"))
            {
                byte[] buff=new byte[WebServer.BUFFER_SIZE];
                while (true)
                {
                    int read = data.read(buff,0,WebServer.BUFFER_SIZE);
                    // A read of zero is treated like end of stream, which ends the copy.
                    if (read <= 0)
                        break;
                    out.write(buff, 0, read);
                }
            }

            out.flush();
            // Closing the stream from Socket.getOutputStream also closes the socket, which tells
            // the client the body is complete.
            out.close();
            if(data!=null)
                data.close();

        }
        catch(IOException ioe)
        {
            // Couldn't write? No can do.
            try { mySocket.close(); } catch( Throwable t ) {}
            // Write failures are not reported to the caller; the socket and the data stream are
            // closed quietly instead.
            try { if (data != null) data.close(); } catch( Throwable t ) {}
        }
    }

    /**
     * The cast to T is erased at runtime, so the throwable is thrown as it is, checked or not,
     * without being wrapped; the RuntimeException return type only lets callers write throw
     * rethrow(...) so the compiler sees the path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T
    {
        throw (T) throwable;
    }
}
