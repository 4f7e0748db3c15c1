/*
 * Keeps a rectangular grid of map cells and registries of all entities, advances them once per
 * game tick, and runs a map-level script that acts on them through native subroutines. Cells live
 * in one flat row-major array; entities are held by ID in an insertion-ordered map, and the ones
 * that act each tick are also kept in a separate synchronized set. Each gameTick runs entity frame
 * ticks, then active entity ticks, then the map script, then effects, sound and radio, and finally
 * advances the tick counter and asks the GUI to repaint. Serialization writes the cell backgrounds
 * as a table of distinct sources plus per-cell indices and rebuilds cells and transient
 * collections on read. The script's natives are inner NatCmdCaller classes that pop their
 * arguments from the map ProgKit's runtime in reverse order and leave their result in its
 * accumulator.
 */
package ru.briritor.autofarm.game;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Random;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import ru.briritor.autofarm.game.Entity.EntityStaticData;
import ru.briritor.autofarm.game.EntityPickup.EntityPickupStaticData;
import ru.briritor.autofarm.game.EntitySwitchable.EntitySwitchableStaticData;
import ru.briritor.autofarm.game.MapBackgroundType.MBTSrcData;
import ru.briritor.autofarm.game.ParticlesSpawner.ParticlesSpawnerStaticData;
import ru.briritor.autofarm.game.pl.ComSubprogNativeDesc;
import ru.briritor.autofarm.game.pl.Compiler;
import ru.briritor.autofarm.game.pl.NatCmdCaller;
import ru.briritor.autofarm.game.pl.Runtime;
import ru.briritor.autofarm.game.pl.Var.VarType;
import ru.briritor.autofarm.gui.BriefWindow;
import ru.briritor.autofarm.gui.Console;
import ru.briritor.autofarm.gui.GUIGameMap;
import ru.briritor.autofarm.sndengine.SndData;
import ru.briritor.autofarm.sndengine.SndMap;
import ru.briritor.autofarm.sndengine.SndSource;

/**
 * The map is itself programmable: compileAutos compiles its ProgKit, gameTick ticks it, and
 * addNatives supplies the subroutines its script can call.
 */
public final class GameMap implements Serializable, IEntityProgrammable
{
	private static final long serialVersionUID = -2096982503356170452L;
	
	/**
	 * Null until setGame is called; the message-dialog native uses it to pause and resume the game
	 * and skips that step while it is null.
	 */
	private transient Game game;
	private final int iWidth;
	private final int iHeight;
	/**
	 * Cell (x, y) is at index y * iWidth + x; for example, on a 70-wide map (5, 2) is index 145.
	 * It is transient because writeObject stores a compact form.
	 */
	private transient MapCell[] aMapCells;
	private int iPlayerTeam;
	private final Radio radio;
	/**
	 * Serialized, so IDs handed out after a load continue from the saved counter instead of
	 * restarting at 0.
	 */
	private int iCurID;
	/**
	 * Entities that get a logic tick each game tick. The set keeps insertion order, so they tick
	 * in the order they registered, and adding one twice has no effect.
	 */
	private transient Set<EntityActive> lhsActiveEntities;
	/**
	 * Every entity on the map, keyed by its iID. It is not written by default serialization;
	 * writeObject stores its values as an array instead.
	 */
	private transient LinkedHashMap<Integer, Entity> hmEntities;
	/**
	 * When the map holds fewer entries, toArray writes a null right after the last one, and
	 * gameTick stops there. When it holds more than 512, toArray returns a new, larger array.
	 */
	private transient Entity[] aEntities; // a buffer to avoid creating a new array each tick
	/**
	 * gameTick stores back whatever array toArray returned, so after a tick with more than 64
	 * active entities this buffer is the larger array.
	 */
	private transient EntityActive[] aActiveEntities; // a buffer to avoid creating a new array each tick
	private transient GUIGameMap guiGameMap;
	private transient Console console;
	private transient BriefWindow briefWindow;
	private transient Container container;
	/**
	 * Transient, so it is 0 after deserialization unless setGameTick restores it.
	 */
	private transient int iGameTick;
	private transient EffectsContainer effectsContainer;
	private transient SndMap sndMap;
	/**
	 * Written by default serialization; readObject requires it to be non-null and binds it to the
	 * rebuilt map.
	 */
	private ProgKit progKit;
	
	public GameMap()
	{
		// A 70 by 40 map whose every cell uses one background built from single-element source
		// arrays.
		this(70, 40, new MBTSrcData(new int[] {0}, new int[] {0}, 0));
	}
	
	public GameMap(int iWidth,
		int iHeight,
		MBTSrcData mbtSrcData)
	{
		// initTransients runs before the argument checks, so the collections exist even though an
		// exception can still stop construction.
		super();
		
		initTransients();
		
		if (iWidth <= 0)
			throw new IllegalArgumentException("iWidth: 0 < " + iWidth);
		
		if (iHeight <= 0)
			throw new IllegalArgumentException("iHeight: 0 < " + iHeight);
		
		if (mbtSrcData == null)
			throw new NullPointerException("mbtSrcData == null");
		
		this.iWidth = iWidth;
		this.iHeight = iHeight;
		
		iCurID = 0;
		radio = new Radio();
		
		MapCell[] aMapCells;
		// Every cell starts with initial frame 0 and frame delay 1. All cells share a single
		// MapBackgroundType instance, the same sharing readObject restores for cells that have the
		// same source.
		this.aMapCells = aMapCells = new MapCell[iWidth * iHeight];
		MapBackgroundType mbtBackground = new MapBackgroundType(mbtSrcData);
		int iArrLength = aMapCells.length;
		for (int i = 0; i < iArrLength; ++i)
			aMapCells[i] = new MapCell(0, 1, mbtBackground);
		
		// The map's own program kit, created with this map as its programmable owner.
		progKit = new ProgKit(this, 1 << 15, 1 << 16, -1, -1, true);
	}
	
	/**
	 * Shared by the constructor and readObject, because deserialization leaves every transient
	 * field null or 0. The numbers passed are only initial capacities and buffer sizes.
	 */
	private void initTransients()
	{
		lhsActiveEntities = Collections.synchronizedSet(new LinkedHashSet<EntityActive>(256));
		aEntities = new Entity[512];
		aActiveEntities = new EntityActive[64];
		hmEntities = new LinkedHashMap<Integer, Entity>(512);
		effectsContainer = new EffectsContainer();
	}
	
