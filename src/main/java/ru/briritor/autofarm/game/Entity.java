/*
 * Base class for objects placed on a game map. The constructor checks the static data, the map and
 * the coordinates, takes a new ID from the map, and registers the entity with its map cell and
 * then with the map. The map and the static data are not serialized: only the static-data ID is
 * written, so after reading, setGameMap must be called before any method that needs the map.
 * damage lowers durability and fires damage events; at zero or below, destroyEntity drops a
 * pickup, fires destroy events and unregisters the entity. Drawing uses bits of the render engine
 * ID, a frame counter and team-coloured corner marks. The nested EntityEvent and EntityStaticData
 * classes hold per-type data that is identified by ID.
 */
package ru.briritor.autofarm.game;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;

import ru.briritor.autofarm.AutoFarm;
import ru.briritor.autofarm.gui.GUIEntityControl;
import ru.briritor.autofarm.gui.SHJImage;
import ru.briritor.autofarm.gui.TextRes;
import ru.briritor.autofarm.sndengine.SndSource;

/**
 * Носитель и базовый класс для AutoFarm Entity System
 *
 */
public abstract class Entity implements Comparable<Entity>, Serializable {

	private static final long serialVersionUID = -3010318131270404676L;

	/**
	 * Transient, so it is null after deserialization until setGameMap runs; getGameMap throws
	 * while it is null.
	 */
	private transient GameMap gameMap;

	/**
	 * Taken from gameMap.getNextID() once in the constructor and serialized with the default
	 * fields, so it survives save and load.
	 */
	public final int iID;

	/**
	 * Transient; writeObject stores only its ID, and readObject looks it up again in GameRes.
	 */
	private transient EntityStaticData esd;
	/**
	 * The cell at (iX, iY), set whenever the entity registers; removeEntity unregisters the entity
	 * from this cell.
	 */
	transient MapCell mapCell1;

	/**
	 * Cell coordinates, checked against the map bounds both in the constructor and in setGameMap.
	 */
	protected int iX, iY;
	/**
	 * -1 means indestructible: damage skips it, and the info panel shows it as infinity.
	 */
	private int iDurability;

	private int iTeam;

	/**
	 * Created by putInfo; damage and updateInfoPanel refresh it only when it is non-null.
	 */
	private transient IPEntity ipEntity;

	/**
	 * At most one container is held; registerIIC closes the previous one before storing the new
	 * one.
	 */
	private transient IInfoContainer iic;

	/**
	 * Derived from iTeam, so setTeam and readObject rebuild it to keep the two in step.
	 */
	private transient Color colorTeam;

	/**
	 * Counts at twice the animation rate: drawEntity uses iTextureFrame >> 1, so each texture
	 * frame is shown for two ticks.
	 */
	int iTextureFrame;

	public Entity(final EntityStaticData esd, final GameMap gameMap, final int iX, final int iY,
			final int iTeam, final int iDurability) {
		if (esd == null) {
			throw new NullPointerException("EntityStaticData == null");
		}
		if (gameMap == null) {
			throw new NullPointerException("gameMap == null");
		}
		if (iX < 0 || iX >= gameMap.getWidth()) {
			throw new IndexOutOfBoundsException("iX: 0 <= " + iX + " < " + gameMap.getWidth());
		}
		if (iY < 0 || iY >= gameMap.getHeight()) {
			throw new IndexOutOfBoundsException("iY: 0 <= " + iY + " < " + gameMap.getHeight());
		}

		this.esd = esd;
		this.gameMap = gameMap;
		this.iX = iX;
		this.iY = iY;
		this.iDurability = iDurability;
		this.iTeam = iTeam;
		iTextureFrame = 0;

		// Each construction uses up one ID from the map, even for entities created only briefly.
		iID = gameMap.getNextID();

		// The int is read as 0xRRGGBB with full alpha, so team 0xFF0000 draws red corners.
		this.colorTeam = new Color(iTeam);

		mapCell1 = gameMap.getMapCell(iX, iY);
		assert mapCell1 != null;

		// The entity registers with the cell first and the map second, the same order
		// registerEntity uses.
		mapCell1.registerEntity(this);
		gameMap.registerEntity(this);
	}

