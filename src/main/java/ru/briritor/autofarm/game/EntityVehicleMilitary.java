/*
 * Gives a combat bot a delayed shot and a straight-line target scan, both exposed to its program
 * as native commands. The static data holds the projectile's static-data ID and the event IDs
 * played when a shot is started, released or a scan is made. fire() starts a reload countdown,
 * raises bnIsFiring and pauses program ticks; tick() then calls handleFire() each tick until the
 * countdown ends, when it spawns the projectile and resumes the program. radar() walks cells in
 * the facing direction and writes the distance, or -1, to the program's accumulator. The transient
 * esd is looked up again by ID after deserialization.
 */
package ru.briritor.autofarm.game;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Iterator;

import ru.briritor.autofarm.game.pl.ComSubprogNativeDesc;
import ru.briritor.autofarm.game.pl.NatCmdCaller;
import ru.briritor.autofarm.game.pl.Var;

/**
 * EntityVehicleMilitary - бот с возможностью вести огонь по врагам. Измеряет расстояние до врагов
 * по прямой видимости по направлению своего взгляда и сообщает аккумулятору дистанцию до цели.
 */
public abstract class EntityVehicleMilitary extends EntityVehicle {

    private static final long serialVersionUID = 9081070096457771402L;

	/**
	 * EntityVehicleMilitaryStaticData - данные о боте-военном.
	 */
    public static class EntityVehicleMilitaryStaticData extends EntityVehicleStaticData {

        private static final long serialVersionUID = 7255886498027196072L;

		/**
		 * Static-data ID of the projectile; fire(), handleFire() and radar() all look it up in
		 * GameRes and treat a missing or non-projectile entry as "no weapon".
		 */
		private final int				iProjectileIndex;
		private final int[]				iShotEventID;
		private final int[]				aiRadarEventID;

		private final int[]				aiShotInitEventID;

		public EntityVehicleMilitaryStaticData(int pID, boolean pbClickable, int piRenderEngineID, String pName,
				int piTextureID, int piDrawCorners, int piLayer, int piClipFlags, int piMaxDurability, int piCTDestroyed,
				int piCTDestroyedQuantity, int[] paiDamageEventID, int[] paiDestroyEventID, int piEntityTypeCode,
				int piSpeed, int piClipByFlags, int[] paiMoveStartEventID, int[] paiMoveEventID, int[] paiMoveEndEventID,
				int piROMsQuantityMax, int piStackSize, int piMaxCmdExecs, int piMaxCargoQuantity, int piAvailableCommands,
				int piScanRange, int piProjectile, int[] paiSonarEventID, int[] paiPickupPickup,
				int[] paiPickupDrop, int[] paiShotEventID, int[] paiShotInitEventID, int[] paiRadarEventID) {

			super(pID, pbClickable, piRenderEngineID, pName, piTextureID, piDrawCorners, piLayer, piClipFlags,
					piMaxDurability, piCTDestroyed, piCTDestroyedQuantity, paiDamageEventID, paiDestroyEventID,
					piEntityTypeCode, piSpeed, piClipByFlags, paiMoveStartEventID, paiMoveEventID, paiMoveEndEventID,
					piROMsQuantityMax, piStackSize, piMaxCmdExecs, piMaxCargoQuantity, piAvailableCommands, piScanRange,
					paiSonarEventID, paiPickupPickup, paiPickupDrop);

			iProjectileIndex = piProjectile;
			// Each array is copied, so later changes to the caller's arrays do not reach this
			// data.
			iShotEventID = Arrays.copyOf(paiShotEventID, paiShotEventID.length);
			aiRadarEventID = Arrays.copyOf(paiRadarEventID, paiRadarEventID.length);
			aiShotInitEventID = Arrays.copyOf(paiShotInitEventID, paiShotInitEventID.length);
		}

		/**
		 * "Конструктор копирования". Создаёт копию из имеющегося образца.
		 */
		EntityVehicleMilitaryStaticData(EntityVehicleMilitaryStaticData e) {
			super(e);
			iProjectileIndex = e.iProjectileIndex;
			iShotEventID = Arrays.copyOf(e.iShotEventID, e.iShotEventID.length);
			aiRadarEventID = Arrays.copyOf(e.aiRadarEventID, e.aiRadarEventID.length);
			// A null source array becomes an empty one, so getShotInitEventIDQuantity() returns 0
			// instead of throwing and fire() plays no start events.
			if (e.aiShotInitEventID == null) aiShotInitEventID = new int[0];
			else aiShotInitEventID = Arrays.copyOf(e.aiShotInitEventID, e.aiShotInitEventID.length);
		}

		public EntityStaticData getCopy() {
			return new EntityVehicleMilitaryStaticData(this);
		}

		public final int getProjectile() {
			return iProjectileIndex;

		}

		public final int getShotEventIDQuantity() {

			return iShotEventID.length;
		}

		public final int getShotEventID(int piIndex) {
			if (piIndex < 0 || piIndex >= iShotEventID.length) throw new IndexOutOfBoundsException("iIndex: 0 <= " + piIndex
					+ " < " + iShotEventID.length);
			return iShotEventID[piIndex];
		}

