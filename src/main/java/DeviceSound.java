/*
 * Plays one sound at a time through a single MIDP Player built from a resource's bytes, as MIDI
 * for indices below 12 and WAV for the rest. initPlayers must run first so that currentTrack
 * starts at -1. play stops the current sound before starting the new one and records in
 * Engine.pendingTrack what resumeMusic may restart later when nothing is playing. Nothing starts
 * while sound is off or the engine is paused.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class DeviceSound {
	private static Player[] players;
	private static Player currentPlayer;
	private static int currentTrack;

	private static int[] resourceIds = new int[] { 0x10014, 0x10010, 0x10013, 0x10012, 0x10011, 0x1000a, 0x10015, 0x1000e, 0x1000d, 0x1000f, 0x1000b, 0x1000c, -1, -1 };
	private static boolean[] loopFlags = new boolean[] { false, false, false, false, false, false, false, false, false, false, false, false, false, false };
	private static int[] trackMap = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13 };
	private static int[] priorities = new int[] { 3, 0, 1, 1, 0, 2, 2, 2, 0, 2, 0, 0, 1, 1 };

	public static void initPlayers() {
		try {
			players = new Player[resourceIds.length];
			currentTrack = -1;
		} catch (Exception e) {
		}
	}

	public static void play(int index) {
		int track = trackMap[index];

		// A request is dropped only when a higher-priority track is still playing and the
		// requested index has resource -1 (indices 12 and 13); e.g. track 0 (priority 3) playing
		// blocks play(12) (priority 1).
		if (currentTrack >= 0 && priorities[currentTrack] > priorities[track] && isPlaying() && resourceIds[index] == -1) {
			return;
		}

		// Only looping tracks and track 0 stay pending; with every loopFlags entry false, that
		// leaves track 0.
		Engine.pendingTrack = loopFlags[track] || track == 0 ? track : -1;
		if (Engine.soundOn) {
			if (!Engine.paused) {
				try {
					stopPlayer();
					currentTrack = track;
					currentPlayer = Manager.createPlayer(new ByteArrayInputStream(ResourceMaster.getResourceById(resourceIds[index])), index < 12 ? "audio/midi" : "audio/x-wav");
					// A loop count of -1 repeats without end; 1 plays once.
					currentPlayer.setLoopCount(loopFlags[track] ? -1 : 1);
					currentPlayer.start();
				} catch (Exception e) {
				}
			}
		}
	}

	public static void stopPlayer() {
		try {
			if (currentPlayer != null) {
				currentPlayer.deallocate();
				currentPlayer.stop();
				currentPlayer.close();
				currentPlayer = null;
			}
		} catch (Exception e) {
		}
	}

	public static boolean resumeMusic() {
		int track = Engine.pendingTrack;
		// Returns true when no restart is tried, otherwise whether the restarted player is in
		// STARTED state. Tracks 12 and 13 are never restarted.
		if (Engine.soundOn && track != -1 && track != 12 && track != 13 && !isPlaying()) {
			play(track);
			return isPlaying();
		}
		return true;
	}

	private static boolean isPlaying() {
		return (currentPlayer != null && currentPlayer.getState() == Player.STARTED) ? true : false;
	}
}