	/**
	 * Writes the default fields, then the static-data ID as one int; readObject must read them
	 * back in this order.
	 */
	private void writeObject(final ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeInt(esd.getID());
	}

	private void readObject(final ObjectInputStream in)
			throws IOException, ClassNotFoundException {
		in.defaultReadObject();

		final int id = in.readInt();
		// An ID that is no longer in GameRes makes the read fail with an exception instead of
		// leaving esd null.
		esd = GameRes.getInstance().getESD(id);
		if (esd == null) {
			throw new NullPointerException("ESD with ID " + id + "not found");
		}

		// Clamps a saved durability that exceeds the current maximum, for example saved 150 with
		// max 100 becomes 100.
		if (iDurability > esd.getMaxDurability()) {
			iDurability = esd.getMaxDurability();
		}

		// colorTeam is transient, so it is rebuilt from the deserialized iTeam.
		colorTeam = new Color(iTeam);
	}

	/**
	 * Goes through getGameMap, so it throws IllegalStateException if no map has been set yet.
	 */
	protected void registerEntity() {
		final GameMap gameMap = getGameMap();

		mapCell1 = gameMap.getMapCell(iX, iY);
		assert mapCell1 != null;

		mapCell1.registerEntity(this);
		gameMap.registerEntity(this);
	}

	/**
	 * May be called only once per object; after deserialization it restores the transient map and
	 * re-registers the entity at its saved coordinates.
	 */
	public final void setGameMap(final GameMap gameMap) {
		if (this.gameMap != null) {
			throw new IllegalStateException("GameMap is already defined");
		}
		if (gameMap == null) {
			throw new NullPointerException("gameMap == null");
		}

		this.gameMap = gameMap;

		if (iX < 0 || iX >= gameMap.getWidth()) {
			throw new IllegalStateException("iX: 0 <= " + iX + " < " + gameMap.getWidth());
		}
		if (iY < 0 || iY >= gameMap.getHeight()) {
			throw new IllegalStateException("iY: 0 <= " + iY + " < " + gameMap.getHeight());
		}

		registerEntity();
	}

	public final GameMap getGameMap() {
		if (gameMap == null) {
			throw new IllegalStateException("GameMap is not defined");
		}

		return gameMap;
	}

	public final int getX() {
		return iX;
	}

	public final int getY() {
		return iY;
	}

	public final int getTeam() {
		return iTeam;
	}

	/**
	 * Uses the current language index; EntityStaticData.getName falls back to the first name when
	 * the index is past the end.
	 */
	public final String getName() {
		return esd.getName(AutoFarm.getLangID());
	}

	/**
	 * Updates the colour together with the team so corner marks use the new colour at once.
	 */
	public final void setTeam(final int iTeam) {
		this.iTeam = iTeam;
		colorTeam = new Color(iTeam);
	}

	/**
	 * <p>Получить прочность Entity'а</p>
	 * <p><b>-1</b> - бессмертие</p>
	 *
	 * @return Прочность Entity'а
	 */
	public final int getDurability() {
		return iDurability;
	}

	/**
	 * Accepts -1 (indestructible) or 1..max, and rejects 0. With max 100, the values -1 and 1..100
	 * pass. With a negative max such as -1, only -1 passes.
	 */
	public final void setDurability(final int iDurability) {
		if (iDurability == 0) {
			throw new IllegalArgumentException("iDurability == 0");
		}
		if (iDurability < -1 || iDurability > esd.getMaxDurability()) {
			throw new IllegalArgumentException("iDurability: -1 <= " + iDurability + " <= "
					+ esd.getMaxDurability());
		}
		this.iDurability = iDurability;
	}

	public int getClipFlags() {
		return esd.getClipFlags();
	}

