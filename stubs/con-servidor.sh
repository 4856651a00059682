#!/usr/bin/env bash
# Stand-in for the app's REST backend, written from the app's callers: runs a command while
# stubs/Servidor.java serves HTTPS on port 443, then stops the server.
# Usage, from the repo root:  stubs/con-servidor.sh <command> [arguments...]
# Exits with the command's exit code. Server output goes to $SERVIDOR_LOG (default /tmp/servidor.log).
set -u
DIR=$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)
PUERTO=443
LOG=${SERVIDOR_LOG:-${TMPDIR:-/tmp}/servidor.log}

abierto() { (exec 3<>"/dev/tcp/127.0.0.1/$PUERTO") 2>/dev/null; }

if [ $# -eq 0 ]; then echo "uso: $0 comando [argumentos...]" >&2; exit 2; fi
if abierto; then echo "$0: el puerto $PUERTO ya está en uso" >&2; exit 1; fi

java -Dservidor.dir="$DIR" "$DIR/Servidor.java" "$PUERTO" >"$LOG" 2>&1 &
PID=$!
detener() { if kill -0 "$PID" 2>/dev/null; then kill "$PID"; wait "$PID" 2>/dev/null; fi; }
trap detener EXIT
trap 'exit 130' INT
trap 'exit 143' TERM HUP

for ((i = 0; i < 120; i++)); do            # at most ~60 s
    abierto && break
    if ! kill -0 "$PID" 2>/dev/null; then echo "$0: el servidor no arrancó:" >&2; cat "$LOG" >&2; exit 1; fi
    sleep 0.5
done
if ! abierto; then echo "$0: el puerto $PUERTO no abrió en 60 s (ver $LOG)" >&2; exit 1; fi
echo "$0: servidor listo (pid $PID, registro en $LOG)" >&2

"$@"
exit $?
