/*
 * Checks that the resources and the background map load as the game starts, with its single robot
 * moving on its own, and that map01 reports its goal only when the robot reaches the checkpoint.
 */
package ru.briritor.autofarm.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Старт игры и первый уровень «В самом начале». */
public class Map01Test {

	@Test
	public void resourcesAndBackgroundLoadAsTheGameStarts() {
		Level level = new Level("maps/background");
		// The robot's static data, as registered in GameRes, must be vehicle data.
		assertTrue(GameRes.getInstance().getESD(ResourceBuilder.I_ESD_ROBOT) instanceof EntityVehicle.EntityVehicleStaticData);
		assertEquals(1, level.robots().size());
		int iX = level.robots().get(0).getX();
		// No program is set by the test, yet after 40 ticks the robot's x has grown.
		level.play(40);
		assertTrue(level.robots().get(0).getX() > iX);
	}

	@Test
	public void map01IsSolvedByReachingTheCheckpoint() {
		Level level = new Level("maps/map01");
		assertTrue(level.briefing(), level.briefing().startsWith("Уровень 1. В самом начале\n"));
		// Left, two steps, right, four steps leads to the checkpoint.
		level.run(0, "началоПрограммы\n  повернутьНалево();\n  шагнуть(); шагнуть();\n"
				+ "  повернутьНаправо();\n  шагнуть(); шагнуть(); шагнуть(); шагнуть();\nконецПрограммы\n");
		level.play(400);
		assertEquals("Уровень пройден: робот на контрольной точке!", level.message());
	}

	@Test
	public void map01IsNotSolvedElsewhere() {
		Level level = new Level("maps/map01");
		// The same moves in another order end at (5,1) with no message after 400 ticks.
		level.run(0, "началоПрограммы\n  шагнуть(); шагнуть(); шагнуть(); шагнуть();\n"
				+ "  повернутьНалево();\n  шагнуть(); шагнуть();\nконецПрограммы\n");
		level.play(400);
		assertNull(level.message());
		assertEquals(5, level.robots().get(0).getX());
		assertEquals(1, level.robots().get(0).getY());
	}
}
