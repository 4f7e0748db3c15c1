package ru.briritor.autofarm.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDesktopPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import ru.briritor.autofarm.AutoFarm;
import ru.briritor.autofarm.game.MapBackgroundType.MBTSrcData;
import ru.briritor.autofarm.gui.BriefWindow;
import ru.briritor.autofarm.gui.Console;

/**
 * Помощник тестов: уровень, загруженный, как его загружает игра (фон, затем карта из меню),
 * с окнами сообщений, задания и рабочим столом для сообщений карты.
 */
final class Level {

	/**
	 * Static, so the resources are loaded once for all tests in the same JVM.
	 */
	private static boolean bnResourcesLoaded;
	/** Игра одна, как в программе: новый уровень завершает потоки прежнего (и закрывает его звуковые линии) */
	private static Level levelCurrent;

	final Game game;
	final Console console = new Console();
	final JPanel jpBrief = new JPanel();
	final JDesktopPane jdpDesktop = new JDesktopPane();

	/** Загружает res/GameRes (один раз), фон и затем карту sMap ("maps/map01"). */
	Level(String sMap) {
		this(AutoFarm.getResourceStream(sMap), sMap);
	}

	/** Карта, собранная тестом: проходит через запись и чтение, как карты игры. */
	Level(GameMap gameMapToPlay) throws IOException {
		this(serialize(gameMapToPlay), "test");
	}

	/**
	 * Order matters: resources first, then the previous level's threads are stopped, and only then
	 * is the new game built.
	 */
	private Level(InputStream isMap, String sMap) {
		loadResources();
		if (levelCurrent != null)
			levelCurrent.game.terminateThreads();
		levelCurrent = this;
		// The game starts on the background map, and the tested map replaces it later, as in the
		// game.
		game = new Game(AutoFarm.getResourceStream("maps/background"), "maps/background");
		BriefWindow briefWindow = new BriefWindow();
		briefWindow.addWindowToContainer(jpBrief);
		game.setBriefWindow(briefWindow);
		game.setContainer(jdpDesktop);
		game.setConsole(console);
		// The map is set last, after the brief window, desktop and console are attached, so it can
		// show its messages there.
		game.setMap(isMap, sMap);
	}

	/**
	 * A Java serialization round trip. Anything in the map that cannot be serialized fails here.
	 */
	private static InputStream serialize(GameMap gameMap) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(gameMap);
		oos.close();
		return new ByteArrayInputStream(baos.toByteArray());
	}

	/** Пустая карта iWidth x iHeight с полом, для тестовых карт */
	static GameMap emptyMap(int iWidth, int iHeight) {
		loadResources();
		GameMap gameMap = new GameMap(iWidth, iHeight, new MBTSrcData(new int[] {1}, new int[] {0}, 0));
		gameMap.setPlayerTeam(ResourceBuilder.I_PLAYER);
		return gameMap;
	}

	/**
	 * Synchronized with a flag, so the resources are loaded at most once per JVM even if called
	 * from several threads.
	 */
	static synchronized void loadResources() {
		if (!bnResourcesLoaded) {
			GameRes.getInstance().loadData(AutoFarm.getResourceStream("res/GameRes"));
			bnResourcesLoaded = true;
		}
	}

	GameMap map() {
		return game.getGameMap();
	}

	/** Программируемые сущности карты по порядку их ID */
	List<EntityVehicle> robots() {
		List<EntityVehicle> listRobots = new ArrayList<EntityVehicle>();
		// Only IDs 0 to 999 are scanned.
		for (int iID = 0; iID < 1000; iID++)
			if (map().getEntityByID(iID) instanceof EntityVehicle)
				listRobots.add((EntityVehicle) map().getEntityByID(iID));
		return listRobots;
	}

	/** Ставит роботу iRobot программу и запускает её, как кнопка «Запустить» */
	void run(int iRobot, String sProgram) {
		ProgKit progKit = robots().get(iRobot).getProgKit();
		progKit.setProgram(sProgram);
		// A compile failure throws with the program text, so the test fails at the cause.
		if (!progKit.compile())
			throw new IllegalStateException("Программа не скомпилирована: " + sProgram);
	}

	/** Игровые такты, пока карта не покажет сообщение (или iTicks тактов) */
	void play(int iTicks) {
		// Stops early once a message appears, so later ticks cannot change the state being
		// checked.
		for (int i = 0; i < iTicks && message() == null; i++)
			map().gameTick();
	}

	String briefing() {
		return Play.text(jpBrief);
	}

	/** Сообщение карты (showmessage) или null */
	String message() {
		// Null while the desktop has no text area. Otherwise the first one's text is returned.
		List<JTextArea> listAreas = Play.textAreas(jdpDesktop);
		return listAreas.isEmpty() ? null : listAreas.get(0).getText();
	}
}
