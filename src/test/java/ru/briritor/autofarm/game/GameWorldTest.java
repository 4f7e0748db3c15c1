/*
 * Tests world mechanics on small maps built with Level.emptyMap or loaded by Level: pickups with
 * quantities, cargo limit, map borders, particle lifetime, doors and the pause/auto-mode threads.
 * Maps built in a test pass through serialization inside Level, so the entities are reached
 * afterwards by ID or by cell, and references kept from before only supply IDs.
 */
package ru.briritor.autofarm.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.junit.Test;

/** Предметы, двери и ход игры. */
public class GameWorldTest {

	/**
	 * Counts particles by probing IDs 0 through 1999; particles with higher IDs are not counted.
	 */
	private static int particles(GameMap gameMap) {
		int iCount = 0;
		for (int iID = 0; iID < 2000; iID++)
			if (gameMap.getEntityByID(iID) instanceof EntityParticle)
				iCount++;
		return iCount;
	}

	@Test
	public void pickupsAreTakenDroppedAndSpawnedWithTheirQuantity() throws IOException {
		GameMap gameMap = Level.emptyMap(6, 3);
		ResourceBuilder.robot(gameMap, 1, 1, 3);
		// A stack of 2 diskettes lies under the robot at (1,1), and 1 more lies at (3,1).
		EntityPickup pickupUnderRobot = new EntityPickup(ResourceBuilder.ESD_DISKETTE, gameMap, 1, 1, 7, -1);
		pickupUnderRobot.setQuantity(2);
		new EntityPickup(ResourceBuilder.ESD_DISKETTE, gameMap, 3, 1, 7, -1).setQuantity(1);
		// The map program spawns a third pickup at (5,2) and prints the call's result.
		gameMap.getProgKit().setProgram("началоПрограммы\n  print(\"\" + spawnpickup(5, 2, 61, 7));\nконецПрограммы\n");
		Level level = new Level(gameMap);
		// Trace: two pickups leave cargo 2 and (1,1) empty; a step and a drop leave 1 at (2,1);
		// another step and drop make (3,1) hold 1+1=2, with cargo back at 0.
		level.run(0, "началоПрограммы\n  поднятьПредмет(); поднятьПредмет();\n"
				+ "  шагнуть(); выложитьПредмет();\n  шагнуть(); выложитьПредмет();\nконецПрограммы\n");
		level.play(100);

		// Only the ID of the pre-serialization object is used; the stack must be gone from the
		// loaded map.
		assertNull(level.map().getEntityByID(pickupUnderRobot.iID));
		assertNull(level.map().getMapCell(1, 1).getPickup());
		assertEquals(1, level.map().getMapCell(2, 1).getPickup().getQuantity());
		assertEquals(2, level.map().getMapCell(3, 1).getPickup().getQuantity());
		assertEquals(1, level.map().getMapCell(5, 2).getPickup().getQuantity());
		assertEquals(0, level.robots().get(0).getCargoQuantity());
	}

	@Test
	public void aRobotCarriesNoMoreThanItsMaximumCargo() throws IOException {
		GameMap gameMap = Level.emptyMap(3, 3);
		ResourceBuilder.robot(gameMap, 1, 1, 3);
		// Six diskettes on the robot's cell; the asserts split them as 4 carried and 2 left, so
		// picking stops at four.
		new EntityPickup(ResourceBuilder.ESD_DISKETTE, gameMap, 1, 1, 7, -1).setQuantity(6);
		Level level = new Level(gameMap);
		level.run(0, "переменная целое к;\nначалоПрограммы\n  для к = 0 до 5 цикл\n    поднятьПредмет();\n  конецЦикла\nконецПрограммы\n");
		level.play(50);

		assertEquals(4, level.robots().get(0).getCargoQuantity());
		assertEquals(2, level.map().getMapCell(1, 1).getPickup().getQuantity());
	}

