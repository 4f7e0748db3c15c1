package ru.briritor.autofarm.game;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import ru.briritor.autofarm.game.MapBackgroundType.MBTSrcData;
import ru.briritor.autofarm.gui.Console;

/**
 * Помощник тестов: карта с программой, как её собирает игра, и тексты окон.
 */
final class Play {

	private Play() {}

	/** Пустая карта 4x4, чья программа - sProgram, с окном сообщений; программа скомпилирована и запущена. */
	static GameMap runMapProgram(String sProgram, Console console) {
		// A 4 x 4 map with no entities.
		GameMap gameMap = new GameMap(4, 4, new MBTSrcData(new int[] {0}, new int[] {0}, 0));
		gameMap.setConsole(console);
		gameMap.getProgKit().setProgram(sProgram);
		// Compiles the map program and starts it.
		gameMap.compileAutos();
		return gameMap;
	}

	/**
	 * Что напечатала программа карты из тела sMain, если она дошла до конца;
	 * иначе - ошибка, как её показывает окно программы.
	 */
	static String printed(String sDeclarations, String sMain) {
		Console console = new Console();
		GameMap gameMap = runMapProgram(sDeclarations + "началоПрограммы\n" + sMain + "\nконецПрограммы", console);
		String sError = text(gameMap.getProgKit().getProgEditPanel());
		// A message starting "Выполнение программы завершено" means the program ran to its end.
		// Any other text is returned as the error.
		return sError.startsWith("Выполнение программы завершено") ? text(console) : sError;
	}

	/** Текст последней JTextArea окна, после того как Swing выполнил все поставленные задачи. */
	static String text(Container container) {
		List<JTextArea> listAreas = textAreas(container);
		// Throws if the container has no text area.
		return listAreas.get(listAreas.size() - 1).getText();
	}

	/** Все JTextArea окна по порядку, после того как Swing выполнил все поставленные задачи. */
	static List<JTextArea> textAreas(Container container) {
		try {
			// The empty task returns only after everything queued before it has run. This must not
			// be called on the event thread, where invokeAndWait throws.
			SwingUtilities.invokeAndWait(new Runnable() {
				@Override
				public void run() {
				}
			});
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		List<JTextArea> listAreas = new ArrayList<JTextArea>();
		addTextAreas(container, listAreas);
		return listAreas;
	}

	private static void addTextAreas(Container container, List<JTextArea> listAreas) {
		for (Component component : container.getComponents()) {
			if (component instanceof JTextArea)
				listAreas.add((JTextArea) component);
			else if (component instanceof Container)
				addTextAreas((Container) component, listAreas);
		}
	}
}
