package ru.briritor.autofarm.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import ru.briritor.autofarm.gui.Console;

public class MapProgramTest {

	@Test
	public void mapProgramComputesAndPrints() {
		Console console = new Console();
		Play.runMapProgram(
				"подпрограмма целое факториал(целое н)\n"
				+ "  переменная целое р = 1;\n"
				+ "  пока (н > 1) цикл\n"
				+ "    р = р * н;\n"
				+ "    н = н - 1;\n"
				+ "  конецЦикла\n"
				+ "  вернуть р;\n"
				+ "конецПодпрограммы\n"
				+ "началоПрограммы\n"
				+ "  print(\"5! = \" + факториал(5));\n"
				+ "конецПрограммы\n", console);
		assertEquals("5! = 120\n", Play.text(console));
	}
}
