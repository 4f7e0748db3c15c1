/*
 * Defines a programmable vehicle entity that carries cargo and exposes its abilities as native
 * commands to an in-game program run by a ProgKit. Immutable per-type limits and event lists live
 * in the nested static-data class, which the entity keeps as a transient reference and resolves
 * again from GameRes after deserialization. addNatives registers a command only when its bit is
 * set in the static data's command mask, and each command is a NatCmdCaller inner class that reads
 * arguments from the program Runtime and writes its result into the Runtime accumulator. Movement
 * commands suspend and resume the program's ticking through setDoTicks, with the movement
 * callbacks below deciding when ticking restarts.
 */
package ru.briritor.autofarm.game;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Iterator;

import javax.swing.JMenuBar;

import ru.briritor.autofarm.game.pl.ComSubprogNativeDesc;
import ru.briritor.autofarm.game.pl.NatCmdCaller;
import ru.briritor.autofarm.game.pl.ProgramData;
import ru.briritor.autofarm.game.pl.Runtime;
import ru.briritor.autofarm.game.pl.Var;
import ru.briritor.autofarm.gui.GUIEntityControl;

/**
 * Each vehicle owns one ProgKit, built in the constructor from the limits in its static data, and
 * forwards every game tick to it after its own tick.
 */
public abstract class EntityVehicle extends EntityMoveable implements IEntityProgrammable {

	private static final long serialVersionUID = 7509833717361996423L;

	/**
	 * Per-type vehicle settings shared by all vehicles of one kind; every field is final and the
	 * event-ID arrays are private copies, so later changes to the caller's arrays do not reach
	 * this object.
	 */
	public static class EntityVehicleStaticData extends EntityMoveableStaticData {

		private static final long serialVersionUID = 9067993183337832803L;

		/**
		 * Program limits handed to ProgKit; iROMsQuantityMax may be -1, while the stack size and
		 * the per-tick command budget must be at least 1.
		 */
		private final int iROMsQuantityMax, iStackSize, iMaxCmdExecs;
		private final int iMaxCargoQuantity;
		/**
		 * Holds the command bitmask passed as iAvailableCommands and returned by
		 * getAvailableCommands, despite its name.
		 */
		private final int iValidCargo;
		private final int iScanRange;
		/**
		 * Event IDs fired once per use of sonar, pickup and drop respectively; the arrays may be
		 * empty but never null.
		 */
		private final int[] aiSonarEventID;
		private final int[] aiPickupPickup;
		private final int[] aiPickupDrop;

		/**
		 * Validates every range before any assignment, so an invalid argument leaves no half-built
		 * object; -1 is accepted for the ROM and cargo limits, and zero or negative stack size,
		 * command budget or scan range are rejected.
		 */
		public EntityVehicleStaticData(int iID, boolean bnClickable, int iRenderEngineID, String sName, int iTextureID,
				int iDrawCorners, int iLayer, int iClipFlags, int iMaxDurability, int iCTDestroyed, int iCTDestroyedQuantity,
				int[] aiDamageEventID, int[] aiDestroyEventID, int iEntityTypeCode, int iSpeed, int iClipByFlags,
				int[] aiMoveStartEventID, int[] aiMoveEventID, int[] aiMoveEndEventID, int iROMsQuantityMax, int iStackSize,
				int iMaxCmdExecs, int iMaxCargoQuantity, int iAvailableCommands, int iScanRange, int[] aiSonarEventID,
				int[] aiPickupPickup, int[] aiPickupDrop) {
			super(iID, bnClickable, iRenderEngineID, sName, iTextureID, iDrawCorners, iLayer, iClipFlags, iMaxDurability,
					iCTDestroyed, iCTDestroyedQuantity, aiDamageEventID, aiDestroyEventID, iEntityTypeCode, iSpeed, iClipByFlags,
					aiMoveStartEventID, aiMoveEventID, aiMoveEndEventID);
			if (iROMsQuantityMax < -1)
				throw new IllegalArgumentException("iROMsQuantityMax: -1 <= " + iROMsQuantityMax);
			if (iStackSize <= 0)
				throw new IllegalArgumentException("iStackSize: 0 < " + iStackSize);
			if (iMaxCmdExecs <= 0)
				throw new IllegalArgumentException("iMaxCmdExecs: 0 < " + iMaxCmdExecs);
			if (iMaxCargoQuantity < -1)
				throw new IllegalArgumentException("iMaxCargoWeight: -1 <= " + iMaxCargoQuantity);
			if (iScanRange <= 0)
				throw new IllegalArgumentException("iScanRange: 0 < " + iScanRange);
			if (aiSonarEventID == null)
				throw new NullPointerException("aiSonarEventID == null");
			if (aiPickupPickup == null)
				throw new NullPointerException("aiPickupPickup == null");
			if (aiPickupDrop == null)
				throw new NullPointerException("aiPickupDrop == null");
			this.iROMsQuantityMax = iROMsQuantityMax;
			this.iStackSize = iStackSize;
			this.iMaxCmdExecs = iMaxCmdExecs;
			this.iMaxCargoQuantity = iMaxCargoQuantity;
			this.iValidCargo = iAvailableCommands;
			this.iScanRange = iScanRange;
			// Copying the arrays keeps this object independent of the caller's arrays.
			this.aiSonarEventID = Arrays.copyOf(aiSonarEventID, aiSonarEventID.length);
			this.aiPickupPickup = Arrays.copyOf(aiPickupPickup, aiPickupPickup.length);
			this.aiPickupDrop = Arrays.copyOf(aiPickupDrop, aiPickupDrop.length);
		}

