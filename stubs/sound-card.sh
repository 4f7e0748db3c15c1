# Stand-in for a sound card, for machines that have none: a PulseAudio daemon with a null sink.
# Java Sound's default ALSA device reaches it through the ALSA pulse plugin (libasound2-plugins),
# so the game's mixing threads open their lines and play in real time into the null sink
# (its monitor, programmind.monitor, can be recorded with parec).
# Source it: . stubs/sound-card.sh   (it starts the daemon once and exports PULSE_SERVER)
if ! dpkg -s pulseaudio pulseaudio-utils libasound2-plugins >/dev/null 2>&1; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq --no-install-recommends pulseaudio pulseaudio-utils libasound2-plugins >/dev/null
fi
export PULSE_SERVER=unix:/tmp/programmind-pulse/native
if ! pactl info >/dev/null 2>&1; then
	mkdir -p /tmp/programmind-pulse
	pulseaudio --daemonize=yes --exit-idle-time=-1 --disallow-exit -n \
		--load="module-null-sink sink_name=programmind" \
		--load="module-native-protocol-unix socket=/tmp/programmind-pulse/native auth-anonymous=1" \
		--log-target=file:/tmp/programmind-pulse/log
	for i in 1 2 3 4 5 6 7 8 9 10; do pactl info >/dev/null 2>&1 && break; sleep 0.5; done
fi