	final int getNextID()
	{
		// Post-increment: the first call returns 0, the next 1, and so on; each call uses up one
		// ID.
		return iCurID++;
	}
	
	public final int getGameTick()
	{
		return iGameTick;
	}
	
	public final Game getGame()
	{
		return game;
	}
	
	public final void setGameTick(int iGameTick)
	{
		// Stores the counter and repaints only when a GUI map is attached.
		this.iGameTick = iGameTick;
		if (guiGameMap != null)
			guiGameMap.requestRepaint();
	}
	
	/**
	 * Writes the default fields, then four parallel arrays describing cells, then the entities.
	 * For example, four cells with sources A, A, B, A give a table such as [A, B] and indices [0,
	 * 0, 1, 0]. Table order follows HashSet iteration, but the indices are taken from that same
	 * array, so they stay consistent.
	 */
	private void writeObject(ObjectOutputStream oos) throws IOException
	{
		oos.defaultWriteObject();

		final int iWriteMapCellsAmount = iWidth * iHeight;
		
		// Sources are deduplicated through MBTSrcData's equals and hashCode, so cells with equal
		// sources share one table entry.
		final HashSet<MBTSrcData> hsMBTSrcData = new HashSet<MBTSrcData>(128);
		MBTSrcData mbtSrcDataTemp;
		for (int i = 0; i < iWriteMapCellsAmount; ++i)
		{
			mbtSrcDataTemp = aMapCells[i].getBackground().getBackgroundType().getSource();
			hsMBTSrcData.add(mbtSrcDataTemp);
		}
		final int iWriteMBTSrcDataAmount = hsMBTSrcData.size();
		final MBTSrcData[] aMBTSrcData = hsMBTSrcData.toArray(new MBTSrcData[iWriteMBTSrcDataAmount]);
		
		// Maps each distinct source to its slot in aMBTSrcData, so each cell's index is a single
		// lookup.
		final HashMap<MBTSrcData, Integer> hmMBTSrcData = new HashMap<MBTSrcData, Integer>(iWriteMBTSrcDataAmount + 32);
		for (int i = 0; i < iWriteMBTSrcDataAmount; ++i)
			hmMBTSrcData.put(aMBTSrcData[i], i);
		final int[] aiMapCells = new int[iWriteMapCellsAmount];
		for (int i = 0; i < iWriteMapCellsAmount; ++i)
			aiMapCells[i] = hmMBTSrcData.get(aMapCells[i].getBackground().getBackgroundType().getSource());
		// The initial frame and frame delay of each cell are saved per cell, so readObject can
		// restore each cell's own animation settings.
		final int[] aiInitFrames = new int[iWriteMapCellsAmount];
		final int[] aiFrameDelays = new int[iWriteMapCellsAmount];
		MapBackground mapBackgroundTemp;
		for (int i = 0; i < iWriteMapCellsAmount; ++i)
		{
			mapBackgroundTemp = aMapCells[i].getBackground();
			aiInitFrames[i] = mapBackgroundTemp.getInitFrame();
			aiFrameDelays[i] = mapBackgroundTemp.getFrameDelay();
		}

		// readObject reads these objects in exactly this order: source table, cell indices,
		// initial frames, frame delays, then the entity array. Changing the order breaks loading
		// of saved maps.
		oos.writeObject(aMBTSrcData);
		oos.writeObject(aiMapCells);
		oos.writeObject(aiInitFrames);
		oos.writeObject(aiFrameDelays);
		
		// Only hmEntities is written; the active-entity set is not saved. Each entity read back is
		// handed to this map through setGameMap.
		oos.writeObject(hmEntities.values().toArray(new Entity[hmEntities.values().size()]));
	}
	
	private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException
	{
		// Restores the non-transient fields first, then checks the invariants the constructor
		// enforces, because a stream can carry any values.
		ois.defaultReadObject();
		
		if (iWidth <= 0)
			throw new IllegalStateException("iWidth: 0 < " + iWidth);
		
		if (iHeight <= 0)
			throw new IllegalStateException("iHeight: 0 < " + iHeight);
		
		if (radio == null)
			throw new NullPointerException("radio == null");
		
		if (progKit == null)
			throw new NullPointerException("progKit == null");
		
		// Recreates the empty collections and buffers before any cell or entity is attached to
		// this map.
		initTransients();
		
		// Points the deserialized ProgKit back at this map as its programmable owner.
		progKit.setEntityProgrammable(this);
		
		final int iReadMapCellsAmount = iWidth * iHeight;
		Object oTemp;
		
		oTemp = ois.readObject();
		if (oTemp == null)
			throw new NullPointerException("aMBTSrcData == null");
		else if (!(oTemp instanceof MBTSrcData[]))
			throw new ClassCastException("aMBTSrcData: " + oTemp.getClass().getName());
		final MBTSrcData[] aMBTSrcData = (MBTSrcData[])oTemp;
		
		oTemp = ois.readObject();
		if (oTemp == null)
			throw new NullPointerException("aiMapCells == null");
		else if (!(oTemp instanceof int[]))
			throw new ClassCastException("aiMapCells: " + oTemp.getClass().getName());
		final int[] aiMapCells = (int[])oTemp;
		// The index array must cover exactly width × height cells; with a mismatch, loading stops
		// here before any cell is built.
		if (aiMapCells.length != iReadMapCellsAmount)
			throw new IllegalStateException("aiMapCells.length: " + aiMapCells.length + " == " + iReadMapCellsAmount);
		
		oTemp = ois.readObject();
		if (oTemp == null)
			throw new NullPointerException("aiInitFrame == null");
		else if (!(oTemp instanceof int[]))
			throw new ClassCastException("aiInitFrame: " + oTemp.getClass().getName());
		final int[] aiInitFrames = (int[])oTemp;
		
		oTemp = ois.readObject();
		if (oTemp == null)
			throw new NullPointerException("aiFrameDelay == null");
		else if (!(oTemp instanceof int[]))
			throw new ClassCastException("aiFrameDelay: " + oTemp.getClass().getName());
		final int[] aiFrameDelays = (int[])oTemp;
		
		aMapCells = new MapCell[iReadMapCellsAmount];
		
		// Builds one MapBackgroundType per distinct source, so cells that share a source index
		// share one instance, as in the constructor.
		final MapBackgroundType[] ambtBackground = new MapBackgroundType[aMBTSrcData.length];
		final int iArrLength = aMBTSrcData.length;
		for (int i = 0; i < iArrLength; ++i)
			ambtBackground[i] = new MapBackgroundType(aMBTSrcData[i]);
		
		// Each index selects a background from the rebuilt table. An index outside the table
		// throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < iReadMapCellsAmount; ++i)
			aMapCells[i] = 
				new MapCell(aiInitFrames[i], aiFrameDelays[i], ambtBackground[aiMapCells[i]]);
		
		oTemp = ois.readObject();
		if (oTemp == null)
			throw new NullPointerException("aEntities == null");
		else if (!(oTemp instanceof Entity[]))
			throw new ClassCastException("aEntities: " + oTemp.getClass().getName());
		final Entity[] aEntities = (Entity[])oTemp;
		// The loop variable shadows the aEntities buffer field; this array holds only the entities
		// read from the stream.
		for (Entity entity: aEntities)
			entity.setGameMap(this);
	}
	
