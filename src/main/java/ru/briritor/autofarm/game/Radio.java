/*
 * Keeps a double-buffered integer mailbox per team ID: writeValue stores into a team's write
 * buffer and readValue returns from its read buffer. A written value becomes readable only after
 * swap copies write buffers into read buffers. Team buffers of 32 ints are created on first read
 * or write, so reading an unknown team gives 0.
 */
package ru.briritor.autofarm.game;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.LinkedHashMap;

final class Radio implements Serializable {

	private static final long serialVersionUID = 4623209311287828492L;

	private LinkedHashMap<Integer, TeamArray> lhmTeamArrays;

	Radio()
	{
		lhmTeamArrays = new LinkedHashMap<Integer, TeamArray>();
	}

	private void readObject(ObjectInputStream is) throws IOException,
			ClassNotFoundException
	{
		is.defaultReadObject();

		// Guards against a stream whose map field is null or absent, leaving an empty map.
		if (lhmTeamArrays == null)
			lhmTeamArrays = new LinkedHashMap<Integer, TeamArray>();
	}

	private TeamArray getTeamArray(int iTeamID)
	{
		TeamArray ta = lhmTeamArrays.get(iTeamID);

		if (ta != null)
			return ta;

		TeamArray newTa = new TeamArray(32, iTeamID);
		lhmTeamArrays.put(iTeamID, newTa);

		return newTa;
	}

	int readValue(int iTeamID)
	{
		return getTeamArray(iTeamID).read();
	}

	void writeValue(int iTeamID, int iValue)
	{
		getTeamArray(iTeamID).write(iValue);
	}

	void swap()
	{
		for (TeamArray ta : lhmTeamArrays.values())
			ta.swap();
	}

	private class TeamArray implements Serializable {

		private static final long serialVersionUID = -7482813273296001496L;

		private int iTeam;
		private int[] aiReadArray;
		private int[] aiWriteArray;
		private boolean bnChanges;

		TeamArray(int iLength, int iTeam)
		{
			this.iTeam = iTeam;
			aiReadArray = new int[iLength];
			aiWriteArray = new int[iLength];
			bnChanges = false;

		}

		int read()
		{
			return aiReadArray[0];
		}

		void write(int iValue)
		{
			aiWriteArray[0] = iValue;
			bnChanges = true;
		}

		void swap()
		{
			// Teams with no write since the last swap keep their read buffer unchanged.
			if (!bnChanges)
				return;

			System.arraycopy(aiWriteArray, 0, aiReadArray, 0,
					aiReadArray.length);
			bnChanges = false;
		}

		@Override
		public int hashCode()
		{
			return iTeam;
		}
	}
}
