package ru.briritor.autofarm.game;

import java.awt.Graphics2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.LinkedList;

import ru.briritor.autofarm.AutoFarm;

/**
 * EntitySwitchable - объект, отрисовка текстуры которого зависит от его
 * состояния. <br />
 * Состояния обозначаются целыми неотрицательными числами и являются индексами
 * массивов конкретного EntitySwitchableStaticData.
 */
public class EntitySwitchable extends Entity {

	private static final long		serialVersionUID	= -2420924785469771531L;

	/**
	 * EntitySwitchableStaticData - статические данные конкретного
	 * EntitySwitchable
	 */
	public static class EntitySwitchableStaticData extends EntityStaticData {

		private static final long	  serialVersionUID	= 6560648611204361710L;

		/**
		 * Each array is indexed by state. aiClipFlags.length is the state count, and the public
		 * constructor requires the other three arrays to have the same length.
		 */
		private final int[]			  aiClipFlags;
		private final int[][]			aiStateSwitchEventID;
		private final int[][]			aiStateEventID;
		private final int[]			  aiTextures;

		/**
		 * Конструктор "Копия".
		 * 
		 * @param pesd
		 *            образец для клонирования
		 * 
		 * @throws IllegalArgumentException
		 *             <b>aiStateSwitchEventID.length</b> !=
		 *             <b>aiClipFlags.length</b>, или <b>aiStateEventID.length</b>
		 *             !={@link #getStatesCnt()}.
		 */
		EntitySwitchableStaticData(EntitySwitchableStaticData pesd) {
			// Java requires the super call first, so the base copy runs before any length check
			// below.
			super(pesd);

			aiClipFlags = Arrays.copyOf(pesd.aiClipFlags, pesd.aiClipFlags.length);
			aiStateSwitchEventID = Arrays.copyOf(pesd.aiStateSwitchEventID, pesd.aiStateSwitchEventID.length);
			aiStateEventID = Arrays.copyOf(pesd.aiStateEventID, pesd.aiStateSwitchEventID.length);
			aiTextures = Arrays.copyOf(pesd.aiTextures, pesd.aiTextures.length);

			// Arrays.copyOf on an int[][] copies only the row references, so each row is copied
			// again. Otherwise the copy and the source would share the same event rows.
			for (int i = 0, ln = aiStateSwitchEventID.length; i < ln; i++)
				aiStateSwitchEventID[i] = Arrays.copyOf(pesd.aiStateSwitchEventID[i], pesd.aiStateSwitchEventID[i].length);

			for (int i = 0, ln = aiStateEventID.length; i < ln; i++)
				aiStateEventID[i] = Arrays.copyOf(pesd.aiStateEventID[i],
						pesd.aiStateEventID[i].length);

			// This repeats the public constructor's length rule for the copy. aiTextures is not
			// checked again here.
			int ln = aiClipFlags.length;
			if (aiStateSwitchEventID.length != ln) {
				throw new IllegalArgumentException(
						"aiStateSwitchEventID.length: " + aiStateSwitchEventID.length + " != " + ln);
			} else if (aiStateEventID.length != ln) throw new IllegalArgumentException(
					"aiStateEventID.length: " + aiStateEventID.length + " != " + ln);

		}