	/**
	 * Compiles the map program first, then each active entity that is programmable and has
	 * auto-compile turned on, so all scripts are ready before the map program's early ticks.
	 */
	void compileAutos()
	{
		progKit.compile();
		// Active entities that are not IEntityProgrammable, or whose kit has auto-compile off, are
		// left uncompiled here.
		for (EntityActive entityActive : lhsActiveEntities)
		{
			if (entityActive instanceof IEntityProgrammable)
			{
				ProgKit ep = ((IEntityProgrammable)entityActive).getProgKit();
				if (ep.isAutoCompile())
					ep.compile();
			}
		}
		
		// Run the map program for a few ticks right away
		for (int i = 0; i < 8; ++i) 
			progKit.tick();
	}

	public void setGUIGameMap(GUIGameMap guiGameMap)
	{
		// Unlike the other setters, this one rejects null, so a GUI map cannot be detached through
		// it.
		if (guiGameMap == null)
			throw new NullPointerException("guiGameMap == null");
		this.guiGameMap = guiGameMap;
	}
	
	void setSndMap(SndMap sndMap)
	{
		this.sndMap = sndMap;
	}
	
	void setConsole(Console console)
	{
		this.console = console;
	}

	void setContainer(Container container)
	{
		this.container = container;
	}
	
	void setBriefWindow(BriefWindow briefWindow) 
	{
		this.briefWindow = briefWindow;
	}

	public void setGame(Game game)
	{
		this.game = game;
	}

	void consoleAppend(String s) 
	{
		// Text is silently dropped while no console is attached. Unlike briefAppend, it adds no
		// line break.
		if (console == null)
			return;
	
		console.append(s);
	}
	
	private void briefAppend(String s) 
	{
		// A null string is ignored. Each call adds the text as its own line.
		if (briefWindow == null || s == null)
			return;
		
		briefWindow.appendText(s);
		briefWindow.appendText("\n");
	}
	
	private void briefClear() 
	{
		if (briefWindow == null)
			return;
		
		briefWindow.clear();
	}
	
	/**
	 * Both loops run over snapshot arrays, so an entity that registers or removes entities during
	 * its tick does not disturb iteration. Entities added during a tick are first ticked on the
	 * next one.
	 */
	void gameTick()
	{
		// Frame ticks run for every registered entity, before any logic tick. The loop stops at
		// the null that toArray writes after the last entry.
		for (Entity entity: hmEntities.values().toArray(this.aEntities))
		{
			if (entity == null)
				break;
			entity.frameTick();
		}
		
		EntityActive[] aActiveEntities = this.aActiveEntities;
		// The snapshot is taken once, so the map script and later subsystems see every entity's
		// result for this tick.
		EntityActive[] aEntitiesCopy = lhsActiveEntities.toArray(aActiveEntities);
		for (EntityActive entityActive: aEntitiesCopy)
		{
			if (entityActive == null)
				break;
			entityActive.tick();
		}
		
		// The map script runs after all active entities have ticked.
		if (progKit != null)
			progKit.tick();

		this.aActiveEntities = aEntitiesCopy;
		
		effectsContainer.tick();
		
		if (sndMap != null)
			sndMap.tick();
		
		// The radio is swapped after every entity and the map program have run for this tick.
		radio.swap();
		
		// The counter advances only after every subsystem has ticked, so getGameTick reports the
		// number of completed ticks.
		++iGameTick;
		if (guiGameMap != null)
			guiGameMap.requestRepaint();
	}
	
	/**
	 * Advances only cell animations. It does not touch entities or iGameTick, so it can run at a
	 * different rate from gameTick.
	 */
	void visualTick()
	{
		for (MapCell mapCell: aMapCells)
			mapCell.tick();
	}
	
	public final int getWidth()
	{
		return iWidth;
	}
	
	public final int getHeight()
	{
		return iHeight;
	}

	public int getPlayerTeam()
	{
		return iPlayerTeam;
	}

	public void setPlayerTeam(int iPlayerTeam)
	{
		this.iPlayerTeam = iPlayerTeam;
	}
	
	Radio getRadio()
	{
		return radio;
	}

	public final MapCell getMapCell(int iX, int iY)
	{
		// Coordinates outside the grid give null instead of wrapping. On a 70-wide map, (70, 0) is
		// null rather than (0, 1).
		return 
			iX >= 0 && iX < iWidth &&
			iY >= 0 && iY < iHeight ?
			aMapCells[iY * iWidth + iX] :
			null;
	}
	
	final void registerActiveEntity(EntityActive entityActive)
	{
		// Registering the same entity twice has no effect, because the set ignores duplicates.
		lhsActiveEntities.add(entityActive);
	}
	
	void removeActiveEntity(EntityActive entityActive)
	{
		lhsActiveEntities.remove(entityActive);
	}
	
	final void registerEntity(Entity entity)
	{
		// A second entity with the same iID replaces the first in the map.
		hmEntities.put(entity.iID, entity);
	}
	
	Entity getEntityByID(int iID)
	{
		return hmEntities.get(iID);
	}
	
	public final void removeEntity(Entity entity)
	{
		// Only the ID registry is touched; removal from the active set is done separately through
		// removeActiveEntity.
		hmEntities.remove(entity.iID);
	}
	
	void removeAllEntities()
	{
		Collection<Entity> cEntities = hmEntities.values();
		// Iterates over a copied array, so changes to hmEntities while entities remove themselves
		// do not disturb the loop.
		for (Entity entity: cEntities.toArray(new Entity[cEntities.size()]))
			entity.removeEntity();
	}
	
