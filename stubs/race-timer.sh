#!/usr/bin/env bash
# STAND-IN for the race timer, a serial device that cannot run here. It creates the serial port
# /dev/ttyTIMER0 (a socat pseudo-terminal; needs root and socat) that the race program lists, and
# sends each line given on standard input to it as the timer would: the four lanes in finish order,
# LANE=SECONDS, ended by CR LF, e.g.  2=2.3456 4=2.4012 1=2.5123 3=2.6001
# It prints "ready" once the port exists; end of input or Ctrl-C removes the port.
feed=$(mktemp -u /tmp/timerfeed.XXXXXX)
socat pty,raw,echo=0,mode=666,link=/dev/ttyTIMER0 pty,raw,echo=0,mode=666,link="$feed" &
socat_pid=$!
trap 'kill $socat_pid' EXIT
while [ ! -e /dev/ttyTIMER0 ] || [ ! -e "$feed" ]; do sleep 0.1; done
exec 3>"$feed"
echo ready
while IFS= read -r line; do
    printf '%s\r\n' "$line" >&3
done
