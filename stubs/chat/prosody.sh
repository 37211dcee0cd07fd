#!/usr/bin/env bash
# Starts / stops the chat server stand-in (Debian's prosody) for runs and tests, and registers accounts.
#   stubs/chat/prosody.sh start | stop | register <user id> <password>
# Environment: XMPP_RUN_DIR (default /tmp/juyi-xmpp, outside target/), XMPP_C2S_PORT (default 15222).
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
export XMPP_RUN_DIR="${XMPP_RUN_DIR:-/tmp/juyi-xmpp}"
export XMPP_C2S_PORT="${XMPP_C2S_PORT:-15222}"
cfg="$here/prosody.cfg.lua"
pidfile="$XMPP_RUN_DIR/prosody.pid"
port_open() { (exec 3<>"/dev/tcp/127.0.0.1/$XMPP_C2S_PORT") 2>/dev/null; }
case "${1:-}" in
start)
	if port_open; then echo "port $XMPP_C2S_PORT is already in use" >&2; exit 1; fi
	mkdir -p "$XMPP_RUN_DIR"
	rm -rf "$XMPP_RUN_DIR/data" "$XMPP_RUN_DIR"/*.log
	prosody --config "$cfg" -F </dev/null >"$XMPP_RUN_DIR/console.log" 2>&1 &
	pid=$!
	for _ in $(seq 100); do
		if port_open; then echo "prosody $pid on 127.0.0.1:$XMPP_C2S_PORT"; exit 0; fi
		if ! kill -0 "$pid" 2>/dev/null; then break; fi
		sleep 0.1
	done
	echo "prosody did not start" >&2
	cat "$XMPP_RUN_DIR/console.log" "$XMPP_RUN_DIR/prosody.log" >&2 2>/dev/null || true
	kill "$pid" 2>/dev/null || true
	exit 1 ;;
stop)
	[ -f "$pidfile" ] || exit 0
	pid=$(cat "$pidfile")
	kill "$pid" 2>/dev/null || true
	for _ in $(seq 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
	kill -9 "$pid" 2>/dev/null || true
	rm -f "$pidfile" ;;
register)
	prosodyctl --config "$cfg" register "$2" localhost "$3" ;;
*)
	echo "usage: $0 start|stop|register <id> <password>" >&2; exit 2 ;;
esac
