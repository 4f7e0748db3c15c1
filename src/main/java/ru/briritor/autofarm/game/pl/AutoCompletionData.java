/*
 * Builds the completion suggestions for a cursor position in a tokenized program.
 * getAutoCompletioner first clears the shared state and collects every subprogram declared
 * anywhere in the program. It then runs a token-by-token state machine up to the cursor. The
 * machine tracks the kind of block the cursor is in and keeps a stack of scope levels holding the
 * names declared in each one. The final state decides which keywords, subprogram calls and visible
 * names go into the single AutoCompletioner. The scan methods share the position, blockCategory
 * and scopeLevels fields, so they must run in the order getAutoCompletioner calls them.
 */
package ru.briritor.autofarm.game.pl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AutoCompletionData {
	/**
	 * Supplies the built-in subprograms, which are offered next to the user-declared ones.
	 */
	private Compiler compiler;
	/**
	 * Created once and cleared on every request, so each call returns this same object and
	 * overwrites the suggestions from the call before.
	 */
	private AutoCompletioner autoCompletioner;
	private List<String> subprogramsNamesList;
	/**
	 * Stack of nested scopes with the root level at index 0; the last element is the innermost
	 * block around the cursor.
	 */
	private List<ScopeLevel> scopeLevels;
	/**
	 * Index of the token under examination, shared with the lookahead reads at position + 1 and
	 * with the states that step it back by one.
	 */
	private int position;
	/**
	 * State of the scan; the value left after scanForNames decides which suggestions
	 * putAllowedTokens adds.
	 */
	private BlockCategory blockCategory;

	public AutoCompletionData(Compiler compiler) {
		assert compiler != null;
		this.compiler = compiler;

		autoCompletioner = new AutoCompletioner();
		// The numbers here are only initial capacities; both lists grow as needed.
		subprogramsNamesList = new ArrayList<String>(32);
		scopeLevels = new ArrayList<AutoCompletionData.ScopeLevel>(8);
	}

	private void resetData() {
		autoCompletioner.clear();
		subprogramsNamesList.clear();
		scopeLevels.clear();
		// The root level is seeded so the stack is never empty at the start, and top-level
		// declarations made in the ROOT state land in it.
		scopeLevels.add(new ScopeLevel(BlockCategory.ROOT, false));
		position = 0;
		blockCategory = BlockCategory.ROOT;
	}

	public AutoCompletioner getAutoCompletioner(TokenizedProgram program,
			int cursor) {
		resetData();

		scanForSubprograms(program);
		scanForNames(program, cursor);
		// The innermost level is passed only for its insideLoop flag, which decides whether break
		// and continue are offered.
		putAllowedTokens(scopeLevels.get(scopeLevels.size() - 1));

		return autoCompletioner;
	}

	// Walks the tokens that end before the cursor, tracking the block
	// nesting and collecting the names declared in each scope.
	private void scanForNames(TokenizedProgram program, int cursor) {
		Token tempToken = program.getTokenByIndex(position);
		while (tempToken.getTokenCategory() != TokenCategory.NULL) {
			// A token that ends at or after the cursor is not consumed, so a word still being
			// typed does not change the state. For example, a token at iPos 10 with text length 3
			// ends at 13: cursor 13 stops before it and cursor 14 processes it.
			if (tempToken.iPos + tempToken.strSrc.length() >= cursor)
				break;

			// Recovery when a new main or subprogram keyword appears while blocks are still open.
			// The stack is cut back to the root level plus one fresh level, so globals stay
			// visible and stale inner names are dropped.
			if (blockCategory != BlockCategory.ROOT) {
				if (tempToken.getTokenCategory() == TokenCategory.SUBPROGRAM) {
					blockCategory = BlockCategory.SUBPROGRAM;

					ScopeLevel level = scopeLevels.get(0);
					scopeLevels.clear();
					scopeLevels.add(level);
					scopeLevels.add(new ScopeLevel(BlockCategory.SUBPROGRAM, false));

				} else if (tempToken.getTokenCategory() == TokenCategory.MAIN) {
					blockCategory = BlockCategory.PROGRAM;

					ScopeLevel level = scopeLevels.get(0);
					scopeLevels.clear();
					scopeLevels.add(level);
					scopeLevels.add(new ScopeLevel(BlockCategory.PROGRAM, false));
				}
			}

			switch (blockCategory) {
			case ROOT:
				switch (tempToken.getTokenCategory()) {
				case VAR:
					blockCategory = BlockCategory.VAR;
					break;
				case TABLE:
					blockCategory = BlockCategory.ARRAY;
					break;
				case MAIN:
					blockCategory = BlockCategory.PROGRAM;
					scopeLevels.add(new ScopeLevel(BlockCategory.PROGRAM, false));
					break;
				case SUBPROGRAM:
					// The subprogram level is pushed before the header is read, so parameter names
					// are stored in the subprogram's own scope.
					blockCategory = BlockCategory.SUBPROGRAM_HEADER;
					scopeLevels.add(new ScopeLevel(BlockCategory.SUBPROGRAM, false));
					break;
				}
				break;
			case PROGRAM:
				switch (tempToken.getTokenCategory()) {
				case VAR:
					blockCategory = BlockCategory.VAR;
					break;
				case TABLE:
					blockCategory = BlockCategory.ARRAY;
					break;
				case FOR:
					blockCategory = BlockCategory.FOR;
					break;
				case LOOP:
					blockCategory = BlockCategory.LOOP_WHILE;
					// A loop ... while block is marked insideLoop, so break and continue become
					// available in its body.
					scopeLevels.add(new ScopeLevel(blockCategory, true));
					break;
				case WHILE:
					blockCategory = BlockCategory.WHILE;
					// The loop scope is pushed right away, although the state stays WHILE until
					// the LOOP keyword opens the body.
					scopeLevels.add(new ScopeLevel(BlockCategory.WHILE_LOOP, true));
					break;
				case IF:
					blockCategory = BlockCategory.IF;
					break;
				case END_OF_MAIN:
					blockCategory = decreaseScope();
					break;
				}
				break;
			case SUBPROGRAM_HEADER:
				// Each type keyword in the header is read as the start of a parameter, and the
				// token after it is taken as the parameter's name.
				if (isTokenTypeCategory(tempToken)) {
					Token nextToken = program.getTokenByIndex(position + 1);
					if (nextToken.getTokenCategory() == TokenCategory.NAME) {
						putNameOnCurrentScopeLevel(nextToken.strSrc);
					}
				} else if (tempToken.getTokenCategory() == TokenCategory.RIGHT_PARENTHESIS
						|| isStartOfBlock(tempToken)) {
					// A closing parenthesis or a semicolon ends the header and starts the body.
					blockCategory = BlockCategory.SUBPROGRAM;
				}
				break;
			case SUBPROGRAM:
				switch (tempToken.getTokenCategory()) {
				case VAR:
					blockCategory = BlockCategory.VAR;
					break;
				case TABLE:
					blockCategory = BlockCategory.ARRAY;
					break;
				case FOR:
					blockCategory = BlockCategory.FOR;
					break;
				case LOOP:
					blockCategory = BlockCategory.LOOP_WHILE;
					scopeLevels.add(new ScopeLevel(blockCategory, true));
					break;
				case WHILE:
					blockCategory = BlockCategory.WHILE;
					scopeLevels.add(new ScopeLevel(BlockCategory.WHILE_LOOP, true));
					break;
				case IF:
					blockCategory = BlockCategory.IF;
					break;
				case END_OF_SUBPROGRAM:
					blockCategory = decreaseScope();
					break;
				}
				break;
			case ARRAY:
				if (isTokenTypeCategory(tempToken)) {
					Token nextToken = program.getTokenByIndex(position + 1);
					if (nextToken.getTokenCategory() == TokenCategory.NAME) {
						// The '[' is appended so that choosing the suggestion inserts the start of
						// an index expression.
						putNameOnCurrentScopeLevel(nextToken.strSrc + '[');
					}
					// The state moves on after the first type token whether or not a name follows.
					blockCategory = BlockCategory.ARRAY_END;
				}
				break;
			case ARRAY_END:
				if (tempToken.getTokenCategory() == TokenCategory.SEMICOLON) {
					blockCategory = getCurrentScopeLevelBlockCategory();
				}
				break;
			case VAR:
				// Only the one token right after the VAR keyword is checked here; the state
				// becomes VAR_NEXT whatever that token was.
				if (isTokenTypeCategory(tempToken)) {
					Token nextToken = program.getTokenByIndex(position + 1);
					if (nextToken.getTokenCategory() == TokenCategory.NAME) {
						putNameOnCurrentScopeLevel(nextToken.strSrc);
					}
				}
				blockCategory = BlockCategory.VAR_NEXT;
				break;
			case VAR_NEXT:
				// Each comma in the declaration list introduces one more name, which is read one
				// token ahead.
				if (tempToken.getTokenCategory() == TokenCategory.COMMA) {
					Token nextToken = program.getTokenByIndex(position + 1);
					if (nextToken.getTokenCategory() == TokenCategory.NAME) {
						putNameOnCurrentScopeLevel(nextToken.strSrc);
					}
				} else if (tempToken.getTokenCategory() == TokenCategory.SEMICOLON) {
					blockCategory = getCurrentScopeLevelBlockCategory();
				} else if (isStartOfBlock(tempToken)) {
					blockCategory = getCurrentScopeLevelBlockCategory();
					position--;
				}
				break;
			case FOR:
				// Stepping position back means the semicolon is examined again, this time in the
				// restored state, once the loop's ++position runs.
				if (isStartOfBlock(tempToken)) {
					blockCategory = getCurrentScopeLevelBlockCategory();
					position--;
				} else if (tempToken.getTokenCategory() == TokenCategory.TO
						|| tempToken.getTokenCategory() == TokenCategory.DOWNTO) {
					blockCategory = BlockCategory.FOR_TO;
					// The FOR_LOOP scope is pushed only once TO or DOWNTO is seen, so a for header
					// without a bound opens no scope.
					scopeLevels.add(new ScopeLevel(BlockCategory.FOR_LOOP, true));
				}
				break;
			case FOR_TO:
				// A semicolon here returns to the top level's category. That level is the FOR_LOOP
				// just pushed, so the body starts, and the semicolon is then processed again
				// inside it.
				if (isStartOfBlock(tempToken)) {
					blockCategory = getCurrentScopeLevelBlockCategory();
					position--;
				} else {
					TokenCategory tokenCategory = tempToken.getTokenCategory();
					if (tokenCategory == TokenCategory.STEP) {
						blockCategory = BlockCategory.FOR_STEP;
					} else if (tokenCategory == TokenCategory.LOOP
							|| tokenCategory == TokenCategory.SEMICOLON) {
						blockCategory = BlockCategory.FOR_LOOP;
					}
				}
				break;
			case FOR_STEP:
				if (isStartOfBlock(tempToken)) {
					blockCategory = getCurrentScopeLevelBlockCategory();
					position--;
				} else if (tempToken.getTokenCategory() == TokenCategory.LOOP) {
					blockCategory = BlockCategory.FOR_LOOP;
				}
				break;
			case FOR_LOOP:
				switch (tempToken.getTokenCategory()) {
				case VAR:
					blockCategory = BlockCategory.VAR;
					break;
				case TABLE:
					blockCategory = BlockCategory.ARRAY;
					break;
				case FOR:
					blockCategory = BlockCategory.FOR;
					break;
				case LOOP:
					blockCategory = BlockCategory.LOOP_WHILE;
					scopeLevels.add(new ScopeLevel(blockCategory, true));
					break;
				case WHILE:
					blockCategory = BlockCategory.WHILE;
					scopeLevels.add(new ScopeLevel(BlockCategory.WHILE_LOOP, true));
					break;
				case IF:
					blockCategory = BlockCategory.IF;
					break;
				case END_OF_LOOP:
					blockCategory = decreaseScope();
					break;
				}
				break;
			case IF:
				if (tempToken.getTokenCategory() == TokenCategory.THEN) {
					blockCategory = BlockCategory.THEN;
					// The THEN level copies insideLoop from the enclosing level, so an if inside a
					// loop still offers break and continue.
					scopeLevels.add(new ScopeLevel(BlockCategory.THEN, scopeLevels
							.get(scopeLevels.size() - 1).isInsideLoop()));
				}
				break;
			case THEN:
				switch (tempToken.getTokenCategory()) {
				case VAR:
					blockCategory = BlockCategory.VAR;
					break;
				case TABLE:
					blockCategory = BlockCategory.ARRAY;
					break;
				case FOR:
					blockCategory = BlockCategory.FOR;
					break;
				case LOOP:
					blockCategory = BlockCategory.LOOP_WHILE;
					scopeLevels.add(new ScopeLevel(blockCategory, true));
					break;
				case WHILE:
					blockCategory = BlockCategory.WHILE;
					scopeLevels.add(new ScopeLevel(BlockCategory.WHILE_LOOP, true));
					break;
				case IF:
					blockCategory = BlockCategory.IF;
					break;
				case ELSE:
					// The THEN scope is popped and replaced by an ELSE scope, so names declared in
					// the then branch are not offered in the else branch.
					decreaseScope();
					scopeLevels.add(new ScopeLevel(BlockCategory.ELSE, scopeLevels
							.get(scopeLevels.size() - 1).isInsideLoop()));
					blockCategory = BlockCategory.ELSE;
					break;
				case END_IF:
					blockCategory = decreaseScope();
					break;
				}
				break;
			case ELSE:
				switch (tempToken.getTokenCategory()) {
				case VAR:
					blockCategory = BlockCategory.VAR;
					break;
				case TABLE:
					blockCategory = BlockCategory.ARRAY;
					break;
				case FOR:
					blockCategory = BlockCategory.FOR;
					break;
				case LOOP:
					blockCategory = BlockCategory.LOOP_WHILE;
					scopeLevels.add(new ScopeLevel(blockCategory, true));
					break;
				case WHILE:
					blockCategory = BlockCategory.WHILE;
					scopeLevels.add(new ScopeLevel(BlockCategory.WHILE_LOOP, true));
					break;
				case IF:
					blockCategory = BlockCategory.IF;
					break;
				case END_IF:
					blockCategory = decreaseScope();
					break;
				}
				break;
			case LOOP_WHILE:
				switch (tempToken.getTokenCategory()) {
				case VAR:
					blockCategory = BlockCategory.VAR;
					break;
				case TABLE:
					blockCategory = BlockCategory.ARRAY;
					break;
				case FOR:
					blockCategory = BlockCategory.FOR;
					break;
				case LOOP:
					blockCategory = BlockCategory.LOOP_WHILE;
					scopeLevels.add(new ScopeLevel(blockCategory, true));
					break;
				case WHILE:
					blockCategory = BlockCategory.WHILE;
					scopeLevels.add(new ScopeLevel(BlockCategory.WHILE_LOOP, true));
					break;
				case IF:
					blockCategory = BlockCategory.IF;
					break;
				case END_OF_LOOP:
					// The scope is not popped yet, and the body's names stay visible until the
					// trailing WHILE is reached.
					blockCategory = BlockCategory.END_OF_LOOP_WHILE;
					break;
				}
				break;
			case END_OF_LOOP_WHILE:
				if (tempToken.getTokenCategory() == TokenCategory.WHILE) {
					// Only the trailing WHILE closes the loop's scope, and the state then waits
					// for the condition's closing parenthesis.
					decreaseScope();
					blockCategory = BlockCategory.END_OF_LOOP_WHILE_END;
				}
				break;
			case END_OF_LOOP_WHILE_END:
				if (tempToken.getTokenCategory() == TokenCategory.RIGHT_PARENTHESIS) {
					// After the closing parenthesis, scanning resumes in whatever block contains
					// the loop.
					blockCategory = getCurrentScopeLevelBlockCategory();
				}
				break;
			case WHILE:
				if (tempToken.getTokenCategory() == TokenCategory.LOOP) {
					blockCategory = BlockCategory.WHILE_LOOP;
				}
				break;
			case WHILE_LOOP:
				switch (tempToken.getTokenCategory()) {
				case VAR:
					blockCategory = BlockCategory.VAR;
					break;
				case TABLE:
					blockCategory = BlockCategory.ARRAY;
					break;
				case FOR:
					blockCategory = BlockCategory.FOR;
					break;
				case LOOP:
					blockCategory = BlockCategory.LOOP_WHILE;
					scopeLevels.add(new ScopeLevel(blockCategory, true));
					break;
				case WHILE:
					blockCategory = BlockCategory.WHILE;
					scopeLevels.add(new ScopeLevel(BlockCategory.WHILE_LOOP, true));
					break;
				case IF:
					blockCategory = BlockCategory.IF;
					break;
				case END_OF_LOOP:
					blockCategory = decreaseScope();
					break;
				}
				break;
			}
			// Advancing happens here for every state, including the ones that stepped position
			// back, so each such token is seen exactly twice.
			tempToken = program.getTokenByIndex(++position);
		}
	}

	/**
	 * Pops the innermost scope and returns the category of the level now on top, which becomes the
	 * state to resume.
	 */
	private BlockCategory decreaseScope() {
		scopeLevels.remove(scopeLevels.size() - 1);
		return scopeLevels.get(scopeLevels.size() - 1).getBlockCategory();
	}

	private BlockCategory getCurrentScopeLevelBlockCategory() {
		return scopeLevels.get(scopeLevels.size() - 1).getBlockCategory();
	}

	private void putNameOnCurrentScopeLevel(String name) {
		scopeLevels.get(scopeLevels.size() - 1).addName(name);
	}

	private boolean isStartOfBlock(Token token) {
		return token.getTokenCategory() == TokenCategory.SEMICOLON;
	}

	/**
	 * Unlike the name scan, this runs over the whole program, so subprograms declared after the
	 * cursor are offered too. An optional type keyword may sit between the SUBPROGRAM token and
	 * the name.
	 */
	private void scanForSubprograms(TokenizedProgram program) {
		int pos = 0;
		Token token = program.getTokenByIndex(pos);
		while (token.getTokenCategory() != TokenCategory.NULL) {
			if (token.getTokenCategory() == TokenCategory.SUBPROGRAM) {
				pos += 1;
				token = program.getTokenByIndex(pos);
				if (isTokenTypeCategory(token)) {
					pos += 1;
					token = program.getTokenByIndex(pos);
				}

				if (token.getTokenCategory() == TokenCategory.NAME) {
					// A subprogram declared with an empty pair of parentheses, such as foo(), is
					// offered as "foo();". Any other subprogram, such as bar(int x), is offered as
					// "bar(" so its arguments can be typed.
					if (program.getTokenByIndex(pos + 1).getTokenCategory() == TokenCategory.LEFT_PARENTHESIS
							&& program.getTokenByIndex(pos + 2).getTokenCategory() == TokenCategory.RIGHT_PARENTHESIS) {
						subprogramsNamesList.add(token.strSrc + "();");
					} else {
						subprogramsNamesList.add(token.strSrc + "(");
					}
				}
			}

			pos += 1;
			token = program.getTokenByIndex(pos);
		}
	}

	/**
	 * Chooses suggestions from the final state. Declaration states offer only type keywords, and
	 * the ROOT state offers only keywords that start a top-level block.
	 */
	private void putAllowedTokens(ScopeLevel level) {
		switch (blockCategory) {
		case ROOT:
			putTokenStrings(TokenCategory.MAIN);
			putTokenStrings(TokenCategory.SUBPROGRAM);
			putTokenStrings(TokenCategory.VAR);
			putTokenStrings(TokenCategory.TABLE);
			break;
		case PROGRAM:
			// In the main block, break and continue appear only if the innermost level is marked
			// insideLoop.
			putTokenStringsBody(level.isInsideLoop());
			putTokenStrings(TokenCategory.END_OF_MAIN);
			putSubprogramNames();
			putVariableNames();
			break;
		case SUBPROGRAM_HEADER:
		case ARRAY:
		case VAR:
			putTokenStrings(TokenCategory.INT);
			putTokenStrings(TokenCategory.FLOAT);
			putTokenStrings(TokenCategory.BOOLEAN);
			putTokenStrings(TokenCategory.STRING);
			break;
		case SUBPROGRAM:
			putTokenStrings(TokenCategory.END_OF_SUBPROGRAM);
			putTokenStrings(TokenCategory.RETURN);
			putTokenStringsBody(level.isInsideLoop());
			putSubprogramNames();
			putVariableNames();
			break;
		case ARRAY_END:
			putSubprogramNames();
			putVariableNames();
			break;
		case VAR_NEXT:
			putSubprogramNames();
			putVariableNames();
			break;
		case FOR:
			putTokenStrings(TokenCategory.TO);
			putTokenStrings(TokenCategory.DOWNTO);
			putSubprogramNames();
			putVariableNames();
			break;
		case FOR_TO:
			putTokenStrings(TokenCategory.STEP);
			putTokenStrings(TokenCategory.LOOP);
			putSubprogramNames();
			putVariableNames();
			break;
		case FOR_STEP:
			putTokenStrings(TokenCategory.LOOP);
			putSubprogramNames();
			putVariableNames();
			break;
		case FOR_LOOP:
			putTokenStrings(TokenCategory.END_OF_LOOP);
			putTokenStringsBody(level.isInsideLoop());
			putSubprogramNames();
			putVariableNames();
			break;
		case IF:
			putTokenStrings(TokenCategory.THEN);
			putSubprogramNames();
			putVariableNames();
			break;
		case THEN:
			putTokenStrings(TokenCategory.ELSE);
			putTokenStrings(TokenCategory.END_IF);
			putTokenStringsBody(level.isInsideLoop());
			putSubprogramNames();
			putVariableNames();
			break;
		case ELSE:
			putTokenStrings(TokenCategory.END_IF);
			putTokenStringsBody(level.isInsideLoop());
			putSubprogramNames();
			putVariableNames();
			break;
		case LOOP_WHILE:
			putTokenStrings(TokenCategory.END_OF_LOOP);
			putTokenStringsBody(level.isInsideLoop());
			putSubprogramNames();
			putVariableNames();
			break;
		// After the end of a loop ... while body, the only valid continuation is the WHILE
		// keyword, so nothing else is offered.
		case END_OF_LOOP_WHILE:
			putTokenStrings(TokenCategory.WHILE);
			break;
		case END_OF_LOOP_WHILE_END:
			putSubprogramNames();
			putVariableNames();
			break;
		case WHILE:
			putTokenStrings(TokenCategory.LOOP);
			putSubprogramNames();
			putVariableNames();
			break;
		case WHILE_LOOP:
			putTokenStrings(TokenCategory.END_OF_LOOP);
			putTokenStringsBody(level.isInsideLoop());
			putSubprogramNames();
			putVariableNames();
			break;
		default:
			break;
		}
	}

	/**
	 * Statement-starting keywords shared by all body states. The loop-control keywords are added
	 * only inside a loop scope.
	 */
	private void putTokenStringsBody(boolean insideLoop) {
		putTokenStrings(TokenCategory.VAR);
		putTokenStrings(TokenCategory.TABLE);
		putTokenStrings(TokenCategory.FOR);
		putTokenStrings(TokenCategory.WHILE);
		putTokenStrings(TokenCategory.LOOP);
		putTokenStrings(TokenCategory.IF);
		if (insideLoop) {
			putTokenStrings(TokenCategory.BREAK);
			putTokenStrings(TokenCategory.CONTINUE);
		}
	}

	private void putTokenStrings(TokenCategory category) {
		TokenLexemes.putTokenCategoryLexemesToAutoCompletioner(
				category, autoCompletioner);
	}

	/**
	 * User subprograms are added first, followed by the compiler's built-in subprograms.
	 */
	private void putSubprogramNames() {
		for (String subprogramName : subprogramsNamesList) {
			autoCompletioner.addString(subprogramName);
		}
		compiler.putBuiltinSubprograms(autoCompletioner);
	}

	private void putVariableNames() {
		Iterator<String> namesIterator;
		// Levels are read from the root to the innermost one, so names from every enclosing open
		// scope are offered. Names from scopes already popped are not.
		for (ScopeLevel level : scopeLevels) {
			namesIterator = level.getNamesIterator();
			while (namesIterator.hasNext()) {
				autoCompletioner.addString(namesIterator.next());
			}
		}
	}

	private boolean isTokenTypeCategory(Token token) {
		TokenCategory tokenCategory = token.getTokenCategory();
		return tokenCategory == TokenCategory.INT
				|| tokenCategory == TokenCategory.FLOAT
				|| tokenCategory == TokenCategory.STRING
				|| tokenCategory == TokenCategory.BOOLEAN;
	}

	/**
	 * One open block: the names declared in it, the state to resume when an inner block returns to
	 * it, and whether it lies inside a loop.
	 */
	private static class ScopeLevel {
		private List<String> namesList;
		private BlockCategory blockCategory;
		private boolean insideLoop;

		ScopeLevel(BlockCategory blockCategory, boolean insideLoop) {
			assert blockCategory != null;
			this.blockCategory = blockCategory;
			this.insideLoop = insideLoop;
			namesList = new ArrayList<String>(12);
		}

		void addName(String name) {
			namesList.add(name);
		}

		Iterator<String> getNamesIterator() {
			return namesList.iterator();
		}

		BlockCategory getBlockCategory() {
			return blockCategory;
		}

		boolean isInsideLoop() {
			return insideLoop;
		}
	}

	/**
	 * States of the name scan. Some of the values also tag scope levels, and they serve as the
	 * state to return to when an inner block closes.
	 */
	private static enum BlockCategory {
		ROOT, PROGRAM, SUBPROGRAM, SUBPROGRAM_HEADER, IF, THEN, ELSE, FOR, FOR_TO,
		FOR_STEP, FOR_LOOP, LOOP_WHILE, END_OF_LOOP_WHILE, END_OF_LOOP_WHILE_END,
		WHILE, WHILE_LOOP, VAR, VAR_NEXT, ARRAY, ARRAY_END
	}
}
