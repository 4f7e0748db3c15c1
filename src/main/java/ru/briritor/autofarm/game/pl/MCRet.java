/*
 * Returns from a subprogram by clearing and releasing every slot above BP, skipping empty ones. It
 * then pops the caller's saved BP and then its saved PC, so the call must have pushed PC first and
 * BP last.
 */
package ru.briritor.autofarm.game.pl;

import ru.briritor.autofarm.game.pl.Var.VarType;

//Возвращает из подпрограммы
class MCRet extends MicroCommand
{
   private static final long serialVersionUID = 6732315857624063702L;


   MCRet (int codePos, int codeLength)
   {
      super (codePos, codeLength);
   }


   @Override
   public void exec (Runtime run)
   {
      int iCurSP = run.getSP();
      final int iBP = run.getBP();

      // Stops at BP so the saved frame values just below the locals stay for the pops.
      while (iCurSP > iBP)
      {
         iCurSP--;
         final Var var = run.getStackValue(iCurSP);
         run.setStackValue (iCurSP, null);
         if (var == null)
            continue;
         var.release();
      }

      // SP must be lowered before pop, so that pop reads the saved BP right below the frame.
      run.setSP (iCurSP);

      //Сохраненное значение базового указателя пакета:
      Var var = run.pop();
      assert var != null && var.getType() == VarType.INT;
      run.setBP(var.getInt());
      //Сохраненное значение прграммного счетчика вызвавшей подпрограммы:
      var = run.pop();
      assert var != null && var.getType() == VarType.INT;
      run.setPC( var.getInt() );
   }


   @Override
   public String toString()
   {
      return super.toString() + ": Ret";
   }
}
