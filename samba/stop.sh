#!/usr/bin/env bash
# Stop the Samba server started by samba/start.sh (same SAMBA_BASE).
# Only the processes named in its pid files (checked: smbd or samba-dcerpcd
# running with our config file) and their children are signalled, never
# anything found by name. Exits 0 when nothing of ours is left running.

set -uo pipefail
BASE=${SAMBA_BASE:-/tmp/andsmb-samba}
case $BASE in /*) ;; *) BASE=$PWD/$BASE ;; esac
BASE=${BASE%/}
CONF=$BASE/smb.conf
# smbd writes pid/smbd.pid, start.sh writes smbd.launch.pid (the same pid,
# written before smbd is up), and smbd starts samba-dcerpcd (RPC, e.g. share
# enumeration) on demand; it runs detached and writes pid/samba-dcerpcd.pid.
PIDFILES=("$BASE/pid/smbd.pid" "$BASE/smbd.launch.pid" "$BASE/pid/samba-dcerpcd.pid")

# True if $1 runs smbd or samba-dcerpcd with our config file as an argument.
is_ours() {
    local exe arg args=()
    exe=$(readlink "/proc/$1/exe" 2>/dev/null) || return 1
    exe=${exe% (deleted)}
    case ${exe##*/} in smbd|samba-dcerpcd) ;; *) return 1 ;; esac
    mapfile -d "" args 2>/dev/null <"/proc/$1/cmdline" || return 1
    for arg in "${args[@]}"; do
        if [ "$arg" = "$CONF" ] || [ "$arg" = "--configfile=$CONF" ]; then return 0; fi
    done
    return 1
}

# Start time (clock ticks since boot) of process $1; fails if it is gone.
start_time() {
    local st f
    read -r st 2>/dev/null <"/proc/$1/stat" || return 1
    st=${st##*) }                 # the fields after "(comm) ", from "state"
    read -ra f <<<"$st"
    echo "${f[19]}"               # field 22 of /proc/PID/stat
}

pids=()
for f in "${PIDFILES[@]}"; do
    [ -s "$f" ] || continue
    p=$(tr -dc '0-9' <"$f")
    if [ -n "$p" ] && is_ours "$p"; then pids+=("$p"); fi
done
if [ ${#pids[@]} -eq 0 ]; then
    rm -f "${PIDFILES[@]}"
    echo "samba/stop.sh: no Samba server from $BASE running"
    exit 0
fi
mapfile -t pids < <(printf '%s\n' "${pids[@]}" | sort -un)

# Remember these processes and all their descendants as pid -> start time,
# so that a pid reused later is never signalled.
declare -A parent_of=() tree=()
for d in /proc/[0-9]*; do
    p=${d#/proc/}
    read -r st 2>/dev/null <"$d/stat" || continue
    st=${st##*) }
    read -ra fl <<<"$st"
    parent_of[$p]=${fl[1]}
done
todo=("${pids[@]}")
while [ ${#todo[@]} -gt 0 ]; do
    p=${todo[0]}; todo=("${todo[@]:1}")
    s=$(start_time "$p") || continue
    tree[$p]=$s
    for c in "${!parent_of[@]}"; do
        [ "${parent_of[$c]}" = "$p" ] && todo+=("$c")
    done
done

alive() {   # the remembered processes that still run
    local q
    for q in "${!tree[@]}"; do
        [ "$(start_time "$q")" = "${tree[$q]}" ] && echo "$q"
    done
}

# On SIGTERM smbd and samba-dcerpcd end their own children; whatever is
# still there after 10 s gets SIGKILL.
kill -TERM "${pids[@]}" 2>/dev/null
for _ in $(seq 100); do
    [ -z "$(alive)" ] && break
    sleep 0.1
done
left=$(alive | tr '\n' ' ')
if [ -n "$left" ]; then
    kill -KILL $left 2>/dev/null
    sleep 0.3
fi
rm -f "${PIDFILES[@]}"
if [ -n "$(alive)" ]; then
    echo "samba/stop.sh: error: still running: $(alive | tr '\n' ' ')" >&2
    exit 1
fi
echo "samba/stop.sh: stopped ${pids[*]} (and children)${left:+; had to SIGKILL: $left}"
