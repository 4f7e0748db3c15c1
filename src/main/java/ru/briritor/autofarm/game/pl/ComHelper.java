package ru.briritor.autofarm.game.pl;

abstract class ComHelper {

    protected final Compiler compiler;
    protected Token cpp;//Помощь в обработке ошибок и в том числе в каком-нибудь дебаге

    public ComHelper(Compiler compiler, Token cpp) {
        if (compiler == null) {
            throw new IllegalArgumentException("Компилятор, к которому относится создаваемый CH не может быть равен null");
        }
        if (cpp == null) {
            throw new IllegalArgumentException("Для CH должен быть указан CPP, к которому он относится");
        }
        this.compiler = compiler;
        this.cpp = cpp;
    }

    //dryRun - false - компилировать, true - только вычислять тип выражения без генерации микрокоманд
    //Возвращает true в случае успеха и false в случае ошибки и регистрирует ошибку
    public abstract boolean compile(boolean dryRun);
}
