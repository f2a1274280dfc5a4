// Stand-in for the Nokia UI API's Sound, the phone's tone player: this machine has none, so it makes no sound.
package com.nokia.mid.sound;

public class Sound
{

	public static final int FORMAT_TONE = 1;

	private byte[] data;

	public Sound(byte[] data, int type) {
		this.data = data;
	}

	public void play(int loops) {
	}

	public void stop() {
	}
}
