/*
 * Holds the program's interface and compiler message texts in a static map, keyed by name, with
 * one text per language. Each entry is written as a single string whose language variants are
 * separated by "<>". The static initializer fills the map through putStr when the class is first
 * loaded, and putStr splits each string into an array indexed by language number. getStr later
 * reads AutoFarm.getLangID() on every call and picks that index. It falls back to the first
 * variant when the index is past the array's end, and to "<NULL>" when the key is unknown. In
 * every entry here the English text comes first and the Russian second, so index 0 is English and
 * index 1 is Russian.
 */
package ru.briritor.autofarm.gui;

import java.util.HashMap;

import ru.briritor.autofarm.AutoFarm;

/**
 * Хранит тексты игры для разных поддерживаемых языков.
 */
public final class TextRes {

	/**
	 * The private constructor keeps the class from being instantiated, since every member is
	 * static and the only entry point is getStr.
	 */
	private TextRes() {}

	/**
	 * Текстовые ресурсы: по ключу хранятся значения для каждого языка
	 * (в исходной строке разделены <>)
	 */
	private static final HashMap<String, String[]> HM_STRS = new HashMap<String, String[]>(128);

	/**
	 * Строка, выводимая в случае, если не удаётся найти искомую в HM_STRS
	 */
	private static final String S_NULL = "<NULL>";