	/** Край карты - препятствие; робот, упёршийся в него, стоит, и карта записывается и читается снова */
	@Test
	public void theMapBorderIsAnObstacle() throws IOException {
		GameMap gameMap = Level.emptyMap(3, 3);
		// The robot starts on column x=0, at the left border.
		ResourceBuilder.robot(gameMap, 0, 1, 1);
		Level level = new Level(gameMap);
		level.run(0, "началоПрограммы\n  печатать(\"\" + впередиПрепятствие());\n  шагнуть();\nконецПрограммы\n");
		level.play(20);

		assertEquals("true\n", Play.text(level.console));
		// Another Level built from the current map serializes it again; x still 0 means the step
		// was refused and the position survived the round trip.
		assertEquals(0, new Level(level.map()).robots().get(0).getX());
	}

	/** Частица без разброса смещений и без падения исчезает, когда кончается время её жизни */
	@Test
	public void particlesLiveTheirLifetime() {
		GameMap gameMap = Level.emptyMap(3, 3);
		// Static data for a particle with no scatter and no fall; the lifetime fits within the ten
		// ticks below.
		EntityParticle.EntityParticleStaticData esd = new EntityParticle.EntityParticleStaticData(999, 0, "Test", 0, 0, 6,
				0, -1, new int[0], 0, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0, 0, 0, 0, 0, 0, true, 5, 0, 1);
		EntityParticle.SpawnParticle(esd, gameMap, 1, 1, 32, 32, 1, 0f, 0, 1);
		assertEquals(1, particles(gameMap));
		for (int i = 0; i < 10; i++)
			gameMap.gameTick();
		assertEquals(0, particles(gameMap));
	}

	@Test(timeout = 20000)
	public void doorsStartTheirEventsOnLoadAndSwitch() throws IOException {
		GameMap gameMap = Level.emptyMap(5, 3);
		ResourceBuilder.robot(gameMap, 0, 1, 3);
		// A door in state 0 at (1,1) blocks the robot; the door at (3,1) starts in state 1.
		EntitySwitchable doorClosed = new EntitySwitchable(ResourceBuilder.ESD_DOOR, gameMap, 1, 1, 0, -1, 0);
		new EntitySwitchable(ResourceBuilder.ESD_DOOR, gameMap, 3, 1, 0, -1, 1);
		// The map program waits in a loop, then switches the first door to state 1 by its ID,
		// which must survive serialization.
		gameMap.getProgKit().setProgram("переменная целое к;\nначалоПрограммы\n  для к = 0 до 20 цикл\n    wait();\n  конецЦикла\n"
				+ "  setstate(" + doorClosed.iID + ", 1);\nконецПрограммы\n");
		Level level = new Level(gameMap);
		// One tick is enough for the doors to produce particles.
		level.play(1);
		assertTrue(particles(level.map()) > 0);
		// The robot retries шагнуть until it returns true, so it stands still until the door
		// opens.
		level.run(0, "началоПрограммы\n  пока (не шагнуть()) цикл\n  конецЦикла\nконецПрограммы\n");
		level.play(60);

		assertEquals(1, ((EntitySwitchable) level.map().getEntityByID(doorClosed.iID)).getState());
		assertEquals(1, level.robots().get(0).getX());
	}

	@Test
	public void startStopNeverFreezesTheGame() throws InterruptedException {
		final Level level = new Level("maps/background");
		// Auto mode on and pause off, so the game ticks on its own thread.
		level.game.setAutoMode(true);
		level.game.setPause(false);
		// Hammers pause and auto mode from another thread for three seconds, ending in the running
		// state.
		Thread threadToggling = new Thread(new Runnable() {
			@Override
			public void run() {
				for (long lEnd = System.currentTimeMillis() + 3000; System.currentTimeMillis() < lEnd;) {
					level.game.setPause(true);
					level.game.setAutoMode(false);
					level.game.setAutoMode(true);
					level.game.setPause(false);
				}
			}
		});
		// Daemon so that a hung thread cannot keep the JVM alive.
		threadToggling.setDaemon(true);
		threadToggling.start();
		// If the thread is still alive after 15 s, a toggle blocked and the game is taken as
		// frozen.
		threadToggling.join(15000);
		assertFalse("Start/Stop froze the game", threadToggling.isAlive());
		int iTick = level.map().getGameTick();
		Thread.sleep(500);
		// The tick counter must advance within 500 ms after toggling ends, proving the game loop
		// still runs.
		assertTrue(level.map().getGameTick() > iTick);
		level.game.terminateThreads();
	}
}