	public final MapCell getMapCell() {
		return mapCell1;
	}

	public final int getStaticDataID() {
		return esd.getID();
	}

	final boolean isClickable() {
		return esd.isClickable();
	}

	public Entity getEntity() {
		return this;
	}

	/**
	 * Unregisters from the cell, closes any open info container, then unregisters from the map; it
	 * uses the gameMap field directly.
	 */
	public void removeEntity() {
		mapCell1.removeEntity(this);

		if (iic != null) {
			iic.closeInfoContainer();
			iic = null;
		}

		gameMap.removeEntity(this);
	}

	/**
	 * An event ID unknown to GameRes is silently ignored. Otherwise one randomly chosen sound and
	 * one randomly chosen particle spawner are created, each only if the event has any.
	 */
	final void createSingleEvent(final int eventID) {
		final EntityEvent entityEvent = GameRes.getInstance().getEntityEvent(eventID);
		if (entityEvent == null) {
			return;
		}

		if (entityEvent.getSoundsQuantity() > 0) {
			gameMap.createSndSource(this, entityEvent.getSoundID(), false);
		}

		if (entityEvent.getParticleSpawnersQuantity() > 0) {
			gameMap.createParticlesSpawner(this, entityEvent.getParticleSpawnerID(), false);
		}
	}

	public final void registerIIC(final IInfoContainer iic) {
		if (this.iic != null) {
			this.iic.closeInfoContainer();
		}

		this.iic = iic;
	}

	/**
	 * Clears the reference without calling closeInfoContainer, unlike registerIIC and
	 * removeEntity.
	 */
	public void removeIIC() {
		iic = null;
	}

	boolean hasOpenedInfoWindow() {
		return iic != null;
	}

	/**
	 * Does nothing when the type's max durability is negative or this entity has -1. Example:
	 * durability 30, damage 50 gives -20; the panel updates, every damage event fires, then the
	 * entity is destroyed. Zero or negative damage changes nothing, but a durability already at or
	 * below 0 still triggers destruction.
	 */
	void damage(final int iDamage) {
		if (esd.getMaxDurability() < 0 || iDurability == -1) {
			return;
		}
		if (iDamage > 0) {
			iDurability -= iDamage;

			if (ipEntity != null) {
				ipEntity.updateData();
			}

			for (int i = 0, quantity = esd.getDamageEventIDQuantity(); i < quantity; ++i) {
				createSingleEvent(esd.getDamageEventID(i));
			}
		}
		if (iDurability <= 0) {
			destroyEntity();
		}
	}

	/**
	 * Spawns particles only when the ID resolves to particle static data; any other ID, or an
	 * unknown one, does nothing.
	 */
	protected void spawnParticles(final int entityID) {
		final EntityStaticData esd = GameRes.getInstance().getESD(entityID);
		if (esd != null) {
			if (esd instanceof EntityParticle.EntityParticleStaticData) {
				EntityParticle.SpawnParticle((EntityParticle.EntityParticleStaticData)esd, gameMap,
						iX, iY, 0, 0, 0, 0f, 0, 0);
			}
		}
	}

	/**
	 * If the type's destroyed-drop ID names pickup static data, any pickup already in this cell is
	 * removed first and a new one is created with the configured quantity. Destroy events follow,
	 * and removeEntity runs last, after the drop and the events are created from this entity's
	 * position.
	 */
	void destroyEntity() {
		final EntityStaticData esd = GameRes.getInstance().getESD(this.esd.getCTDestroyedIndex());
		if (esd != null) {
			if (esd instanceof EntityPickup.EntityPickupStaticData) {
				EntityPickup entity = getMapCell().getPickup();
				if (entity != null) {
					entity.removeEntity();
				}

				new EntityPickup((EntityPickup.EntityPickupStaticData)esd, gameMap,
						iX, iY, iTeam, esd.getMaxDurability()).setQuantity(this.esd.getCTDestroyedQuantity());
			}
		}

		if (this.esd != null) {
			for (int i = 0, quantity = this.esd.getDestroyEventIDQuantity(); i < quantity; ++i) {
				createSingleEvent(this.esd.getDestroyEventID(i));
			}
		}


		removeEntity();
	}

