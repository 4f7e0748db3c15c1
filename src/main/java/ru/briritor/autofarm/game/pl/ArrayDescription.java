/*
 * Describes an array variable, adding its element table type and its dimension count to the name,
 * type and offset kept by the base class.
 */
package ru.briritor.autofarm.game.pl;

class ArrayDescription extends VariableDescription {
	// Таблицы
	final Var.VarType tableType;
	final int dimensionsCount;

	ArrayDescription (String name, Var.VarType type, int iOffset,
			Var.VarType tableType, int dimensionsCount) {
		super(name, type, iOffset);
		assert tableType != null;
		assert dimensionsCount > 0;
		this.tableType = tableType;
		this.dimensionsCount = dimensionsCount;
	}
}