	static {

		/* Основное меню */
		putStr("CONTINUE", "Continue<>Продолжить");
		// Keys are plain uppercase names and carry no language. The same key must be passed to
		// getStr exactly as written here, because lookup is an exact HashMap match and a
		// misspelled key silently yields "<NULL>".
		putStr("ABOUT", "About<>О программе");
		putStr("EXIT", "Exit<>Выход");
		// Both variants may be identical, as here; the split still produces two elements, so index
		// 1 returns "OK" rather than falling back.
		putStr("OK", "OK<>OK");

		/********** Игровые элементы **********/
		putStr("STARTSTOP", "Start / Stop<>Старт / Стоп");
		putStr("STEP", "Step<>Один такт");
		putStr("MESSAGES", "Messages<>Сообщения");
		putStr("MENU", "Main menu<>Меню");
		putStr("COMPILE", "Run<>Запустить");
		// The trailing space after the colon survives the split, because String.split drops only
		// trailing empty strings and not spaces, giving ["ROMs: ", "Количество ПЗУ: "]. This lets
		// a count be appended directly, as in "ROMs: 4".
		putStr("ROMS", "ROMs: <>Количество ПЗУ: ");
		putStr("CPUSPEED", "CPU speed: <>Скорость: ");
		// The value ends with "; " so that the next piece of text can follow on the same line
		// without a separator of its own.
		putStr("CMDPERTICK", "commands per second; <>команд в секунду; ");
		putStr("RAMSIZE", "RAM: <>ОЗУ: ");
		// The trailing space is kept for the same reason as above, separating "bytes" from
		// whatever text is appended after it.
		putStr("BYTE", "bytes <>байт ");

		/********** Вкладки кода **********/
		putStr("PROGRAM", "Program<>Программа");
		putStr("SUBPROGRAMS", "Subprograms<>Подпрограммы");

		/********** Информация **********/
		putStr("INFO", "Info<>Информация");
		// The leading and trailing spaces are part of the value, so it can sit between two
		// numbers, as in "3" + " of " + "10" giving "3 of 10".
		putStr("OF", " of <> из ");
		putStr("HEALTH", "Health<>Жизнь");

		/********** Кнопки **********/
		putStr("CLEAR", "Clear<>Очистить");
		putStr("BRIEFING", "Briefing<>Задание");

		/********** Типы данных языка **********/
		putStr("INT", "int<>целое");
		putStr("FLOAT", "float<>вещественное");
		putStr("BOOLEAN", "boolean<>булево");
		putStr("STRING", "string<>строка");
		// The value is the name under which the language's empty type is shown, so it is the word
		// that appears where a type name is spliced into a message.
		putStr("VOID", "void<>нуль");
		// The key is TABLE, while the displayed word is "array" / "массив"; callers must use the
		// key name, not the displayed word.
		putStr("TABLE", "array<>массив");

		/********** Компилятор: программа и тела **********/
		putStr("COMPILER_GLOBAL_SYNTAX_ERROR", "Outside the program and the subroutines only variables and arrays can be declared<>Вне программы и подпрограмм можно только объявлять переменные и массивы");
		putStr("BODY_SYNTAX_ERROR", "Syntax error: a statement is expected<>Синтаксическая ошибка: ожидается оператор");
		// Quotation marks inside a value are escaped Java quotes and stay in the stored text; only
		// the exact two-character sequence "<>" is treated as a language separator.
		putStr("BODY_DEAD_CODE", "Unreachable code after return, break or continue<>Код после \"вернуть\", \"прервать\" или \"продолжить\" недостижим");
		putStr("BODY_END_OF_MAIN_EXPECTED", "\"endOfProgram\" expected<>Ожидается \"конецПрограммы\"");
		putStr("BODY_END_OF_SUBROUTINE_EXPECTED", "\"endOfSubroutine\" expected<>Ожидается \"конецПодпрограммы\"");
		putStr("BODY_RETURN_EXPECTED", "The subroutine must end with \"return\"<>Подпрограмма должна заканчиваться оператором \"вернуть\"");
		putStr("BODY_UNDECLARED_VARIABLE", "Undeclared variable (or a subroutine call without \"(\")<>Переменная не объявлена (или у вызова подпрограммы нет \"(\")");
		putStr("BODY_ASSIGNMENT_EXPECTED", "An assignment \"=\" is expected after the variable<>После переменной ожидается присваивание \"=\"");
		putStr("BODY_END_OF_EQUATION_EXPECTED", "\";\" expected at the end of the statement<>В конце оператора ожидается \";\"");
		putStr("BODY_UNEXPECTED_BREAK", "\"break\" can only be used inside a loop<>\"прервать\" можно только внутри цикла");
		putStr("BODY_UNEXPECTED_CONTINUE", "\"continue\" can only be used inside a loop<>\"продолжить\" можно только внутри цикла");
		putStr("BODY_UNEXPECTED_SEMICOLON", "Unexpected \";\"<>Лишняя \";\"");
		putStr("SEMICOLON_EXPECTED", "\";\" expected after the subroutine call<>После вызова подпрограммы ожидается \";\"");

		/********** Компилятор: выражения **********/
		putStr("BINARY_OPERAND_EXPECTED", "An operand is expected after the operator<>После операции ожидается операнд");
		putStr("PARENTHESIS_OPERAND_EXPECTED", "An expression is expected after \"(\"<>После \"(\" ожидается выражение");
		putStr("PARENTHESIS_RIGHT_PARENTHESIS_EXPECTED", "\")\" expected<>Ожидается \")\"");
		putStr("UNARY_SYNTAX_ERROR", "Syntax error in the expression<>Синтаксическая ошибка в выражении");
		putStr("UNARYOP_NEG_UNDEFINED", "Unary minus applies to numbers only<>Унарный минус применим только к числам");
		putStr("UNARYOP_NOTNEG_UNDEFINED", "Unary plus applies to numbers only<>Унарный плюс применим только к числам");
		putStr("UNARYOP_BITWISENOT_UNDEFINED", "Bitwise negation \"~\" applies to integers only<>Побитовое отрицание \"~\" применимо только к целым");
		putStr("UNARYOP_LOGICALNOT_UNDEFINED", "\"not\" applies to boolean values only<>\"не\" применимо только к булевым значениям");
		putStr("ASSIGN_TO_VAR_OR_ARRAY", "Only a variable or an array element can be assigned to<>Присвоить значение можно только переменной или элементу массива");
		putStr("PSEUDO_ASSIGN_EXPECTED", "An assignment is expected<>Ожидается присваивание");
		// The _A, _B and _C keys form one message around two type names: A + first type + B +
		// second type + C. For example, "Cannot add values of types «" + "int" + "» and «" +
		// "string" + "»" gives "Cannot add values of types «int» and «string»".
		putStr("CANNOT_ADD_A", "Cannot add values of types «<>Нельзя сложить значения типов «");
		putStr("CANNOT_ADD_B", "» and «<>» и «");
		// "»<>»" splits into two equal one-character strings, so the closing guillemet is returned
		// for both languages.
		putStr("CANNOT_ADD_C", "»<>»");
		putStr("CANNOT_MATH_A", "Cannot do arithmetic on values of types «<>Арифметическая операция неприменима к значениям типов «");
		putStr("CANNOT_MATH_B", "» and «<>» и «");
		putStr("CANNOT_MATH_C", "»<>»");
		putStr("CANNOT_BINARY_A", "A bitwise operation does not apply to values of types «<>Побитовая операция неприменима к значениям типов «");
		putStr("CANNOT_BINARY_B", "» and «<>» и «");
		putStr("CANNOT_BINARY_C", "»<>»");
		putStr("CANNOT_BOOLEAN_A", "A logical operation does not apply to values of types «<>Логическая операция неприменима к значениям типов «");
		putStr("CANNOT_BOOLEAN_B", "» and «<>» и «");
		putStr("CANNOT_BOOLEAN_C", "»<>»");
		putStr("CANNOT_COMPARE_A", "Cannot compare values of types «<>Нельзя сравнить значения типов «");
		putStr("CANNOT_COMPARE_B", "» and «<>» и «");
		putStr("CANNOT_COMPARE_C", "»<>»");
		// Messages about a single operand use only _A and _B around one type name, e.g. "Cannot
		// change the sign of a value of type «" + "boolean" + "»".
		putStr("CANNOT_NEGATE_A", "Cannot change the sign of a value of type «<>Нельзя изменить знак значения типа «");
		putStr("CANNOT_NEGATE_B", "»<>»");
		putStr("CANNOT_BITWISE_NEGATE_A", "Bitwise negation does not apply to a value of type «<>Побитовое отрицание неприменимо к значению типа «");
		putStr("CANNOT_BITWISE_NEGATE_B", "»<>»");
		putStr("CANNOT_LOGICAL_NOT_A", "\"not\" does not apply to a value of type «<>\"не\" неприменимо к значению типа «");
		putStr("CANNOT_LOGICAL_NOT_B", "»<>»");

		/********** Компилятор: переменные **********/
		putStr("VAR_TYPE_EXPECTED", "A variable type is expected (int, float, boolean, string)<>Ожидается тип переменной (целое, вещественное, булево, строка)");
		putStr("VAR_NAME_EXPECTED", "A variable name is expected<>Ожидается имя переменной");
		putStr("VAR_ALREADY_DEFINED", "A variable with this name is already declared<>Переменная с таким именем уже объявлена");
		putStr("GLOBAL_VARIABLE_ALREADY_DEFINED", "A global variable with this name is already declared<>Глобальная переменная с таким именем уже объявлена");
		putStr("LOCAL_VARIABLE_ALREADY_DEFINED", "A local variable with this name is already declared<>Локальная переменная с таким именем уже объявлена");
		putStr("VAR_SEMICOLON_OR_EQUATION_EXPECTED", "\";\", \",\" or \"=\" expected after the variable name<>После имени переменной ожидается \";\", \",\" или \"=\"");
		putStr("VAR_EQUATION_EXPECTED", "An initial value is expected after \"=\"<>После \"=\" ожидается начальное значение");
		putStr("VAR_END_OF_EQUATION_EXPECTED", "\",\" or \";\" expected after the initial value<>После начального значения ожидается \",\" или \";\"");
		// Here the name is wrapped in straight quotes rather than guillemets: "Variable \"" + name
		// + "\" is not declared".
		putStr("VAR_UNDEFINED_A", "Variable \"<>Переменная \"");
		putStr("VAR_UNDEFINED_B", "\" is not declared<>\" не объявлена");
		putStr("VAR_CANNOT_ASSIGN_A", "Cannot assign a value of type «<>Нельзя присвоить значение типа «");
		putStr("VAR_CANNOT_ASSIGN_B", "» to a variable of type «<>» переменной типа «");
		putStr("VAR_CANNOT_ASSIGN_C", "»<>»");
		putStr("VAR_CANNOT_ASSIGN_TO_A_TABLE", "An array cannot be assigned as a whole<>Массиву нельзя присвоить значение целиком");

		/********** Компилятор: массивы **********/
		putStr("ARRAY_TYPE_EXPECTED", "An element type is expected (int, float, boolean, string)<>Ожидается тип элементов массива (целое, вещественное, булево, строка)");
		putStr("ARRAY_NAME_EXPECTED", "An array name is expected<>Ожидается имя массива");
		putStr("ARRAY_LEFT_BRACKET_EXPECTED", "\"[\" expected after the array name<>После имени массива ожидается \"[\"");
		putStr("ALLOCATE_ARRAY_ONE_DIMENSION", "An array needs at least one dimension<>У массива должно быть хотя бы одно измерение");
		putStr("ARRAY_FIRST_DIMENSION", "The size of the first dimension is expected<>Ожидается размер первого измерения");
		putStr("ALLOCATE_ARRAY_BRACKET", "The size of the next dimension is expected after \",\"<>После \",\" ожидается размер следующего измерения");
		putStr("ARRAY_END_OF_DIMENSION_EQUATION_EXPECTED", "\",\" or \"]\" expected after the dimension size<>После размера измерения ожидается \",\" или \"]\"");
		putStr("ARRAY_DIMENSION_INT_EXPECTED", "The size of an array must be an integer<>Размер массива должен быть целым");
		putStr("ARRAY_SEMICOLON_EXPECTED", "\";\" expected after the array declaration<>После объявления массива ожидается \";\"");
		putStr("ARRAY_UNDEFINED_A", "Array \"<>Массив \"");
		putStr("ARRAY_UNDEFINED_B", "\" is not declared<>\" не объявлен");
		// This part is only a quote character in both languages; the array name is placed between
		// it and ARRAY_NOT_AN_ARRAY_B.
		putStr("ARRAY_NOT_AN_ARRAY_A", "\"<>\"");
		putStr("ARRAY_NOT_AN_ARRAY_B", "\" is not an array<>\" - не массив");
		putStr("ARRAY_CANNOT_ASSIGN_A", "Cannot assign a value of type «<>Нельзя присвоить значение типа «");
		putStr("ARRAY_CANNOT_ASSIGN_B", "» to an element of an array of type «<>» элементу массива типа «");
		putStr("ARRAY_CANNOT_ASSIGN_C", "»<>»");
		putStr("ARRAY_INT_INDEX_EXPECTED_A", "An array index must be an integer, not «<>Индекс массива должен быть целым, а не «");
		putStr("ARRAY_INT_INDEX_EXPECTED_B", "»<>»");
		// The text is identical to ARRAY_INT_INDEX_EXPECTED_A; the two keys are stored separately,
		// so changing one does not change the other.
		putStr("ARRAY_INT_TYPE_EXPECTED_A", "An array index must be an integer, not «<>Индекс массива должен быть целым, а не «");
		putStr("ARRAY_INT_TYPE_EXPECTED_B", "»<>»");
		putStr("TABLE_DIMENSION_EQUATION_EXPECTED", "An index is expected<>Ожидается индекс элемента массива");
		putStr("TABLE_END_OF_DIMENSION_EQUATION_EXPECTED", "\",\" or \"]\" expected after the index<>После индекса ожидается \",\" или \"]\"");
		// The count pieces join with two numbers, e.g. "Indices given: " + 2 + ", but the array
		// has dimensions: " + 3 + "." gives "Indices given: 2, but the array has dimensions: 3."
		putStr("TABLE_WRONG_NUMBER_OF_DIMENSIONS_A", "Indices given: <>Указано индексов: ");
		putStr("TABLE_WRONG_NUMBER_OF_DIMENSIONS_B", ", but the array has dimensions: <>, а у массива измерений: ");
		putStr("TABLE_WRONG_NUMBER_OF_DIMENSIONS_C", ".<>.");

		/********** Компилятор: если, циклы **********/
		putStr("IF_CHECK_EXPECTED", "A condition in \"(\" is expected after \"if\"<>После \"если\" ожидается условие в скобках \"(\"");
		putStr("IF_BOOLEAN_EXPRESSION_EXPECTED", "A condition is expected after \"(\"<>После \"(\" ожидается условие");
		putStr("IF_RIGHT_PARENTHESIS_EXPECTED", "\")\" expected after the condition<>После условия ожидается \")\"");
		putStr("IF_THEN_EXPECTED", "\"then\" expected after the condition<>После условия ожидается \"тогда\"");
		putStr("IF_END_OF_IF_OR_ELSE_EXPECTED", "\"else\" or \"endif\" expected<>Ожидается \"иначе\" или \"конецЕсли\"");
		putStr("IF_END_OF_IF_EXPECTED", "\"endif\" expected<>Ожидается \"конецЕсли\"");
		// Like the other _A/_B pairs, the type of the condition is inserted between the two parts.
		putStr("IF_BOOLEAN_EXPECTED_A", "The condition of \"if\" must be boolean, not «<>Условие \"если\" должно быть булевым, а не «");
		putStr("IF_BOOLEAN_EXPECTED_B", "»<>»");
		putStr("WHILE_CONDITION_LEFT_PARENTHESIS", "\"(\" expected after \"while\"<>После \"пока\" ожидается \"(\"");
		putStr("WHILE_CONDITION_EXPECTED", "A loop condition is expected<>Ожидается условие цикла");
		putStr("WHILE_END_OF_CONDITION_EXPECTED", "\")\" expected after the condition<>После условия ожидается \")\"");
		putStr("WHILE_LOOP_EXPECTED", "\"loop\" expected after the condition<>После условия ожидается \"цикл\"");
		putStr("WHILE_END_OF_LOOP_EXPECTED", "\"endOfLoop\" expected<>Ожидается \"конецЦикла\"");
		putStr("WHILE_WHILE_EXPECTED", "\"while\" expected after \"endOfLoop\"<>После \"конецЦикла\" ожидается \"пока\"");
		putStr("WHILE_BOOLEAN_EXPECTED_A", "The loop condition must be boolean, not «<>Условие цикла должно быть булевым, а не «");
		putStr("WHILE_BOOLEAN_EXPECTED_B", "»<>»");
		putStr("FOR_COUNTER_INIT_EXPECTED", "A counter variable is expected after \"for\"<>После \"для\" ожидается переменная-счётчик");
		putStr("FOR_VAR_UNDEFINED_A", "Counter \"<>Счётчик \"");
		putStr("FOR_VAR_UNDEFINED_B", "\" is not declared<>\" не объявлен");
		putStr("FOR_VAR_TYPE_EXPECTED", "The counter must be int or float<>Счётчик цикла должен быть целым или вещественным");
		putStr("FOR_ASSIGNMENT_EXPECTED", "The counter's initial value \"=\" is expected<>Ожидается присваивание счётчику начального значения \"=\"");
		putStr("FOR_TO_DOWNTO_EXPECTED", "\"to\" or \"downTo\" expected after the initial value<>После начального значения ожидается \"до\" или \"уменьшатьДо\"");
		// The same text as FOR_TO_DOWNTO_EXPECTED without the "after the initial value" context;
		// both keys are kept because each one names a different point of failure.
		putStr("FOR_TO_EXPECTED", "\"to\" or \"downTo\" expected<>Ожидается \"до\" или \"уменьшатьДо\"");
		putStr("FOR_COUNT_TO_VALUE_EXPECTED", "The counter's final value is expected<>Ожидается конечное значение счётчика");
		putStr("FOR_LOOP_OR_STEP_KEYWORD_EXPECTED", "\"step\" or \"loop\" expected after the final value<>После конечного значения ожидается \"шаг\" или \"цикл\"");
		putStr("FOR_STEP_VALUE_EXPECTED", "The step value is expected<>Ожидается величина шага");
		putStr("FOR_LOOP_KEYWORD_EXPECTED", "\"loop\" expected after the step<>После шага ожидается \"цикл\"");
		putStr("LOOP_EXPECTED", "\"loop\" expected<>Ожидается \"цикл\"");
		putStr("FOR_LOOP_END_OF_LOOP_EXPECTED", "\"endOfLoop\" expected<>Ожидается \"конецЦикла\"");

		/********** Компилятор: подпрограммы **********/
		putStr("PROC_TYPE_EXPECTED", "A type is expected (int, float, boolean, string)<>Ожидается тип (целое, вещественное, булево, строка)");
		putStr("PROC_NAME_EXPECTED", "A subroutine name is expected<>Ожидается имя подпрограммы");
		putStr("PROC_PARENTHESIS_PARAMETERS_EXPECTED", "\"(\" expected after the subroutine name<>После имени подпрограммы ожидается \"(\"");
		putStr("PROC_PARAMETERS_EXPECTED", "A parameter name is expected after its type<>После типа параметра ожидается его имя");
		putStr("PROC_COMMA_EXPECTED", "\",\" or \")\" expected after the parameter<>После параметра ожидается \",\" или \")\"");
		putStr("PROC_VOID", "A parameter cannot be of type «void»<>Параметр не может иметь тип «нуль»");
		putStr("PROC_CALL_PARAMETERS_EXPECTED", "A parameter value is expected<>Ожидается значение параметра");
		putStr("PROC_CALL_END_OF_PARAMETERS_EXPECTED", "\",\" or \")\" expected after the parameter value<>После значения параметра ожидается \",\" или \")\"");
		// The message text treats name and parameter list together as a subroutine's identity, so
		// the same name with different parameters is not reported here.
		putStr("SUBROUTINE_ALREADY_DEFINED", "A subroutine with this name and parameters is already declared<>Подпрограмма с таким именем и параметрами уже объявлена");
		putStr("SUBROUTINE_NOT_FOUND", "There is no subroutine with this name<>Подпрограммы с таким именем нет");
		putStr("SUBROUTINE_NOT_FOUND_ATTRIBUTES", "No subroutine with this name takes such parameters<>Нет подпрограммы с таким именем, принимающей такие параметры");
		putStr("SUBROUTINE_SEVERAL", "Several subroutines fit this call equally well<>Вызову одинаково подходят несколько подпрограмм");
		putStr("RETURN_VALUE_EXPECTED", "A value is expected after \"return\"<>После \"вернуть\" ожидается значение");
		putStr("RETURN_END_OF_EQUATION_EXPECTED", "\";\" expected after the returned value<>После возвращаемого значения ожидается \";\"");
		putStr("RETURN_TYPE_EXPECTED_A", "The returned value is of type «<>Возвращается значение типа «");
		putStr("RETURN_TYPE_EXPECTED_B", "», but the subroutine returns «<>», а подпрограмма возвращает «");
		putStr("RETURN_TYPE_EXPECTED_C", "»<>»");

		/********** Ошибки исполнения **********/
		putStr("DIVBYZERO", "Division by zero<>Деление на ноль");
		// This text and DIVBYZERO sit with the runtime errors rather than the compiler messages,
		// but they live in the same map and are read with the same getStr call.
		putStr("RUNTIME_OUT_OF_MEMORY", "Out of memory: the stack and the arrays have filled the RAM<>Недостаточно памяти: стек и массивы заполнили ОЗУ");
	}

