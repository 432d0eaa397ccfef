package unnamed;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioDescriptor;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.util.Preconditions;

import com.google.common.util.concurrent.ListenableFuture;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import alretor.andsmb.R;

public abstract class MediaFileUtils {
    public static final int DEFAULT_VALUE = 0;
    public static Boolean cachedFlag;
    public static final NamedSymbol NO_DECISION = new NamedSymbol("NO_DECISION", 2);
    public static final byte[] VERSION_015 = new byte[]{48, 49, 53, 0};
    public static final byte[] VERSION_010 = new byte[]{48, 49, 48, 0};
    public static final byte[] VERSION_009 = new byte[]{48, 48, 57, 0};
    public static final byte[] VERSION_005 = new byte[]{48, 48, 53, 0};
    public static final byte[] VERSION_001 = new byte[]{48, 48, 49, 0};
    public static final byte[] VERSION_001_ALT = new byte[]{48, 48, 49, 0};
    public static final byte[] VERSION_002 = new byte[]{48, 48, 50, 0};
    public static final ConfigFlag SDK_CSI_SERVER = new ConfigFlag("gads:sdk_csi_server", "https://csi.gstatic.com/csi", 4);
    public static final IndexedAction DEFAULT_ACTION = new IndexedAction(29);
    public static final IndexedTask DEFAULT_TASK = new IndexedTask(20);
    public static final IndexedHandler DEFAULT_HANDLER = new IndexedHandler(11);

    public static TaskFuture submitCallable(Callable task, Executor executor) {
        TaskFuture future = new TaskFuture(task);
        executor.execute(future);
        return future;
    }

