/*
 * Spawns particles on an entity on a schedule set by shared, immutable static data. On each tick,
 * every getDelay ticks and only when a random roll passes, the entity is asked to spawn every
 * listed particle ID. The tick counter then wraps at the lifetime when looping, or the spawner
 * removes itself from its effects container once the lifetime is reached. The static data
 * validates its values, copies its ID array, and is equal, hashed and ordered by its ID alone.
 */
package ru.briritor.autofarm.game;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Random;

public final class ParticlesSpawner implements EntityEventHandle {

	private final EffectsContainer			effectsContainer;
	private final ParticlesSpawnerStaticData pssd;

	private final Entity					entity;

	private final boolean					bnIsLooped;

	private int								iTicksCnt;

	ParticlesSpawner(EffectsContainer effectsContainer, Entity entity,
			ParticlesSpawnerStaticData pssd, boolean bnIsLooped)
	{

		if (effectsContainer == null)
			throw new NullPointerException("effectsContainer == null");

		if (pssd == null)
			throw new NullPointerException("pssd == null");

		if (entity == null)
			throw new NullPointerException("entity == null");

		this.effectsContainer = effectsContainer;
		this.pssd = pssd;
		this.entity = entity;
		// Looping needs both the caller's request and the static data to allow it.
		this.bnIsLooped = bnIsLooped && pssd.isLooped();
		iTicksCnt = 0;
	}

	@Override
	public void terminate()
	{
		effectsContainer.removeEffect(this);
	}

	@Override
	public void tick()
	{
		// The check uses the counter before it is incremented, so the first tick can spawn; with
		// delay 3, spawns are tried at counts 0, 3, 6 and so on.
		if (iTicksCnt % pssd.getDelay() == 0 && pssd.getSpawnProbab())
			for (int i = 0, psq = pssd.getParticlesQuantity(); i < psq; i++)
			{

				entity.spawnParticles(pssd.getParticleID(i));
			}

		iTicksCnt++;

		if (bnIsLooped)
			iTicksCnt %= pssd.getLifeTime();
		else if (iTicksCnt >= pssd.getLifeTime())
		{
			terminate();
		}
	}

	public static final class ParticlesSpawnerStaticData implements
			Serializable, Comparable<ParticlesSpawnerStaticData> {

		private static final long	serialVersionUID	= -7788177526415948603L;

		/**
		 * Transient, so it is not serialized; readResolve builds a fresh instance to get a new
		 * generator.
		 */
		private final transient Random random;

		private final int iID;
		private final int iLifeTime;
		private final int iDelay;
		private final int iPrRnd;
		private final int iPrValue;

		private final int[] aiParticlesID;

		private final boolean bnIsLooped;

		public ParticlesSpawnerStaticData(int iID, int iLifeTime, int iDelay,
				int iPrRandom, int iPrValue, boolean bnIsLooped,
				int[] aiParticlesID)
		{
			if (iLifeTime <= 0)
				throw new IllegalArgumentException("iLifeTime: 0 < "
						+ iLifeTime);

			if (aiParticlesID == null)
				throw new NullPointerException("aiParticlesID == null");

			if (iDelay <= 0)
				throw new IllegalArgumentException("iDelay: 0 < " + iDelay);

			if (iPrRandom <= 0)
				throw new IllegalArgumentException("iPrRnd: 0 < " + iPrRandom);

			if (iPrValue < 0)
				throw new IllegalArgumentException("iPrValue: 0 < " + iPrValue);

			random = new Random();

			this.iID = iID;
			this.iLifeTime = iLifeTime;
			this.iDelay = iDelay;
			iPrRnd = iPrRandom;
			this.iPrValue = iPrValue;
			this.bnIsLooped = bnIsLooped;

			this.aiParticlesID = Arrays.copyOf(aiParticlesID,
					aiParticlesID.length);
		}

		ParticlesSpawnerStaticData(ParticlesSpawnerStaticData pssd)
		{
			if (pssd == null)
				throw new NullPointerException("pssd == null");

			if (pssd.iLifeTime <= 0)
				throw new IllegalArgumentException("iLifeTime: 0 < "
						+ pssd.iLifeTime);

			if (pssd.iDelay <= 0)
				throw new IllegalArgumentException("iDelay: 0 < " + pssd.iDelay);

			if (pssd.iPrRnd <= 0)
				throw new IllegalArgumentException("iPrRnd: 0 < " + pssd.iPrRnd);

			if (pssd.iPrValue < 0)
				throw new IllegalArgumentException("iPrValue: 0 <= "
						+ pssd.iPrValue);

			random = new Random();

			iID = pssd.iID;
			iLifeTime = pssd.iLifeTime;
			iDelay = pssd.iDelay;
			iPrRnd = pssd.iPrRnd;
			iPrValue = pssd.iPrValue;
			bnIsLooped = pssd.bnIsLooped;

			aiParticlesID = Arrays.copyOf(pssd.aiParticlesID,
					pssd.aiParticlesID.length);
		}

		/**
		 * Replaces the deserialized object with a copy, which recreates the transient generator
		 * and reruns the range checks on the stream's values.
		 */
		private Object readResolve() throws ObjectStreamException
		{
			return new ParticlesSpawnerStaticData(this);
		}

		public int getID()
		{
			return iID;
		}

		public int getLifeTime()
		{
			return iLifeTime;
		}

		public boolean isLooped()
		{
			return bnIsLooped;
		}

		public int getDelay()
		{
			return iDelay;
		}

		public int getParticlesQuantity()
		{
			return aiParticlesID.length;
		}

		public int getParticleID(int iIndex)
		{
			if (iIndex < 0 || iIndex >= aiParticlesID.length)
				throw new IndexOutOfBoundsException("iIndex: 0 <= " + iIndex
						+ " < " + aiParticlesID.length);
			else
				return aiParticlesID[iIndex];
		}

		boolean getSpawnProbab()
		{
			// nextInt gives 0 to iPrRnd-1, so the chance is (iPrValue+1)/iPrRnd, capped at one.
			// With iPrRnd 10 and iPrValue 2 the roll passes on 0, 1 and 2, giving 30%; iPrValue 0
			// still passes one time in iPrRnd.
			return random.nextInt(iPrRnd) <= iPrValue;
		}

		public int getPrRandom()
		{
			return iPrRnd;
		}

		public int getPrValue()
		{
			return iPrValue;
		}

		@Override
		public int hashCode()
		{
			return iID;
		}

		@Override
		public boolean equals(Object obj)
		{
			if (this == obj)
				return true;

			return obj instanceof ParticlesSpawnerStaticData
					&& iID == ((ParticlesSpawnerStaticData) obj).iID;
		}

		@Override
		public int compareTo(ParticlesSpawnerStaticData pssd)
		{

			if (pssd == null)
				throw new NullPointerException();

			return iID - pssd.iID;
		}

	}

}