	/**
	 * Добавляет ключ-значение в HM_STRS<br>
	 * Значения для нескольких языков разделяются строкой <>
	 */
	private static void putStr(String sKey, String sValues) {

		// HashMap itself accepts a null key, so this check is what stops one from being stored.
		// Any exception thrown here happens inside the static initializer, so it surfaces as
		// ExceptionInInitializerError and leaves the class unusable.
		if(sKey == null) {
			throw new NullPointerException("sKey == null");
		}

		// A null value would fail anyway at split, but checking first gives an exception whose
		// message names the parameter.
		if(sValues == null) {
			throw new NullPointerException("sValues == null");
		}

		// "<>" contains no regex metacharacters, so split matches it literally. A value without
		// "<>" becomes a one-element array used for every language. A value ending in "<>" loses
		// its empty last part, so "abc<>" yields ["abc"] and the second language falls back to
		// "abc". A repeated key replaces the earlier array.
		HM_STRS.put(sKey, sValues.split("<>"));
	}

	/**
	 * Возвращает текст ресурса для текущего языка интерфейса</br>
	 * 1) Если не удаётся найти указанный ключ, возвращается S_NULL<br>
	 * 2) Если для текущего языка не существует значения, возвращается первое значение<br>
	 */
	public static String getStr(String sKey) {

		// No null key is ever stored, so a null or unknown sKey gets null from the map and ends in
		// the S_NULL branch.
		String[] sValues = HM_STRS.get(sKey);

		if(sValues == null) {
			return S_NULL;

		}

		// The language number is read on each call instead of being cached, so a change of
		// interface language affects every text fetched afterwards without rebuilding the map.
		int iLangID = AutoFarm.getLangID();
		// Only the upper bound is checked. For a two-element entry, an id of 2 or more takes the
		// fallback branch.
		if(iLangID >= sValues.length) {
			// With iLangID 2 and ["Exit", "Выход"], the length is 2, so "Exit" is returned.
			return sValues[0];

		} else {
			// With iLangID 1 and ["Exit", "Выход"], 1 is less than 2, so "Выход" is returned.
			return sValues[iLangID];
		}
	}
}
