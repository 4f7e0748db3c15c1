package ru.briritor.autofarm.game;

import java.awt.Component;
import java.awt.Container;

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
		GameMap gameMap = new GameMap(4, 4, new MBTSrcData(new int[] {0}, new int[] {0}, 0));
		gameMap.setConsole(console);
		gameMap.getProgKit().setProgram(sProgram);
		gameMap.compileAutos();
		return gameMap;
	}

	/** Текст первой JTextArea окна, после того как Swing выполнил все поставленные задачи. */
	static String text(Container container) {
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				@Override
				public void run() {
				}
			});
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		JTextArea jta = findTextArea(container);
		return jta == null ? null : jta.getText();
	}

	private static JTextArea findTextArea(Container container) {
		for (Component component : container.getComponents()) {
			if (component instanceof JTextArea)
				return (JTextArea) component;
			if (component instanceof Container) {
				JTextArea jta = findTextArea((Container) component);
				if (jta != null)
					return jta;
			}
		}
		return null;
	}
}