	final EntityEventHandle createParticlesSpawner(
		Entity entity, 
		int iPSSDID, 
		boolean bnIsLooped)
	{
		// A null entity is an error, but an unknown spawner ID returns null instead of throwing.
		if (entity == null)
			throw new NullPointerException("entity == null");
		
		ParticlesSpawnerStaticData psSD = GameRes.getInstance().getPSSD(iPSSDID);
		
		// if iPSSDID not found
		if (psSD == null)
			return null;
		
		ParticlesSpawner particlesSpawner = new ParticlesSpawner(effectsContainer, entity, psSD, bnIsLooped);
		// The spawner is driven by effectsContainer.tick, which gameTick calls each tick.
		effectsContainer.addEffect(particlesSpawner);
		return particlesSpawner;
	}
	
	final EntityEventHandle createSndSource(
		Entity entity,
		int iSndID, 
		boolean looping) 
	{
		if (entity == null)
			throw new NullPointerException("entity == null");

		// Returns null both when no sound map is attached and when the sound ID is unknown, so
		// callers must handle null.
		if (sndMap == null)
			return null;
		
		SndData sndData = GameRes.getInstance().getSnd(iSndID);
		
		// sound with such ID is not found
		if (sndData == null)
			return null;
		
		SndSource sndSource = new SndSource(sndMap, entity, looping, sndData);
		sndMap.addSndSource(sndSource);
		return sndSource;
	}
	
	@Override
	public ProgKit getProgKit() 
	{
		return progKit;
	}

