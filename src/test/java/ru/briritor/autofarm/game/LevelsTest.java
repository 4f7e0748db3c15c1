/*
 * Plays levels 2 to 10 as the game loads them and solves each with robot programs, checking the
 * briefing title and the goal message. Most cases go through solve; map05 and map08 drive Level
 * directly to check more state. The last test fires at a target on a built map and checks the
 * damage, the destruction and the wreck pickups.
 */
package ru.briritor.autofarm.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.junit.Test;

/** Уровни 2-10: каждый загружается, печатает задание и решается программой робота. */
public class LevelsTest {

	/** Загружает уровень, проверяет задание, запускает программы роботов по порядку и играет до сообщения */
	private static String solve(String sMap, String sTitle, int iTicks, String... asPrograms) {
		// The briefing must start with the title followed by a newline; program i is given to
		// robot i in ID order.
		Level level = new Level(sMap);
		assertTrue(level.briefing(), level.briefing().startsWith(sTitle + "\n"));
		// Text without началоПрограммы is wrapped as a program body; full programs are passed
		// through unchanged.
		for (int i = 0; i < asPrograms.length; i++)
			level.run(i, asPrograms[i].contains("началоПрограммы") ? asPrograms[i]
					: "началоПрограммы\n" + asPrograms[i] + "\nконецПрограммы\n");
		// Play stops early at the first map message, and solve fails if none appears within
		// iTicks.
		level.play(iTicks);
		assertNotNull("no goal message on " + sMap, level.message());
		return level.message();
	}

	@Test
	public void map02WhileThereIsNoObstacle() {
		assertEquals("Уровень пройден: робот остановился у двери!", solve("maps/map02", "Уровень 2. Пока что-то", 400,
				"пока (не впередиПрепятствие()) цикл\n  шагнуть();\nконецЦикла"));
	}

	@Test
	public void map03IfTheWayIsClosed() {
		assertEquals("Уровень пройден: робот выбрал верный путь!", solve("maps/map03", "Уровень 3. А что, если", 600,
				"переменная целое к, д;\n"
				+ "пока (не впередиПрепятствие()) цикл\n  шагнуть();\nконецЦикла\n"
				+ "повернутьНалево();\n"
				+ "если (впередиПрепятствие()) тогда\n  повернутьНаправо();\n  повернутьНаправо();\nконецЕсли\n"
				+ "д = измеритьРасстояниеДоСтены();\n"
				+ "для к = 0 до д цикл\n  шагнуть();\nконецЦикла"));
	}

	@Test
	public void map04CountTheCode() {
		assertEquals("Уровень пройден: дискета на месте!", solve("maps/map04", "Уровень 4. Посчитать что-нибудь", 600,
				"переменная целое н, к;\n"
				+ "н = определитьКодОбъекта();\n"
				+ "печатать(\"Код: \" + н);\n"
				+ "печататьНаКарту(2 + н, 1, 0, 11, \"\" + н);\n"
				+ "шагнуть();\nподнятьПредмет();\n"
				+ "для к = 0 до н цикл\n  шагнуть();\nконецЦикла\n"
				+ "выложитьПредмет();"));
	}

	/** Робот проходит над каждой уложенной дискетой, а счёт уложенных не убывает */
	@Test
	public void map05ArraysOfCodes() {
		Level level = new Level("maps/map05");
		assertTrue(level.briefing().startsWith("Уровень 5. Оптовое хранение данных\n"));
		// напр tracks the facing, one step per left turn modulo 4, and х tracks the column; facing
		// 3 increases х.
		level.run(0, "переменная целое к, х = 1, напр = 3;\n"
				+ "массив целое коды[4];\n"
				+ "подпрограмма смотреть(целое н)\n"
				+ "  пока (напр != н) цикл\n    повернутьНалево();\n    напр = (напр + 1) % 4;\n  конецЦикла\n"
				+ "конецПодпрограммы\n"
				+ "подпрограмма ехать(целое цель)\n"
				+ "  если (цель > х) тогда\n    смотреть(3);\n  иначе\n    смотреть(1);\n  конецЕсли\n"
				+ "  пока (х != цель) цикл\n    шагнуть();\n"
				+ "    если (напр == 3) тогда\n      х = х + 1;\n    иначе\n      х = х - 1;\n    конецЕсли\n"
				+ "  конецЦикла\n"
				+ "конецПодпрограммы\n"
				+ "началоПрограммы\n"
				+ "для к = 0 до 4 цикл\n  ехать(2 + к);\n  смотреть(0);\n  коды[к] = определитьКодОбъекта();\nконецЦикла\n"
				+ "для к = 0 до 4 цикл\n"
				+ "  ехать(2 + к);\n  смотреть(0); шагнуть(); поднятьПредмет();\n  смотреть(2); шагнуть();\n"
				+ "  ехать(1 + коды[к]);\n  смотреть(2); шагнуть(); выложитьПредмет();\n"
				+ "  смотреть(0); шагнуть(); шагнуть();\n  смотреть(2); шагнуть();\n"
				+ "конецЦикла\n"
				+ "конецПрограммы\n");
		level.play(3000);
		assertEquals("Уровень пройден: склад в порядке!", level.message());
		// The count of placed diskettes is printed after each placement and rises from 1 to 4.
		assertEquals("Дискет на своих местах: 1\nДискет на своих местах: 2\n"
				+ "Дискет на своих местах: 3\nДискет на своих местах: 4\n", Play.text(level.console));
	}