		/**
		 * Конструктор класса.
		 * 
		 * @param pID
		 *            индекс ресурса (<b>ID</b>)
		 * @param pbClickable
		 *            открывается ли окно сущности по щелчку
		 * @param piRenderEngineID
		 *            способ отрисовки
		 * @param pName
		 *            имя
		 * @param paiTextures
		 *            текстуры состояния
		 * @param piDrawCorners
		 *            флаги уголков
		 * @param piLayer
		 *            слой
		 * @param piMaxDurability
		 *            максимальный запас прочности
		 * @param piCTDestroyed
		 *            ID предмета, остающегося после разрушения
		 * @param piCTDestroyedQuantity
		 *            количество этого предмета
		 * @param paiDamageEventID
		 *            события при повреждении
		 * @param paiDestroyEventID
		 *            события при разрушении
		 * @param piEntityTypeCode
		 *            код типа сущности
		 * @param paiClipFlags
		 *            флаги проходимости
		 * @param paiStateSwitchEventID
		 *            события, которые запускаются при смене состояния
		 * @param paiStateEventID
		 *            события, которые длятся сколько угодно
		 * 
		 * @throws NullPointerException
		 *             <b>aiStateSwitchEventID</b> == <b>null</b>, или
		 *             <b>aiStateEventID</b> == <code>null</code>.
		 * @throws IllegalArgumentException
		 *             <b>aiStateSwitchEventID.length</b> !=
		 *             <b>aiClipFlags.length</b>, или <b>aiStateEventID.length</b>
		 *             !=<b>aiClipFlags.length</b>, или <b>aiTextures.length</b>
		 *             !=<b>aiClipFlags.length</b>.
		 */
		public EntitySwitchableStaticData(int pID, boolean pbClickable, int piRenderEngineID, String pName, int[] paiTextures,
				int piDrawCorners, int piLayer, int piMaxDurability, int piCTDestroyed, int piCTDestroyedQuantity,
				int[] paiDamageEventID, int[] paiDestroyEventID, int piEntityTypeCode, int[] paiClipFlags,
				int[][] paiStateSwitchEventID, int[][] paiStateEventID) {
			// paiTextures[0] and paiClipFlags[0] are read before any check below. A null or empty
			// array therefore fails here with NullPointerException or
			// ArrayIndexOutOfBoundsException, so a type needs at least one state. State 0 supplies
			// the base texture and clip flags.
			super(pID, pbClickable, piRenderEngineID, pName, paiTextures[0], piDrawCorners, piLayer, paiClipFlags[0],
					piMaxDurability, piCTDestroyed, piCTDestroyedQuantity, paiDamageEventID, paiDestroyEventID, piEntityTypeCode);

			// Only the outer arrays are checked. A null row fails later in the row copy loops with
			// NullPointerException.
			if (paiStateSwitchEventID == null) throw new NullPointerException("aiStateSwitchEventID == null");
			else if (paiStateEventID == null) throw new NullPointerException(
					"aiStateEventID == null");
			// All four arrays need one entry per state. For example, three clip flags require
			// three textures, three switch-event rows and three persistent-event rows.
			final int ln = paiClipFlags.length;
			if (paiStateSwitchEventID.length != ln) throw new IllegalArgumentException(
					"aiStateSwitchEventID.length: " + paiStateSwitchEventID.length + " != " + ln);
			else if (paiStateEventID.length != ln) throw new IllegalArgumentException(
					"aiStateEventID.length: " + paiStateEventID.length + " != " + ln);
			else if (paiTextures.length != ln) throw new IllegalArgumentException(
					"aiTextures.length: " + paiTextures.length + " != " + ln);

			// Copies are taken so that later changes to the caller's arrays do not reach this
			// static data. Rows are copied below for the same reason.
			aiClipFlags = Arrays.copyOf(paiClipFlags, paiClipFlags.length);
			aiStateSwitchEventID = Arrays.copyOf(paiStateSwitchEventID, paiStateSwitchEventID.length);
			aiStateEventID = Arrays.copyOf(paiStateEventID, paiStateEventID.length);
			aiTextures = Arrays.copyOf(paiTextures, paiTextures.length);

			for (int i = 0, ln1 = paiStateSwitchEventID.length; i < ln1; i++)
				aiStateSwitchEventID[i] = Arrays.copyOf(paiStateSwitchEventID[i],
						paiStateSwitchEventID[i].length);

			for (int i = 0, ln1 = paiStateEventID.length; i < ln1; i++)
				aiStateEventID[i] = Arrays.copyOf(paiStateEventID[i], paiStateEventID[i].length);

		}

		/**
		 * Метод удобного создания копии данных класса.
		 * 
		 * @return EntityStaticData - созданная копия
		 */
		public EntityStaticData getCopy() {
			return new EntitySwitchableStaticData(this);
		}

