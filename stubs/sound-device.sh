#!/bin/sh
# Stands in for a sound card on machines that have none: starts PulseAudio with one null sink,
# which takes sound in real time and throws it away; its monitor ("null.monitor") can be
# recorded with parecord. Needs Debian's pulseaudio, pulseaudio-utils and libasound2-plugins.
# Run the game with ALSA_CONFIG_PATH=stubs/asound.conf and PULSE_SERVER=unix:$DIR/native.
# Usage: stubs/sound-device.sh [DIR]   (DIR defaults to /tmp/sound-device; stop with
# PULSE_SERVER=unix:$DIR/native pactl exit)
DIR=${1:-/tmp/sound-device}
mkdir -p "$DIR"
# PulseAudio keeps its state under HOME and XDG_RUNTIME_DIR: both go to DIR.
HOME=$DIR XDG_RUNTIME_DIR=$DIR pulseaudio -n --daemonize=yes --exit-idle-time=-1 \
	--realtime=no --high-priority=no --disable-shm=yes --log-target=file:$DIR/log \
	-L "module-null-sink sink_name=null rate=44100" \
	-L "module-native-protocol-unix socket=$DIR/native auth-anonymous=1" || exit 1
echo "PULSE_SERVER=unix:$DIR/native"