	@Test
	public void map06MilitaryRobotClearsTheTargets() {
		// For each turn, it fires while the measured distance to a target is not negative, then
		// turns left.
		assertEquals("Уровень пройден: все мишени уничтожены!", solve("maps/map06", "Уровень 6. Карта 6", 1500,
				"переменная целое к;\n"
				+ "для к = 0 до 4 цикл\n"
				+ "  пока (измеритьРасстояниеДоЦели() >= 0) цикл\n    выстрелить();\n  конецЦикла\n"
				+ "  повернутьНалево();\n"
				+ "конецЦикла"));
	}

	/**
	 * Right-hand wall following: turn right, turn left while blocked, step. The loop never ends;
	 * only the goal message stops the play.
	 */
	private static final String S_RIGHT_HAND = "пока (истина) цикл\n  повернутьНаправо();\n"
			+ "  пока (впередиПрепятствие()) цикл\n    повернутьНалево();\n  конецЦикла\n  шагнуть();\nконецЦикла";

	@Test
	public void map07SmallMaze() {
		assertEquals("Уровень пройден: лабиринт позади!", solve("maps/map07", "Уровень 7. Простой лабиринт", 1000,
				S_RIGHT_HAND));
	}

	@Test
	public void map08LargeMazeUnderFog() {
		Level level = new Level("maps/map08");
		assertTrue(level.briefing().startsWith("Уровень 8. Лабиринтиум\n"));
		// At the start only part of the fog is lifted: (1,1) is revealed and (10,6) is not.
		assertTrue(level.map().getMapCell(1, 1).isRevealed());
		assertTrue(!level.map().getMapCell(10, 6).isRevealed());
		level.run(0, "началоПрограммы\n" + S_RIGHT_HAND + "\nконецПрограммы\n");
		level.play(2000);
		assertEquals("Уровень пройден: Лабиринтиум покорён!", level.message());
	}

	@Test
	public void map09KeyOpensTheDoor() {
		// The robot fetches the item, drops it past the object of type 3, waits while the way is
		// blocked, then walks on.
		assertEquals("Уровень пройден: дверь открыта ключом!", solve("maps/map09", "Уровень 9. Решения / Состояния", 800,
				"переменная целое д, к;\n"
				+ "д = измеритьРасстояниеДоОбъекта();\n"
				+ "для к = 0 до д + 1 цикл\n  шагнуть();\nконецЦикла\n"
				+ "поднятьПредмет();\n"
				+ "пока (определитьТипОбъекта() != 3) цикл\n  шагнуть();\nконецЦикла\n"
				+ "шагнуть();\nвыложитьПредмет();\n"
				+ "пока (впередиПрепятствие()) цикл\n  ждать();\nконецЦикла\n"
				+ "пока (не впередиПрепятствие()) цикл\n  шагнуть();\nконецЦикла"));
	}

	@Test
	public void map10RobotsShareANumber() {
		// Robot 0 writes the code to the network; robot 1 polls until the value it reads is
		// non-zero, then uses it as its loop bound.
		assertEquals("Уровень пройден: код передан!", solve("maps/map10", "Уровень 10. Операция «17219»", 800,
				"писатьВСеть(определитьКодОбъекта());",
				"переменная целое код, к;\n"
				+ "пока (код == 0) цикл\n  ждать();\n  код = читатьИзСети();\nконецЦикла\n"
				+ "печатать(\"Код из сети: \" + код);\n"
				+ "для к = 0 до код цикл\n"
				+ "  начатьДвижение();\n"
				+ "  пока (роботВДвижении()) цикл\n    ждать();\n  конецЦикла\n"
				+ "конецЦикла\n"
				+ "завершитьВыполнение();"));
	}

	@Test
	public void shellsDamageAndDestroyATargetThatLeavesItsWreck() throws IOException {
		GameMap gameMap = Level.emptyMap(7, 3);
		// A military drone at (1,1) faces a target with durability 100 at (5,1).
		new EntityDroneMilitary(ResourceBuilder.ESD_MILITARY, gameMap, 1, 1, ResourceBuilder.I_PLAYER, 200, 3, -1, false);
		Entity target = new EntityStatic(ResourceBuilder.ESD_TARGET, gameMap, 5, 1, ResourceBuilder.I_ENEMY, 100);
		Level level = new Level(gameMap);
		level.run(0, "началоПрограммы\n  выстрелить();\nконецПрограммы\n");
		level.play(60);
		// One shell takes 50 of the 100 durability.
		assertEquals(50, level.map().getEntityByID(target.iID).getDurability());
		level.run(0, "началоПрограммы\n  печатать(\"\" + измеритьРасстояниеДоЦели());\n  выстрелить();\nконецПрограммы\n");
		level.play(60);
		assertNull(level.map().getEntityByID(target.iID));
		EntityPickup wreck = level.map().getMapCell(5, 1).getPickup();
		assertEquals(ResourceBuilder.I_ESD_WRECK, wreck.getStaticDataID());
		assertEquals(1, wreck.getQuantity());
		// The printed distance is 4, from x=1 to x=5.
		assertEquals("4\n", Play.text(level.console));

		// обломков столько, сколько указано в данных разрушенного
		Entity crate = new EntityStatic(new Entity.EntityStaticData(999, false, 0, "Crate", 0, 0, 4, 0, 10,
				ResourceBuilder.I_ESD_WRECK, 3, new int[0], new int[0], 0), level.map(), 2, 1, 0, 10);
		// Damage equal to the durability destroys the crate directly, without a shell.
		crate.damage(10);
		assertEquals(3, level.map().getMapCell(2, 1).getPickup().getQuantity());
	}
}
