/*
 * Parses a scalar variable declaration, a type keyword followed by one or more comma-separated
 * names ending in a semicolon, and compiles it by delegating to one CHVarAllocator per name.
 * generateData reads the type, then alternately builds an allocator and reads the separator that
 * follows it; compile runs the allocators in declaration order and stops at the first one that
 * fails.
 */
package ru.briritor.autofarm.game.pl;

import java.util.ArrayList;

import ru.briritor.autofarm.gui.TextRes;

/**
 * Объявление переменных и аллоцирование памяти.
 */
class CHAllocateVar extends ComHelper {

    /**
     * Эта переменная описана локально, внутри какой-либо процедуры/функции/цикла?
     */
    private boolean bnLocal;

    /**
     * Аллокаторы переменных
     */
    private ArrayList<CHVarAllocator> alAllocators;



    /**
     * bnLocal is handed unchanged to every allocator this declaration creates.
     */
    CHAllocateVar(Compiler compiler, Token cpp, boolean bnLocal) {
        super(compiler, cpp);
        this.bnLocal = bnLocal;
        this.alAllocators = new ArrayList<CHVarAllocator>( 4 );
    }


    @Override
    public boolean compile(boolean dryRun) {
        ArrayList<CHVarAllocator> alAllocators = this.alAllocators;
        for (CHVarAllocator ca : alAllocators) {
            if (!ca.compile( dryRun )) {
                return false;
            }
        }
        return true;
    }


    public boolean generateData() {
        Compiler compiler = this.compiler;
        {
            Token currentToken = compiler.getToken();
            Var.VarType vtVarType;
            switch ( currentToken.getTokenCategory() ) {
                case INT: {
                    vtVarType = Var.VarType.INT;
                    break;
                }
                case FLOAT: {
                    vtVarType = Var.VarType.FLOAT;
                    break;
                }
                case BOOLEAN: {
                    vtVarType = Var.VarType.BOOLEAN;
                    break;
                }
                // VOID is rejected with the same message as any other non-type token; table types
                // are not accepted here either.
                case VOID: {
                    compiler.reportError(
                        TextRes.getStr( "VAR_TYPE_EXPECTED" ),
                        compiler.getPreviousToken( currentToken )
                    );
                    return false;
                }
                case STRING: {
                    vtVarType = Var.VarType.STRING;
                    break;
                }
                default: {
                    compiler.reportError(
                        TextRes.getStr( "VAR_TYPE_EXPECTED" ),
                        compiler.getPreviousToken( currentToken )
                    );
                    return false;
                }
            }

            do {
                // Every name in the list shares the single type read above; the first allocator
                // receives the type keyword token, each later one the comma before it.
                CHVarAllocator ca = new CHVarAllocator(
                    compiler, currentToken, bnLocal, vtVarType
                );
                if (ca.generateData()) {
                    alAllocators.add(ca);
                } else { return false; }

                // After each allocator, a semicolon finishes the declaration successfully, a comma
                // loops to the next name, and anything else is an error.
                currentToken = compiler.getToken();
                switch ( currentToken.getTokenCategory() ) {
                    case SEMICOLON: return true;
                    case COMMA: break;
                    default: {
                        compiler.reportError(
                            TextRes.getStr( "VAR_SEMICOLON_OR_EQUATION_EXPECTED" ),
                            compiler.getPreviousToken( currentToken )
                        );
                        return false;
                    }
                }
            } while (true);
        }
    }

}
