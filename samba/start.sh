#!/usr/bin/env bash
# Start a throw-away Samba server for the SMB client tests.
#
#   bash samba/start.sh          (as root; needs Debian's samba + smbclient packages)
#   bash samba/stop.sh
#
# Listens on 127.0.0.1:445 (and [::1]:445) only. Share "share" = $SAMBA_BASE/share,
# user smbuser / smbpass. Config, state, pid and logs all live under
# SAMBA_BASE (default /tmp/andsmb-samba); nothing in /etc or /var is used.
# A server started earlier by this script (same SAMBA_BASE) is stopped first.
# On success prints one line with the pid and exits 0; smbd keeps running in
# its own session with stdin/stdout/stderr detached from the caller.
# Files already in the share folder are kept.
#
# Environment: SAMBA_BASE (base folder), SAMBA_START_TIMEOUT (seconds, default 20).

set -euo pipefail
set +m   # no job control: the background smbd below must not be a process-group leader
shopt -u patsub_replacement 2>/dev/null || true
export PATH="$PATH:/usr/sbin:/sbin"

HERE=$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)
BASE=${SAMBA_BASE:-/tmp/andsmb-samba}
case $BASE in /*) ;; *) BASE=$PWD/$BASE ;; esac
BASE=${BASE%/}
export SAMBA_BASE=$BASE
CONF=$BASE/smb.conf
LOG=$BASE/log
SMB_USER=smbuser
SMB_PASS=smbpass
SHARE=share
PORT=445
WAIT=${SAMBA_START_TIMEOUT:-20}

die() { echo "samba/start.sh: error: $*" >&2; exit 1; }

port_open() {
    timeout 2 bash -c "exec 3<>/dev/tcp/127.0.0.1/$PORT" 2>/dev/null
}

show_log() {
    local f
    for f in "$LOG/smbd.out" "$LOG/log.smbd"; do
        if [ -s "$f" ]; then
            echo "---- last lines of $f ----" >&2
            tail -n 30 "$f" >&2
        fi
    done
}

[ "$(id -u)" = 0 ] || die "must run as root (smbd binds port $PORT and runs the share as root)"
SMBD=$(command -v smbd) || die "smbd not found (apt-get install samba)"
command -v smbpasswd >/dev/null || die "smbpasswd not found (apt-get install samba)"
[ -r "$HERE/smb.conf.in" ] || die "missing $HERE/smb.conf.in"

# 1. Stop a previous instance started by this script (same SAMBA_BASE).
bash "$HERE/stop.sh" >/dev/null || die "could not stop the previous instance"

if port_open; then
    command -v ss >/dev/null && ss -ltnp "sport = :$PORT" >&2 || true
    die "something else already listens on 127.0.0.1:$PORT (not started by this script; stop it first)"
fi

# 2. Folders and config.
mkdir -p "$BASE" "$LOG" "$BASE/lock" "$BASE/state" "$BASE/cache" "$BASE/pid" \
         "$BASE/ncalrpc" "$BASE/bind-dns" "$BASE/$SHARE"
mkdir -p -m 0700 "$BASE/private"
# The tests (root) and smbd (force user = root) both work as root in here;
# 0777 just keeps the folder usable for anyone else too.
chmod 0777 "$BASE/$SHARE"

tmpl=$(<"$HERE/smb.conf.in")
printf '%s\n' "${tmpl//@SAMBA_BASE@/"$BASE"}" > "$CONF.tmp"
mv -f "$CONF.tmp" "$CONF"
if ! testparm -s "$CONF" >/dev/null 2>"$LOG/testparm.err"; then
    cat "$LOG/testparm.err" >&2
    die "testparm rejected $CONF"
fi

# 3. Unix account (needed by smbpasswd) and Samba password.
if ! id -u "$SMB_USER" >/dev/null 2>&1; then
    useradd -M -d /nonexistent -s /usr/sbin/nologin "$SMB_USER" \
        || die "could not create the Unix user $SMB_USER"
fi
printf '%s\n%s\n' "$SMB_PASS" "$SMB_PASS" \
    | smbpasswd -c "$CONF" -s -a "$SMB_USER" >"$LOG/smbpasswd.out" 2>&1 \
    || { cat "$LOG/smbpasswd.out" >&2; die "smbpasswd failed"; }

# 4. Start smbd: foreground mode (it does not fork), in its own session
#    (setsid: no controlling terminal, not in the caller's process group, so
#    it is not hit by signals sent to the caller's group), stdin from
#    /dev/null and output to a log file, so it holds none of the caller's
#    pipes. It survives this script's exit.
rm -f "$BASE/pid/smbd.pid" "$BASE/pid/samba-dcerpcd.pid" "$BASE/smbd.launch.pid"
( cd / && exec setsid "$SMBD" --foreground --no-process-group -s "$CONF" ) \
    </dev/null >>"$LOG/smbd.out" 2>&1 &
launch=$!
echo "$launch" > "$BASE/smbd.launch.pid"

# 5. Wait (bounded) until smbd accepts connections on 127.0.0.1:445.
ready=
start=$SECONDS
while [ $((SECONDS - start)) -lt "$WAIT" ]; do
    if ! kill -0 "$launch" 2>/dev/null; then
        show_log
        die "smbd exited during startup (logs in $LOG)"
    fi
    if port_open; then ready=1; break; fi
    sleep 0.1
done
if [ -z "$ready" ]; then
    show_log
    bash "$HERE/stop.sh" >/dev/null 2>&1 || true
    die "smbd did not answer on 127.0.0.1:$PORT within ${WAIT}s (logs in $LOG)"
fi

# 6. One authenticated request, so a broken user/share fails here and not in the tests.
if command -v smbclient >/dev/null; then
    if ! timeout 15 smbclient -s "$CONF" "//127.0.0.1/$SHARE" -U "$SMB_USER%$SMB_PASS" \
            -c 'ls' >"$LOG/smbclient-check.out" 2>&1; then
        cat "$LOG/smbclient-check.out" >&2
        show_log
        bash "$HERE/stop.sh" >/dev/null 2>&1 || true
        die "smbd is up but '//127.0.0.1/$SHARE' as $SMB_USER does not work"
    fi
fi

pid=$launch
if [ -s "$BASE/pid/smbd.pid" ]; then pid=$(<"$BASE/pid/smbd.pid"); fi
echo "smbd running: pid $pid, //127.0.0.1/$SHARE (port $PORT), user $SMB_USER/$SMB_PASS, folder $BASE/$SHARE, logs $LOG"
