/*
 * Checks robot sound in two ways. The first test runs a scripted robot while recording the sound
 * card output, then checks for loud samples while it moves and full silence after it stops. The
 * second test checks that SndMap gives the least volume to sources far outside the viewport.
 */
package ru.briritor.autofarm.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.TargetDataLine;

import org.junit.Test;

import ru.briritor.autofarm.gui.GUIGameMap;
import ru.briritor.autofarm.sndengine.SndMap;
import ru.briritor.autofarm.sndengine.SndSource;

/**
 * Звуки роботов, записанные с выхода звуковой карты (на машинах без неё - stubs/sound-card.sh,
 * где выход - монитор пустого приёмника PulseAudio).
 */
public class SoundTest {

	@Test(timeout = 60000)
	public void aMovingRobotIsHeardUntilItStops() throws Exception {
		GameMap gameMap = Level.emptyMap(6, 3);
		ResourceBuilder.robot(gameMap, 1, 1, 3);
		new EntityPickup(ResourceBuilder.ESD_DISKETTE, gameMap, 1, 1, 7, -1).setQuantity(1);
		Level level = new Level(gameMap);
		level.game.setGUIGameMap(new GUIGameMap(level.map()));
		// короткий сигнал подъёма кончается, пока звучит мотор
		level.run(0, "началоПрограммы\n  поднятьПредмет();\n  шагнуть(); шагнуть();\nконецПрограммы\n");

		// 44100 Hz, 16-bit, two channels, signed and little-endian makes 4 bytes per frame, which
		// is where iSecond = 44100 * 4 = 176400 bytes comes from.
		AudioFormat format = new AudioFormat(44100, 16, 2, true, false);
		TargetDataLine line = AudioSystem.getTargetDataLine(format);
		line.open(format);
		line.start();
		ByteArrayOutputStream baosHeard = new ByteArrayOutputStream();
		// The buffer matches the line's buffer, so reading everything that is available always
		// fits.
		byte[] abBuffer = new byte[line.getBufferSize()];
		// запись начинается не сразу
		for (long lEnd = System.currentTimeMillis() + 5000; line.available() == 0 && System.currentTimeMillis() < lEnd;)
			Thread.sleep(10);
		// There are 120 ticks of at least 40 ms each, so about 4.8 s of game time is recorded.
		for (int iTick = 0; iTick < 120; iTick++) {
			level.map().gameTick();
			// Reading only what is available keeps read from blocking between ticks.
			baosHeard.write(abBuffer, 0, line.read(abBuffer, 0, line.available()));
			Thread.sleep(40);
		}
		line.close();
		level.game.terminateThreads();

		// робот едет первые полторы секунды, последние полторы секунды записи - после остановки
		byte[] abHeard = baosHeard.toByteArray();
		int iSecond = 44100 * 4;
		assertTrue("heard: " + abHeard.length + " bytes", abHeard.length > 3 * iSecond);
		// The last two seconds are left out, so only the span while the robot moves must reach an
		// amplitude above 1000.
		assertTrue("while moving", loudest(abHeard, 0, abHeard.length - 2 * iSecond) > 1000);
		// The last 1.5 s is 3 * 176400 / 2 = 264600 bytes, and every sample in it must be exactly
		// zero.
		assertEquals("after stopping", 0, loudest(abHeard, abHeard.length - 3 * iSecond / 2, abHeard.length));
		assertEquals(3, level.robots().get(0).getX());
	}

	@Test
	public void soundsOutsideTheExtendedViewAreAtTheLeastVolume() {
		SndMap sndMap = new SndMap(1);
		sndMap.handleViewportChange(0, 0, 640, 480);
		// At x = 5000 the source is far to the right of the 640-wide viewport, so the floor of -80
		// is expected, with zero tolerance.
		assertEquals(-80f, sndMap.getVolume(new SndSource.SndCoords(5000, 240), -80f, 6f), 0f);
		assertEquals(-80f, sndMap.getVolume(new SndSource.SndCoords(5000, 5000), -80f, 6f), 0f);
		sndMap.terminateThreads();
	}

	/**
	 * Finds the peak absolute value of 16-bit little-endian samples in both channels alike. iFrom
	 * should be even so byte pairs line up with samples, and a trailing odd byte is skipped.
	 */
	private static int loudest(byte[] abSound, int iFrom, int iTo) {
		int iLoudest = 0;
		for (int i = iFrom; i + 1 < iTo; i += 2)
			iLoudest = Math.max(iLoudest, Math.abs((short) ((abSound[i] & 0xff) | (abSound[i + 1] << 8))));
		return iLoudest;
	}
}
