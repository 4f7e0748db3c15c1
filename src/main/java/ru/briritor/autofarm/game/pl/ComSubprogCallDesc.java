/*
 * Holds what is known about one subroutine call site: the name called, the token for error
 * positions, and the type of each argument. The constructor rejects a null name, array, token or
 * array element with IllegalArgumentException, so the accessors can rely on non-null values.
 */
package ru.briritor.autofarm.game.pl;

class ComSubprogCallDesc {

    public final String sName;
    public final Token cpp;
    private Var.VarType[] vtParams;

    ComSubprogCallDesc(String sName, Var.VarType[] vtParams, Token cpp) {
        if (sName == null) {
            throw new IllegalArgumentException("ComSubprogCallDesc: имя подпрограммы не может быть равно null");
        }
        if (vtParams == null) {
            throw new IllegalArgumentException("ComSubprogCallDesc: массив типов параметров не может быть равен null");
        }
        if (cpp == null) {
            throw new IllegalArgumentException("ComSubprogCallDesc: в качестве cpp был передан null");
        }
        for (Var.VarType vt : vtParams) {
            if (vt == null) {
                throw new IllegalArgumentException("ComSubprogCallDesc: в массиве с типами параметров был найден null");
            }
        }
        this.sName = sName;
        this.vtParams = vtParams;
        this.cpp = cpp;
    }

    int getParamsCnt() {
        return vtParams.length;
    }

    /**
     * Indices run from 0 to getParamsCnt() - 1; any other index throws instead of returning null.
     */
    Var.VarType getParamType(int iParamPos) {
        if (iParamPos < 0 || iParamPos >= vtParams.length) {
            throw new IllegalArgumentException("ComSubprogCallDesc: getParamType: индекс параметра находится за пределами массива");
        }
        return vtParams[iParamPos];
    }
}
