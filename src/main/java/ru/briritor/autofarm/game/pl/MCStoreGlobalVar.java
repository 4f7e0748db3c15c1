/*
 * Copies the accumulator value into the existing Var at an absolute stack slot, whereas MCStoreVar
 * offsets its slot from BP.
 */
package ru.briritor.autofarm.game.pl;

class MCStoreGlobalVar extends MicroCommand
{
   private static final long serialVersionUID = -5175291679132015533L;

   /**
    * Absolute stack index; the slot must already hold a Var.
    */
   private final int iOffset;


   MCStoreGlobalVar (int codePos, int codeLength, int iOffset)
   {
      super (codePos, codeLength);
      this.iOffset = iOffset;
   }


   @Override
   public void exec (Runtime run)
   {
      final Var var = run.getStackValue(iOffset);
      assert var != null;
      var.setValue (run.getVarAccum());
   }


   @Override
   public String toString()
   {
      return super.toString() + ": StoreGlobalVar: " + iOffset;
   }
}