	public final int getMaxDurability() {
		return esd.getMaxDurability();
	}

	/**
	 * Converts cells to sound coordinates by multiplying by 64: cell (3, 2) becomes (192, 128).
	 * The passed object is returned when it already matches, which avoids a new allocation.
	 */
	public SndSource.SndCoords getSndCoords(final SndSource.SndCoords sndCoords) {
		final int x = iX << 6;
		final int y = iY << 6;

		return (sndCoords != null && sndCoords.getX() == x && sndCoords.getY() == y)
				? sndCoords
				: new SndSource.SndCoords(x, y);
	}

	/**
	 * Cells are 64 px wide, so the texture is drawn at the cell centre (+32) and the corners at
	 * its edges.
	 */
	public void draw(final Graphics2D g, final int posX, final int posY) {
		drawEntity(g, posX + 32, posY + 32, 0);
		if (esd.getDrawCornersFlags() != 0) {
			drawCorners(g, posX, posY);
		}
	}

	/**
	 * Bit 0x100 of the render engine ID turns animation on. With 4 texture frames the counter
	 * cycles 0..7, giving drawn frames 0..3.
	 */
	public void frameTick() {
		final int iRenderEngineID = esd.getRenderEngineID();
		final Texture texture = esd.getTexture();

		if ((iRenderEngineID & 0x100) != 0) {
			iTextureFrame = (iTextureFrame + 1) % (texture.getFramesQuantity() << 1);
		}
	}

	/**
	 * The low 8 bits of the render ID shift the image down in pixels, and bit 0x200 moves iMirror
	 * into the other draw argument. Example: 0x10A is animated, drawn 10 px lower, with iMirror in
	 * the fourth argument.
	 */
	void drawEntity(final Graphics2D g, final int posX, final int posY, final int iMirror) {
		final int iRenderEngineID = esd.getRenderEngineID();
		final Texture texture = esd.getTexture();

		if ((iRenderEngineID & 0x200) == 0) {
			texture.draw(g, posX, posY + (iRenderEngineID & 0xff), 0, iTextureFrame >> 1, iMirror);
		} else {
			texture.draw(g, posX, posY + (iRenderEngineID & 0xff), iMirror, iTextureFrame >> 1, 0);
		}
	}

	/**
	 * Sets the raw counter; the frame drawn is frame >> 1.
	 */
	final void setAnimFrame(int frame) {
		iTextureFrame = frame;
	}

	/**
	 * Each flag draws a 5-pixel L in one corner of the 64 px cell: 1 bottom-right, 2 bottom-left,
	 * 4 top-left, 8 top-right.
	 */
	void drawCorners(final Graphics2D g, final int posX, final int posY) {
		final int iDrawCorners = esd.getDrawCornersFlags();

		g.setColor(colorTeam);

		if ((iDrawCorners & 1) != 0) {
			g.drawLine(posX + 59, posY + 63, posX + 63, posY + 63);
			g.drawLine(posX + 63, posY + 63, posX + 63, posY + 59);
		}
		if ((iDrawCorners & 2) != 0) {
			g.drawLine(posX, posY + 59, posX, posY + 63);
			g.drawLine(posX, posY + 63, posX + 4, posY + 63);
		}
		if ((iDrawCorners & 4) != 0) {
			g.drawLine(posX, posY, posX + 4, posY);
			g.drawLine(posX, posY, posX, posY + 4);
		}
		if ((iDrawCorners & 8) != 0) {
			g.drawLine(posX + 59, posY, posX + 63, posY);
			g.drawLine(posX + 63, posY, posX + 63, posY + 4);
		}
	}