		/**
		 * Copy constructor used by getCopy; it copies the fields and arrays first and then checks
		 * the same ranges again, reporting a violation as IllegalStateException because the source
		 * object is already built.
		 */
		EntityVehicleStaticData(EntityVehicleStaticData esd) {
			super(esd);
			this.iROMsQuantityMax = esd.iROMsQuantityMax;
			this.iStackSize = esd.iStackSize;
			this.iMaxCmdExecs = esd.iMaxCmdExecs;
			this.iMaxCargoQuantity = esd.iMaxCargoQuantity;
			this.iValidCargo = esd.iValidCargo;
			this.iScanRange = esd.iScanRange;
			this.aiSonarEventID = Arrays.copyOf(esd.aiSonarEventID, esd.aiSonarEventID.length);
			this.aiPickupPickup = Arrays.copyOf(esd.aiPickupPickup, esd.aiPickupPickup.length);
			this.aiPickupDrop = Arrays.copyOf(esd.aiPickupDrop, esd.aiPickupDrop.length);

			// These checks run on the values just copied from esd.
			if (iROMsQuantityMax < -1)
				throw new IllegalStateException("iROMsQuantityMax: -1 <= " + iROMsQuantityMax);
			if (iStackSize <= 0)
				throw new IllegalStateException("iStackSize: 0 < " + iStackSize);
			if (iMaxCmdExecs <= 0)
				throw new IllegalStateException("iMaxCmdExecs: 0 < " + iMaxCmdExecs);
			if (iMaxCargoQuantity < -1)
				throw new IllegalStateException("iMaxCargoQuantity: -1 <= " + iMaxCargoQuantity);
			if (iScanRange <= 0)
				throw new IllegalStateException("iScanRange: 0 < " + iScanRange);
		}

		/**
		 * Returns a separate instance whose arrays are fresh copies, so callers may keep it
		 * without sharing array storage with this one.
		 */
		@Override
		public EntityStaticData getCopy() {
			return new EntityVehicleStaticData(this);
		}

		public final int getROMsQuantityMax() {
			return iROMsQuantityMax;
		}

		public final int getStackSize() {
			return iStackSize;
		}

		public final int getMaxCmdExecs() {
			return iMaxCmdExecs;
		}

		public final int getMaxCargoQuantity() {
			return iMaxCargoQuantity;
		}

		public final int getAvailableCommands() {
			return iValidCargo;
		}

		public final int getScanRange() {
			return iScanRange;
		}

		public final int getSonarEventIDQuantity() {
			return aiSonarEventID.length;
		}

		/**
		 * Unlike the two other event getters, this one also rejects every index when the array is
		 * empty, with IllegalStateException instead of IndexOutOfBoundsException.
		 */
		public final int getSonarEventID(int iIndex) {
			if (aiSonarEventID.length == 0)
				throw new IllegalStateException("aiSonarEventID.length == 0");
			if (iIndex < 0 || iIndex >= aiSonarEventID.length)
				throw new IndexOutOfBoundsException("iIndex: 0 < " + iIndex + " < " + aiSonarEventID.length);
			return aiSonarEventID[iIndex];
		}

		public final int getPickupPickupEventIDQuantity() {
			return aiPickupPickup.length;
		}

		public final int getPickupPickupEventID(int iIndex) {
			if (iIndex < 0 || iIndex >= aiPickupPickup.length)
				throw new IndexOutOfBoundsException("iIndex: 0 <= " + iIndex + " < " + aiPickupPickup.length);
			return aiPickupPickup[iIndex];
		}

		public final int getPickupDropEventIDQuantity() {
			return aiPickupDrop.length;
		}

		public final int getPickupDropEventID(int iIndex) {
			if (iIndex < 0 || iIndex >= aiPickupDrop.length)
				throw new IndexOutOfBoundsException("iIndex: 0 <= " + iIndex + " < " + aiPickupDrop.length);
			return aiPickupDrop[iIndex];
		}
	}

	/**
	 * Transient because the static data is not written with the entity; readObject looks it up
	 * again by static data ID.
	 */
	private transient EntityVehicleStaticData esd;
	/**
	 * Current cargo: its pickup static-data ID, how many units are held and which team they belong
	 * to; pickup and drop reset the ID and team to 0 once the quantity falls to 0.
	 */
	private int iCargoTypeID, iCargoQuantity, iCargoTeam;
	/**
	 * The program kit holding compiled code and the Runtime whose accumulator receives every
	 * native command's result.
	 */
	private ProgKit progKit;
	/**
	 * Set by шагнуть and cleared by начатьДвижение; it decides whether the program resumes ticking
	 * when movement is registered or only when movement ends.
	 */
	private transient boolean bnWaitForEndOfMovement;

	/**
	 * The static data must be assigned before ProgKit is created, because its stack size, command
	 * budget and ROM limit come from it.
	 */
	EntityVehicle(EntityVehicleStaticData esd, GameMap gameMap, int iX, int iY, int iTeam, int iDurability, int iDirection,
			int iROMsQuantity, boolean bnAutoCompile) {
		super(esd, gameMap, iX, iY, iTeam, iDurability, iDirection);
		this.esd = esd;
		this.progKit = new ProgKit(this, esd.getStackSize(), esd.getMaxCmdExecs(), esd.getROMsQuantityMax(),
				iROMsQuantity, bnAutoCompile);
	}

	/**
	 * Writes only the non-transient state, so esd and the movement-wait flag are not saved.
	 */
	private void writeObject(ObjectOutputStream oos) throws IOException {
		oos.defaultWriteObject();
	}

