/*
 * Pops a fixed number of variables off the runtime stack, clearing each slot and releasing its
 * Var. For each TABLE variable it also frees one array block at DP. A block runs from DP+1 as a
 * dimension count, then each dimension size, then the elements; releaseArray clears that whole run
 * and moves DP past it. SP is written back once, after the loop.
 */
package ru.briritor.autofarm.game.pl;

import ru.briritor.autofarm.game.pl.Var.VarType;

//Удаляем переменные из стека
class MCReleaseVars extends MicroCommand
{
   private static final long serialVersionUID = -7587588874796860019L;

   /**
    * Number of slots to pop; exec asserts that at least this many lie above BP.
    */
   private final int iCnt;


   MCReleaseVars (int codePos, int codeLength, int iCnt)
   {
      super (codePos, codeLength);
      this.iCnt = iCnt;
   }


   @Override
   public void exec (Runtime run)
   {
      int iCurSP = run.getSP();
      assert iCurSP - run.getBP() >= iCnt;

      for (int i = 0; i < iCnt; i++)
      {
         // Decrement first, because the top variable sits at SP-1.
         iCurSP--;
         final Var var = run.getStackValue (iCurSP);
         assert var != null;
         run.setStackValue (iCurSP, null);

         if (var.getType() == VarType.TABLE)
            releaseArray(run);
         var.release();
      }

      run.setSP (iCurSP);
   }

   //Освобождаем динамически выделенные под массив данные
   private void releaseArray (Runtime run)
   {
      int dpPos = run.getDP();
      Var var = run.getStackValue(dpPos + 1);
      assert var != null && var.getType() == VarType.INT;
      run.setStackValue(dpPos + 1, null);
      int iDims = var.getInt();
      assert iDims > 0;
      var.release();

      // The element count is the product of the sizes; dimensions 2 and 3 give 6 element slots
      // after the header.
      int iArrSize = 1;
      dpPos += 2;

      for (int i = 0; i < iDims; i++)
      {
         var = run.getStackValue(dpPos);
         assert var != null && var.getType() == VarType.INT;
         run.setStackValue(dpPos, null);
         int iDim = var.getInt();
         assert iDim > 0;
         var.release();
         iArrSize *= iDim;
         dpPos++;
      }

      for (int v = 0; v < iArrSize; v++)
      {
         var = run.getStackValue(dpPos);
         assert var != null;
         run.setStackValue(dpPos, null);
         var.release();
         dpPos++;
      }

      // DP ends one past the last released element, ready for the next block.
      run.setDP (dpPos);
   }


   @Override
   public String toString()
   {
      return super.toString() + ": ReleaseVars: Count: " + iCnt;
   }
}
