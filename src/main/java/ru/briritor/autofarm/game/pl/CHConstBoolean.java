/*
 * Compiles a boolean literal. generateData reads true or false from the token's category, and
 * compile emits a load of that value and marks the accumulator as BOOLEAN.
 */
package ru.briritor.autofarm.game.pl;

class CHConstBoolean extends ComHelper {

    private boolean bnValue;


    CHConstBoolean(Compiler compiler, Token cpp) {
        super(compiler, cpp);
    }


    @Override
    public boolean compile(boolean dryRun) {
        if (!dryRun) {
            compiler.putMicroCommand(
                new MCLoadBoolean( cpp.iPos, cpp.str.length(), bnValue )
            );
        }
        // The type is set even in dry runs, so enclosing helpers can type-check the result.
        compiler.setAccumulatorVarType(Var.VarType.BOOLEAN);
        return true;
    }


    public boolean generateData() {
        switch ( cpp.getTokenType().tokenCategory ) {
            case VALUE_FALSE: {
                bnValue = false;
                return true;
            }
            case VALUE_TRUE: {
                bnValue = true;
                return true;
            }
            default: {
                // Any other category is a misuse by the caller and is thrown, not reported as a
                // source error.
                throw new IllegalStateException(
                    "Кусочек программы не является описанием булева значения для "+
                    "данной константы" );
            }
        }
    }


    /**
     * Sets the value directly, with no token check.
     */
    public void setValue(boolean bnValue) {
        this.bnValue = bnValue;
    }
}