	/**
	 * After default reading, rejects a missing ProgKit or a cargo quantity below -1, looks up the
	 * static data by ID, requires it to be vehicle static data, and points the loaded ProgKit back
	 * at this entity.
	 */
	private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		ois.defaultReadObject();
		if (progKit == null)
			throw new NullPointerException("progKit == null");
		if (iCargoQuantity < -1)
			throw new IllegalStateException("iCargoQuanity: -1 <= " + iCargoQuantity);
		// The lookup needs getStaticDataID, which comes from the deserialized superclass state, so
		// it has to follow defaultReadObject.
		EntityStaticData esd = GameRes.getInstance().getESD(getStaticDataID());
		if (!(esd instanceof EntityVehicleStaticData))
			throw new ClassCastException("!(esd instanceof EntityVehicleStaticData");
		this.esd = (EntityVehicleStaticData) esd;
		if (progKit == null) {
			System.out.println("Warning: created new progKit for entity: " + toString());
			progKit = new ProgKit(this, this.esd.getStackSize(), this.esd.getMaxCmdExecs(),
					this.esd.getROMsQuantityMax(), -1, false);
		} else
			progKit.setEntityProgrammable(this);
	}

	/**
	 * Takes one unit from the pickup on the current cell and sets the accumulator to true on
	 * success, false otherwise. It succeeds only if a pickup is present, the maximum cargo is
	 * above 0, and the hold is either empty or holds the same pickup ID and team and is below the
	 * maximum. Example: with a maximum of 3 and 2 units of ID 5, team 1, picking from an ID-5
	 * team-1 pickup raises the count to 3 and the next attempt returns false.
	 */
	private void pickup() {
		EntityPickup pickup = mapCell1.getPickup();
		if (pickup != null && esd.getMaxCargoQuantity() > 0
				&& (iCargoQuantity <= 0 || pickup.getPickupID() == iCargoTypeID && iCargoTeam == pickup.getTeam()
						&& iCargoQuantity < esd.getMaxCargoQuantity())) {
			// An empty hold takes on the type and team of the pickup; a non-empty hold only
			// increments, because the condition above already matched type and team.
			if (iCargoQuantity <= 0) {
				iCargoQuantity = 1;
				iCargoTypeID = pickup.getPickupID();
				iCargoTeam = pickup.getTeam();
			} else
				++iCargoQuantity;
			// The pickup loses one unit only after the cargo has been updated, and the accumulator
			// is then set to true.
			pickup.remove(1);
			progKit.getRuntime().setAccumValue(true);

			// Pickup events fire once per configured ID, and only after a successful pickup.
			int piq = esd.getPickupPickupEventIDQuantity();
			for (int i = 0; i < piq; ++i)
				createSingleEvent(esd.getPickupPickupEventID(i));
		} else
			progKit.getRuntime().setAccumValue(false);
	}

	/**
	 * Puts one unit of cargo on the current cell and sets the accumulator to true on success,
	 * false otherwise. With no pickup on the cell a new pickup of the cargo type and team is
	 * created with quantity 1; with an existing pickup the unit is added only if the teams match
	 * and add reports more than 0 accepted.
	 */
	private void drop() {
		EntityPickup pickup = mapCell1.getPickup();
		if (iCargoQuantity > 0) {
			// Resolves the static data of the carried pickup type; this local esd hides the
			// vehicle's own field, so the vehicle data is reached through this.esd further down.
			EntityStaticData esd = GameRes.getInstance().getESD(iCargoTypeID);
			if (esd == null)
				throw new IllegalStateException("No data found for EPSD with ID: " + iCargoTypeID);
			if (!(esd instanceof EntityPickup.EntityPickupStaticData))
				throw new IllegalStateException("esd is not instanceof EPSD");
			// The new pickup starts at the type's maximum durability and is placed at the
			// vehicle's own coordinates.
			if (pickup == null) {
				new EntityPickup((EntityPickup.EntityPickupStaticData) esd, getGameMap(), getX(), getY(), iCargoTeam,
						esd.getMaxDurability()).setQuantity(1);
				--iCargoQuantity;
			} else if (pickup.getTeam() == iCargoTeam && pickup.add((EntityPickup.EntityPickupStaticData) esd, 1) > 0)
				--iCargoQuantity;
			else {
				progKit.getRuntime().setAccumValue(false);
				return;
			}
			// When the last unit leaves, the type and team are cleared, so the next pickup may
			// take any kind of item.
			if (iCargoQuantity <= 0) {
				iCargoTypeID = 0;
				iCargoTeam = 0;
			}
			progKit.getRuntime().setAccumValue(true);

			int diq = this.esd.getPickupDropEventIDQuantity();
			for (int i = 0; i < diq; ++i)
				createSingleEvent(this.esd.getPickupDropEventID(i));
		} else
			progKit.getRuntime().setAccumValue(false);
	}

	public final int getCargoQuantity() {
		return iCargoQuantity;
	}

	/**
	 * Accepts -1 up to the type's maximum cargo; it does not touch the cargo ID or team.
	 */
	public final void setCargoQuantity(int iCargoQuantity) {
		if (iCargoQuantity < -1 || iCargoQuantity > esd.getMaxCargoQuantity())
			throw new IllegalArgumentException("iCargoQuantity: -1 <= " + iCargoQuantity + " <= "
					+ esd.getMaxCargoQuantity());
		this.iCargoQuantity = iCargoQuantity;
	}

	/**
	 * Setting the ID to 0 also empties the hold, but other IDs leave the quantity as it is.
	 */
	public final void setCargoID(int iCargoID) {
		this.iCargoTypeID = iCargoID;
		if (iCargoID == 0)
			iCargoQuantity = 0;
	}

	public final int getCargoID() {
		return iCargoTypeID;
	}

	/**
	 * A blocked move reports false to the program and lets it tick again; the blocked cell is
	 * revealed only for vehicles on the player's team.
	 */
	@Override
	protected void processCollision(int iX, int iY) {
		progKit.getRuntime().setAccumValue(false);
		progKit.setDoTicks(true);
		// Открываем ячейку, только если робот принадлежит команде игрока:
		if (getGameMap().getPlayerTeam() == getTeam()) {
			MapCell cell = getGameMap().getMapCell(iX, iY);
			if (cell != null)
				cell.setRevealState(true);
		}
	}

	/**
	 * Restarts the program at the end of movement only for шагнуть, whose caller set the wait
	 * flag.
	 */
	@Override
	protected void processEndOfMovement() {
		if (bnWaitForEndOfMovement)
			progKit.setDoTicks(true);
	}

	/**
	 * Stops the program from ticking while a move is being set up; registerMovement or
	 * processEndOfMovement turns ticking back on.
	 */
	@Override
	public void initMovement() {
		super.initMovement();
		progKit.setDoTicks(false);
	}

	/**
	 * After the superclass registers the move, the accumulator receives whether the vehicle is
	 * moving, which becomes the return value of шагнуть and начатьДвижение. For начатьДвижение
	 * ticking resumes at once; for шагнуть it waits for processEndOfMovement.
	 */
	@Override
	void registerMovement() {
		super.registerMovement();
		progKit.getRuntime().setAccumValue(bnIsMoving);
		if (!bnWaitForEndOfMovement)
			progKit.setDoTicks(true);
	}

	/**
	 * The entity updates first, so the program sees this tick's state when it runs.
	 */
	@Override
	public void tick() {
		super.tick();
		progKit.tick();
	}

	@Override
	public final ProgKit getProgKit() {
		return progKit;
	}

	/**
	 * A program written by hand, not auto-compiled, is handed to the game under this entity's iID
	 * when the vehicle is removed.
	 */
	@Override
	public void removeEntity() {
		super.removeEntity();
		if (!progKit.isAutoCompile())
			saveProgram(progKit.getProgramData());
	}

	private void saveProgram(ProgramData pd) {
		getGameMap().getGame().storeProgram(pd, iID);
	}

	/**
	 * Walks cell by cell in the facing direction, revealing each cell on the way, and stores in
	 * the accumulator the number of free cells before the first map edge, blocking background or
	 * blocking entity. Example: facing a wall two cells ahead, step 1 finds a free cell and step 2
	 * hits the wall, so the result is 2 - 1 = 1.
	 */
	private void sonar() {
		int iSPX = getDX(), iSPY = getDY();
		GameMap gameMap = getGameMap();
		// The scan starts at the neighbouring cell, with i counting that cell as step 1, so i - 1
		// is the count of free cells passed.
		int iX = this.iX + iSPX, iY = this.iY + iSPY;
		boolean bnContinue = true;
		// Подсчёт расстояния:
		for (int i = 1; bnContinue; ++i, iX += iSPX, iY += iSPY) {
			MapCell cell = gameMap.getMapCell(iX, iY);
			// Выход за пределы поля считается столкновением с препятствием:
			if (cell == null) {
				// If no obstacle is ever hit the loop goes on until it leaves the map, so on a
				// finite map this branch ends the walk.
				progKit.getRuntime().setAccumValue(i - 1);
				break;
			}
			cell.setRevealState(true);
			// Проверка фона:
			if ((cell.getBackground().getBackgroundType().getClipFlags() & esd.getClipByFlags()) != 0) {
				progKit.getRuntime().setAccumValue(i - 1);
				break;
			}

			// Проверка объектов на ячейке:
			Iterator<Entity> iter = cell.getEntitiesIterator();
			if (iter != null)
				while (iter.hasNext()) {
					Entity entity = iter.next();
					// Учитываются только объекты, коды которых лежат в
					// пределах 128..255:
					int iESDID = entity.getStaticDataID();
					// An entity blocks only if its clip flags overlap the vehicle's clip-by flags;
					// the inner break leaves only the iterator loop, so bnContinue is what stops
					// the outer walk.
					if (iESDID >= 128 && iESDID < 256
							&& (entity.getClipFlags() & esd.getClipByFlags()) != 0) {
						progKit.getRuntime().setAccumValue(i - 1);
						bnContinue = false;
						break;
					}
				}
		}
		// Создаём необходимые события:
		int iSonarEventIDQuantity = esd.getSonarEventIDQuantity();
		for (int i = 0; i < iSonarEventIDQuantity; ++i)
			createSingleEvent(esd.getSonarEventID(i));
	}

	/**
	 * Walks in the facing direction like sonar but without revealing cells, and stores the number
	 * of free cells before the first clickable entity, or -1 if the map edge or blocking
	 * background comes first. Entities are not checked for clip flags here, so a clickable entity
	 * is found even if it would block movement.
	 */
	private void scanForObjects() {
		int iSPX = getDX(), iSPY = getDY();
		GameMap gameMap = getGameMap();
		// The loop has no upper bound; it ends only by returning from one of the three checks.
		int iX = this.iX + iSPX, iY = this.iY + iSPY;
		// Подсчёт расстояния:
		for (int i = 1;; ++i, iX += iSPX, iY += iSPY) {
			MapCell cell = gameMap.getMapCell(iX, iY);
			// Выход за пределы поля считается столкновением с препятствием:
			if (cell == null) {
				progKit.getRuntime().setAccumValue(-1);
				return;
			}
			// Проверка фона:
			if ((cell.getBackground().getBackgroundType().getClipFlags() & esd.getClipByFlags()) != 0) {
				progKit.getRuntime().setAccumValue(-1);
				return;
			}

			// Проверка объектов на ячейке:
			Entity entity = cell.getClickableEntity();
			if (entity != null) {
				progKit.getRuntime().setAccumValue(i - 1);
				return;
			}
		}
	}

	/**
	 * Stores the team of the first clickable entity in the cell ahead, or 0 when the cell is off
	 * the map or has no such entity.
	 */
	private void scanCode() {
		MapCell cell = getCurDirMapCell();
		if (cell == null || !scanCode(cell))
			progKit.getRuntime().setAccumValue(0);
	}

	/**
	 * Returns false when the cell has no iterator or no clickable entity other than the vehicle
	 * itself, so the caller can write the default 0.
	 */
	private boolean scanCode(MapCell cell) {
		Iterator<Entity> iter = cell.getEntitiesIterator();
		if (iter == null)
			return false;
		// Проверка объектов в ячейке:
		while (iter.hasNext()) {
			// получаем объект:
			Entity entity = iter.next();
			// Первым делом, пропускаем себя любимого:
			if (entity == this || !entity.isClickable())
				continue;
			// Читаем код и выходим:
			progKit.getRuntime().setAccumValue(entity.getTeam());
			return true;
		}
		return false;
	}

	/**
	 * Stores the entity type code of the first clickable entity in the cell ahead, or 0 when there
	 * is none.
	 */
	private void scanName() {
		MapCell cell = getCurDirMapCell();
		if (cell == null || !scanName(cell))
			progKit.getRuntime().setAccumValue(0);
	}

	/**
	 * Same selection rule as scanCode, but the value comes from the entity's static data, resolved
	 * through GameRes by its ID.
	 */
	private boolean scanName(MapCell cell) {
		Iterator<Entity> iter = cell.getEntitiesIterator();
		if (iter == null)
			return false;
		// Проверка объектов в ячейке:
		while (iter.hasNext()) {
			// получаем объект:
			Entity entity = iter.next();
			// Первым делом, пропускаем себя любимого:
			if (entity == this || !entity.isClickable())
				continue;
			// Читаем тип и выходим:
			int iESDID = entity.getStaticDataID();
			// This local esd is the scanned entity's data, not the vehicle's own.
			EntityStaticData esd = GameRes.getInstance().getESD(iESDID);
			progKit.getRuntime().setAccumValue(esd.getEntityTypeCode());
			return true;
		}
		return false;
	}

	/**
	 * The cell one step ahead, found from the direction offsets getDX and getDY.
	 */
	private MapCell getCurDirMapCell() {
		return getGameMap().getMapCell(iX + getDX(), iY + getDY());
	}

	/**
	 * Registers one native subprogram per bit set in the static data's command mask, each with a
	 * name, return type, parameter types, caller and help text. Example: a mask of 0x0003
	 * registers печатать (bit 0x0001) and шагнуть (bit 0x0002) only. Bits 0x10000, 0x0400 and
	 * 0x1000 each register a pair of commands.
	 */
	@Override
	public void addNatives(ru.briritor.autofarm.game.pl.Compiler compiler) {
		// Команды управления:
		int iAvailableCommands = esd.getAvailableCommands();
		// One empty parameter array is shared by every command that takes no arguments.
		Var.VarType[] pdParams = new Var.VarType[0];
		// печатать(строка сообщение)
		if ((iAvailableCommands & 0x0001) != 0) {
			Var.VarType[] pdParams2 = { Var.VarType.STRING };
			compiler.addNativeSubprogramDescObject(new ComSubprogNativeDesc("печатать", Var.VarType.VOID, pdParams2,
					new NCCPrint(),
					"подпрограмма печатать(строка сообщение)\n" + "Выводит сообщение в окно \"Сообщения\".", 1));
		}
		// печататьНаКарту(целое X, целое Y, целое номерУгла, целое
		// номерЦвета, строка сообщение)
		if ((iAvailableCommands & 0x8000) != 0) {
			Var.VarType[] pdParams2 = { Var.VarType.INT, Var.VarType.INT, Var.VarType.INT, Var.VarType.INT,
					Var.VarType.STRING };
			compiler.addNativeSubprogramDescObject(new ComSubprogNativeDesc(
					"печататьНаКарту",
					Var.VarType.VOID,
					pdParams2,
					new NCCPrintOnMap(),
					"подпрограмма печататьНаКарту(целое X, целое Y, целое номерУгла, целое номерЦвета, строка сообщение).\n"
							+ "Выводит сообщение в заданный угол ячейки карты. Нумерация углов - слева-направо, сверху-вниз, от 0 до 3. Номер цвета - от 0 до 15: "
							+ "0 - черный, 1 - темно-красный, 2 - темно-зеленый, 3 - коричневый, 4 - синий, 5 - розовый, "
							+ "6 - темно-голубой, 7 - светло-серый, 8 - темно-серый, 9 - красный, 10 - зеленый, "
							+ "11 - желтый, 12 - светло-синий, 13 - светло-розовый, 14 - голубой, 15 - белый.", 1));
		}
		// шагнуть()
		if ((iAvailableCommands & 0x0002) != 0) {
			compiler.addNativeSubprogramDescObject(new ComSubprogNativeDesc(
					"шагнуть",
					Var.VarType.BOOLEAN,
					pdParams,
					new NCCMove(),
					"подпрограмма булево шагнуть()\n"
							+ "Робот переместиться в ячейку перед ним.\nВозвращает: \"истина\", если роботу удалось"
							+ " переместиться в ячейку перед ним, иначе - \"ложь\".", 1));
		}
		// начатьДвижение()
		if ((iAvailableCommands & 0x10000) != 0) {
			compiler.addNativeSubprogramDescObject(new ComSubprogNativeDesc(
					"начатьДвижение",
					Var.VarType.BOOLEAN,
					pdParams,
					new NCCStartMovement(),
					"подпрограмма булево начатьДвижение()\n"
							+ "Перемещает робота в клетку перед ним, не останавливая выполнения программы на данной команде.\n"
							+ "Возвращает: \"истина\", если роботу удалось переместиться в ячейку перед ним, \"ложь\", "
							+ "если переместиться не удалось, либо он уже в процессе движения.", 1));
			// Registered under the same bit as начатьДвижение, so a program can poll whether a
			// non-blocking move is still in progress.
			compiler.addNativeSubprogramDescObject(new ComSubprogNativeDesc("роботВДвижении", Var.VarType.BOOLEAN,
					pdParams, new NCCIsMoving(),
					"подпрограмма булево роботВДвижении()\n"
							+ "Определяет состояние перемещения робота.\n"
							+ "Возвращает: \"истина\", если робот в движении, иначе - \"ложь\".",
					1));
		}
		// повернутьНалево()
		if ((iAvailableCommands & 0x0004) != 0) {
			compiler.addNativeSubprogramDescObject(new ComSubprogNativeDesc("повернутьНалево", Var.VarType.VOID,
					pdParams, new NCCTurn(1),
					"подпрограмма повернутьНалево()\n" + "Робот повернется налево.", 1));
		}
		// повернутьНаправо()
		if ((iAvailableCommands & 0x0008) != 0) {
			compiler.addNativeSubprogramDescObject(new ComSubprogNativeDesc("повернутьНаправо", Var.VarType.VOID,
					pdParams, new NCCTurn(-1),
					"подпрограмма повернутьНаправо()\n" + "Робот повернется направо.", 1));
		}
		// впередиПрепятствие()
		if ((iAvailableCommands & 0x0010) != 0) {
			compiler.addNativeSubprogramDescObject(new ComSubprogNativeDesc("впередиПрепятствие", Var.VarType.BOOLEAN,
					pdParams, new NCCCheckDirection(),
					"подпрограмма булево впередиПрепятствие()\n"
							+ "Определяет, есть ли перед роботом препятствие.\n"
							+ "Возвращает: \"истина\", если перед роботом есть препятствие, иначе - \"ложь\".", 1));
		}
		// измеритьРасстояниеДоСтены()
		if ((iAvailableCommands & 0x0020) != 0) {
			compiler.addNativeSubprogramDescObject(new ComSubprogNativeDesc(
					"измеритьРасстояниеДоСтены",
					Var.VarType.INT,
					pdParams,
					new NCCSonar(),
					"подпрограмма целое измеритьРасстояниеДоСтены()\n"
							+ "Измеряет количество свободных ячеек между роботом и стеной или препятствием в направлении, в "
							+ "котором смотрит робот.\n"
							+ "Возвращает: количество свободных ячеек между роботом и стеной или препятствием.", 1));
		}
		// измеритьРасстояниеДоОбъекта()
		if ((iAvailableCommands & 0x0040) != 0) {
			compiler.addNativeSubprogramDescObject(new ComSubprogNativeDesc(
					"измеритьРасстояниеДоОбъекта",
					Var.VarType.INT,
					pdParams,
					new NCCScanObjects(),
					"подпрограмма целое измеритьРасстояниеДоОбъекта()\n"
							+ "Измеряет количество свободных ячеек между роботом и ближайшим объектом "
							+ "в направлении, в котором смотрит робот.\n"
							+ "Возвращает: количество свободных ячеек между роботом и ближайшим объектом, "
							+ "либо -1, если в направлении, в котором смотрит робот, нет объектов, "
							+ "либо они находятся за препятствием.", 1));
		}
		// определитьКодОбъекта()
		if ((iAvailableCommands & 0x0080) != 0) {
			compiler.addNativeSubprogramDescObject(new ComSubprogNativeDesc("определитьКодОбъекта",
					Var.VarType.INT, pdParams, new NCCScanCode(),
					"подпрограмма целое определитьКодОбъекта()\n"
							+ "Определяет код объекта, находящегося перед роботом.\n"
							+ "Возвращает: код объекта, находящегося перед роботом, либо 0, если перед роботом нет объекта.",
					1));
		}
		// определитьТипОбъекта()
		if ((iAvailableCommands & 0x0100) != 0) {
			compiler.addNativeSubprogramDescObject(new ComSubprogNativeDesc(
					"определитьТипОбъекта",
					Var.VarType.INT,
					pdParams,
					new NCCScanEntityType(),
					"подпрограмма целое определитьТипОбъекта()\n"
							+ "Определяет тип объекта, находящегося перед роботом.\n"
							+ "Возвращает:\n"
							+ "0 - перед роботом нет объекта\n1 - контрольная точка\n2 - дверь\n"
							+ "3 - кейридер\n4 - ключ\n5 - дискета\n6 - робот", 1));
		}
		// ждать()
		if ((iAvailableCommands & 0x0200) != 0) {
			compiler.addNativeSubprogramDescObject(new ComSubprogNativeDesc("ждать", Var.VarType.VOID, pdParams,
					new NCCWait(),
					"подпрограмма ждать()\n" + "Приостанавливает выполнение программы на 1/25 секунды.", 1));
		}
		// читатьИзСети()
		if ((iAvailableCommands & 0x0400) != 0) {
			compiler.addNativeSubprogramDescObject(new ComSubprogNativeDesc("читатьИзСети", Var.VarType.INT, pdParams,
					new NCCReadRadio(),
					"подпрограмма целое читатьИзСети()\n"
							+ "Читает значение из сети роботов.\nВозвращает: прочитанное значение из сети роботов.", 1));
			Var.VarType[] pdParams2 = { Var.VarType.INT };
			// The write side of the team network shares bit 0x0400 with the read command.
			compiler.addNativeSubprogramDescObject(new ComSubprogNativeDesc("писатьВСеть", Var.VarType.VOID, pdParams2,
					new NCCWriteRadio(), "подпрограмма писатьВСеть(целое значение)\n"
							+ "Пишет значение в сеть роботов.", 1));
		}
		// завершитьВыполнение()
		if ((iAvailableCommands & 0x0800) != 0) {
			compiler.addNativeSubprogramDescObject(new ComSubprogNativeDesc("завершитьВыполнение", Var.VarType.VOID,
					pdParams, new NCCExit(), "подпрограмма завершитьВыполнение()\n"
							+ "Досрочно завершает выполнение программы.", 1));
		}
		// поднятьПредмет()
		if ((iAvailableCommands & 0x1000) != 0) {
			compiler.addNativeSubprogramDescObject(new ComSubprogNativeDesc(
					"поднятьПредмет",
					Var.VarType.BOOLEAN,
					pdParams,
					new NCCPickup(),
					"подпрограмма булево поднятьПредмет()\n"
							+ "Поднимает один предмет с земли.\n"
							+ "Возвращает: \"истина\", если предмет удалось поднять, иначе - \"ложь\".",
							1));
			// The drop command shares bit 0x1000 with the pickup command.
			compiler.addNativeSubprogramDescObject(new ComSubprogNativeDesc("выложитьПредмет", Var.VarType.BOOLEAN,
					pdParams, new NCCDropCargo(), "подпрограмма булево выложитьПредмет()\n"
							+ "Выкладвает перевозимый предмет.\n"
							+ "Возвращает: \"истина\", если предмет удалось выложить, иначе - \"ложь\".", 1));
		}
	}

	/**
	 * The program editor tab is always added; the menu is added only when a menu bar is supplied
	 * and the program is not auto-compiled.
	 */
	@Override
	public void putInfo(GUIEntityControl.ECTabbedPane ecTabbedPane, JMenuBar menu) {
		super.putInfo(ecTabbedPane, menu);
		ProgKit pk = getProgKit();
		pk.createProgEditKit(ecTabbedPane);
		if (menu != null && !pk.isAutoCompile())
			pk.createMenu(menu);
	}

	/**
	 * Each command caller below is an inner class that works on this vehicle's progKit and state;
	 * clone returns a new caller bound to the same vehicle.
	 */
	protected class NCCExit extends NatCmdCaller {

		@Override
		protected void execCommand() {
			progKit.getRuntime().exit();
		}

		@Override
		public NatCmdCaller clone() {
			return new NCCExit();
		}
	}

	/**
	 * Spends the rest of this tick's command budget, so the program continues on the next tick.
	 */
	protected class NCCWait extends NatCmdCaller {

		@Override
		protected void execCommand() {
			progKit.getRuntime().setCmdExecsRemainedToZero();
		}

		@Override
		public NatCmdCaller clone() {
			return new NCCWait();
		}
	}

	protected class NCCDropCargo extends NatCmdCaller {

		@Override
		protected void execCommand() {
			drop(); // Выложить предмет, если есть
		}

		@Override
		public NatCmdCaller clone() {
			return new NCCDropCargo();
		}
	}

	protected class NCCPickup extends NatCmdCaller {

		@Override
		protected void execCommand() {
			pickup(); // Поднять предмет, если есть
		}

		@Override
		public NatCmdCaller clone() {
			return new NCCPickup();
		}
	}

	private class NCCScanEntityType extends NatCmdCaller {

		@Override
		protected void execCommand() {
			scanName(); // Определить тип
		}

		@Override
		public NatCmdCaller clone() {
			return new NCCScanEntityType();
		}
	}

	private class NCCScanCode extends NatCmdCaller {

		@Override
		protected void execCommand() {
			scanCode(); // Определить код
		}

		@Override
		public NatCmdCaller clone() {
			return new NCCScanCode();
		}
	}

	private class NCCScanObjects extends NatCmdCaller {

		@Override
		protected void execCommand() {
			scanForObjects(); // Искать объекты
		}

		@Override
		public NatCmdCaller clone() {
			return new NCCScanObjects();
		}
	}

	private class NCCSonar extends NatCmdCaller {

		@Override
		protected void execCommand() {
			sonar(); // Измерить расстояние
		}

		@Override
		public NatCmdCaller clone() {
			return new NCCSonar();
		}
	}

	/**
	 * Sets the accumulator to true if the cell ahead is outside the map or is blocked according to
	 * detectCollision. Direction 0 adds 1 to Y, 1 subtracts 1 from X, 2 subtracts 1 from Y and 3
	 * adds 1 to X; any other value throws IllegalStateException.
	 */
	protected class NCCCheckDirection extends NatCmdCaller {

		@Override
		protected void execCommand() {
			// Local copies of the coordinates are moved, so the vehicle's own position stays
			// unchanged.
			int iX = EntityVehicle.this.iX, iY = EntityVehicle.this.iY;
			GameMap map = getGameMap();
			Runtime rtm = progKit.getRuntime();
			// край карты - тоже препятствие
			switch (iDirection) {
			case 0:
				++iY;
				if (iY >= map.getHeight()) {
					rtm.setAccumValue(true);
					return;
				}
				break;
			case 1:
				if (--iX < 0) {
					rtm.setAccumValue(true);
					return;
				}
				break;
			case 2:
				if (--iY < 0) {
					rtm.setAccumValue(true);
					return;
				}
				break;
			case 3:
				++iX;
				if (iX >= map.getWidth()) {
					rtm.setAccumValue(true);
					return;
				}
				break;
			default:
				throw new IllegalStateException();
			}
			// Reached only when the target cell lies inside the map.
			rtm.setAccumValue(detectCollision(iX, iY));
		}

		@Override
		public NatCmdCaller clone() {
			return new NCCCheckDirection();
		}
	}

	protected class NCCWriteRadio extends NatCmdCaller {

		@Override
		protected void execCommand() {
			Runtime rtm = progKit.getRuntime();
			// Pops the single integer argument and writes it to the network channel of this
			// vehicle's team.
			int iValue = rtm.popInt();
			getGameMap().getRadio().writeValue(getTeam(), iValue);
		}

		@Override
		public NatCmdCaller clone() {
			return new NCCWriteRadio();
		}
	}

	protected class NCCReadRadio extends NatCmdCaller {

		@Override
		protected void execCommand() {
			Runtime rtm = progKit.getRuntime();
			// Reads from this vehicle's team channel, so vehicles of other teams do not share
			// values.
			int iResult = getGameMap().getRadio().readValue(getTeam());
			rtm.setAccumValue(iResult);
		}

		@Override
		public NatCmdCaller clone() {
			return new NCCReadRadio();
		}
	}

	protected class NCCPrintOnMap extends NatCmdCaller {

		@Override
		protected void execCommand() {
			// Arguments are popped in reverse order of the declared parameters, the last one (the
			// message) first; coordinates with no matching cell are ignored without an error.
			Runtime rtm = progKit.getRuntime();
			String szMsg = rtm.popString();
			int iColor = rtm.popInt();
			int iCorner = rtm.popInt();
			int iY = rtm.popInt();
			int iX = rtm.popInt();
			MapCell cell = getGameMap().getMapCell(iX, iY);
			if (cell != null)
				cell.setCellText(iCorner, iColor, szMsg);
		}

		@Override
		public NatCmdCaller clone() {
			return new NCCPrintOnMap();
		}
	}

	/**
	 * Pops the message, appends it to the message console and ends this tick's command budget.
	 */
	protected class NCCPrint extends NatCmdCaller {

		@Override
		protected void execCommand() {
			getGameMap().consoleAppend(progKit.getRuntime().popString());
			// Остаток команд на текущий такт обнуляется:
			progKit.getRuntime().setCmdExecsRemainedToZero();
		}

		@Override
		public NatCmdCaller clone() {
			return new NCCPrint();
		}
	}

	/**
	 * Returns false at once if already moving; otherwise it sets the wait flag and starts a move,
	 * and the result comes later from registerMovement or processCollision.
	 */
	protected class NCCMove extends NatCmdCaller {

		@Override
		protected void execCommand() {
			if (bnIsMoving) {
				progKit.getRuntime().setAccumValue(false);
				return;
			}
			bnWaitForEndOfMovement = true;
			initMovement();
		}

		@Override
		public NatCmdCaller clone() {
			return new NCCMove();
		}
	}

	/**
	 * Same as NCCMove but clears the wait flag, so the program resumes as soon as the move is
	 * registered.
	 */
	protected class NCCStartMovement extends NatCmdCaller {

		@Override
		protected void execCommand() {
			if (bnIsMoving) {
				progKit.getRuntime().setAccumValue(false);
				return;
			}
			bnWaitForEndOfMovement = false;
			initMovement();
		}

		@Override
		public NatCmdCaller clone() {
			return new NCCStartMovement();
		}
	}

	protected class NCCIsMoving extends NatCmdCaller {

		@Override
		protected void execCommand() {
			progKit.getRuntime().setAccumValue(bnIsMoving);
		}

		@Override
		public NatCmdCaller clone() {
			return new NCCIsMoving();
		}
	}

	/**
	 * Turns by one step, with 1 for left and -1 for right, and ends this tick's command budget.
	 */
	protected class NCCTurn extends NatCmdCaller {

		private final int iDir;

		/**
		 * Only -1 and 1 are accepted; any other value throws IllegalArgumentException.
		 */
		NCCTurn(int iDir) {
			if (iDir != -1 && iDir != 1)
				throw new IllegalArgumentException("iDir: " + iDir);
			this.iDir = iDir;
		}

		@Override
		protected void execCommand() {
			// The mask keeps the direction in 0..3. Example: turning left from 3 gives 4 & 3 = 0,
			// and turning right from 0 gives -1 & 3 = 3.
			iDirection = iDirection + iDir;
			// Двоичным И выполняется отсечение лишних битов:
			iDirection = iDirection & 0x00000003;
			// Остаток команд на текущий такт обнуляется:
			progKit.getRuntime().setCmdExecsRemainedToZero();
		}

		@Override
		public NatCmdCaller clone() {
			// The clone keeps the same turn step as the original.
			return new NCCTurn(iDir);
		}
	}

}
