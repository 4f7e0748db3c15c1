package ru.briritor.autofarm.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.List;

import javax.swing.JTextArea;
import javax.swing.text.Highlighter;

import org.junit.Test;

import ru.briritor.autofarm.game.pl.NavigationData;
import ru.briritor.autofarm.game.pl.Tokenizer;
import ru.briritor.autofarm.gui.Console;

/** Сообщения компилятора и исполнения, как их видит игрок в окне программы. */
public class LanguageMessagesTest {

	/** Сообщение, показанное в окне программы карты после компиляции и запуска. */
	private static String shownError(String sProgram) {
		GameMap gameMap = Play.runMapProgram(sProgram, new Console());
		String sMessage = Play.text(gameMap.getProgKit().getProgEditPanel());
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
		assertEquals("", Play.text(console));
	}

	@Test
	public void navigationListsSubroutinesWithTypeNames() {
		NavigationData[] aNavigationData = NavigationData.generateNavigationData(Tokenizer.tokenizeProgram(
				"подпрограмма целое площадь(целое ш, вещественное в)\n  вернуть ш;\nконецПодпрограммы\n", null));
		assertEquals("целое  площадь (целое ш, вещественное в)", aNavigationData[0].getName());
	}
}
