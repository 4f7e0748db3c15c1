package ru.briritor.autofarm.game.pl;

/**
 * ComHelper для добавления бинарного оператора
 */
abstract class CHOpBinaryBase extends ComHelper {
    // Связь для операций с приоритетом
    CHOpBinaryBase chPrevOp; // Если null, значит, мы - псевдоэлемент
    ComHelper chRight;

    // Ошибка конца уравнения
    String strErrorMessage, strEndOfEquationNotFoundError;

    CHOpBinaryBase(Compiler compiler, Token cpp, CHOpBinaryBase chPrevOp) {
        super(compiler, cpp);

        this.chPrevOp = chPrevOp;
    }

    public abstract int getPrecedence();

    // Интерфейс для установки и прочитывания
    // необходимых данных
    ComHelper getCHRight() {
        return chRight;
    }

    void setCHRight(ComHelper chRight) {
        if (chRight == null)
            throw new IllegalArgumentException("setCHRigth: chRight == null");

        this.chRight = chRight;
    }

    void setPrevOp(CHOpBinaryBase chPrevOp) {
        this.chPrevOp = chPrevOp;
    }

    void setErrorMessage(String strMessage, String strEndOfEquationNotFoundError) {
        this.strErrorMessage = strMessage;
        this.strEndOfEquationNotFoundError = strEndOfEquationNotFoundError;
    }
}
