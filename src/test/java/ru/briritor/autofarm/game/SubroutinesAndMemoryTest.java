/*
 * Runs robot-language declarations and a program through Play.printed, then compares the printed
 * text or error message. The cases cover recursion depth against memory, globals that recursion
 * must not overwrite, freeing of local arrays, whole-array assignment, and forms of return and
 * void declarations.
 */
package ru.briritor.autofarm.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Подпрограммы, стек и массивы в памяти робота. */
public class SubroutinesAndMemoryTest {

	private static final String S_OUT_OF_MEMORY = "Недостаточно памяти: стек и массивы заполнили ОЗУ";

	/**
	 * The subroutine recurses н times and returns н, so depth 100 prints "100".
	 */
	private static final String S_DEPTH = "подпрограмма целое глубина(целое н)\n"
			+ "  если (н == 0) тогда\n    вернуть 0;\n  конецЕсли\n"
			+ "  вернуть глубина(н - 1) + 1;\nконецПодпрограммы\n";

	@Test
	public void deepRecursionRunsOutOfMemory() {
		assertEquals("100\n", Play.printed(S_DEPTH, "print(\"\" + глубина(100));"));
		// 20000 nested calls exhaust the stack and stop with the memory error instead of printing.
		assertEquals(S_OUT_OF_MEMORY, Play.printed(S_DEPTH, "print(\"\" + глубина(20000));"));
	}

	@Test
	public void recursionDoesNotOverwriteAGlobalArray() {
		// A 20000-element global array takes up part of memory, so recursion 5000 deep must fail
		// with the memory error rather than run on into the array.
		assertEquals(S_OUT_OF_MEMORY, Play.printed("массив целое г[20000];\n" + S_DEPTH,
				"г[19999] = 7;\nprint(\"\" + глубина(5000));\nprint(\"\" + г[19999]);"));
	}

	@Test
	public void localArraysAreFreedOnEveryReturn() {
		String sSubroutines = "подпрограмма заполнить()\n  массив целое а[100];\n  а[0] = 1;\nконецПодпрограммы\n"
				+ "подпрограмма целое первый()\n  массив целое а[100];\n  а[0] = 1;\n"
				+ "  если (а[0] == 1) тогда\n    вернуть а[0];\n  конецЕсли\n  вернуть 0;\nконецПодпрограммы\n";
		// Each call to первый returns 1, so the expected 1000 counts its calls. The loop repeats
		// many array allocations, which fit only if returning frees them.
		assertEquals("1000\n", Play.printed(sSubroutines, "переменная целое с = 0, к;\n"
				+ "для к = 0 до 1000 цикл\n  заполнить();\n  с = с + первый();\nконецЦикла\nprint(\"\" + с);"));
	}

	@Test
	public void arraysCannotBeAssignedAsAWhole() {
		assertEquals("Массиву нельзя присвоить значение целиком",
				Play.printed("массив целое г1[2];\nмассив целое г2[2];\n", "г1 = г2;"));
	}

	@Test
	public void returnWithoutAValueMayEndWithASemicolon() {
		// A bare вернуть at top level ends the program after ф has printed.
		assertEquals("ф\n", Play.printed("подпрограмма ф()\n  print(\"ф\");\n  вернуть;\nконецПодпрограммы\n",
				"ф();\nвернуть;"));
	}

	@Test
	public void voidSubroutinesCanBeDeclaredWithTheirTypeWord() {
		// Both нуль and void serve as the no-result type word, and Russian and English keywords
		// mix in one source.
		assertEquals("нуль void\n", Play.printed(
				"подпрограмма нуль ф(строка с)\n  print(с + \" void\");\nконецПодпрограммы\n"
				+ "subroutine void g()\n  ф(\"нуль\");\nendOfSubroutine\n", "g();"));
	}
}
