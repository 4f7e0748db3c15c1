/*
 * Base for map entities that take per-tick actions, keeping the game map's active-entity registry
 * in step with the entity's lifetime: construction and re-registration add it, and removal drops
 * it.
 */
package ru.briritor.autofarm.game;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public abstract class EntityActive extends Entity {

	private static final long serialVersionUID = 7408456109333438989L;

	EntityActive(final EntityStaticData entityStaticData, final GameMap gameMap,
			final int iX, final int iY, final int iTeam, final int iDurability) {
		super(entityStaticData, gameMap, iX, iY, iTeam, iDurability);

		gameMap.registerActiveEntity(this);
	}

	/**
	 * Writes only the default serialized fields; this class adds no custom data to the stream.
	 */
	private void writeObject(final ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
	}

	private void readObject(final ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		in.defaultReadObject();
	}

	/**
	 * Subclasses supply their per-step behaviour here.
	 */
	public abstract void tick();

	@Override
	public void removeEntity() {
		super.removeEntity();

		getGameMap().removeActiveEntity(this);
	}

	@Override
	protected void registerEntity() {
		super.registerEntity();

		getGameMap().registerActiveEntity(this);
	}
}