    public static TextView createTextView(Context context, String text, int textApperance, int color, float marginBottomDp, String resourceName) {
        TextView textView = new TextView(context);
        textView.setTag(resourceName);
        // The size must be set before the margin params below copy it; -2 is WRAP_CONTENT.
        setLayoutSize(textView, -2, -2);

        ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new TableRow.LayoutParams();
        }
        ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(layoutParams);
        // Converts the dp margin to pixels for this display.
        marginLayoutParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginBottomDp, textView.getResources().getDisplayMetrics());
        textView.setLayoutParams(marginLayoutParams);
        textView.setTextAppearance(context, textApperance);
        textView.setTextColor(color);
        textView.setText(text);
        return textView;
    }

    /**
     * Skips 11 fixed bits, then reads two flags before either optional field, so both flags
     * precede the fields: 5 bits follow when the first is set, 6 when the second is.
     */
    public static void skipLeadingFlags(BitReader reader) {
        reader.skipBits(3);
        reader.skipBits(8);
        boolean firstFlag = reader.readBit();
        boolean secondFlag = reader.readBit();
        if (firstFlag) {
            reader.skipBits(5);
        }
        if (secondFlag) {
            reader.skipBits(6);
        }
    }

    /**
     * Reads an escape-coded count: firstWidth bits, plus secondWidth more bits when the first field is all ones,
     * plus thirdWidth more when that one is all ones too. Example with widths 5, 8, 16: a first field of
     * 31 followed by 200 gives 231. Returns -1 as soon as too few bits remain for a field that is
     * needed.
     */
    public static int readVariableLength(BitReader reader, int firstWidth, int secondWidth, int thirdWidth) {
        // Widths above 31 would make the shifts below wrap around.
        Preconditions.checkArgument(Math.max(Math.max(firstWidth, secondWidth), thirdWidth) <= 31);
        int firstMax = (1 << firstWidth) - 1;
        int secondMax = (1 << secondWidth) - 1;
        // Throws if the largest possible sum overflows
        Math.addExact(Math.addExact(firstMax, secondMax), 1 << thirdWidth);
        if (reader.bitsRemaining() < firstWidth) {
            return -1;
        }
        int readBits = reader.readBits(firstWidth);
        if (readBits == firstMax) {
            if (reader.bitsRemaining() < secondWidth) {
                return -1;
            }
            int extraBits = reader.readBits(secondWidth);
            readBits += extraBits;
            if (extraBits == secondMax) {
                if (reader.bitsRemaining() < thirdWidth) {
                    return -1;
                }
                return reader.readBits(thirdWidth) + readBits;
            }
        }
        return readBits;
    }

    public static TaskFuture submitAdapter(AdapterSource adapter, Executor executor) {
        TaskFuture future = new TaskFuture();
        future.mapper = new FutureMapperA(future, adapter);
        executor.execute(future);
        return future;
    }

    public static void setLayoutSize(View view, int height, int width) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new TableRow.LayoutParams();
        }
        // The copy goes through the ViewGroup.LayoutParams constructor, so margins on existing
        // params are dropped.
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(layoutParams);
        linearLayoutParams.height = height;
        linearLayoutParams.width = width;
        view.setLayoutParams(linearLayoutParams);
    }

    public static ChainedFutureA chainWithClassA(ListenableFuture future, Class cls, ResultMapper mapper, Executor executor) {
        int flags = ResultHolder.FLAGS;
        ChainedFutureA chained = new ChainedFutureA(future, cls, mapper);
        future.addListener(chained, Executors2.wrapExecutor(executor, chained));
        return chained;
    }

    public static ChainedFutureB chainWithClassFutureMapper(ListenableFuture future, Class cls, FutureMapper mapper, Executor executor) {
        int flags = ResultHolder.FLAGS;
        ChainedFutureB chained = new ChainedFutureB(future, cls, mapper);
        future.addListener(chained, Executors2.wrapExecutor(executor, chained));
        return chained;
    }

    /**
     * An already-done future is returned as it is with no timer. Otherwise the task is both
     * scheduled for the timeout and added as a listener of the input, so whichever happens first
     * triggers it.
     */
    public static ListenableFuture withTimeout(ListenableFuture future, long timeout, TimeUnit timeUnit, ScheduledExecutorService scheduledExecutorService) {
        if (future.isDone()) {
            return future;
        }
        TimeoutFuture timeoutFuture = new TimeoutFuture();
        timeoutFuture.delegate = future;
        TimeoutTask timeoutTask = new TimeoutTask();
        timeoutTask.timeoutFuture = timeoutFuture;
        timeoutFuture.scheduled = scheduledExecutorService.schedule(timeoutTask, timeout, timeUnit);
        future.addListener(timeoutTask, DirectExecutor.INSTANCE);
        return timeoutFuture;
    }

    public static ChainedFutureC chainFutureMapper(ListenableFuture future, FutureMapper mapper, Executor executor) {
        int flags = ExecutorConstants.FLAGS;
        ChainedFutureC chained = new ChainedFutureC(future, mapper);
        future.addListener(chained, Executors2.wrapExecutor(executor, chained));
        return chained;
    }

    public static ChainedFutureD chainResultMapper(ListenableFuture future, ResultMapper mapper, Executor executor) {
        int flags = ExecutorConstants.FLAGS;
        ChainedFutureD chained = new ChainedFutureD(future, mapper);
        future.addListener(chained, Executors2.wrapExecutor(executor, chained));
        return chained;
    }

    public static void addCallback(ListenableFuture future, ValueSetter setter, Executor executor) {
        future.addListener(new HttpWorker(0, future, setter), executor);
    }

    /**
     * An unfinished future is reported through SmbErrors.check and yields null instead of
     * blocking.
     */
    public static Object getDoneValue(Future future) throws ExecutionException {
        if (future.isDone()) {
            return FutureUtil.getDone(future);
        }
        SmbErrors.check(MessageFormatter.format("Future was expected to be done: %s", future));
        return null;
    }

    public static Object getSignalValue(SignalResult signalResult) {
        try {
            return FutureUtil.getDone(signalResult);
        } catch (ExecutionException e) {
            // Error causes are rethrown wrapped in UncheckedError; every other cause goes into
            // PlayerException.
            if (e.getCause() instanceof Error) {
                throw new UncheckedError((Error) e.getCause());
            }
            throw new PlayerException(e.getCause());
        }
    }

    public static Object newProxy(Class cls, InvocationHandler invocationHandler) {
        if (invocationHandler == null) {
            return null;
        }
        // Proxy.newProxyInstance needs cls to be an interface visible to this class's loader.
        return cls.cast(Proxy.newProxyInstance(MediaFileUtils.class.getClassLoader(), new Class[]{cls}, invocationHandler));
    }

    /**
     * Copies the raw resource only when the file is missing, and returns null without secondary
     * storage. Copy errors are logged, not thrown, so a partly written file can be left and
     * returned.
     */
    public static File getTempMediaFile(Context context) {
        Object storageDir = BuildInfoHelper.getSecondaryStorage(context);
        File tempFile = storageDir != null ? new File((File) storageDir, "tempmedia.mp3") : null;
        if (tempFile != null && !tempFile.exists()) {
            InputStream bufferedInputStream = null;
            OutputStream bufferedOutputStream = null;
            try {
                bufferedInputStream = new BufferedInputStream(context.getResources().openRawResource(R.raw.tempmedia), 8192);
                bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(tempFile), 8192);
                byte[] buffer = new byte[8192];
                while (true) {
                    int read = bufferedInputStream.read(buffer);
                    // read gives -1 at end of stream; <= 0 also stops on a zero-length read.
                    if (read <= 0) {
                        break;
                    }
                    bufferedOutputStream.write(buffer, 0, read);
                }
                bufferedOutputStream.flush();
            } catch (Exception e) {
                Log.e("unnamed.MediaFileUtils", e.getMessage(), e);
            } finally {
                if (bufferedInputStream != null) {
                    try {
                        bufferedInputStream.close();
                    } catch (Exception e2) {
                        Log.e("unnamed.MediaFileUtils", e2.getMessage(), e2);
                    }
                }
                if (bufferedOutputStream != null) {
                    try {
                        bufferedOutputStream.close();
                    } catch (Exception e3) {
                        Log.e("unnamed.MediaFileUtils", e3.getMessage(), e3);
                    }
                }
            }
        }
        return tempFile;
    }

    // Reads bytes 2 and 3 as a big-endian short
    public static short readBigEndianShort(byte[] bytes) {
        int high = (bytes[2] & 255) << 8;
        return (short) ((bytes[3] & 255) | high);
    }

    public static short readLittleEndianShort(byte[] bytes, int offset) {
        return (short) ((bytes[offset] & 255) | ((bytes[offset + 1] & 255) << 8));
    }

    /**
     * Masking with 255 stops sign extension; {0x78, 0x56, 0x34, 0x12} gives 0x12345678.
     */
    public static int readLittleEndianInt(byte[] bytes, int offset) {
        return (bytes[offset] & 255) | ((bytes[offset + 1] & 255) << 8) | ((bytes[offset + 2] & 255) << 16) | ((bytes[offset + 3] & 255) << 24);
    }

    /**
     * True when text equals expected, or when all of text is one outer pair of parentheses whose trimmed
     * inside matches expected. "(a)(b)" fails because the depth returns to 0 before the last
     * character.
     */
    public static boolean matchesParenthesized(String text, String expected) {
        // Throws NullPointerException for a null text.
        text.getClass();
        if (text.equals(expected)) {
            return true;
        }
        if (text.length() == 0) {
            return false;
        }
        int depth = 0;
        int index = 0;
        int position = 0;
        while (index < text.length()) {
            char current = text.charAt(index);
            int nextPosition = position + 1;
            if (position == 0 && current != '(') {
                return false;
            }
            if (current == '(') {
                depth++;
            } else if (current == ')') {
                depth--;
                // Depth back at 0 before the last character means the outer pair closes early.
                if (depth == 0 && position != text.length() - 1) {
                    return false;
                }
            }
            index++;
            position = nextPosition;
        }
        if (depth != 0) {
            return false;
        }
        String removePrefixAndSuffix = TextTrim.strip(text, 1, 1);
        // Trim whitespace from both ends
        int start = 0;
        int end = removePrefixAndSuffix.length() - 1;
        boolean startFound = false;
        while (start <= end) {
            char edge = removePrefixAndSuffix.charAt(!startFound ? start : end);
            // Unicode space characters such as no-break space count as blank as well, which
            // String.trim would leave in place.
            boolean isBlank = Character.isWhitespace(edge) || Character.isSpaceChar(edge);
            if (!startFound) {
                if (!isBlank) {
                    startFound = true;
                } else {
                    start++;
                }
            } else if (!isBlank) {
                break;
            } else {
                end--;
            }
        }
        return DebugLog.matches(removePrefixAndSuffix.subSequence(start, end + 1).toString(), expected);
    }

    /**
     * Reports whether the file is gone from disk, not whether rows were deleted. The second route,
     * delete by _data, then insert an image row and delete again, runs only when the first left
     * the file in place.
     */
    public static boolean deleteMediaFile(Context context, String file) {
        boolean deleted = false;
        Uri mediaUri = getOrInsertMediaUri(context, file);
        if (mediaUri != null) {
            try {
                ContentResolver contentResolver = context.getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put("media_type", 1);
                contentResolver.update(mediaUri, contentValues, null, null);
                if (contentResolver.delete(mediaUri, null, null) > 0) {
                    deleted = !new File(file).exists();
                }
            } catch (Throwable th2) {
                Log.e("unnamed.MediaFileUtils", th2.getMessage(), th2);
            }
        }
        if (!deleted) {
            try {
                ContentResolver resolver = context.getContentResolver();
                String[] selectionArgs = new String[]{file};
                Uri contentUri = MediaStore.Files.getContentUri("external");
                resolver.delete(contentUri, "_data=?", selectionArgs);
                if (new File(file).exists()) {
                    deleted = false;
                } else {
                    deleted = true;
                }
                if (!deleted) {
                    ContentValues insertValues = new ContentValues();
                    insertValues.put("_data", file);
                    resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insertValues);
                    resolver.delete(contentUri, "_data=?", selectionArgs);
                }
                // An exception in this block falls through to return deleted, which is false at that
                // point.
                return !new File(file).exists();
            } catch (Throwable th3) {
                Log.e("unnamed.MediaFileUtils", th3.getMessage(), th3);
            }
        }
        return deleted;
    }

    /**
     * Always writes bytes[0..3], so the array needs at least 4 bytes; 0x01020304 becomes {1, 2, 3,
     * 4}.
     */
    public static void writeBigEndianInt(byte[] bytes, int value) {
        bytes[0] = (byte) ((value >> 24) & 255);
        bytes[1] = (byte) ((value >> 16) & 255);
        bytes[2] = (byte) ((value >> 8) & 255);
        bytes[3] = (byte) ((value >> 0) & 255);
    }

    /**
     * value is the value and offset the offset; the lowest byte goes first.
     */
    public static void writeLittleEndianInt(byte[] bytes, int value, int offset) {
        bytes[offset + 0] = (byte) ((value >> 0) & 255);
        bytes[offset + 1] = (byte) ((value >> 8) & 255);
        bytes[offset + 2] = (byte) ((value >> 16) & 255);
        bytes[offset + 3] = (byte) ((value >> 24) & 255);
    }

    /**
     * Primitive raw types map to their wrapper class, void included; other types come back as they
     * are.
     */
    public static final Class boxedType(TypedClass cls) {
        Class rawType = ((TypeToken) cls).getRawType();
        if (!rawType.isPrimitive()) {
            return rawType;
        }
        switch (rawType.getName()) {
            case "double":
                return Double.class;
            case "int":
                return Integer.class;
            case "byte":
                return Byte.class;
            case "char":
                return Character.class;
            case "long":
                return Long.class;
            case "void":
                return Void.class;
            case "boolean":
                return Boolean.class;
            case "float":
                return Float.class;
            case "short":
                return Short.class;
            default:
                return rawType;
        }
    }

    /**
     * Looks up the Files row with exactly this _data, lowest _id first, and inserts one when none
     * exists, so a lookup can create a row. Null when there is no resolver or cursor, when the
     * stored path differs, or on any logged error.
     */
    public static Uri getOrInsertMediaUri(Context context, String file) {
        Uri uri = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver != null) {
                Cursor cursor = contentResolver.query(MediaStore.Files.getContentUri("external"), new String[]{"_id", "_data"}, "_data = ? ", new String[]{file}, "_id");
                if (cursor != null) {
                    try {
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            if (!cursor.getString(cursor.getColumnIndex("_data")).equals(file)) {
                                return null;
                            }
                            uri = MediaStore.Files.getContentUri("external", cursor.getLong(cursor.getColumnIndex("_id")));
                        } else {
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("_data", file);
                            uri = contentResolver.insert(MediaStore.Files.getContentUri("external"), contentValues);
                        }
                    } catch (Throwable th2) {
                        Log.e("unnamed.MediaFileUtils", th2.getMessage(), th2);
                    } finally {
                        cursor.close();
                    }
                }
            }
        } catch (Throwable th3) {
            Log.e("unnamed.MediaFileUtils", th3.getMessage(), th3);
        }
        return uri;
    }

    /**
     * Only the final exists() decides the result once tempDir was missing; every media-store step
     * in between is best-effort and logs its own errors.
     */
    public static boolean prepareTempFile(Context context, File tempDir) {
        if (tempDir.exists()) {
            return tempDir.isDirectory();
        }
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            return tempDir.exists();
        }

        final File tempFile = new File(tempDir, ".TempMediaFile");
        int albumId = 0;

        try {
            String[] projection = new String[]{"_id", "album_id", "media_type"};
            // With no secondary storage this is null and the next line throws; the catch below
            // logs it and albumId stays 0.
            File tempMediaFile = getTempMediaFile(context);
            Uri contentUri = MediaStore.Files.getContentUri("external");
            String[] args = new String[]{tempMediaFile.getAbsolutePath()};

            ContentResolver queryResolver = context.getContentResolver();
            if (queryResolver != null) {
                Cursor findOrCreateCursor = queryResolver.query(contentUri, projection, "_data=?", args, null);
                if (findOrCreateCursor != null && findOrCreateCursor.moveToFirst()) {
                    findOrCreateCursor.close();
                } else {
                    if (findOrCreateCursor != null) {
                        findOrCreateCursor.close();
                    }
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("_data", tempMediaFile.getAbsolutePath());
                    contentValues.put("title", "TempMediaFile");
                    contentValues.put("_size", tempMediaFile.length());
                    contentValues.put("mime_type", "audio/mpeg");
                    contentValues.put("is_music", true);
                    queryResolver.insert(contentUri, contentValues);
                }
                Cursor cursor = queryResolver.query(contentUri, projection, "_data=?", args, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int col_id;
                    int col_album_id;
                    int col_media_type;
                    try {
                        col_id = cursor.getInt(0);
                        col_album_id = cursor.getInt(1);
                        col_media_type = cursor.getInt(2);
                    } finally {
                        cursor.close();
                    }
                    ContentValues updates = new ContentValues();
                    boolean needsUpdate = false;

                    // The placeholder album id is written only when the row has none, so an
                    // existing album id is kept.
                    if (col_album_id == 0) {
                        updates.put("album_id", 1234567890);
                        needsUpdate = true;
                    }
                    if (col_media_type != 2) {
                        updates.put("media_type", 2);
                        needsUpdate = true;
                    }
                    if (needsUpdate) {
                        queryResolver.update(contentUri, updates, "_id=" + col_id, null);
                    }
                    // Query again to get the final album_id
                    Cursor checkAlbumCursor = queryResolver.query(contentUri, projection, "_data=?", args, null);
                    if (checkAlbumCursor != null && checkAlbumCursor.moveToFirst()) {
                        try {
                            albumId = checkAlbumCursor.getInt(1);
                        } finally {
                            checkAlbumCursor.close();
                        }
                    } else if (checkAlbumCursor != null) {
                        checkAlbumCursor.close();
                    }
                } else if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Throwable e) {
            Log.e("unnamed.MediaFileUtils", e.getMessage(), e);
        }

        // All album-art steps and the cleanup of .TempMediaFile and tempmedia.mp3 run only with a
        // positive album id; when none was found the copied mp3 stays on storage.
        if (albumId > 0) {
            try {
                final Uri albumArt = Uri.parse("content://media/external/audio/albumart/" + albumId);
                ContentValues val = new ContentValues();
                val.put("_data", tempFile.getAbsolutePath());

                // A new albumart row is inserted only when no existing row was updated.
                if (contentResolver.update(albumArt, val, null, null) == 0) {
                    val.put("album_id", albumId);
                    contentResolver.insert(Uri.parse("content://media/external/audio/albumart"), val);
                }

                ParcelFileDescriptor artworkFilePfd = contentResolver.openFileDescriptor(albumArt, "r");
                if (artworkFilePfd != null) {
                    artworkFilePfd.close();
                }
            } catch (Throwable e5) {
                Log.e("unnamed.MediaFileUtils", e5.getMessage(), e5);
            } finally {
                deleteMediaFile(context, tempFile.getAbsolutePath());
                File storageDir = BuildInfoHelper.getSecondaryStorage(context);
                File tempMediaFile = (storageDir != null) ? new File(storageDir, "tempmedia.mp3") : null;
                if (tempMediaFile != null && tempMediaFile.exists()) {
                    tempMediaFile.delete();
                }
            }
        }

        return tempDir.exists();
    }

    public static final Object unwrapValue(Object value) {
        if (value instanceof NullableWrapper) {
            return DebugLog.valueOrNull(((NullableWrapper) value).value);
        }
        return value;
    }

    public static void takeUriPermission(Activity activity, Uri uri) {
        try {
            ContentResolver contentResolver = activity.getContentResolver();
            if (contentResolver != null) {
                if (uri != null) {
                    // Flag 3 asks for both read and write; a missing persistable grant throws, and
                    // the catch below logs it.
                    contentResolver.takePersistableUriPermission(uri, 3);
                }
            }
        } catch (Throwable th) {
            Log.e("unnamed.MediaFileUtils", th.getMessage(), th);
        }
    }

    /**
     * MurmurHash3 32-bit mixing step: multiply, rotate left 15, multiply, so nearby hash codes
     * spread apart.
     */
    public static int mixHash(int hash) {
        return Integer.rotateLeft(hash * -862048943, 15) * 461845907;
    }

    /**
     * Below SDK 31, or with a null list, the result is always empty.
     */
    public static ImmutableList parseAudioDescriptors(List list) {
        if (Build.VERSION.SDK_INT >= 31 && list != null) {
            // Sorted by KEY in reverse, and equal keys collapse into one entry.
            TreeSet treeSet = new TreeSet<>(Comparator.comparing(AudioDescriptorComparator.KEY).reversed());
            for (Object item : list) {
                AudioDescriptor descriptor = AudioDescriptorApi.toDescriptor(item);
                if (AudioDescriptorApi.getType(descriptor) == 1) {
                    byte[] data = AudioDescriptorApi.getData(descriptor);
                    int length = data.length;
                    // A Short Audio Descriptor must be exactly 3 bytes; other lengths are logged
                    // and skipped.
                    if (length != 3) {
                        LogUtil.logFormatted(new StringBuilder(String.valueOf(length).length() + 20), "Invalid SAD length: ", length, "AudioDescriptorUtil");
                        continue;
                    }
                    byte first = data[0];
                    // Low 3 bits hold channels minus one and bits 3-6 the format code. Example:
                    // 0x0F gives format 1 and 8 channels.
                    int channelCount = (first & 7) + 1;
                    if ((first >> 3 & 0xf) == 1) {
                        treeSet.add(AudioChannelConfig.fromChannelCount(channelCount));
                    }
                }
            }
            return ImmutableList.copyOf(treeSet);
        }
        Builder builder = ImmutableList.BUILDER;
        return TrackGroupArray.EMPTY;
    }

    public static OptionalWrapper wrapNullable(Object value) {
        if (value == null) {
            return OptionalWrapper.EMPTY;
        }
        return new OptionalWrapper(value);
    }

    /**
     * Relies on CpuArch declaration order: ordinals 1-5 are supported, so reordering the enum
     * changes the answer.
     */
    public static boolean isSupported(CpuArch arch) {
        switch (arch.ordinal()) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                return true;
            default:
                return false;
        }
    }

    /**
     * Two hex digits per byte, high digit first, either case; "0aFF" gives {0x0A, (byte) 0xFF}. An
     * empty string gives an empty array.
     */
    public static byte[] hexToBytes(String hexString) {
        if ((hexString.length() & 1) != 0) {
            ExceptionThrower.throwIllegalArgumentMessage("Expected a string of even length");
            return null;
        }
        byte[] bytes = new byte[(hexString.length() >> 1)];
        for (int i = 0; i < bytes.length; i++) {
            int charIndex = i + i;
            int high = Character.digit(hexString.charAt(charIndex), 16);
            int low = Character.digit(hexString.charAt(charIndex + 1), 16);
            if (high == -1 || low == -1) {
                ExceptionThrower.throwIllegalArgumentMessage("input is not hexadecimal");
                return null;
            }

            bytes[i] = (byte) ((high * 16) + low);
        }
        return bytes;
    }

    /**
     * Null hashes as 0 before mixing.
     */
    public static int hashCodeOf(Object value) {
        int hash;
        if (value == null) {
            hash = 0;
        } else {
            hash = value.hashCode();
        }
        return mixHash(hash);
    }

    /**
     * Takes the CPU architecture from the ELF header of a .so in the app's lib directory and falls
     * back to the device's reported ABI only when that yields UNKNOWN. The final value is always
     * logged when a logger is given.
     */
    public static final CpuArch detectCpuArch(Context context, ArchLogger archLogger) {
        File libDir = new File(new File(context.getApplicationInfo().dataDir), "lib");
        // UNSUPPORTED is the default, so a short read, a big-endian library, an unlisted machine
        // value or an IOException all leave it UNSUPPORTED and skip the ABI fallback below, which
        // runs only for UNKNOWN.
        CpuArch arch = CpuArch.UNSUPPORTED;
        if (!libDir.exists()) {
            arch = CpuArch.UNKNOWN;
            if (archLogger != null) {
                archLogger.log("No lib/", 5017);
            }
        } else {
            // Only the first match is inspected, and listFiles returns no defined order, so with
            // libraries for several architectures the result depends on which comes first.
            File[] soFiles = libDir.listFiles(new ExtensionFilter(Pattern.compile(".*\\.so$", Pattern.CASE_INSENSITIVE)));
            if (soFiles != null && soFiles.length != 0) {
                try (FileInputStream fis = new FileInputStream(soFiles[0])) {
                    // 20 bytes covers the 16-byte ELF identification plus e_type and e_machine.
                    byte[] header = new byte[20];
                    if (fis.read(header) != 20) {
                        // File too small
                    } else if (header[5] == 2) { // Big-endian check
                        logArchInfo(header, null, archLogger);
                    } else {
                        // e_machine sits in bytes 18-19 in the file's little-endian order, so
                        // swapping them lets ByteBuffer's default big-endian getShort read it.
                        // Example: byte 18 = 0xB7 and byte 19 = 0x00 become {0x00, 0xB7}, which is
                        // 183 and maps to ARM64.
                        byte[] tempArr = new byte[2];
                        tempArr[0] = header[19];
                        tempArr[1] = header[18];
                        ByteBuffer buffer = ByteBuffer.wrap(tempArr);
                        short machine = buffer.getShort();

                        switch (machine) {
                            case 3:
                                arch = CpuArch.X86;
                                break;
                            case 40:
                                arch = CpuArch.ARM7;
                                break;
                            case 62:
                                arch = CpuArch.X86_64;
                                break;
                            case 183:
                                arch = CpuArch.ARM64;
                                break;
                            case 243:
                                arch = CpuArch.RISCV64;
                                break;
                            default:
                                logArchInfo(header, null, archLogger);
                                break;
                        }
                    }
                } catch (IOException e) {
                    logArchInfo(null, e.toString(), archLogger);
                }
            } else {
                arch = CpuArch.UNKNOWN;
                if (archLogger != null) {
                    archLogger.log("No .so", 5017);
                }
            }
        }

        if (arch == CpuArch.UNKNOWN) {
            Set<String> validDevices = new HashSet<>(Arrays.asList("i686", "armv71"));
            String devArch = System.getProperty("os.arch");

            // os.arch is kept only when it is one of the two names above; otherwise the first
            // SUPPORTED_ABIS entry is used, or CPU_ABI, then CPU_ABI2, when that field can't be
            // read or is empty.
            if (TextUtils.isEmpty(devArch) || !validDevices.contains(devArch)) {
                String[] abiList = null;
                try {
                    Field supportedAbis = Build.class.getField("SUPPORTED_ABIS");
                    abiList = (String[]) supportedAbis.get(null);
                } catch (NoSuchFieldException e) {
                    if (archLogger != null) {
                        archLogger.logError(2024, 0L, e);
                    }
                } catch (IllegalAccessException e2) {
                    if (archLogger != null) {
                        archLogger.logError(2024, 0L, e2);
                    }
                }
                if (abiList != null && abiList.length > 0) {
                    devArch = abiList[0];
                } else {
                    devArch = Build.CPU_ABI;
                    if (devArch == null) {
                        devArch = Build.CPU_ABI2;
                    }
                }
            }

            // Names are compared ignoring case. A blank name is UNSUPPORTED, armeabi-v7a and
            // armv71 map to ARM7, and any other unmatched name is UNSUPPORTED and logged.
            if (TextUtils.isEmpty(devArch)) {
                arch = CpuArch.UNSUPPORTED;
                logArchInfo(null, "Empty dev arch", archLogger);
            } else if (devArch.equalsIgnoreCase("i686") || devArch.equalsIgnoreCase("x86")) {
                arch = CpuArch.X86;
            } else if (devArch.equalsIgnoreCase("x86_64")) {
                arch = CpuArch.X86_64;
            } else if (devArch.equalsIgnoreCase("arm64-v8a")) {
                arch = CpuArch.ARM64;
            } else if (!devArch.equalsIgnoreCase("armeabi-v7a") && !devArch.equalsIgnoreCase("armv71")) {
                if (devArch.equalsIgnoreCase("riscv64")) {
                    arch = CpuArch.RISCV64;
                } else {
                    arch = CpuArch.UNSUPPORTED;
                    logArchInfo(null, devArch, archLogger);
                }
            } else {
                arch = CpuArch.ARM7;
            }
        }

        if (archLogger != null) {
            archLogger.log(arch.name(), 5018);
        }
        return arch;
    }

    /**
     * Each entry takes 18 bytes, two longs plus 2 skipped bytes, so a declared size of 54 gives at
     * most 3 entries.
     */
    public static SeekTable readSeekTable(SeekReader seekReader) {
        seekReader.skip(1);
        int readSize = seekReader.readSize();
        long startPosition = seekReader.position;
        int entryCount = readSize / 18;
        long[] sampleNumbers = new long[entryCount];
        long[] offsets = new long[entryCount];
        for (int i = 0; i < entryCount; i++) {
            long sampleNumber = seekReader.readLong();
            // -1 ends the table early; both arrays are cut to the entries read so far.
            if (sampleNumber == -1) {
                sampleNumbers = Arrays.copyOf(sampleNumbers, i);
                offsets = Arrays.copyOf(offsets, i);
                break;
            }
            sampleNumbers[i] = sampleNumber;
            offsets[i] = seekReader.readLong();
            seekReader.skip(2);
        }
        // Skips what is left of the declared size, counted from just after the size field, so the
        // reader always ends past the block whether the table ended early or had padding.
        seekReader.skip((int) ((startPosition + readSize) - seekReader.position));
        return new SeekTable(4, sampleNumbers, offsets);
    }

    public static ErrorFuture wrapError(Throwable th) {
        // A null throwable throws NullPointerException here.
        th.getClass();
        ErrorFuture errorFuture = new ErrorFuture();
        errorFuture.setException(th);
        return errorFuture;
    }

    public static void addIfNotEmpty(ArrayList arrayList, ConfigFlag configFlag) {
        String value = (String) configFlag.getValue();
        // Null and empty values are both left out.
        if (!TextUtils.isEmpty(value)) {
            arrayList.add(value);
        }
    }

    /**
     * Moves the reader past a block whose layout a 2-bit selector picks: 0 skips 6 bits, 1 skips 7
     * bits per entry, 2 walks entries whose size depends on their flags, 3 reads only the selector
     * and the count. The count is readVariableLength + 1, so a -1 from a short reader gives zero
     * entries.
     */
    public static void skipPayload(BitReader bitReader) {
        int selector = bitReader.readBits(2);
        int valueWidth = 6;
        if (selector == 0) {
            bitReader.skipBits(6);
            return;
        }
        int fieldWidth = 5;
        int count = readVariableLength(bitReader, 5, 8, 16) + 1;
        if (selector == 1) {
            bitReader.skipBits(count * 7);
            return;
        }
        if (selector == 2) {
            // This one flag fixes the scale and field widths for every entry: set gives scale 1
            // with 7- and 8-bit fields, clear gives scale 5 with 5- and 6-bit fields.
            boolean wide = bitReader.readBit();
            int scale;
            if (true != wide) {
                scale = 5;
            } else {
                scale = 1;
            }
            if (true == wide) {
                fieldWidth = 7;
            }
            if (true == wide) {
                valueWidth = 8;
            }
            for (int i = 0; i < count; i++) {
                int value;
                if (bitReader.readBit()) {
                    bitReader.skipBits(7);
                    value = 0;
                } else {
                    if (bitReader.readBits(2) == 3 && bitReader.readBits(fieldWidth) * scale != 0) {
                        bitReader.skipBit();
                    }
                    value = bitReader.readBits(valueWidth) * scale;
                    // A scaled value of 0 or 180 carries neither this extra bit nor the trailing
                    // flag checked below.
                    if (value != 0 && value != 180) {
                        bitReader.skipBit();
                    }
                    bitReader.skipBit();
                }
                // A set trailing flag also uses up the next entry's count without reading that
                // entry.
                if (value != 0 && value != 180 && bitReader.readBit()) {
                    i++;
                }
            }
        }
    }

    /**
     * Builds one line of semicolon-separated fields, adding the ELF header and message only when
     * given.
     */
    public static final void logArchInfo(byte[] elfHeader, String exceptionMsg, ArchLogger archLogger) {
        if (archLogger == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("os.arch:");
        sb.append(System.getProperty("os.arch"));
        sb.append(";");
        try {
            String[] abis = (String[]) Build.class.getField("SUPPORTED_ABIS").get(null);
            if (abis != null) {
                sb.append("supported_abis:");
                sb.append(java.util.Arrays.toString(abis));
                sb.append(";");
            }
        } catch (NoSuchFieldException | IllegalAccessException ignored) {
            // Ignore
        }
        sb.append("CPU_ABI:");
        sb.append(Build.CPU_ABI);
        sb.append(";CPU_ABI2:");
        sb.append(Build.CPU_ABI2);
        sb.append(";");

        if (elfHeader != null) {
            sb.append("ELF:");
            sb.append(java.util.Arrays.toString(elfHeader));
            sb.append(";");
        }
        if (exceptionMsg != null) {
            sb.append("dbg:");
            sb.append(exceptionMsg);
            sb.append(";");
        }
        archLogger.log(sb.toString(), 4007);
    }
}
