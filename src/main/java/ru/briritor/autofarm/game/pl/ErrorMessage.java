package ru.briritor.autofarm.game.pl;

/**
 * Сообщение об ошибке компиляции или исполнения программы
 * с местом в тексте программы (смещение и длина; 0, 0 - без места).
 */
public class ErrorMessage {
	private final String sMessage;
	private final int iOffset;
	private final int iLength;

	public ErrorMessage(String sMessage, int iOffset, int iLength) {
		this.sMessage = sMessage;
		this.iOffset = iOffset;
		this.iLength = iLength;
	}

	public String getMessage() {
		return sMessage;
	}

	public int getOffset() {
		return iOffset;
	}

	public int getLength() {
		return iLength;
	}

	@Override
	public String toString() {
		return sMessage;
	}
}
