package ru.briritor.autofarm.game.pl;

import java.io.Serializable;

//Микрокоманда
public abstract class MicroCommand implements Serializable
{
   private static final long serialVersionUID = -4271689615151165870L;

   //Позиция начала соответствующего токена в коде программы
   private int iCodePos;
   private int iCodeLength;


   public MicroCommand (int codePos, int codeLength)
   {
      this.iCodePos = codePos;
      this.iCodeLength = codeLength;
   }


   //Выполнить эту команду
   public abstract void exec(Runtime run);

   //Позиция в программе
   int getCodePos() {return iCodePos;}
   //Длина соответствующего команде фрагмента программы
   int getCodeLength() {return iCodeLength;}



   @Override
   public String toString()
   {
      return Integer.toString(iCodePos);
   }
}