	/**
	 * Each call creates a new panel, adds it to the INFO tab, and replaces the one that damage and
	 * updateInfoPanel refresh.
	 */
	public void putInfo(final GUIEntityControl.ECTabbedPane entityControlTabbedPane, final JMenuBar jmb) {
		ipEntity = new IPEntity();
		entityControlTabbedPane.getPanel(TextRes.getStr("INFO")).add(ipEntity);
	}

	void updateInfoPanel() {
		if (ipEntity != null) {
			ipEntity.updateData();
		}
	}

	public IInfoContainer getInfoContainer() {
		return iic;
	}

	protected Texture getTexture() {
		return esd.getTexture();
	}

	/**
	 * Orders first by layer, then by row. Example: two entities on the same layer at y 5 and y 3
	 * give 2, so the one at y 3 sorts first.
	 */
	@Override
	public int compareTo(final Entity entity) {
		if (entity == null) {
			throw new NullPointerException();
		}

		final int compare = esd.getLayer() - entity.esd.getLayer();
		return compare != 0 ? compare : iY - entity.iY;
	}

	@Override
	public final String toString() {
		return esd.getName(AutoFarm.getLangID()) + "; ID: " + iID;
	}

	/**
	 * Inner class, so subclasses can read the enclosing entity's fields directly.
	 */
	abstract class InfoPanel extends JPanel {
		private static final long serialVersionUID = 4625001222383608307L;

		InfoPanel() {
			super(new GridBagLayout());
		}
	}

	/**
	 * Shows the texture image on the left and a grid of labels on the right. A single
	 * GridBagConstraints is reused, so each field set before an add also applies to every later
	 * add.
	 */
	private class IPEntity extends InfoPanel {
		private static final long serialVersionUID = -864005183563388647L;

		private JLabel jlX, jlY;
		private JLabel jlDurability;

		IPEntity() {
			super();

			final GridBagConstraints gbc = new GridBagConstraints();
			gbc.insets.set(24, 24, 0, 0);

			gbc.gridx = 0;
			gbc.gridy = 0;
			add(new SHJImage(getTexture().getImage(3, 0)), gbc);

			final JPanel infoPanel = new JPanel(new GridBagLayout());
			infoPanel.setOpaque(false);

			gbc.gridx = 1;
			add(infoPanel, gbc);

			gbc.gridx = 0;
			// Insets are reset, so the inner grid has no 24 px margin; the name label takes row 0,
			// column 0.
			gbc.insets.set(0, 0, 0, 0);
			infoPanel.add(new JLabel(esd.getName(AutoFarm.getLangID())), gbc);

			gbc.anchor = GridBagConstraints.LINE_START;
			gbc.gridy = 1;
			infoPanel.add(new JLabel("X: "), gbc);
			gbc.gridy = 2;
			infoPanel.add(new JLabel("Y: "), gbc);
			gbc.gridy = 3;
			infoPanel.add(new JLabel(TextRes.getStr("HEALTH") + ':'), gbc);

			gbc.gridx = 1;
			gbc.gridy = 1;
			gbc.weightx = 0.5d;
			jlX = new JLabel();
			infoPanel.add(jlX, gbc);
			gbc.gridy = 2;
			jlY = new JLabel();
			infoPanel.add(jlY, gbc);
			gbc.gridy = 3;
			jlDurability = new JLabel();
			infoPanel.add(jlDurability, gbc);

			// Memory and commands-per-tick are read once here; updateData does not refresh them.
			if (Entity.this instanceof IEntityProgrammable) {
				final IEntityProgrammable pEntity = (IEntityProgrammable)Entity.this;

				gbc.gridx = 0;
				gbc.gridy = 4;
				infoPanel.add(new JLabel("Объем памяти:"), gbc);
				gbc.gridy = 5;
				infoPanel.add(new JLabel("Вычислительная мощность:"), gbc);

				gbc.gridx = 1;
				gbc.gridy = 4;
				infoPanel.add(new JLabel(Integer.toString(pEntity.getProgKit().getRuntime().getRAMSize())), gbc);
				gbc.gridy = 5;
				infoPanel.add(new JLabel(
						Integer.toString(pEntity.getProgKit().getRuntime().getMaxCmdExecs()) + " команд/такт"), gbc);
			}

			updateData();
		}

