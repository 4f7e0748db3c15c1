/*
 * Checks expression evaluation in the map program language through Play.printed, which puts the
 * declarations before a началоПрограммы/конецПрограммы block around the body, compiles and runs it
 * on a 4x4 map, and returns the console text, or the edit panel's error if the run did not finish.
 */
package ru.briritor.autofarm.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import ru.briritor.autofarm.gui.Console;

/** Выражения языка: порядок операций, лексемы, сравнения. */
public class ExpressionsTest {

	@Test
	public void operatorsOfEqualPrecedenceGroupLeftToRight() {
		// Traces: 10-6+1=5, 10-6-1=3, 100/2=50, 50*3=150, 150-10+1=141; all group left to right.
		assertEquals("5\n3\n141\n", Play.printed("",
				"print(\"\" + (10 - 2*3 + 1));\nprint(\"\" + (10 - 2*3 - 1));\nprint(\"\" + (100/2*3 - 5*2 + 1));"));
		// 1+2*3=7>0 is true and 1<2 is true, so arithmetic binds tighter than comparison, which
		// binds tighter than "и".
		assertEquals("true\n", Play.printed("",
				"переменная целое а = 1, б = 2, в = 3;\nprint(\"\" + (а + б*в > 0 и а < б));"));
	}

	@Test
	public void bitwiseOperatorsNeedNoSpaces() {
		// 6&3=2, 6|3=7, ~0=-1, with the operators written without surrounding spaces.
		assertEquals("2 7 -1\n", Play.printed("", "print(\"\" + (6&3) + \" \" + (6|3) + \" \" + ~0);"));
	}

	@Test
	public void commentOnTheLastLineNeedsNoLineBreak() {
		Console console = new Console();
		// runMapProgram is used directly because the source must end in a comment with no trailing
		// newline.
		Play.runMapProgram("началоПрограммы\n  print(\"да\");\nконецПрограммы // конец", console);
		assertEquals("да\n", Play.text(console));
	}

	@Test
	public void stringsCompareForInequality() {
		assertEquals("true false\n", Play.printed("переменная строка с = \"abc\";\n",
				"print(\"\" + (с != \"abd\") + \" \" + (с != \"abc\"));"));
	}
}
