package ru.briritor.autofarm.gui;

import java.util.HashMap;

import ru.briritor.autofarm.AutoFarm;

/**
 * Хранит тексты игры для разных поддерживаемых языков.
 */
public final class TextRes {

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
		putStr("ABOUT", "About<>О программе");
		putStr("EXIT", "Exit<>Выход");
		putStr("OK", "OK<>OK");

		/********** Игровые элементы **********/
		putStr("STARTSTOP", "Start / Stop<>Старт / Стоп");
		putStr("STEP", "Step<>Один такт");
		putStr("MESSAGES", "Messages<>Сообщения");
		putStr("MENU", "Main menu<>Меню");
		putStr("COMPILE", "Run<>Запустить");
		putStr("ROMS", "ROMs: <>Количество ПЗУ: ");
		putStr("CPUSPEED", "CPU speed: <>Скорость: ");
		putStr("CMDPERTICK", "commands per second; <>команд в секунду; ");
		putStr("RAMSIZE", "RAM: <>ОЗУ: ");
		putStr("BYTE", "bytes <>байт ");

		/********** Вкладки кода **********/
		putStr("PROGRAM", "Program<>Программа");
		putStr("SUBPROGRAMS", "Subprograms<>Подпрограммы");

		/********** Информация **********/
		putStr("INFO", "Info<>Информация");
		putStr("OF", " of <> из ");
		putStr("HEALTH", "Health<>Жизнь");

		/********** Кнопки **********/
		putStr("CLEAR", "Clear<>Очистить");
		putStr("BRIEFING", "Briefing<>Задание");
	}

	/**
	 * Добавляет ключ-значение в HM_STRS<br>
	 * Значения для нескольких языков разделяются строкой <>
	 */
	private static void putStr(String sKey, String sValues) {

		if(sKey == null) {
			throw new NullPointerException("sKey == null");
		}

		if(sValues == null) {
			throw new NullPointerException("sValues == null");
		}

		HM_STRS.put(sKey, sValues.split("<>"));
	}

	/**
	 * Возвращает текст ресурса для текущего языка интерфейса</br>
	 * 1) Если не удаётся найти указанный ключ, возвращается S_NULL<br>
	 * 2) Если для текущего языка не существует значения, возвращается первое значение<br>
	 */
	public static String getStr(String sKey) {

		String[] sValues = HM_STRS.get(sKey);

		if(sValues == null) {
			return S_NULL;

		}

		int iLangID = AutoFarm.getLangID();
		if(iLangID >= sValues.length) {
			return sValues[0];

		} else {
			return sValues[iLangID];
		}
	}
}