		/**
		 * Shows health as "current OF max" from TextRes, or as infinity for -1.
		 */
		void updateData() {
			jlX.setText(Integer.toString(iX));
			jlY.setText(Integer.toString(iY));
			if (iDurability == -1) {
				jlDurability.setText("∞");
			} else {
				jlDurability.setText(Integer.toString(iDurability) + TextRes.getStr("OF")
						+ Integer.toString(esd.getMaxDurability()));
			}
		}
	}

	/**
	 * Holds the particle-spawner and sound IDs for one event. The arrays are copied on the way in
	 * and out, and identity, hash and ordering depend only on iID.
	 */
	public static final class EntityEvent implements Serializable, Comparable<EntityEvent> {

		private static final long serialVersionUID = 3612409334331117185L;

		private final int iID;

		private final int[] aiParticleSpawners;
		private final int[] aiSounds;

		public EntityEvent(final int iID,  final int[] aiParticleSpawners, final int[] aiSounds) {
			if (aiParticleSpawners == null) {
				throw new NullPointerException("aiParticlesSpawners == null");
			}
			if (aiSounds == null) {
				throw new NullPointerException("aiSounds == null");
			}

			this.iID = iID;
			this.aiParticleSpawners = Arrays.copyOf(aiParticleSpawners, aiParticleSpawners.length);
			this.aiSounds = Arrays.copyOf(aiSounds, aiSounds.length);
		}
		public EntityEvent(final EntityEvent entityEvent) {
			if (entityEvent == null) {
				throw new NullPointerException("entityEvent == null");
			}

			iID = entityEvent.iID;
			aiParticleSpawners = Arrays.copyOf(entityEvent.aiParticleSpawners,
					entityEvent.aiParticleSpawners.length);
			aiSounds = Arrays.copyOf(entityEvent.aiSounds, entityEvent.aiSounds.length);
		}

		/**
		 * Swaps the deserialized object for a copy made by the copy constructor, so the instance
		 * in use owns freshly copied arrays.
		 */
		private Object readResolve() throws ObjectStreamException {
			return new EntityEvent(this);
		}

		public int getID() {
			return iID;
		}

		public int getSoundsQuantity() {
			return aiSounds.length;
		}

		public int getSoundID(final int iID) {
			if (aiSounds.length == 0) {
				throw new IllegalStateException("aiSounds.length == 0");
			}
			if (iID < 0 || iID >= aiSounds.length) {
				throw new IndexOutOfBoundsException("iIndex: 0 <= " + iID + " < "
						+ aiSounds.length);
			}

			return aiSounds[iID];
		}

		/**
		 * Picks a random sound ID; it throws on an empty array, which is why createSingleEvent
		 * checks the quantity first.
		 */
		int getSoundID() {
			if (aiSounds.length == 0) {
				throw new IllegalStateException("aiSounds.length == 0");
			}

			return aiSounds[GameRes.getInstance().getRandomInt(aiSounds.length)];
		}

		public int[] getSoundIDs() {
			return Arrays.copyOf(aiSounds, aiSounds.length);
		}

		public int getParticleSpawnersQuantity() {
			return aiParticleSpawners.length;
		}

		public int getParticleSpawnerID(final int iID) {
			if (aiParticleSpawners.length == 0) {
				throw new IllegalStateException("aiParticleSpawners.length == 0");
			}
			if (iID < 0 || iID >= aiParticleSpawners.length) {
				throw new IndexOutOfBoundsException("iIndex: 0 <= " + iID + " < "
						+ aiParticleSpawners.length);
			}

			return aiParticleSpawners[iID];
		}