	@Override
	public void addNatives(Compiler compiler) 
	{
		// Each descriptor gives the script-visible name, return type, parameter types, the caller
		// object, and help text shown to players. Every caller pops arguments in reverse of the
		// listed order, because the last argument is on top of the stack.
		final VarType[] avtNoParams = new VarType[0];
		
		// subroutine void wait()
		// Ends the program's execution for the current game tick
		compiler.addNativeSubprogramDescObject(
			new ComSubprogNativeDesc(
				"wait", 
				VarType.VOID, 
				avtNoParams, 
				new NCCWait(), 
				"подпрограмма нуль ждать()\n" +
				"Пропускает один игровой такт", 
				-1));
		
		// subroutine int количествоЖизни(int iID)
		// Returns durability of entity with ID iID or 0 if there is no such entity present
		VarType[] avtEntityID = new VarType[] {VarType.INT};
		// The single-int signature avtEntityID is reused by every native that takes one integer,
		// including getrandomvalue.
		compiler.addNativeSubprogramDescObject(
			new ComSubprogNativeDesc(
				"количествожизни", 
				VarType.INT, 
				avtEntityID, 
				new NCCGetEntityHealth(), 
				"подпрограмма целое количествоЖизни(целое iID)\n" +
				"Возвращает количество жизни у сущности с заданным ID, если такая есть на карте, иначе - \"0\"", 
				-1));
		
		// subroutine int getXCoord(int iID)
		// Returns x coordinate of entity with ID iID or (-1) if there 
		// is no such entity present
		compiler.addNativeSubprogramDescObject(
			new ComSubprogNativeDesc(
				"getxcoord", 
				VarType.INT, 
				avtEntityID, 
				new NCCGetEntityXCoord(), 
				"подпрограмма целое getXCoord(целое iID)\n" +
				"Возвращает координату X сущности с заданным ID, если такая есть на карте, иначе - \"-1\"", 
				-1));
		
		// subroutine int getYCoord(int iID)
		// Returns y coordinate of entity with ID iID or (-1) if there 
		// is no such entity present
		compiler.addNativeSubprogramDescObject(
				new ComSubprogNativeDesc(
					"getycoord", 
					VarType.INT, 
					avtEntityID, 
					new NCCGetEntityYCoord(), 
					"подпрограмма целое getYCoord(целое iID)\n" +
					"Возвращает координату Y сущности с заданным ID, если такая есть на карте, иначе - \"-1\"", 
					-1));
		
		// subroutine boolean содержитГруз(int iID, int iCargoID)
		// Returns true if there is a vehicle or a pickup with ID iID and it contains 
		// cargo of type iCargoID
		VarType[] avtEntityCargo = new VarType[] {VarType.INT, VarType.INT};
		// The two ints are the entity ID and then the cargo ID; the caller pops them in the
		// opposite order.
		compiler.addNativeSubprogramDescObject(
			new ComSubprogNativeDesc(
				"содержитгруз", 
				VarType.BOOLEAN, 
				avtEntityCargo, 
				new NCCGetEntityContainsCargo(), 
				"подпрограмма булево содержитГруз(целое iID, целое iIDГруза)\n" +
				"Возвращает true, если есть сущность с заданным ID и она содержит груз с ID iIDГруза, иначе - false", 
				-1));
		
		// subroutine int количествоГруза(int iID)
		// Returns quantity of a cargo the entity with id iID or 0 if there is no 
		// such entity present
		compiler.addNativeSubprogramDescObject(
			new ComSubprogNativeDesc(
				"количествогруза", 
				VarType.INT, 
				avtEntityID, 
				new NCCGetEntityCargoQuantity(), 
				"подпрограмма целое количествоГруза(целое iID)\n" +
				"Возвращает количество груза, если есть сущность с заданным ID и она содержит " + 
				"какой-либо груз, иначе - \"0\"", 
				-1));
		
		// subroutine boolean ячейкаСодержитПикап(iX, iY, iPickupID)
		// Returns true if mapcell with coords (iX, iY) has pickup with pickup ID iPickupID
		VarType[] avtCoords = new VarType[] {VarType.INT, VarType.INT, VarType.INT};
		// avtCoords has three ints and is shared with ячейкасодержитсущность, whose arguments are
		// (iID, iX, iY) rather than (iX, iY, id).
		compiler.addNativeSubprogramDescObject(
			new ComSubprogNativeDesc(
				"ячейкасодержитпикап", 
				VarType.BOOLEAN, 
				avtCoords, 
				new NCCMapCellContainsPickup(), 
				"подпрограмма булево ячейкаСодержитПикап(целое iX, целое iY, целое iID)\n" +
				"Возвращает true, если ячейка карты с заданными координатами содержит пикап с заданным ID типа пикапа, иначе - false", 
				-1));
		
		// subroutine int количествоГрузаВПикапе(int iX, int iY)
		// Returns quantity of a cargo the pickup or 0 if there is no pickup on the given mapcell
		VarType[] avtCoordsX2 = new VarType[] {VarType.INT, VarType.INT};
		// The two-int signature avtCoordsX2 is reused for setstate, where the ints are an entity
		// ID and a state rather than coordinates.
		compiler.addNativeSubprogramDescObject(
			new ComSubprogNativeDesc(
				"количествогрузавпикапе", 
				VarType.INT, 
				avtCoordsX2, 
				new NCCMapCellPickupQuantity(), 
				"подпрограмма целое количествоГрузаВПикапе(целое iX, целое iY)\n" +
				"Возвращает количество груза в пикапе, если ячейка карты с заданными координатами содержит пикап, иначе - 0", 
				-1));
		
		// subroutine void setstate(цел iID, цел цСостояние)
		// Устанавливает состояние цСостояние сущности с заданным в iID номером ID
		compiler.addNativeSubprogramDescObject(
			new ComSubprogNativeDesc(
				"setstate", 
				VarType.VOID, 
				avtCoordsX2, 
				new NCCSetEntityState(), 
				"подпрограмма нуль setstate(целое iID, целое цСостояние)\n" +
				"Устанавливает состояние цСостояние сущности с заданным в iID номером ID", 
				-1));
		
		// subroutine boolean removepickup(цел iX, цел iY)
		// Удаляет пикап, если он существует. Возвращает true, если получилось, иначе - false
		compiler.addNativeSubprogramDescObject(
			new ComSubprogNativeDesc(
				"removepickup", 
				VarType.BOOLEAN, 
				avtCoordsX2, 
				new NCCMapCellRemovePickup(), 
				"подпрограмма булево removepickup(целое iX, целое iY)\n" +
				"Удаляет пикап из ячейки с заданными координатами. Возвращает true если удалось удалить, иначе - false", 
				-1));
		
		// subroutine boolean ячейкаСодержитСущность(цел iID, цел iX, цел iY)
		// Возвращает true, если ячейка карты с заданными координатами содержит сущность с заданным ID
		compiler.addNativeSubprogramDescObject(
			new ComSubprogNativeDesc(
				"ячейкасодержитсущность", 
				VarType.BOOLEAN, 
				avtCoords, 
				new NCCMapCellContainsEntity(), 
				"подпрограмма булево ячейкаСодержитСущность(целое iID, целое iX, целое iY)\n" +
				"Возвращает true, если ячейка карты с заданными координатами содержит сущность с заданным ID, иначе - false", 
				-1));
		
		// subroutine boolean mapcellcontainsanyentity(цел iX, цел iY)
		// Возвращает true, если ячейка карты с заданными координатами содержит любую сущность.
		compiler.addNativeSubprogramDescObject(
			new ComSubprogNativeDesc(
				"mapcellcontainsanyentity", 
				VarType.BOOLEAN, 
				avtCoordsX2, 
				new NCCMapCellContainsAnyEntity(), 
				"подпрограмма булево mapCellContainsAnyEntity(iX, iY)", 
				-1));
		
		// subroutine void showmessage(string message)
		VarType[] avtString = new VarType[] {VarType.STRING};
		// showmessage, print and briefprint share the one-string signature and each pops exactly
		// one string.
		compiler.addNativeSubprogramDescObject(
			new ComSubprogNativeDesc(
				"showmessage", 
				VarType.VOID, 
				avtString, 
				new NCCShowInfoDialog(), 
				"подпрограмма нуль showmessage(строка сСообщение)\n" +
				"Выводит окно с сообщением сСообщение", 
				-1));
		
		// subroutine void print(string message)
		compiler.addNativeSubprogramDescObject(
			new ComSubprogNativeDesc(
				"print", 
				VarType.VOID, 
				avtString, 
				new NCCPrint(), 
				"подпрограмма нуль print(строка сСообщение)\n" +
				"Выводит в терминал сообщение.", 
				-1));
		
		// subroutine void briefPrint(str message)
		compiler.addNativeSubprogramDescObject(
			new ComSubprogNativeDesc(
				"briefprint", 
				VarType.VOID, 
				avtString, 
				new NCCPrintBrief(), 
				"briefPrint(str message)", 
				-1));
		
		// subroutine void briefClear()
		compiler.addNativeSubprogramDescObject(
			new ComSubprogNativeDesc(
				"briefclear", 
				VarType.VOID, 
				avtNoParams, 
				new NCCClearBrief(), 
				"briefClear()", 
				-1));
		
		// subroutine void setViewportCenterCoords(int iX, int iY)
		compiler.addNativeSubprogramDescObject(
			new ComSubprogNativeDesc(
				"setviewportcentercoords", 
				VarType.VOID, 
				avtCoordsX2, 
				new NCCSetViewportCenterCoords(), 
				"setViewportCenterCoords(int X, int Y)", 
				-1));
		
		// subroutine int getPickupCode(iX, iY)
		// Возвращает команду пикапа в ячейке с заданными координатами, либо 0, если пикапа нет
		compiler.addNativeSubprogramDescObject(
			new ComSubprogNativeDesc(
				"getpickupcode", 
				VarType.INT, 
				avtCoordsX2, 
				new NCCGetPickupTeam(), 
				"getPickupCode(int iX, int iY)", 
				-1));
		
		// subroutine int spawnPickup(int iX, int iY, int iESDID, int iTeam)
		// Создаёт пикап с ESD iESDID команды iTeam в ячейке карты с 
		// координатами iX:iY. Возвращает ID созданного пикапа.
		compiler.addNativeSubprogramDescObject(
			new ComSubprogNativeDesc(
				"spawnpickup", 
				VarType.INT, 
				new VarType[] {VarType.INT, VarType.INT, VarType.INT, VarType.INT}, 
				new NCCCreatePickup(), 
				"subroutine int spawnPickup(int iX, int iY, int iESDID, int iTeam)\n" +
				"Создает пикап с грузом с ID iIDГруза в количестве цКоличество в ячейке карты с координатами iX:iY.\n" +
				"Возвращает ID созданного пикапа.", 
				-1));
		
		// subroutine int getRandomValue(int iMaxRandomValue)
		// Returns random number from 0 up to iMaxRandomValue.
		compiler.addNativeSubprogramDescObject(
			new ComSubprogNativeDesc(
				"getrandomvalue", 
				VarType.INT, 
				avtEntityID, 
				new NCCRandom(), 
				"subroutine int getRandomValue(int iMaxRandomValue)", 
				-1));
		
		// subroutine setRevealState(IN boolean bnState, 
		// 	IN int iX1, IN int iY1, IN int iX2, IN int iY2)
		VarType[] avt5Args = new VarType[] {VarType.BOOLEAN, VarType.INT, VarType.INT, VarType.INT, VarType.INT}; 
		// The boolean is the first argument, so NCCSetMapCellsRevealed pops it last, after the
		// four corner coordinates.
		compiler.addNativeSubprogramDescObject(
			new ComSubprogNativeDesc(
				"setrevealstate", 
				VarType.VOID, 
				avt5Args, 
				new NCCSetMapCellsRevealed(), 
				"subroutine setRevealState(boolean bnState, iX1, iY1, iX2, iY2", 
				-1));
		
		// subroutine spawnSwitchableEntity(IN int iX, IN int iY, int iESDID, int iTeam,
		//     int iDurability, int iState)
		VarType[] avt6Args = new VarType[] {
			VarType.INT, VarType.INT, VarType.INT, VarType.INT, VarType.INT, VarType.INT}; 
		// Returns the new entity's ID, or -1 when the static data is not switchable.
		compiler.addNativeSubprogramDescObject(
			new ComSubprogNativeDesc(
				"spawnswitchableentity", 
				VarType.INT, 
				avt6Args, 
				new NCCSpawnSwitchableEntity(), 
				"subroutine int spawnSwitchableEntity(int iX, int iY, int iESDID, int iTeam, int iDurability, iState)", 
				-1));
	}
	
