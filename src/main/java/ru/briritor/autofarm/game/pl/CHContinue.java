package ru.briritor.autofarm.game.pl;

// continue

class CHContinue extends ComHelper {

	private int iReleaseVarsCnt;

	CHContinue(Compiler compiler, Token token) {
		super(compiler, token);
	}

	@Override
	public boolean compile(boolean dryRun) {

		// Variables of nested scopes are released before the jump, since nothing after the jump on
		// this path runs.
		if (!dryRun) {

			LoopJumpCommandsContainer ljcc = compiler.getLoopJumpCommandsContainer();

			// Регистрируем & генерируем команды высвобождения переменных, созданных в
			// данной области видимость
			if (iReleaseVarsCnt > 0) {

				// Команда высвобождения переменных
				compiler.putMicroCommand(new MCReleaseVars(cpp.iPos, cpp.str.length(), iReleaseVarsCnt));
			}

			// Сохраняем команду, требующую заточки джампом к началу цикла
			MCJmp newMCJmp = new MCJmp(cpp.iPos, cpp.str.length());
			// The jump target is not known yet; the enclosing loop sets it through the container
			// once its continue point is fixed.
			ljcc.addContinueJump(newMCJmp);
			// Команда перехода к следующей итерации цикла
			compiler.putMicroCommand(newMCJmp);
		}

		return true;
	}

	public boolean generateData() {

		Compiler compiler = this.compiler;

		LoopJumpCommandsContainer ljcc = compiler.getLoopJumpCommandsContainer();

		int iReleaseVarsCnt = 0;

		// Считаем переменные всех областей видимости, вложенных в цикл
		for (int i = compiler.getCurScopeLevelIndex(), iEnd = ljcc.iSrcScopeLevel; i > iEnd; i--) {
			// Only levels deeper than the loop's own level count: with current level 5 and loop
			// level 3, levels 5 and 4 are summed.
			iReleaseVarsCnt += compiler.getIndexedScopeLevelVarsCnt(i);
		}

		this.iReleaseVarsCnt = iReleaseVarsCnt;

		return true;
	}
}