		/**
		 * Random pick like getSoundID(), under the same rule that the array must not be empty.
		 */
		int getParticleSpawnerID() {
			if (aiParticleSpawners.length == 0) {
				throw new IllegalStateException("aiParticleSpawners.length == 0");
			}

			return aiParticleSpawners[GameRes.getInstance()
					.getRandomInt(aiParticleSpawners.length)];
		}

		public int[] getParticleSpawnerIDs() {
			return Arrays.copyOf(aiParticleSpawners, aiParticleSpawners.length);
		}

		@Override
		public int hashCode() {
			return iID;
		}

		@Override
		public boolean equals(final Object o) {
			return this == o || (o instanceof EntityEvent) && iID == ((EntityEvent)o).iID;
		}

		@Override
		public int compareTo(final EntityEvent e) {
			return iID - e.iID;
		}
	}

	/**
	 * Per-type data shared by all entities of that type, compared for equality by ID. sName holds
	 * the per-language names joined by "<>", and they are split into asName.
	 */
	public static class EntityStaticData implements Serializable, Comparable<EntityStaticData> {

		private static final long serialVersionUID = -6882484917300219897L;

		private final int iID;

		private final boolean bnClickable;
		private final int iRenderEngineID;
		private final String sName;
		/**
		 * Transient and derived from sName, so every constructor and readObject rebuild it.
		 */
		private transient String[] asName;
		private final int iTextureID;
		private final int iDrawCorners;

		private final int iLayer;
		private final int iClipFlags;

		private final int iMaxDurability;

		private final int iCTDestroyed;
		private final int iCTDestroyedQuantity;

		private final int[] aiDamageEventID;
		private final int[] aiDestroyEventID;

		private final int iEntityTypeCode;

		public EntityStaticData(final int iID, final boolean bnClickable,
				final int iRenderEngineID, final String sName,
				final int iTextureID, final int iDrawCorners, final int iLayer,
				final int iClipFlags, final int iMaxDurability,
				final int iCTDestroyed, final int iCTDestroyedQuantity,
				final int[] aiDamageEventID, final int[] aiDestroyEventID, final int iEntityTypeCode) {
			if (sName == null) {
				throw new NullPointerException("sName == null");
			}
			if (aiDamageEventID == null) {
				throw new NullPointerException("aiDamageEventID == null");
			}
			if (aiDestroyEventID == null) {
				throw new NullPointerException("aiDestroyEventID == null");
			}

			this.iID = iID;
			this.bnClickable = bnClickable;
			this.iRenderEngineID = iRenderEngineID;
			this.sName = sName;
			this.iTextureID = iTextureID;
			this.iDrawCorners = iDrawCorners;
			this.iLayer = iLayer;
			this.iClipFlags = iClipFlags;
			this.iMaxDurability = iMaxDurability;
			this.iCTDestroyed = iCTDestroyed;
			this.iCTDestroyedQuantity = iCTDestroyedQuantity;
			this.aiDamageEventID = Arrays.copyOf(aiDamageEventID, aiDamageEventID.length);
			this.aiDestroyEventID = Arrays.copyOf(aiDestroyEventID, aiDestroyEventID.length);
			this.iEntityTypeCode = iEntityTypeCode;

			// "A<>B" becomes ["A", "B"], so getName(1) returns "B" and getName(5) falls back to
			// "A".
			this.asName = sName.split("<>");
		}

		public EntityStaticData(final EntityStaticData esd) {
			if (esd == null) {
				throw new NullPointerException("esd == null");
			}

			this.iID = esd.iID;
			this.bnClickable = esd.bnClickable;
			this.iRenderEngineID = esd.iRenderEngineID;
			this.sName = esd.sName;
			this.iTextureID = esd.iTextureID;
			this.iDrawCorners = esd.iDrawCorners;
			this.iLayer = esd.iLayer;
			this.iClipFlags = esd.iClipFlags;
			this.iMaxDurability = esd.iMaxDurability;
			this.iCTDestroyed = esd.iCTDestroyed;
			this.iCTDestroyedQuantity = esd.iCTDestroyedQuantity;
			this.aiDamageEventID = Arrays.copyOf(esd.aiDamageEventID, esd.aiDamageEventID.length);
			this.aiDestroyEventID = Arrays.copyOf(esd.aiDestroyEventID, esd.aiDestroyEventID.length);
			this.iEntityTypeCode = esd.iEntityTypeCode;

			if (sName == null) {
				throw new NullPointerException("sName == null");
			}

			this.asName = sName.split("<>");
		}

