/*
 * Writes the accumulator value into the Var at slot BP plus iOffset; the Var object stays in place
 * and only its value changes.
 */
package ru.briritor.autofarm.game.pl;

//Записывает данные аккумулятора в ячейку стека
class MCStoreVar extends MicroCommand
{
   private static final long serialVersionUID = 1146600393916508803L;

   /**
    * Relative to BP; offset 2 with BP 10 targets slot 12.
    */
   private final int iOffset;


   MCStoreVar (int codePos, int codeLength, int iOffset)
   {
      super (codePos, codeLength);
      this.iOffset = iOffset;
   }


   @Override
   public void exec (Runtime run)
   {
      final Var var = run.getStackValue(iOffset + run.getBP());
      assert var != null;
      var.setValue (run.getVarAccum());
   }


   @Override
   public String toString()
   {
      return super.toString() + ": StoreVar: " + iOffset;
   }
}
