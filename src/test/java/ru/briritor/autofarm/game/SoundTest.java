package ru.briritor.autofarm.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.TargetDataLine;

import org.junit.Test;

import ru.briritor.autofarm.gui.GUIGameMap;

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

		AudioFormat format = new AudioFormat(44100, 16, 2, true, false);
		TargetDataLine line = AudioSystem.getTargetDataLine(format);
		line.open(format);
		line.start();
		int[] aiLoudest = new int[2]; // пока робот едет; после остановки
		byte[] abBuffer = new byte[GameRes.I_SND_BUF_SIZE];
		for (int iTick = 0; iTick < 100; iTick++) {
			level.map().gameTick();
			int iRead = line.read(abBuffer, 0, Math.min(line.available(), abBuffer.length));
			for (int i = 0; i + 1 < iRead; i += 2) {
				int iAmplitude = Math.abs((short) ((abBuffer[i] & 0xff) | (abBuffer[i + 1] << 8)));
				if (iTick >= 8 && iTick < 30)
					aiLoudest[0] = Math.max(aiLoudest[0], iAmplitude);
				else if (iTick >= 70)
					aiLoudest[1] = Math.max(aiLoudest[1], iAmplitude);
			}
			Thread.sleep(40);
		}
		line.close();
		level.game.terminateThreads();

		assertEquals(3, level.robots().get(0).getX());
		assertTrue("while moving: " + aiLoudest[0], aiLoudest[0] > 1000);
		assertEquals("after stopping", 0, aiLoudest[1]);
	}
}
