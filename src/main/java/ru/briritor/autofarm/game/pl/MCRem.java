/*
 * Computes the remainder of the value popped from the runtime stack divided by the accumulator,
 * and leaves the result in the accumulator. Two integers give an integer result, and any pair that
 * includes a float gives a float. Other type pairs and an integer zero divisor are reported to the
 * runtime as errors at this command's code position. The popped value is released on every path.
 */
package ru.briritor.autofarm.game.pl;

import ru.briritor.autofarm.game.pl.Var.VarType;
import ru.briritor.autofarm.gui.TextRes;

class MCRem extends MCMathBinaryMath
{
   private static final long serialVersionUID = 896138159508279982L;


   MCRem (int codePos, int codeLength)
   {
      super (codePos, codeLength);
   }


   @Override
   public void exec (Runtime run)
   {
      final VarAccum acc = run.getVarAccum();
      final Var var = run.pop();
      VarType varType = var.getType();

      switch (acc.getType())
      {
         case INT:
         {
            // The popped value is the dividend and the accumulator is the divisor: popped 7 with
            // accumulator 3 gives 1, and because the sign follows the dividend, -7 with 3 gives
            // -1.
            if (varType == VarType.INT)
            {
               int operand = acc.getInt();
               if (operand == 0)
               {
                  reportError(run, TextRes.getStr ("DIVBYZERO"));
                  var.release();
               }
               else
               {
                  acc.setInt (var.getInt() % acc.getInt());
                  var.release();
               }
            }
            else if (varType == VarType.FLOAT)
            {
               acc.setFloat (var.getFloat() % acc.getFloat());
               var.release();
            }
            else
               typeErr(run, acc, var, varType);
            break;
         }
         case FLOAT: //(5 % 0.5)
         {
            if (varType == VarType.FLOAT || varType == VarType.INT)
            {
               // A zero float divisor is not checked here, so Java's float remainder yields NaN
               // instead of an error.
               acc.setFloat (var.getFloat() % acc.getFloat());
               var.release();
            }
            else
               typeErr(run, acc, var, varType);

            break;
         }

         default:
            typeErr(run, acc, var, varType);
      }
   }

   private void typeErr(Runtime run, VarAccum acc, Var var, VarType varType)
   {
      reportError(run, "Вычисление остатка от деления не определено для типов данных: "+acc.getType()+" и "+varType+".");
      var.release();
   }


   private void reportError (Runtime run, String strMsg)
   {
      run.reportError (new ErrorMessage (strMsg, super.getCodePos(), super.getCodeLength()));
   }


   @Override
   public String toString()
   {
      return super.toString() + ": Remainder";
   }
}