		/**
		 * Количесвто состояний.
		 * 
		 * @return количесвто состояний
		 */
		public final int getStatesCnt() {
			return aiClipFlags.length;
		}

		/**
		 * Получение установленной текстуры для данного состояния
		 * 
		 * @param piState
		 *            состояние
		 * @return Текстура
		 * 
		 * @throws IndexOutOfBoundsException
		 *             <b>piState</b>. не находится в диапазаоне [0;
		 *             <b>aiTextures.length</b>)
		 */
		public final Texture getTexture(int piState) {
			if (piState < 0 || piState >= aiTextures.length) throw new IndexOutOfBoundsException(
					"iState: 0 <= " + piState + " < " + aiTextures.length);
			// The stored value is a texture ID, and the Texture is looked up in GameRes on every
			// call.
			return GameRes.getInstance().getTexture(aiTextures[piState]);
		}

		/**
		 * Флаги проходимости для конкретного состояния
		 * 
		 * @param piState
		 *            состояние
		 * @return флаги
		 * 
		 * @throws IndexOutOfBoundsException
		 *             <b>piState</b>. не находится в диапазоне [0;
		 *             <b>aiClipFlags.length</b>)
		 */
		public final int getClipFlags(int piState) {
			if (piState < 0 || piState >= aiClipFlags.length) throw new IndexOutOfBoundsException(
					"iState: 0 <= " + piState + " < " + aiClipFlags.length);
			return aiClipFlags[piState];
		}

		/**
		 * Возвращает количество идентификаторов EntityEvent, которые связаны с
		 * переключение сущности на данное состояние.
		 * 
		 * @see #getStateSwitchEventID(int, int)
		 */
		public final int getStateSwitchEventIDQuantity(int piState) {
			if (piState < 0 || piState >= aiStateSwitchEventID.length) throw new IndexOutOfBoundsException(
					"iState: 0 <= " + piState + " < " + aiStateSwitchEventID.length);
			return aiStateSwitchEventID[piState].length;
		}

		/**
		 * EntityEvent, который запускается при смене сущности в данное состояние.
		 * 
		 * @param piState
		 *            состояние
		 * @param piIndex
		 *            индекс
		 * @return идентификатор
		 * 
		 * @throws IndexOutOfBoundsException
		 *             <b>piState</b>. не находится в диапазоне [0;
		 *             <b>aiStateSwitchEventID.length</b>), или piIndex не находится
		 *             в диапазоне [0; <b>aiStateSwitchEventID[<i>piState</i>].length</b>
		 *             ).
		 */
		public final int getStateSwitchEventID(int piState, int piIndex) {
			// A state with no switch events throws IllegalStateException for any index. Callers
			// should loop up to getStateSwitchEventIDQuantity, which then runs zero times.
			if (piState < 0 || piState >= aiStateSwitchEventID.length) throw new IndexOutOfBoundsException(
					"iState: 0 <= " + piState + " < " + aiStateSwitchEventID.length);
			else if (aiStateSwitchEventID[piState].length == 0) throw new IllegalStateException(
					"aiStateSwitchEventID[" + piState + "].length == 0");
			else if (piIndex < 0 || piIndex >= aiStateSwitchEventID[piState].length) throw new IndexOutOfBoundsException(
					"iIndex: 0 <= " + piIndex + " < " + aiStateSwitchEventID[piState].length);
			return aiStateSwitchEventID[piState][piIndex];
		}

		/**
		 * Возвращает количество идентификаторов EntityEvent, которые длятся
		 * постоянно при данном состоянии сущности.
		 * 
		 * @see #getStateEventID(int, int)
		 */
		public final int getStateEventIDQuantity(int piState) {
			if (piState < 0 || piState >= aiStateEventID.length) throw new IndexOutOfBoundsException(
					"iState: 0 <= " + piState + " < " + aiStateEventID.length);
			return aiStateEventID[piState].length;
		}

