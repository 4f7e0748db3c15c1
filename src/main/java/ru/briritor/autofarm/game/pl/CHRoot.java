package ru.briritor.autofarm.game.pl;

import java.util.ArrayList;
import java.util.List;

import ru.briritor.autofarm.gui.TextRes;

/**
 * Класс, описывающий первую структуру в программе.
 */
public class CHRoot extends ComHelper
{
	/**
	 * Тело программы, то есть блок кода находящийся между "начало основной программы" и "конец основой программы"
	 */
	private ComHelper mainComHelper;
	
	/**
	 * Объявления и инициализация глобальных переменных и таблиц
	 */
	private List<ComHelper> comHelpersGlobalVariablesInit;
	
	/**
	 * Подпрограммы, объявленные в программе
	 */
	private List<CHSubprogram> subprogramsComHelpers;
	
	/**
	 * Был ли когда-либо скомпилирован блок кода основной программы ("начало основной программы")
	 * Если был, то нельзя создавать два таких блока
	 */
	private boolean bnMainCompiled;
	
	/**
	 * The lists start empty, and no main block has been seen yet.
	 */
	CHRoot(Compiler _compiler, Token token)
	{
		super(_compiler, token);
		
		//Инициализация и выбор соостветсвующего размера под ArrayList'ы
		this.comHelpersGlobalVariablesInit = new ArrayList<ComHelper>(16);
		this.subprogramsComHelpers = new ArrayList<CHSubprogram>(8);
		this.bnMainCompiled = false;
	}
	
	/**
	 * Parses top-level items until the NULL token. Each branch consumes the keyword it peeked and
	 * passes it to the new helper.
	 */
	public boolean generateData()
	{
		Compiler c = this.compiler;
		
		//Попытка создания подкомпиляторов, которые содержаться в программе
		for(Token t = c.peekToken(); t.getTokenCategory() != TokenCategory.NULL; t = c.peekToken())
		{
			boolean bnSuccess = false;
			
			switch(t.getTokenCategory())
			{
				case MAIN:
					/***
						<главное>
						{
							// последовательность операторов
							<последовательность операторов>
						}
					 */
					
					//Если основной блок программы уже был скомпилирован, а мы снова его нашли, то выдаём об этом ошибку
					if(this.bnMainCompiled)
					{
						c.reportError("Тело программы уже было объявлено ранее", t);
						return false;
					}
					
					//Генерация данных внутри главной подпрограммы
					{
						CHMain chmain = new CHMain(c, c.getToken());
						bnSuccess = chmain.generateData();
						
						//Если всё завершилось успехом, то запоминаем CHMain и выставляем и флаг завершения компилирования main
						if(bnSuccess)
						{
							this.mainComHelper = chmain;
							this.bnMainCompiled = true;
						}
					}
					break;
					
				case NULL:
					//Конец программы, всё собрали
					bnSuccess = true;
					break;
					
				case SUBPROGRAM:
					//Подпрограмма
					{
						/*<глобальная подпрограмма>
						{
							<тело подпрограммы>
						}
						*/
						
						CHSubprogram chPrg = new CHSubprogram(c, c.getToken());
						bnSuccess = chPrg.generateData();
						
						//Если всё завершилось успехом, то запоминаем CHSubprogram
						if(bnSuccess)
						{
							this.subprogramsComHelpers.add(chPrg);
						}
					}
					break;
					
				case VAR:
					//Объявление и, быть может, сразу инициализация глобальной переменной
					{
						CHAllocateVar cgv = new CHAllocateVar(c, c.getToken(), false);
						bnSuccess = cgv.generateData();
						
						this.comHelpersGlobalVariablesInit.add(cgv);
					}
					break;
				
				case TABLE:
					//Объявление и, быть может, сразу инициализация глобаль таблицы (массива)
					{
						CHAllocateArray chAllocateArray = new CHAllocateArray(c, c.getToken(), false);
						bnSuccess = chAllocateArray.generateData();
						
						this.comHelpersGlobalVariablesInit.add(chAllocateArray);
					}
					break;
					
					
				default:
					//Вне блоков программы может находиться только объявление глобальных переменных, таблиц и подпрограмм
					{
						c.reportError(TextRes.getStr("COMPILER_GLOBAL_SYNTAX_ERROR"), t);
						return false;
					}
			}
			
			
			if(!bnSuccess)
			{
				//Ошибки уже выведены
				return false;
			}
		}
		
		// The program must contain a main block.
		if(this.mainComHelper == null)
		{
			//Не был найден главный блок
			c.reportError("В программе нет блока началоПрограммы - конецПрограммы", null);
			return false;
		}
		
		return true;
	}

	/**
	 * Precondition: generateData returned true. Code order is global initialisation, BP setup and
	 * jump, main body, then subprograms. Subprograms come after the main body, so they run only
	 * when called.
	 */
	@Override
	public boolean compile(boolean dryRun)
	{
		Compiler c = this.compiler;
		
		//Компилирование инициализации глобальных переменных
		for(ComHelper ch : this.comHelpersGlobalVariablesInit)
		{
			boolean bnSuccess = ch.compile(dryRun);
			if(!bnSuccess)
			{
				return false;	//Ошибка уже сообщена
			}
		}

		//Создание переходника в начало основного блока кода
		if(!dryRun)
		{
			//Установка BP равным SP
			c.putMicroCommand(new MCBpEqSp(0, 0));
			
			//Переход в начало основной программы
			MCJmp mcjmp = new MCJmp(0, 0);
			c.putMicroCommand(mcjmp);
			// The target is the program size right after the jump is added, that is, the next
			// command, where the main body starts.
			mcjmp.setJmpTarget(c.getCurrentProgramSize());
		}
		
		//Компилирование тела программы
		if(!this.mainComHelper.compile(dryRun))
		{
			return false;
		}
		
		//Компилирование подпрограмм
		for(CHSubprogram ch : this.subprogramsComHelpers)
		{
			boolean bnSuccess = ch.compile(dryRun);
			if(!bnSuccess)
			{
				return false;	//Ошибка уже сообщена
			}
		}

		return true;
	}
}
