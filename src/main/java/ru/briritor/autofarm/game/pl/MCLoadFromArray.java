package ru.briritor.autofarm.game.pl;

/**
 * Загружает в аккумулятор элемент массива.
 * В аккумуляторе лежит указатель на таблицу, индексы берутся из стека.
 * Первый элемент таблицы содержит размерность массива, далее идут
 * размеры по каждой размерности, затем данные.
 */
class MCLoadFromArray extends MicroCommand {
    private static final long serialVersionUID = 3553088323500986807L;

    MCLoadFromArray(int codePos, int codeLength) {
        super(codePos, codeLength);
    }
    /*
     * 
     * @see ru.briritor.autofarm.game.pl.MicroCommand#exec(ru.briritor.autofarm.game.pl.Runtime)
     */
    @Override
    public void exec(Runtime runtime) {
        VarAccum va = runtime.getVarAccum();
        // iStack - размер стека
        final int iStack = runtime.getStackLength();
        assert va.getType() == Var.VarType.TABLE;
        // Получаем позицию таблицы
        int iCurPos = va.getInt();
        assert iCurPos >= 0 && iCurPos < iStack;
        // Первым элементом идет размерность массива
        final Var vDim = runtime.getStackValue(iCurPos);
        assert vDim != null && vDim.getType() == Var.VarType.INT;
        // iDim - размерность массива
        int iDim = vDim.getInt();
        assert iDim > 0;
        ++iCurPos;
        assert iCurPos < iStack;
        // iBase - позиция начала данных таблицы
        int iBase = iCurPos + iDim;
        // iNumSize - произведение размеров уже пройденных размерностей
        int iNumSize = 1;
        Var vCur;      // Текущий
        int iCurDim;   // Текущий индекс
        int iCurRange; // Размер текущей размерности
        int iCurDPos;  // Позиция в текущей размерности, начиная с нуля
        int iCurAddr = iBase;  // Позиция элемента на стеке
        while (iDim > 0) {
            // Получаем индекс из стека
            vCur = runtime.pop();
            assert vCur.getType() == Var.VarType.INT;
            iCurDim = vCur.getInt();
            vCur.release();
            // Получаем размер текущей размерности
            vCur = runtime.getStackValue(iCurPos);
            assert vCur != null && vCur.getType() == Var.VarType.INT;
            iCurRange = vCur.getInt();
            // Проверка на то, что индекс лежит в правильном диапазоне
            if (iCurDim >= iCurRange) {
                runtime.reportError(new ErrorMessage("Невозможно прочитать значение за пределами массива: " 
                        + iCurDim + " >= " + iCurRange + ";", getCodePos(), getCodeLength()));
                return;
            } else if (iCurDim < 0) {
                runtime.reportError(new ErrorMessage("Индекс читаемого элемента массива меньше ноля: " 
                        + iCurDim, getCodePos(), getCodeLength()));
                return;
            }
            iCurDPos = iCurDim;
            // Добавляем смещение по текущей размерности
            iCurAddr += iNumSize * iCurDPos;
            // Сохраняем размер пройденных размерностей
            iNumSize *= iCurRange;
            // переходим на следующую размерность
            ++iCurPos;
            assert iCurPos < iStack;
            --iDim;
        }
        assert iCurAddr < iStack;
        Var vResult = runtime.getStackValue(iCurAddr);
        assert vResult != null;
        runtime.getVarAccum().setValue(vResult);
    }
    /*
     * 
     * @see ru.briritor.autofarm.game.pl.MicroCommand#toString()
     */
    @Override
    public String toString() {
        return super.toString() + ": LoadFromArray";
    }
}