		/**
		 * EntityEvent, который запускается и работает при данном состоянии.
		 * 
		 * @param piState
		 *            состояние
		 * @param piIndex
		 *            индекс
		 * @return идентификатор
		 * 
		 * @throws IndexOutOfBoundsException
		 *             <b>piState</b>. не находится в диапазоне <b>[</b> 0;
		 *             <b>aiStateEventID.length</b>), или piIndex не находится в
		 *             диапазоне <b>[</b> 0;
		 *             <b>aiStateEventID[</b><i>piState</i><b>].length</b>
		 *             ).
		 */
		public final int getStateEventID(int piState, int piIndex) {
			// The same rule applies as for switch events: check getStateEventIDQuantity first,
			// because an empty row throws IllegalStateException.
			if (piState < 0 || piState >= aiStateEventID.length) throw new IndexOutOfBoundsException(
					"iState: 0 <= " + piState + " < " + aiStateEventID.length);
			else if (aiStateEventID[piState].length == 0) throw new IllegalStateException(
					"aiStateEventID[" + piState + "].length == 0");
			else if (piIndex < 0 || piIndex >= aiStateEventID[piState].length) throw new IndexOutOfBoundsException(
					"iIndex: 0 <= " + piIndex + " < " + aiStateEventID[piState].length);
			return aiStateEventID[piState][piIndex];
		}

	}

	/**
	 * This field is not serialized. readObject restores it from the static data ID and recreates
	 * the event list, so running events are never saved.
	 */
	private transient EntitySwitchableStaticData	esd;

	private transient LinkedList<EntityEventHandle>	listEEHs;

	/**
	 * This field is serialized. On load it is checked against the current static data, and
	 * registerEntity restarts its events.
	 */
	private int										iState;

	private int										iAnimOffset;

	/**
	 * Конструктор сущности, которая меняет своё состояние.
	 * 
	 * @param pesd
	 *            соответствующий ей EntitySwitchableStaticData
	 * @param pgm
	 *            GameMap
	 * @param piX
	 *            x
	 * @param piY
	 *            y
	 * @param piTeam
	 *            команда
	 * @param piCurDurability
	 *            прочность
	 * @param piState
	 *            состояние
	 * 
	 * @throws IllegalArgumentException
	 *             <b>piState</b> не находится в диапазоне [0; <b>esd.getStateCnt</b>).
	 */
	public EntitySwitchable(EntitySwitchableStaticData pesd, GameMap pgm, int piX, int piY, int piTeam,
			int piCurDurability, int piState) {
		super(pesd, pgm, piX, piY, piTeam, piCurDurability);

		if (piState < 0 || piState >= pesd.getStatesCnt()) throw new IllegalArgumentException(
				"iState: 0 <= " + piState + " < " + pesd.getStatesCnt());

		// The list and esd must be set before setState, which reads esd and then empties and
		// refills the list.
		listEEHs = new LinkedList<EntityEventHandle>();

		esd = pesd;
		// The state is set one below the target so that setState's same-state early return cannot
		// trigger and the switch events always run. For piState 0 this gives -1.
		iState = piState - 1;
		setState(piState);

	}

	private void writeObject(ObjectOutputStream stream) throws IOException {
		stream.defaultWriteObject();
	}

	private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		stream.defaultReadObject();

		int esdID = getStaticDataID();
		EntityStaticData esd = GameRes.getInstance().getESD(esdID);
		if (!(esd instanceof EntitySwitchableStaticData)) {
			System.out.println("ESD Name: " + esd.getName(AutoFarm.getLangID()));
			System.out.println("ESD ClassName: " + esd.getClass().getName());
			throw new IllegalStateException("!(esd instanceof EntitySwitchableData); ID: " + esdID);
		}

		this.esd = (EntitySwitchableStaticData) esd;

		// The saved state is checked against the static data loaded now, because its state count
		// may differ from the one at save time.
		if (iState < 0 || iState >= this.esd.getStatesCnt()) throw new IllegalStateException(
				"iState: 0 <= " + iState + " < " + this.esd.getStatesCnt());

