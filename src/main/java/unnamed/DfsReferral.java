/*
 * Carries one DFS referral as public fields: path, pathConsumed, server, share, link, TTL and
 * expiration. It extends SmbException, constructed with code 0, and toString lists these fields.
 */
package unnamed;

import java.util.HashMap;

import jcifs.smb.SmbException;

public final class DfsReferral extends SmbException {
    public String path;
    public int pathConsumed;
    public String server;
    public String share;
    public String link;
    public HashMap extraData;
    public long ttl;
    public long expiration;
    public String label = null;
    public DfsReferral self = this;

    public DfsReferral() {
        super(0, false);
    }

    @Override
    public final String toString() {
        return "DfsReferral[pathConsumed=" + this.pathConsumed + ",server=" + this.server + ",share=" + this.share + ",link=" + this.link + ",path=" + this.path + ",ttl=" + this.ttl + ",expiration=" + this.expiration + ",resolveHashes=false]";
    }
}
