/*
 * Runs small programs through Play.printed and compares its printed output or its compile error
 * text. Initial values convert to the declared type: real 3 / 2 prints 1.5, integer 2.7 becomes 2,
 * and string 42 gives "42!". The loop-until-while form and its required semicolon are checked too.
 */
package ru.briritor.autofarm.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Объявления переменных с начальными значениями и циклы. */
public class DeclarationsAndLoopsTest {

	@Test
	public void initialValuesAreConvertedToTheDeclaredType() {
		assertEquals("1.5 2 42!\n", Play.printed("переменная вещественное з = 3;\n",
				"переменная целое ц = 2.7;\nпеременная строка с = 42;\nprint(\"\" + з / 2 + \" \" + ц + \" \" + (с + \"!\"));"));
	}

	@Test
	public void initialValueOfAnotherTypeIsACompileError() {
		assertEquals("Нельзя присвоить значение типа «строка» переменной типа «целое»",
				Play.printed("", "var int a = \"abc\";"));
	}

	@Test
	public void loopWhileRunsItsBodyUntilTheCondition() {
		assertEquals("3\n", Play.printed("",
				"переменная целое н = 0;\nцикл\n  н = н + 1;\nконецЦикла пока (н < 3);\nprint(\"\" + н);"));
		// The condition is false from the start, yet n ends at 1: the body runs once before the
		// condition is tested.
		assertEquals("1\n", Play.printed("",
				"var int n = 0;\nloop\n  n = n + 1;\nendOfLoop while (n < 0);\nprint(\"\" + n);"));
	}

	@Test
	public void loopWhileWithoutItsSemicolonIsACompileError() {
		assertEquals("В конце оператора ожидается \";\"", Play.printed("",
				"переменная целое н = 0;\nцикл\n  н = н + 1;\nконецЦикла пока (н < 3)\nprint(\"a\");"));
	}
}