		public final int getShotInitEventIDQuantity() {

			return aiShotInitEventID.length;
		}

		public final int getShotInitEventID(int piIndex) {
			if (piIndex < 0 || piIndex >= aiShotInitEventID.length) throw new IndexOutOfBoundsException("iIndex: 0 <= " + piIndex
					+ " < " + aiShotInitEventID.length);
			return aiShotInitEventID[piIndex];
		}

		public final int getRadarEventIDQuantity() {

			return aiRadarEventID.length;
		}

		public final int getRadarEventID(int piIndex) {
			// This empty-array check runs before the index check; radar() loops only up to
			// getRadarEventIDQuantity(), so with no radar events this method is not called.
			if (aiRadarEventID.length == 0) throw new IllegalStateException("aiRadarEventID.length == 0");
			if (piIndex < 0 || piIndex >= aiRadarEventID.length) throw new IndexOutOfBoundsException("iIndex: 0 <= " + piIndex
					+ " < " + aiRadarEventID.length);
			return aiRadarEventID[piIndex];
		}

	}

	/**
	 * Ticks left before the shot is released; it is set from the projectile's reload time in
	 * fire() and counted down in handleFire().
	 */
	private int								iReloadTime;

	/**
	 * Идёт ли выстрел: пока флаг установлен, бот ждёт перезарядки, после чего выпускает снаряд.
	 */
	private boolean	bnIsFiring;

	/**
	 * Not serialized; readObject() restores it from the static-data ID.
	 */
	private transient EntityVehicleMilitaryStaticData	esd;

	/**
	 * Конструктор военного бота.
	 */
	EntityVehicleMilitary(EntityVehicleMilitaryStaticData pesd, GameMap pgm, int piX, int piY, int piTeam,
			int piCurDurability, int piDirection, int piROMsQuantity, boolean pbAutoCompile) {
		super(pesd, pgm, piX, piY, piTeam, piCurDurability, piDirection, piROMsQuantity, pbAutoCompile);

		esd = pesd;
		iReloadTime = 0;
		bnIsFiring = false;
	}

	private void writeObject(ObjectOutputStream stream) throws IOException {
		stream.defaultWriteObject();
	}

	/**
	 * Only non-transient fields are read, so iReloadTime and bnIsFiring come back as saved and a
	 * shot in progress goes on counting down after loading.
	 */
	private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		stream.defaultReadObject();
        int esdID = getStaticDataID();
		EntityStaticData esd = GameRes.getInstance().getESD(esdID);
		if (!(esd instanceof EntityVehicleMilitaryStaticData))
			throw new ClassCastException("!(esd instanceof EntityVehicleMilitaryStaticData)");

