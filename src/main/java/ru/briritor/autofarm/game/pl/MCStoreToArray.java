package ru.briritor.autofarm.game.pl;

import ru.briritor.autofarm.game.pl.Var.VarType;

//Записывает данные аккумулятора в ряд ячеек массива (зависит от числа измерений)
class MCStoreToArray extends MicroCommand
{
   private static final long serialVersionUID = 212521736437852100L;


   MCStoreToArray (int codePos, int codeLength)
   {
      super (codePos, codeLength);
   }


   @Override
   public void exec (Runtime run)
   {
      final VarAccum acc = run.getVarAccum();
      final int iStackLen = run.getStackLength();

      //В аккумуляторе хранится адрес начала расположения данных массива в массиве переменных
      assert acc.getType() == VarType.TABLE;
      int i = acc.getInt();
      assert i >= 0 && i < iStackLen;

      //В массиве переменных хранится информация о кол-ве измерений
      Var var = run.getStackValue(i);
      assert var != null;
      assert var.getType() == VarType.INT;

      int dims = var.getInt();
      assert dims > 0;
      i++;
      assert i < iStackLen;

      int iDp = i + dims;

      Var varIdx;
      Var varCellValue;
      int iAddress, iCellNum = 1;
      int iIndex;

      while (dims > 0)
      {
         //этот индекс найден в стеке
         varIdx = run.pop();
         assert varIdx.getType() == VarType.INT;
         iIndex = varIdx.getInt();

         //в массиве переменных хранится информация о кол-ве ячеек по данному измерению
         var = run.getStackValue(i);
         assert var != null;
         assert var.getType() == VarType.INT;
         int iDim = var.getInt();

         if (iIndex >= iDim)
         {
            run.reportError (new ErrorMessage ("Невозможно записать значение за пределы массива: " +
                  +iIndex +" >= " + iDim + ";", getCodePos(), getCodeLength()));
            return;
         }

         if (iIndex < 0)
         {
            run.reportError (new ErrorMessage ("Индекс элемента массива меньше нуля: " +
                  +iIndex, getCodePos(), getCodeLength()));
            return;
         }

         //вычисленный номер ячейки с этим измерением:
         iDp += iIndex * iCellNum;
         //номера ячеек измерений изменяются так:
         //0, 1, 2, 3, 0, 1, 2, 3,...
         //0, 0, 1, 1, 0, 0, 1, 1,...
         //0, 0, 0, 0, 1, 1, 1, 1,...
         iCellNum *= iDim;

         dims--;
         i++;
         assert i < iStackLen;
      }

      if (iDp >= iStackLen)
         throw new IllegalStateException ("Смещение читаемых данных массива находится "+
               "за пределами стека: " + iDp);
      //Дошли до последнего измерения массива

      //Где в массиве переменных лежит сам массив
      iAddress = iDp;
      //По этому адресу нужно значение аккумулятора записать
      varCellValue = run.getStackValue(iAddress);
      assert varCellValue != null;

      //Считываем значение аккумулятора, которое запишем в массив:
      varIdx = run.pop();
      acc.setValue (varIdx);
      //Записываем в массив:
      varCellValue.setValue (varIdx);

      varIdx.release();
   }


   @Override
   public String toString()
   {
      return super.toString() + ": StoreToArray";
   }
}