	/**
	 * Like every native caller here, it keeps no state of its own apart from NCCRandom's
	 * generator, and clone returns a fresh instance.
	 */
	private class NCCClearBrief extends NatCmdCaller
	{
		@Override
		protected void execCommand() 
		{
			briefClear();
		}
		
		@Override
		public NatCmdCaller clone() 
		{
			return new NCCClearBrief();
		}
	}
	
	private class NCCPrintBrief extends NatCmdCaller
	{
		@Override
		protected void execCommand() 
		{
			// Pops the string even when no brief window is attached, so the runtime stack stays
			// balanced; a null string adds nothing.
			String sToPrint = progKit.getRuntime().popString();
			
			briefAppend(sToPrint);
		}
		
		@Override
		public NatCmdCaller clone() 
		{
			return new NCCPrintBrief();
		}
	}
	
	private class NCCPrint extends NatCmdCaller
	{
		@Override
		protected void execCommand() 
		{
			// Вывод в консоль
			consoleAppend(progKit.getRuntime().popString());
		}
		
		@Override
		public NatCmdCaller clone() 
		{
			return new NCCPrint();
		}
	}
	
	private class NCCShowInfoDialog extends NatCmdCaller
	{
		@Override
		protected void execCommand() 
		{
			// The message is popped before the container check, so the argument is consumed even
			// when no dialog can be shown.
			String sMessage = progKit.getRuntime().popString();
			final Container parent = container;
			if (parent == null)
				return;
			// The game stays paused until the OK button resumes it. When no container is attached,
			// nothing is paused.
			if (game != null)
				game.setPause(true);
			
			// Всё ставим на паузу
			
			final JInternalFrame jif = new JInternalFrame();
			jif.setSize(400, 300);

			jif.setLayout(new GridBagLayout());
			final GridBagConstraints gbc = new GridBagConstraints();
			
			gbc.gridx = 0;
			// With a RELATIVE row, each component added goes below the previous one, forming a
			// single column.
			gbc.gridy = GridBagConstraints.RELATIVE;
			gbc.weightx = 0.5;
			gbc.weighty = 0.5;
			gbc.fill = GridBagConstraints.BOTH;
			
			final JTextArea jtaMessage = new JTextArea(sMessage);
			jtaMessage.setWrapStyleWord(true);
			jtaMessage.setLineWrap(true);
			jtaMessage.setEditable(false);
			
			jif.add(new JScrollPane(jtaMessage), gbc);
			
			// Later components are not stretched and get no vertical weight, so any extra height
			// goes to the message area.
			gbc.fill = GridBagConstraints.NONE;
			gbc.weighty = 0;
			gbc.anchor = GridBagConstraints.CENTER;
			
			final JButton jbtnOK = new JButton("OK");
			jbtnOK.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent ae)
				{
					if (game != null)
						game.setPause(false);
					
					// Опять всё возобновляем
					
					jif.getContentPane().removeAll();
					jif.dispose();
				}
			});
			
			jif.add(jbtnOK, gbc);
			
			// The dialog is not modal: execCommand returns at once and the script goes on, while
			// the game stays paused until OK.
			parent.add(jif);
			jif.setVisible(true);
		}
		
		@Override
		public NatCmdCaller clone() 
		{
			return new NCCShowInfoDialog();
		}
	}
	
	private class NCCSpawnSwitchableEntity extends NatCmdCaller
	{
		@Override
		protected void execCommand() 
		{
			// Pops in reverse of the script order (x, y, ESD, team, durability, state), so state
			// comes off first.
			Runtime runtime = getProgKit().getRuntime();
			int iState = runtime.popInt();
			int iDurability = runtime.popInt();
			int iTeam = runtime.popInt();
			int iESDID = runtime.popInt();
			int iY = runtime.popInt();
			int iX = runtime.popInt();
			
			// Stays -1 when the static data is missing or is not switchable, and that value is
			// returned to the script.
			int iID = -1;
			
			EntityStaticData esd = GameRes.getInstance().getESD(iESDID);
			boolean bProceed = 
				esd != null &&
				esd instanceof EntitySwitchableStaticData;
			if (bProceed)
				iID = new EntitySwitchable(
					(EntitySwitchableStaticData)esd,
					GameMap.this, iX, iY, iTeam, iDurability, iState).iID;
			else
				System.out.println("Entity with ESD_ID " + iESDID + " is not a switchable entity!");
			
			// The script receives the result through the accumulator, not the stack.
			runtime.setAccumValue(iID);
		}
		
		@Override
		public NatCmdCaller clone() 
		{
			return new NCCSpawnSwitchableEntity();
		}
	}
	
	private class NCCCreatePickup extends NatCmdCaller
	{
		@Override
		protected void execCommand() 
		{
			final Runtime rt = progKit.getRuntime();
			
			// The team is the last argument, so it is popped first, and x is popped last.
			int iTeam = rt.popInt();
			int iESDID = rt.popInt();
			int iY = rt.popInt();
			int iX = rt.popInt();
			
			// предмет не создан: -1, как у spawnswitchableentity
			rt.setAccumValue(-1);
			
			// Coordinates outside the map return -1 before any static data is looked up.
			MapCell cell = getMapCell(iX, iY);
			
			if (cell == null)
				return;
			
			EntityStaticData esd = GameRes.getInstance().getESD(iESDID);
			
			// Проверяем, доступен ли вообще пикап с заданным ИД, и является ли искомый объект пикапом
			boolean b = esd != null && esd instanceof EntityPickupStaticData;
			if (b)
			{
				// New pickups get their type's maximum durability and a quantity of 1. Their iID
				// is returned to the script.
				EntityPickup entityPickup = new EntityPickup(
					(EntityPickupStaticData)esd,
					GameMap.this,
					iX, iY, iTeam,
					esd.getMaxDurability());
				entityPickup.setQuantity(1);
				rt.setAccumValue(entityPickup.iID);
			}
		}
		
		@Override
		public NatCmdCaller clone() 
		{
			return new NCCCreatePickup();
		}
	}
	
	private class NCCSetEntityState extends NatCmdCaller
	{
		@Override
		protected void execCommand() 
		{
			final Runtime rt = progKit.getRuntime();
			
			// The state is popped first because it is the second argument. This native is void and
			// leaves no result.
			int iState = rt.popInt();
			int iID = rt.popInt();
			Entity entity = getEntityByID(iID);
			// A missing ID or an entity that is not switchable is silently ignored.
			if (entity == null || !(entity instanceof EntitySwitchable))
				return;
			
			EntitySwitchable entitySwitchable = (EntitySwitchable)entity;
			entitySwitchable.setState(iState);
		}
		
		@Override
		public NatCmdCaller clone() {
			
			return new NCCSetEntityState();
		}
	}
	
	private class NCCMapCellPickupQuantity extends NatCmdCaller
	{
		@Override
		protected void execCommand() 
		{
			final Runtime rt = progKit.getRuntime();
			
			// Out-of-range coordinates and cells without a pickup both return 0, as an empty
			// pickup would.
			int iY = rt.popInt();
			int iX = rt.popInt();
			MapCell mc = getMapCell(iX, iY);
			if (mc == null)
			{
				rt.setAccumValue(0);
				return;
			}
			
			EntityPickup ep = mc.getPickup();
			if (ep != null)
				rt.setAccumValue(ep.getQuantity());
			else
				rt.setAccumValue(0);
		}
		
		@Override
		public NatCmdCaller clone() 
		{
			return new NCCMapCellPickupQuantity();
		}
	}
	
	private class NCCMapCellRemovePickup extends NatCmdCaller
	{
		@Override
		protected void execCommand() 
		{
			final Runtime rt = progKit.getRuntime();
			int iY = rt.popInt();
			int iX = rt.popInt();
			MapCell mc = getMapCell(iX, iY);
			if (mc == null)
			{
				rt.setAccumValue(false);
				return;
			}
			
			EntityPickup ep = mc.getPickup();
			
			if (ep != null)
			{
				// The cell's pickup removes itself, and the script gets true; an empty or
				// out-of-range cell gives false.
				ep.removeEntity();
				rt.setAccumValue(true);
			}
			else
				rt.setAccumValue(false);
		}
		
		@Override
		public NatCmdCaller clone() 
		{
			return new NCCMapCellRemovePickup();
		}
	}
	
	private class NCCGetPickupTeam extends NatCmdCaller
	{
		@Override
		protected void execCommand() 
		{
			final Runtime rt = progKit.getRuntime();
			int iY = rt.popInt();
			int iX = rt.popInt();
			MapCell mc = getMapCell(iX, iY);
			if (mc == null)
			{
				rt.setAccumValue(0);
				return;
			}
			
			EntityPickup ep = mc.getPickup();
			
			// The result is 0 when there is no pickup, so a pickup whose team is 0 looks the same
			// as an empty cell.
			int iCode = 0;
			if (ep != null)
				iCode = ep.getTeam();
			
			rt.setAccumValue(iCode);
		}

		@Override
		public NatCmdCaller clone() 
		{
			return new NCCGetPickupTeam();
		}
	}
	
	private class NCCMapCellContainsPickup extends NatCmdCaller
	{
		@Override
		protected void execCommand() 
		{
			final Runtime rt = progKit.getRuntime();
			// The third argument is a pickup type ID and is compared with getPickupID, not with
			// the entity iID.
			int iPickupID = rt.popInt();
			int iY = rt.popInt();
			int iX = rt.popInt();
			MapCell mc = getMapCell(iX, iY);
			
			if (mc == null)
			{
				rt.setAccumValue(false);
				return;
			}
			
			EntityPickup ep = mc.getPickup();
			if (ep != null)
				rt.setAccumValue(ep.getPickupID() == iPickupID);
			else
				rt.setAccumValue(false);
		}
		
		@Override
		public NatCmdCaller clone() 
		{
			return new NCCMapCellContainsPickup();
		}
	}

	private class NCCMapCellContainsAnyEntity extends NatCmdCaller
	{
		@Override
		protected void execCommand() 
		{
			final Runtime rt = progKit.getRuntime();
			int iY = rt.popInt();
			int iX = rt.popInt();
			MapCell mc = getMapCell(iX, iY);
			
			if (mc == null)
			{
				rt.setAccumValue(false);
				return;
			}
			
			// Only the cell's first entity is checked: if it exists, the cell is not empty.
			Entity entity = mc.getFirstEntity();
			if (entity != null)
				rt.setAccumValue(true);
			else
				rt.setAccumValue(false);
		}

		@Override
		public NatCmdCaller clone() 
		{
			return new NCCMapCellContainsAnyEntity();
		}
	}
	
	private class NCCMapCellContainsEntity extends NatCmdCaller
	{
		@Override
		protected void execCommand() 
		{
			final Runtime rt = progKit.getRuntime();
			// The arguments are (iID, iX, iY), so the ID is popped last. The test compares the
			// entity's own coordinates, so out-of-range coordinates simply give false.
			int iY = rt.popInt();
			int iX = rt.popInt();
			int iID = rt.popInt();
			Entity entity = getEntityByID(iID);
			if (entity != null)
				rt.setAccumValue(entity.iX == iX && entity.iY == iY);
			else
				rt.setAccumValue(false);
		}
		
		@Override
		public NatCmdCaller clone() 
		{
			return new NCCMapCellContainsEntity();
		}
	}
	
	private class NCCGetEntityCargoQuantity extends NatCmdCaller
	{
		@Override
		protected void execCommand() 
		{
			final Runtime rt = progKit.getRuntime();
			int iID = rt.popInt();
			Entity entity = getEntityByID(iID);
			if (entity != null)
			{
				int iQuantity;
				// Vehicles report their cargo quantity, pickups their quantity, and any other
				// entity type gives 0.
				if (entity instanceof EntityVehicle)
					iQuantity = ((EntityVehicle)entity).getCargoQuantity();
				else if (entity instanceof EntityPickup)
					iQuantity = ((EntityPickup)entity).getQuantity();
				else
				{
					rt.setAccumValue(0);
					return;
				}
				// Количество груза
				rt.setAccumValue(iQuantity);
			}
			else
				rt.setAccumValue(0);
		}
		
		@Override
		public NatCmdCaller clone() 
		{
			return new NCCGetEntityCargoQuantity();
		}
	}
	
	private class NCCGetEntityContainsCargo extends NatCmdCaller
	{
		@Override
		protected void execCommand() 
		{
			final Runtime rt = progKit.getRuntime();
			int iCargoID = rt.popInt();
			int iID = rt.popInt();
			Entity entity = getEntityByID(iID);
			if (entity != null)
			{
				// For a vehicle, its cargo ID is compared; for a pickup, its pickup type ID is
				// compared with the same argument. Every other case ends in false.
				if (entity instanceof EntityVehicle)
				{
					rt.setAccumValue(((EntityVehicle)entity).getCargoID() == iCargoID);
					return;
				}
				else if (entity instanceof EntityPickup)
				{
					rt.setAccumValue(((EntityPickup)entity).getPickupID() == iCargoID);
					return;
				}
			} 
			
			rt.setAccumValue(false);
		}
		
		@Override
		public NatCmdCaller clone() 
		{
			return new NCCGetEntityContainsCargo();
		}
	}
	
	private class NCCGetEntityYCoord extends NatCmdCaller
	{
		@Override
		protected void execCommand() 
		{
			final Runtime rt = progKit.getRuntime();
			int iEntityID = rt.popInt();
			Entity entity = getEntityByID(iEntityID);
			// A missing entity gives -1 here, and the same holds for the X-coordinate native.
			if (entity == null)
				rt.setAccumValue(-1);
			else
				rt.setAccumValue(entity.iY);
		}
		
		@Override
		public NatCmdCaller clone() 
		{
			return new NCCGetEntityYCoord();
		}
	}
	
	private class NCCGetEntityXCoord extends NatCmdCaller
	{
		@Override
		protected void execCommand() 
		{
			final Runtime rt = progKit.getRuntime();
			int iEntityID = rt.popInt();
			Entity entity = getEntityByID(iEntityID);
			if (entity == null)
				rt.setAccumValue(-1);
			else
				rt.setAccumValue(entity.iX);
		}
		
		@Override
		public NatCmdCaller clone() 
		{
			return new NCCGetEntityXCoord();
		}
	}
	
	private class NCCGetEntityHealth extends NatCmdCaller
	{
		@Override
		protected void execCommand() 
		{
			final Runtime rt = progKit.getRuntime();
			int iEntityID = rt.popInt();
			Entity entity = getEntityByID(iEntityID);
			// A missing entity gives 0, the same as an entity whose durability is 0.
			if (entity == null)
				rt.setAccumValue(0);
			else
				rt.setAccumValue(entity.getDurability());
		}
		
		@Override
		public NatCmdCaller clone() 
		{
			return new NCCGetEntityHealth();
		}
	}
	
	private class NCCSetViewportCenterCoords extends NatCmdCaller
	{
		@Override
		protected void execCommand() 
		{
			final Runtime rt = progKit.getRuntime();
			int iY = rt.popInt();
			int iX = rt.popInt();
			// Reads the field once into a local; with no GUI map attached, the call does nothing.
			GUIGameMap ggm = guiGameMap;
			if (ggm != null)
				ggm.setViewportCenterCoords(iX, iY);
		}
		
		@Override
		public NatCmdCaller clone() 
		{
			return new NCCSetViewportCenterCoords();
		}
	}
	
	private class NCCSetMapCellsRevealed extends NatCmdCaller
	{
		@Override
		protected void execCommand() 
		{
			final Runtime rt = progKit.getRuntime();
			// Pops the corners in reverse of (bnState, x1, y1, x2, y2), so the boolean comes off
			// last.
			int iY2 = rt.popInt();
			int iX2 = rt.popInt();
			int iY1 = rt.popInt();
			int iX1 = rt.popInt();
			boolean bnState = rt.popBoolean();
			
			// Коррекция границ
			if (iX1 < 0)
				iX1 = 0;
			if (iY1 < 0)
				iY1 = 0;
			if (iX2 >= getWidth())
				iX2 = getWidth() - 1;
			if (iY2 >= getHeight())
				iY2 = getHeight() - 1;
			
			for (int y = iY1; y <= iY2; ++y)
			{
				for (int x = iX1; x <= iX2; ++x)
				{
					MapCell mc = getMapCell(x, y);
					assert mc != null;
					mc.setRevealState(bnState);
				}
			}
		}
		
		@Override
		public NatCmdCaller clone() 
		{
			return new NCCSetMapCellsRevealed();
		}
	}
	
	private class NCCRandom extends NatCmdCaller
	{
		/**
		 * Each instance has its own generator, and clone creates a new one rather than sharing it.
		 */
		NCCRandom()
		{
			random = new Random();
		}
		
		private Random random;
		
		@Override
		protected void execCommand()
		{
			Runtime rt = getProgKit().getRuntime();
			int iValue = rt.popInt();
			
			// Negative limits are treated as 0, and nextInt(iValue + 1) is inclusive. For example,
			// 5 gives 0 to 5 and -3 always gives 0.
			if (iValue < 0)
				iValue = 0;
			
			rt.setAccumValue(random.nextInt(iValue + 1));
		}

		@Override
		public NatCmdCaller clone()
		{
			return new NCCRandom();
		}
	}

	private class NCCWait extends NatCmdCaller
	{
		@Override
		protected void execCommand() 
		{
			// Zeroing the remaining execution count ends this progKit.tick; the script continues
			// from the next command on the following tick.
			progKit.getRuntime().setCmdExecsRemainedToZero();
		}
		
		@Override
		public NatCmdCaller clone() 
		{
			return new NCCWait();
		}
	}
}
