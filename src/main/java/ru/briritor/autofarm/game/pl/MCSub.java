/*
 * Subtracts the accumulator from the value popped off the runtime stack and stores the difference
 * back in the accumulator. The result is an integer when both operands are integers and a float
 * when either one is a float. Any other type pair is reported as an error at this command's code
 * position, and the popped value is released on every path.
 */
package ru.briritor.autofarm.game.pl;

import ru.briritor.autofarm.game.pl.Var.VarType;

class MCSub extends MCMathBinaryMath
{
   private static final long serialVersionUID = 3550789546792966294L;


   MCSub (int codePos, int codeLength)
   {
      super (codePos, codeLength);
   }


   @Override
   public void exec (Runtime run)
   {
      final Var var = run.pop();
      final VarAccum acc = run.getVarAccum();
      final VarType varType = var.getType();

      switch (acc.getType())
      {
         case FLOAT:
         {
            if (varType == VarType.FLOAT || varType == VarType.INT)
            {
               // Operand order: popped 10 with accumulator 3 leaves 7 in the accumulator.
               acc.setFloat (var.getFloat() - acc.getFloat());
               var.release();
            }
            else
               reportError(run, var, "Вычитание не определено для типов данных: "+acc.getType()+" и "+varType+".");
            break;
         }
         case INT:
         {
            if (varType == VarType.INT)
            {
               acc.setInt (var.getInt() - acc.getInt());
               var.release();
            }
            else if (varType == VarType.FLOAT)
            {
               acc.setFloat (var.getFloat() - acc.getFloat());
               var.release();
            }
            else
               reportError(run, var, "Вычитание не определено для типов данных: "+acc.getType()+" и "+varType+".");
            break;
         }
         default:
            reportError(run, var, "Вычитание не определено для типов данных: "+acc.getType()+" и "+varType+".");
      }
   }


   /**
    * Also releases the popped value, so callers must not release it again.
    */
   private void reportError (Runtime run, Var var, String strMsg)
   {
      run.reportError (new ErrorMessage (strMsg, super.getCodePos(), super.getCodeLength()));
      var.release();
   }


   @Override
   public String toString()
   {
      return super.toString() + ": Sub";
   }
}
