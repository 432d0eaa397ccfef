package unnamed;

import android.content.Intent;

/**
 * Typed reads of TransferForegroundService's request extras (API 33 and later).
 */
public final class RequestExtras {
    private RequestExtras() {
    }

    /** The TaggedBundle under alretor.andsmb.modern.extra.TRANSFER_REQUEST. */
    public static TaggedBundle readTransferRequest(Intent intent) {
        return intent.getParcelableExtra("alretor.andsmb.modern.extra.TRANSFER_REQUEST", TaggedBundle.class);
    }

    /** The SyncRequest under alretor.andsmb.modern.extra.SYNC_REQUEST. */
    public static SyncRequest readSyncRequest(Intent intent) {
        return intent.getParcelableExtra("alretor.andsmb.modern.extra.SYNC_REQUEST", SyncRequest.class);
    }
}