		this.esd = (EntityVehicleMilitaryStaticData) esd;

	}

	/**
	 * Помимо обычного тика обрабатывает начатый выстрел
	 */
	public void tick() {
		super.tick();
		// super.tick() runs first, so a shot is handled after the rest of this tick's work.
		if (bnIsFiring) handleFire();
	}

	/**
	 * Вызывается тиком, если флаг выстрела установлена
	 */
	private void handleFire() {
		// With a reload time of 3, calls one to three bring the counter to 0 and the fourth call
		// releases the shot; with 0 the first call releases it.
		if (iReloadTime > 0) {
			--iReloadTime;
			return;
		}

		bnIsFiring = false;
		// The program resumes here even if the projectile lookup below fails, so the bot is not
		// left paused.
		getProgKit().setDoTicks(true);

		EntityStaticData esd = GameRes.getInstance().getESD(this.esd.getProjectile());

		if (esd == null || !(esd instanceof EntityProjectile.EntityProjectileStaticData)) return;
		EntityProjectile.EntityProjectileStaticData epesd = (EntityProjectile.EntityProjectileStaticData) esd;
		// The projectile starts in the bot's own cell, with the bot's team and direction and the
		// projectile's full durability.
		new EntityProjectile(epesd, getGameMap(), iX, iY, getTeam(), epesd.getMaxDurability(), getDirection());

		for (int i = 0, ln = this.esd.getShotEventIDQuantity(); i < ln; i++)
			createSingleEvent(this.esd.getShotEventID(i));

	}

	/**
	 * Returns false without changing any state when the projectile data is missing; the native
	 * "выстрелить" command puts this result into the accumulator.
	 */
	private boolean fire() {
		EntityStaticData esd = GameRes.getInstance().getESD(this.esd.getProjectile());

		if (esd == null || !(esd instanceof EntityProjectile.EntityProjectileStaticData)) return false;
		EntityProjectile.EntityProjectileStaticData epesd = (EntityProjectile.EntityProjectileStaticData) esd;

		iReloadTime = epesd.getReloadTime();
		bnIsFiring = true;
		// Pausing program ticks makes the bot's program wait until handleFire() releases the shot
		// and turns ticking back on.
		getProgKit().setDoTicks(false);

		for (int i = 0, ln = this.esd.getShotInitEventIDQuantity(); i < ln; i++)
			createSingleEvent(this.esd.getShotInitEventID(i));

		return true;
	}

	/**
	 * Добавляет в компилятор стандартные команды для бота-военного, которые включаются, если в
	 * статических данных установлен флаг, разрешающий их.
	 */
	public void addNatives(ru.briritor.autofarm.game.pl.Compiler comp) {
		super.addNatives(comp);
		// Empty parameter list shared by both commands below, which take no arguments.
		Var.VarType vtNone[] = new Var.VarType[]{};

		int esdID = getStaticDataID();
		// The static data is read again by ID here rather than through the field, and a mismatch
		// in its class ends in a ClassCastException.
		EntityStaticData esd = GameRes.getInstance().getESD(esdID);
		if (!(esd instanceof EntityVehicleMilitaryStaticData))
			throw new ClassCastException("!(esd instanceof EntityVehicleMilitaryStaticData)");
		EntityVehicleMilitaryStaticData evmsd = (EntityVehicleMilitaryStaticData) esd;
		int availableCommands = evmsd.getAvailableCommands();

		// Each command is registered only if its own bit is set in the available-commands mask, so
		// a bot can have either command, both or neither.
		if ((availableCommands & 0x2000) != 0) comp.addNativeSubprogramDescObject(new ComSubprogNativeDesc(
				"выстрелить", Var.VarType.BOOLEAN, vtNone, new NCCFire(), "подпрограмма булево выстрелить()\n"
						+ "Робот произведет выстрел.\n"
						+ "Возвращает: \"истина\", если удалось произвести выстрел, иначе - \"ложь\".", 1));

		if ((availableCommands & 0x4000) != 0) comp.addNativeSubprogramDescObject(new ComSubprogNativeDesc(
				"измеритьРасстояниеДоЦели", Var.VarType.INT, vtNone, new NCCRadar(),
				"подпрограмма целое измеритьРасстояниеДоЦели()\n"
						+ "Измеряет расстояние до цели в направлении, в котором смотрит робот.\n"
						+ "Возвращает: расстояние до цели в направлении, в котором смотрит робот, либо "
						+ "-1, если цели нет, либо она находится дальше максимального расстояния сканирования"
						+ " данного робота.", 1));

	}

	/**
	 * Writes no value itself; radar() sets the accumulator on every path.
	 */
	private class NCCRadar extends NatCmdCaller {

		protected void execCommand() {
			radar();
		}

		/**
		 * Returns a new caller bound to the same bot instead of sharing this instance.
		 */
		public NatCmdCaller clone() {
			return new NCCRadar();
		}

	}

	private class NCCFire extends NatCmdCaller {

		protected void execCommand() {
			getProgKit().getRuntime().setAccumValue(fire());
		}

		public NatCmdCaller clone() {
			return new NCCFire();
		}

	}

	private void radar() {
		final int stepX = getDX();
		final int stepY = getDY();
		int x = iX;
		int y = iY;
		int range = esd.getScanRange();

		int iClipByFlags;
		{
			EntityStaticData esd = GameRes.getInstance().getESD(this.esd.getProjectile());
			// Without projectile data the scan uses a fixed mask instead of the projectile's
			// clip-by flags.
			if (esd == null || !(esd instanceof EntityProjectile.EntityProjectileStaticData)) iClipByFlags = 0x7;
			else iClipByFlags = ((EntityProjectile.EntityProjectileStaticData) esd).getClipByFlags();
		}

		// Radar events are played before the scan, whether or not a target is found.
		for (int i = 0, ln = esd.getRadarEventIDQuantity(); i < ln; i++)
			createSingleEvent(esd.getRadarEventID(i));

		// Step i is the distance reported: i = 0 is the bot's own cell, and a range of 5 checks
		// steps 0 to 4. With an enemy two cells ahead and nothing blocking, the result is 2.
		for (int i = 0; i < range; i++, x += stepX, y += stepY) {
			MapCell mc = getGameMap().getMapCell(x, y);
			// A missing cell ends the scan, which then reports -1.
			if (mc == null) break;

			// Ground whose clip flags overlap the mask blocks the line of sight, so nothing beyond
			// it can be reported.
			if ((mc.getBackground().getBackgroundType().getClipFlags() & iClipByFlags) != 0) break;
			if (mc.getFirstEntity() == null) continue;

			Iterator<Entity> iter = mc.getEntitiesIterator();
			if (iter == null) continue;

			int affiliation = getTeam();
			while (iter.hasNext()) {
				Entity el = iter.next();
				// Entities of the bot's own team, the bot included, are skipped.
				if (el.getTeam() == affiliation) continue;

				// An entity counts as a target only if its clip flags overlap the mask; others in
				// the cell are passed over.
				if ((iClipByFlags & el.getClipFlags()) != 0) {
					getProgKit().getRuntime().setAccumValue(i);
					return;
				}
			}

		}

		// Reached when the range runs out, the map ends or ground blocks the view before any
		// target is found.
		getProgKit().getRuntime().setAccumValue(-1);
	}

}
