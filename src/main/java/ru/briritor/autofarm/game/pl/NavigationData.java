/*
 * Scans a tokenized program for subprogram declarations. For each one with a name and an opening
 * parenthesis it records the name token's position and a readable signature. The signature is the
 * localized return type, if any, padded to seven characters, followed by the name and its
 * type-name parameter pairs. Entries come out in source order, and a null program gives an empty
 * array.
 */
package ru.briritor.autofarm.game.pl;

import java.util.ArrayList;
import java.util.List;

import ru.briritor.autofarm.gui.TextRes;

//Содержит информацию о подпрограмме и позиции ее определения для навигации по коду
public class NavigationData
{
   /**
    * Source position of the subprogram's name token, used as the jump target.
    */
   private int codePosition;
   /**
    * Never null, because the constructor puts in an empty string instead.
    */
   private String codePositionDescription;

   public static NavigationData[] generateNavigationData (TokenizedProgram tokProg)
   {
      if (tokProg == null)
         return new NavigationData[0];

      final List<NavigationData> data = new ArrayList<NavigationData>();
      final StringBuilder description = new StringBuilder(32);
      Token tokCur;
      int i = 0;

      tokCur = tokProg.getTokenByIndex(i);

      // The scan stops at the first token of category NULL, which serves as the end marker.
      while (tokCur.getTokenCategory() != TokenCategory.NULL)
      {
         if (tokCur.getTokenCategory() == TokenCategory.SUBPROGRAM)
         {
            i++;
            Token tokName = tokProg.getTokenByIndex(i);
            description.delete(0, description.length());//clear
            // An optional return type may come before the name; its category name is looked up
            // through TextRes for display.
            if (TokenCategory.isType(tokName.getTokenCategory()))
            {
               //Есть тип перед названием, параметры и имена еще пока не нужны
               description.append(TextRes.getStr (tokName.getTokenCategory().toString()));
               description.append(' ');
               i++;
               tokName = tokProg.getTokenByIndex(i);
            }
            // Without a NAME token here nothing is recorded, and the scan continues from the
            // current index.
            if (tokName.getTokenCategory() == TokenCategory.NAME)
            {
               //Добавляем пробелы, чтобы строки были выровнены в окошке описания подпрог:
               while (description.length() < 7)
                  description.append(' ');
               //Это объявление подпрограммы
               description.append(tokName.strSrc);//Ее имя
               //Можно продолжить смотреть параметры:
               int iParam = i + 1;
               Token tokTmp = tokProg.getTokenByIndex(iParam);

               // Only names followed by '(' produce an entry; a name without parentheses is
               // skipped.
               if (tokTmp.getTokenCategory() == TokenCategory.LEFT_PARENTHESIS)
               {
                  description.append(" (");
                  iParam++;

                  //Проверяем, не пустые ли параметры:
                  if (tokProg.getTokenByIndex(iParam).getTokenCategory() == TokenCategory.RIGHT_PARENTHESIS)
                  {
                     description.append(')');
                     // i is set past ')', and the ++i at the end of the loop advances once more
                     // from there.
                     i = iParam + 1;
                  }
                  else
                  {
                     do
                     {
                        //Такая последовательность: [тип][имя]([,[тип][имя] ] ... )
                        //Параметры записываем в описание
                        tokTmp = tokProg.getTokenByIndex(iParam);
                        Token tokTmp2 = tokProg.getTokenByIndex(iParam + 1);

                        //Если все ОК, идем дальше:
                        if (!TokenCategory.isType(tokTmp.getTokenCategory()) || tokTmp2.getTokenCategory() != TokenCategory.NAME)
                           break;

                        description.append (TextRes.getStr (tokTmp.getTokenCategory().toString()));
                        description.append(' ');
                        description.append(tokTmp2.strSrc);
                        iParam += 2;

                        //еще запятая или закрывающая скобка?
                        Token tokCommaOrClosingBrace = tokProg.getTokenByIndex(iParam);

                        if (tokCommaOrClosingBrace.getTokenCategory() == TokenCategory.RIGHT_PARENTHESIS)
                        {//Конец списка параметров
                           i = iParam + 1;
                           description.append(')');
                           break;
                        }
                        else if (tokCommaOrClosingBrace.getTokenCategory() == TokenCategory.COMMA)
                        {
                           //все ок, продолжаем дальше
                           description.append(", ");
                           iParam++;
                        }
                        else
                        {
                           //ошибка синтаксиса
                           i = iParam;
                           break;
                        }

                     }while(true);
                  }
                  //Создаем и добавляем новое описание подпрограммы в список
                  data.add(new NavigationData (tokName.iPos, description.toString()));
               }
            }
         }

         tokCur = tokProg.getTokenByIndex(++i);
      }
      return  data.toArray(new NavigationData[data.size()]);
   }

   private NavigationData (int codePosition, String codePositionDescription)
   {
      this.codePosition = codePosition;
      if (codePositionDescription != null)
         this.codePositionDescription = codePositionDescription;
      else
         this.codePositionDescription = "";
   }

   public int getCodePosition()
   {
      return codePosition;
   }

   public String getName()
   {
      return codePositionDescription;
   }

   @Override
   public String toString()
   {
      return codePositionDescription;
   }
}