		// Events are not started here. registerEntity starts them once the entity is on the map.
		listEEHs = new LinkedList<EntityEventHandle>();
	}

	/**
	 * После загрузки события состояния запускаются, когда сущность уже на карте
	 */
	@Override
	protected void registerEntity() {
		super.registerEntity();
		// This forces setState past its same-state return so that switch and persistent events
		// start anew. super runs first, so the entity is already registered when the events are
		// created.
		int state = iState;
		iState = -1;
		setState(state);
	}

	@Override
	public void draw(Graphics2D g2, int x, int y) {
		// The frame index is ((tick + iAnimOffset) mod (2 * frames)) >> 1, so each frame stays for
		// two ticks. With 4 frames, tick 13 and offset 0: 13 mod 8 = 5, and 5 >> 1 = 2. A texture
		// with zero frames makes the modulo throw ArithmeticException.
		int rType = esd.getRenderEngineID();
		Texture texture = esd.getTexture(iState);

		// смещение на 32 по обеим осям, по вертикали ещё на младший байт идентификатора рендеринга
		texture.draw(g2, (x + 32), (y + (rType & 0xff) + 32), 0, ((getGameMap().getGameTick() + iAnimOffset)
				% (texture.getFramesQuantity() << 1) >> 1), 0);
	}

	/**
	 * устанавливает по индексу состояние; недопустимый индекс заменяется на 0
	 * @param piState целочисленный индекс состояния
	 */
	final void setState(int piState) {
		// Unlike the constructor and setStateDirect, an out-of-range index does not throw here but
		// falls back to state 0.
		if (piState < 0 || piState >= esd.getStatesCnt()) piState = 0;
		// Switching to the current state does nothing: no events are terminated or restarted.
		if (iState == piState) return;

		iState = piState;

		// удаляем старые события
		LinkedList<EntityEventHandle> listEEHs = this.listEEHs;
		// All persistent handles of the previous state are terminated before the new state's
		// events are created, so handles never carry over between states.
		while (!listEEHs.isEmpty())
			listEEHs.removeLast().terminate();

		// разовые события
		for (int i = 0, ln = esd.getStateSwitchEventIDQuantity(piState); i < ln; i++)
			createSingleEvent(esd.getStateSwitchEventID(piState, i));

		// постоянные события
		for (int i = 0, stateEventQuantity = esd.getStateEventIDQuantity(piState); i < stateEventQuantity; i++) {
			EntityEvent eev = GameRes.getInstance().getEntityEvent(esd.getStateEventID(piState, i));
			// Event IDs that GameRes does not know are skipped without error.
			if (eev == null) continue;
			GameMap gm = getGameMap();

			// Each persistent event adds at most one sound source and one particle spawner. Both
			// handles are kept so that the next switch can terminate them.
			if (eev.getSoundsQuantity() > 0)
				listEEHs.add(gm.createSndSource(this, eev.getSoundID(), true));
			if (eev.getParticleSpawnersQuantity() > 0) listEEHs.add(gm.createParticlesSpawner(this,
					eev.getParticleSpawnerID(), true));
		}

	}

	/**
	 * возвращает текущее состояние
	 */
	public final int getState() {
		return iState;
	}

	/**
	 * Этот метод меняет состояние без вызова callback методов. Применять еще надо осторожнее, чем
	 * обычно.
	 * 
	 * @param piState
	 *            новое состояние
	 */
	public final void setStateDirect(int piState) {
		// This throws instead of falling back to 0, and it leaves listEEHs holding the previous
		// state's handles. A later setState to this same value then returns early and starts
		// nothing.
		if (piState < 0 || piState >= esd.getStatesCnt()) throw new IllegalArgumentException(
				"iState: 0 <= " + piState + " < " + esd.getStatesCnt());
		iState = piState;
	}

	public final int getAnimOffset() {
		return iAnimOffset;
	}

	public final void setAnimOffset(int piOffset) {
		iAnimOffset = piOffset;
	}

	@Override
	public int getClipFlags() {
		// Passability follows the current state.
		return esd.getClipFlags(iState);
	}

}
