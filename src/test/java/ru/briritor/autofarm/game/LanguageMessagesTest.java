/*
 * Checks the compile and runtime messages the player sees in the program window, the highlight
 * placed on a faulty token, and the Ctrl+G subroutine navigation list and its filter. Programs are
 * run on a map through Play.runMapProgram, and the message is read as the last JTextArea of the
 * edit panel after the Swing queue has been drained.
 */
package ru.briritor.autofarm.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.Highlighter;

import org.junit.Test;

import ru.briritor.autofarm.game.pl.NavigationData;
import ru.briritor.autofarm.game.pl.NavigationWindow;
import ru.briritor.autofarm.game.pl.Tokenizer;
import ru.briritor.autofarm.gui.Console;

/** Сообщения компилятора и исполнения, как их видит игрок в окне программы. */
public class LanguageMessagesTest {

	/** Сообщение, показанное в окне программы карты после компиляции и запуска. */
	private static String shownError(String sProgram) {
		// The console is discarded; only the edit panel's message matters here.
		GameMap gameMap = Play.runMapProgram(sProgram, new Console());
		String sMessage = Play.text(gameMap.getProgKit().getProgEditPanel());
		// A "<NULL>" placeholder in the text fails the test with the message shown.
		assertFalse(sMessage, sMessage.contains("<NULL>"));
		return sMessage;
	}

	@Test
	public void compileErrorsNameWhatIsWrong() {
		assertEquals("Подпрограммы с таким именем нет",
				shownError("началоПрограммы\n  нетТакой();\nконецПрограммы\n"));
		assertEquals("Нельзя присвоить значение типа «строка» переменной типа «целое»",
				shownError("началоПрограммы\n  переменная целое а;\n  а = \"x\";\nконецПрограммы\n"));
		assertEquals("Условие \"если\" должно быть булевым, а не «целое»",
				shownError("началоПрограммы\n  если (1) тогда\n  конецЕсли\nконецПрограммы\n"));
		// The program reaches конецПрограммы with no конецЕсли after иначе.
		assertEquals("Ожидается \"конецЕсли\"",
				shownError("началоПрограммы\n  если (истина) тогда\n  иначе\nконецПрограммы\n"));
		assertEquals("Нельзя сложить значения типов «целое» и «булево»",
				shownError("началоПрограммы\n  print(\"\" + (1 + истина));\nконецПрограммы\n"));
	}

	@Test
	public void compileErrorIsHighlightedAtItsToken() {
		String sProgram = "началоПрограммы\n  нетТакой();\nконецПрограммы\n";
		GameMap gameMap = Play.runMapProgram(sProgram, new Console());
		List<JTextArea> listAreas = Play.textAreas(gameMap.getProgKit().getProgEditPanel());
		// Only the first highlight is checked; it must cover exactly the unknown name.
		Highlighter.Highlight highlight = listAreas.get(0).getHighlighter().getHighlights()[0];
		assertEquals(sProgram.indexOf("нетТакой"), highlight.getStartOffset());
		assertEquals(sProgram.indexOf("нетТакой") + "нетТакой".length(), highlight.getEndOffset());
	}

	@Test
	public void divisionByZeroStopsTheProgram() {
		Console console = new Console();
		GameMap gameMap = Play.runMapProgram("началоПрограммы\n  переменная целое н = 0;\n"
				+ "  print(\"\" + 10 / н);\n  print(\"после\");\nконецПрограммы\n", console);
		assertEquals("Деление на ноль", Play.text(gameMap.getProgKit().getProgEditPanel()));
		// The console is empty, so the failing print printed nothing and the line after it never
		// ran.
		assertEquals("", Play.text(console));
	}

	@Test
	public void navigationListsSubroutinesWithTypeNames() {
		NavigationData[] aNavigationData = NavigationData.generateNavigationData(Tokenizer.tokenizeProgram(
				"подпрограмма целое площадь(целое ш, вещественное в)\n  вернуть ш;\nконецПодпрограммы\n", null));
		// Format: return type, two spaces, name, a space, then the parameters with their types.
		assertEquals("целое  площадь (целое ш, вещественное в)", aNavigationData[0].getName());
	}

	/**
	 * Depth-first; a component is tested before its children, and the first instance of c wins.
	 */
	private static Component find(Container container, Class<?> c) {
		for (Component component : container.getComponents()) {
			Component found = c.isInstance(component) ? component
					: component instanceof Container ? find((Container) component, c) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	/** Фильтр окна «Перейти к подпрограмме» (Ctrl+G) сбрасывает выбор, а не переносит его на другую строку */
	@Test(timeout = 20000)
	public void navigationFilterClearsTheSelection() throws Exception {
		// Five subroutines; index 2 is б1, and the filter "б" keeps б1, б2 and б3.
		String sProgram = "подпрограмма а1()\nконецПодпрограммы\nподпрограмма а2()\nконецПодпрограммы\n"
				+ "подпрограмма б1()\nконецПодпрограммы\nподпрограмма б2()\nконецПодпрограммы\n"
				+ "подпрограмма б3()\nконецПодпрограммы\n";
		final NavigationWindow navigationWindow = new NavigationWindow(NavigationData.generateNavigationData(
				Tokenizer.tokenizeProgram(sProgram, null)), new JTextArea(sProgram));
		// The test thread does not wait for showWindow to return; it polls for the dialog instead.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				navigationWindow.showWindow();
			}
		});
		JDialog jDialog = null;
		// Polls every 50 ms until a showing JDialog exists; if several are showing, the last one
		// found is used.
		while (jDialog == null) {
			Thread.sleep(50);
			for (Window window : Window.getWindows())
				if (window instanceof JDialog && window.isShowing())
					jDialog = (JDialog) window;
		}
		final JList<?> list = (JList<?>) find(jDialog, JList.class);
		final JTextField jtfFilter = (JTextField) find(jDialog, JTextField.class);
		final Object[] aoSelected = new Object[1];
		// Selection and filtering run on the event thread, and the selection is read right after
		// the filter changes.
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				list.setSelectedIndex(2);
				jtfFilter.setText("б");
				aoSelected[0] = list.getSelectedValue();
			}
		});
		// Disposed before the assert, so a failure does not leave the dialog open.
		jDialog.dispose();
		assertNull(aoSelected[0]);
	}
}