		/**
		 * Rebuilds the transient name array after the default fields are read.
		 */
		private void readObject(final ObjectInputStream in)
				throws IOException, ClassNotFoundException {
			in.defaultReadObject();

			asName = sName.split("<>");
		}

		public EntityStaticData getCopy() {
			return new EntityStaticData(this);
		}

		public final int getID() {
			return iID;
		}

		public final boolean isClickable() {
			return bnClickable;
		}

		public final int getRenderEngineID() {
			return iRenderEngineID;
		}

		/**
		 * An index past the end returns the first name; a negative index throws
		 * ArrayIndexOutOfBoundsException.
		 */
		public final String getName(final int id) {
			if (id >= asName.length) {
				return asName[0];
			}
			return asName[id];
		}

		public final String getNameSrc() {
			return sName;
		}

		/**
		 * Looked up in GameRes on every call rather than stored.
		 */
		public final Texture getTexture() {
			return GameRes.getInstance().getTexture(iTextureID);
		}

		public final int getDrawCornersFlags() {
			return iDrawCorners;
		}

		public final int getClipFlags() {
			return iClipFlags;
		}

		public final int getLayer() {
			return iLayer;
		}

		public final int getMaxDurability() {
			return iMaxDurability;
		}

		/**
		 * ID of the static data that destroyEntity spawns as a drop; it is used only when it
		 * resolves to pickup data.
		 */
		public final int getCTDestroyedIndex() {
			return iCTDestroyed;
		}

		public final int getCTDestroyedQuantity() {
			return iCTDestroyedQuantity;
		}

		public final int getDamageEventIDQuantity() {
			return aiDamageEventID.length;
		}

		public final int getDamageEventID(final int iID) {
			if (aiDamageEventID.length == 0) {
				throw new IllegalStateException("aiDamageEventID.length == 0");
			}
			if (iID < 0 || iID >= aiDamageEventID.length) {
				throw new IndexOutOfBoundsException("iIndex: 0 <= " + iID + " < "
						+ aiDamageEventID.length);
			}

			return aiDamageEventID[iID];
		}

		public final int getDestroyEventIDQuantity() {
			return aiDestroyEventID.length;
		}

		public final int getEntityTypeCode() {
			return iEntityTypeCode;
		}

		public final int getDestroyEventID(final int iID) {
			if (aiDestroyEventID.length == 0) {
				throw new IllegalStateException("aiDestroyEventID.length == 0");
			}
			if (iID < 0 || iID >= aiDestroyEventID.length) {
				throw new IndexOutOfBoundsException("iIndex: 0 <= " + iID + " < "
						+ aiDestroyEventID.length);
			}

			return aiDestroyEventID[iID];
		}

		@Override
		public String toString() {
			return sName;
		}

		@Override
		public final int hashCode() {
			return iID;
		}

		@Override
		public final boolean equals(final Object o) {
			if (o == this) {
				return true;
			}
			return o instanceof EntityStaticData && ((EntityStaticData)o).iID == iID;
		}

		/**
		 * Sorts by the full sName string while equality uses the ID, so two types that share a
		 * name compare as 0 but are not equal.
		 */
		@Override
		public final int compareTo(final EntityStaticData esd) {
			if (esd == null) {
				throw new NullPointerException();
			}

			return sName.compareTo(esd.sName);
		}
	}

	/**
	 * Entity calls closeInfoContainer when a new container replaces this one and when the entity
	 * is removed.
	 */
	public interface IInfoContainer {
		public void closeInfoContainer();
		public void showInfoContainer();
	}
}
