/*
 * Builds the game's resource files at build time. main writes res/GameRes, loads it back into the
 * GameRes singleton, and then builds and serializes the menu background map and ten level maps
 * under maps/. GameRes is assembled from in-memory tables: Java2D-drawn textures encoded as PNG,
 * the entity static data held in the static fields, particle spawners, events and synthesized sine
 * tones. Each map starts as an ASCII picture, gets its entities placed, and receives a map
 * program. That program is text built by brief, goal and program, with entity ids and static-data
 * ids spliced in as numeric literals. The static-data fields are used both when writing GameRes
 * and when creating map entities, so the order of the steps is fixed: write GameRes, load it, then
 * build the maps.
 */
package ru.briritor.autofarm.game;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;

import javax.imageio.ImageIO;

import ru.briritor.autofarm.game.Entity.EntityEvent;
import ru.briritor.autofarm.game.Entity.EntityStaticData;
import ru.briritor.autofarm.game.EntityParticle.EntityParticleStaticData;
import ru.briritor.autofarm.game.EntityPickup.EntityPickupStaticData;
import ru.briritor.autofarm.game.EntityProjectile.EntityProjectileStaticData;
import ru.briritor.autofarm.game.EntitySwitchable.EntitySwitchableStaticData;
import ru.briritor.autofarm.game.EntityVehicle.EntityVehicleStaticData;
import ru.briritor.autofarm.game.EntityVehicleMilitary.EntityVehicleMilitaryStaticData;
import ru.briritor.autofarm.game.MapBackgroundType.MBTSrcData;
import ru.briritor.autofarm.game.ParticlesSpawner.ParticlesSpawnerStaticData;

/**
 * Собирает ресурсы игры: res/GameRes (формат 2) и карты maps/*.
 * Запускается сборкой (process-classes) с папкой пакета в выходных классах:
 * <code>ResourceBuilder target/classes/ru/briritor/autofarm</code>.
 * Вместо готовой графики и звуков - простые заготовки: одноцветные текстуры и чистые тона.
 */
public final class ResourceBuilder {

	/** Команда игрока (и цвет уголков его роботов) */
	static final int I_PLAYER = 0x00C000;
	/** Команда мишеней */
	static final int I_ENEMY = 0xC00000;

	// Текстуры
	private static final int I_TEX_FLOOR = 1, I_TEX_WALL = 2, I_TEX_ROBOT = 10, I_TEX_MILITARY = 11,
			I_TEX_SHELL = 12, I_TEX_DISKETTE = 13, I_TEX_KEY = 14, I_TEX_CHECKPOINT = 15, I_TEX_KEY_READER = 16,
			I_TEX_TARGET = 17, I_TEX_DOOR_CLOSED = 18, I_TEX_DOOR_OPEN = 19, I_TEX_WRECK = 20, I_TEX_DUST = 21,
			I_TEX_SPARK = 22;

	// Статические данные сущностей
	static final int I_ESD_ROBOT = 1, I_ESD_MILITARY = 2, I_ESD_SHELL = 50, I_ESD_WRECK = 60, I_ESD_DISKETTE = 61,
			I_ESD_KEY = 62, I_ESD_DUST = 100, I_ESD_SPARK = 101, I_ESD_CHECKPOINT = 130, I_ESD_KEY_READER = 131,
			I_ESD_DOOR = 132, I_ESD_TARGET = 140;

	// События, генераторы частиц, звуки
	private static final int I_EVENT_MOVE = 1, I_EVENT_SHOT = 2, I_EVENT_DESTROY = 3, I_EVENT_DOOR = 4,
			I_EVENT_CARGO = 5, I_EVENT_DOOR_CLOSED = 6;
	/**
	 * Particle spawner ids, referenced only from the EntityEvent table in writeGameRes.
	 */
	private static final int I_PSSD_DUST = 1, I_PSSD_FLASH = 2, I_PSSD_DEBRIS = 3, I_PSSD_SMOKE = 4;
	/**
	 * Sound ids, referenced both by the events and by the first column of the sound table in
	 * writeGameRes.
	 */
	private static final int I_SND_MOTOR = 1, I_SND_SHOT = 2, I_SND_BLAST = 3, I_SND_DOOR = 4, I_SND_BEEP = 5;

	/** Флаги проходимости: 1 - наземные роботы, 2 - снаряды */
	private static final int I_CLIP_ALL = 0x3;

	/**
	 * Zero-length array passed wherever an id or event list is empty; with nothing in it, one
	 * instance serves every such slot.
	 */
	private static final int[] AI_NONE = new int[0];

	/**
	 * Floor background: one frame of I_TEX_FLOOR and clip flags 0, so it blocks neither robots nor
	 * shells.
	 */
	private static final MBTSrcData MBT_FLOOR = new MBTSrcData(new int[] {I_TEX_FLOOR}, new int[] {0}, 0);
	/**
	 * Wall background: same layout as the floor but with I_CLIP_ALL, so both robots (flag 1) and
	 * shells (flag 2) are stopped.
	 */
	private static final MBTSrcData MBT_WALL = new MBTSrcData(new int[] {I_TEX_WALL}, new int[] {0}, I_CLIP_ALL);

	// Статические данные, из которых строятся и карты
	static final EntityVehicleStaticData ESD_ROBOT = new EntityVehicleStaticData(I_ESD_ROBOT, true, 0,
			"Robot<>Робот", I_TEX_ROBOT, 0xF, 2, I_CLIP_ALL, 100, 0, 0, AI_NONE, new int[] {I_EVENT_DESTROY}, 6,
			4096, 0x1, AI_NONE, new int[] {I_EVENT_MOVE}, AI_NONE,
			-1, 1024, 16, 4, 0x1BFFF, 8, AI_NONE, new int[] {I_EVENT_CARGO}, new int[] {I_EVENT_CARGO});
	/**
	 * The military robot names I_ESD_SHELL as its projectile and adds I_EVENT_SHOT, so ESD_SHELL
	 * must also be in the GameRes entity table.
	 */
	static final EntityVehicleMilitaryStaticData ESD_MILITARY = new EntityVehicleMilitaryStaticData(I_ESD_MILITARY,
			true, 0, "Military robot<>Боевой робот", I_TEX_MILITARY, 0xF, 2, I_CLIP_ALL, 200, 0, 0, AI_NONE,
			new int[] {I_EVENT_DESTROY}, 6, 4096, 0x1, AI_NONE, new int[] {I_EVENT_MOVE}, AI_NONE,
			-1, 1024, 16, 4, 0x1FFFF, 8, I_ESD_SHELL, AI_NONE, new int[] {I_EVENT_CARGO}, new int[] {I_EVENT_CARGO},
			new int[] {I_EVENT_SHOT}, AI_NONE, AI_NONE);
	/**
	 * Shell data; it is listed in the aESDs table so that the military robot can reference it by
	 * id.
	 */
	static final EntityProjectileStaticData ESD_SHELL = new EntityProjectileStaticData(I_ESD_SHELL, false, 0,
			"Shell<>Снаряд", I_TEX_SHELL, 0, 5, 0, -1, AI_NONE, AI_NONE, 0, 16384, 0x2, AI_NONE, AI_NONE, AI_NONE,
			8, 50, 0, 0, 0, 10);
	/**
	 * Wreck pickup that ESD_TARGET refers to by I_ESD_WRECK.
	 */
	static final EntityPickupStaticData ESD_WRECK = new EntityPickupStaticData(I_ESD_WRECK, true, 0,
			"Wreck<>Обломки", I_TEX_WRECK, 0, 1, 0, -1, AI_NONE, AI_NONE, 0, 0);
	/**
	 * The last-but-one argument, 5, is the number that level 9's brief reports as the object type
	 * of a diskette.
	 */
	static final EntityPickupStaticData ESD_DISKETTE = new EntityPickupStaticData(I_ESD_DISKETTE, true, 0,
			"Diskette<>Дискета", I_TEX_DISKETTE, 0, 1, 0, -1, AI_NONE, AI_NONE, 5, 0);
	/**
	 * Key pickup with type number 4, as listed in level 9's brief; buildMap09 spawns it and waits
	 * for it on the key reader cell.
	 */
	static final EntityPickupStaticData ESD_KEY = new EntityPickupStaticData(I_ESD_KEY, true, 0,
			"Key<>Ключ", I_TEX_KEY, 0, 1, 0, -1, AI_NONE, AI_NONE, 4, 0);
	/**
	 * The final argument, 1, matches the type number level 9's brief gives for a checkpoint; the
	 * key reader below uses 3.
	 */
	static final EntityStaticData ESD_CHECKPOINT = new EntityStaticData(I_ESD_CHECKPOINT, true, 0,
			"Checkpoint<>Контрольная точка", I_TEX_CHECKPOINT, 0, 0, 0, -1, 0, 0, AI_NONE, AI_NONE, 1);
	/**
	 * Key reader: it has no clip flags and is a plain static entity, and level 9's map program
	 * checks its cell for the key.
	 */
	static final EntityStaticData ESD_KEY_READER = new EntityStaticData(I_ESD_KEY_READER, true, 0,
			"Key reader<>Кейридер", I_TEX_KEY_READER, 0, 0, 0, -1, 0, 0, AI_NONE, AI_NONE, 3);
	/**
	 * Target: it belongs to the enemy team, blocks everything via I_CLIP_ALL, and is tied to
	 * I_ESD_WRECK; level 6 counts targets by their remaining life.
	 */
	static final EntityStaticData ESD_TARGET = new EntityStaticData(I_ESD_TARGET, true, 0,
			"Target<>Мишень", I_TEX_TARGET, 0, 4, I_CLIP_ALL, 100, I_ESD_WRECK, 1, AI_NONE,
			new int[] {I_EVENT_DESTROY}, 0);
	/**
	 * Door with two states, 0 and 1, indexed in parallel: textures closed/open, clip flags
	 * I_CLIP_ALL/0, and two per-state event lists. A door created in state 0 is closed and
	 * blocking, and buildMap09 opens it with setstate(door, 1).
	 */
	static final EntitySwitchableStaticData ESD_DOOR = new EntitySwitchableStaticData(I_ESD_DOOR, true, 0,
			"Door<>Дверь", new int[] {I_TEX_DOOR_CLOSED, I_TEX_DOOR_OPEN}, 0, 4, -1, 0, 0, AI_NONE, AI_NONE, 2,
			new int[] {I_CLIP_ALL, 0}, new int[][] {AI_NONE, {I_EVENT_DOOR}}, new int[][] {{I_EVENT_DOOR_CLOSED}, AI_NONE});
	/**
	 * Particle data stays private because maps never use it directly; it is reached only by id
	 * through the spawners I_PSSD_DUST, I_PSSD_DEBRIS and I_PSSD_SMOKE.
	 */
	private static final EntityParticleStaticData ESD_DUST = new EntityParticleStaticData(I_ESD_DUST, 0,
			"Dust<>Пыль", I_TEX_DUST, 0, 6, 0, -1, AI_NONE, 0, 0f, 0f, -0.5f, -0.5f, 1.5f, 1f, 1f, 1f, 0.3f,
			0, 0, 0, 1, 1, 4, false, 25, 0, 2);
	/**
	 * Spark particles are used by the flash and debris spawners.
	 */
	private static final EntityParticleStaticData ESD_SPARK = new EntityParticleStaticData(I_ESD_SPARK, 0,
			"Spark<>Искра", I_TEX_SPARK, 0, 6, 0, -1, AI_NONE, 0, 0f, 0f, -2f, -2f, 2f, 4f, 4f, 2f, 0.4f,
			0, 0, 8, 1, 1, 8, false, 25, 0, 6);

	/**
	 * Only static members exist, so no instance is ever made.
	 */
	private ResourceBuilder() {}

	/**
	 * args[0] is the package folder inside the compiled classes; all output paths are built under
	 * it.
	 */
	public static void main(String[] args) throws IOException {
		// No argument check is made: starting without an argument ends with an
		// ArrayIndexOutOfBoundsException before anything is written.
		File fileBase = new File(args[0]);
		File fileGameRes = new File(fileBase, "res/GameRes");
		// GameRes must exist on disk before the next step reads it back.
		writeGameRes(fileGameRes);
		// боевой робот берёт свои данные из GameRes уже при создании
		InputStream isGameRes = new FileInputStream(fileGameRes);
		// loadData fills the singleton that entity constructors consult, so every map build has to
		// come after this call.
		GameRes.getInstance().loadData(isGameRes);
		isGameRes.close();
		// The background map is written separately from the numbered levels and is not part of the
		// aLevels array.
		writeMap(new File(fileBase, "maps/background"), buildBackground());
		// The array order decides the file numbers: index 0 is written as map01, and so on.
		GameMap[] aLevels = {buildMap01(), buildMap02(), buildMap03(), buildMap04(), buildMap05(), buildMap06(),
			buildMap07(), buildMap08(), buildMap09(), buildMap10()};
		// With %02d, i = 0 gives "maps/map01" and i = 9 gives "maps/map10".
		for (int i = 0; i < aLevels.length; i++)
			writeMap(new File(fileBase, String.format("maps/map%02d", i + 1)), aLevels[i]);
	}

	// ---------------------------------------------------------------------------------------------
	// res/GameRes

	/** Пишет res/GameRes в формате 2 (см. GameRes.loadData) */
	private static void writeGameRes(File file) throws IOException {
		// Each row pairs a texture id with its image; because the rows are Object[], the writer
		// later casts them back to Integer and BufferedImage.
		Object[][] aaoTextures = {
			{I_TEX_FLOOR, tile(new Color(0xC8BC9E), new Color(0xB0A486))},
			{I_TEX_WALL, tile(new Color(0x505058), new Color(0x303038))},
			{I_TEX_ROBOT, vehicle(new Color(0x3060D0))},
			{I_TEX_MILITARY, vehicle(new Color(0x607030))},
			{I_TEX_SHELL, disc(16, new Color(0xFFD020))},
			{I_TEX_DISKETTE, box(new Color(0x2040A0), new Color(0xE0E0E0))},
			{I_TEX_KEY, box(new Color(0xE0B020), new Color(0x806010))},
			{I_TEX_CHECKPOINT, ring(new Color(0x00B000))},
			{I_TEX_KEY_READER, ring(new Color(0x9030C0))},
			{I_TEX_TARGET, box(new Color(0xD02020), Color.WHITE)},
			{I_TEX_DOOR_CLOSED, box(new Color(0x805020), new Color(0x503010))},
			{I_TEX_DOOR_OPEN, ring(new Color(0x805020))},
			{I_TEX_WRECK, disc(40, new Color(0x404040))},
			{I_TEX_DUST, disc(6, new Color(0x908878))},
			{I_TEX_SPARK, disc(6, new Color(0xFF8000))},
		};
		// These objects are serialized in array order; the entity ids they carry are what maps and
		// map programs refer to.
		EntityStaticData[] aESDs = {ESD_ROBOT, ESD_MILITARY, ESD_SHELL, ESD_WRECK, ESD_DISKETTE, ESD_KEY,
			ESD_CHECKPOINT, ESD_KEY_READER, ESD_TARGET, ESD_DOOR, ESD_DUST, ESD_SPARK};
		// Each spawner lists the particle entity ids it emits; the debris spawner emits both
		// sparks and dust.
		ParticlesSpawnerStaticData[] aPSSDs = {
			new ParticlesSpawnerStaticData(I_PSSD_DUST, 8, 4, 1, 0, true, new int[] {I_ESD_DUST}),
			new ParticlesSpawnerStaticData(I_PSSD_FLASH, 2, 1, 1, 0, false, new int[] {I_ESD_SPARK}),
			new ParticlesSpawnerStaticData(I_PSSD_DEBRIS, 3, 1, 1, 0, false, new int[] {I_ESD_SPARK, I_ESD_DUST}),
			new ParticlesSpawnerStaticData(I_PSSD_SMOKE, 25, 25, 1, 0, true, new int[] {I_ESD_DUST}),
		};
		// Each event links spawner ids to sound ids: I_EVENT_CARGO only plays a sound, and
		// I_EVENT_DOOR_CLOSED only spawns smoke.
		EntityEvent[] aEvents = {
			new EntityEvent(I_EVENT_MOVE, new int[] {I_PSSD_DUST}, new int[] {I_SND_MOTOR}),
			new EntityEvent(I_EVENT_SHOT, new int[] {I_PSSD_FLASH}, new int[] {I_SND_SHOT}),
			new EntityEvent(I_EVENT_DESTROY, new int[] {I_PSSD_DEBRIS}, new int[] {I_SND_BLAST}),
			new EntityEvent(I_EVENT_DOOR, new int[] {I_PSSD_DUST}, new int[] {I_SND_DOOR}),
			new EntityEvent(I_EVENT_CARGO, AI_NONE, new int[] {I_SND_BEEP}),
			new EntityEvent(I_EVENT_DOOR_CLOSED, new int[] {I_PSSD_SMOKE}, AI_NONE),
		};
		// id, приоритет, зацикленность, частота тона (Гц), длительность (тактов по 40 мс)
		int[][] aaiSounds = {
			{I_SND_MOTOR, 1, 1, 110, 3},
			{I_SND_SHOT, 3, 0, 1320, 4},
			{I_SND_BLAST, 4, 0, 70, 10},
			{I_SND_DOOR, 2, 0, 330, 8},
			{I_SND_BEEP, 2, 0, 880, 2},
		};

		// Layout: format number 2, the "about" PNG, the five section counts, then the five
		// sections in the same order as the counts.
		ObjectOutputStream oos = open(file);
		oos.writeInt(2);
		oos.writeObject(about());
		// The counts come from the tables themselves, so adding a row keeps the header and the
		// body consistent.
		oos.writeInt(aaoTextures.length);
		oos.writeInt(aESDs.length);
		oos.writeInt(aPSSDs.length);
		oos.writeInt(aEvents.length);
		oos.writeInt(aaiSounds.length);
		for (Object[] aoTexture : aaoTextures) {
			// Each texture record is its id, then two ints both equal to 1, then the PNG bytes
			// written as one byte[] object.
			oos.writeInt((Integer) aoTexture[0]);
			oos.writeInt(1);
			oos.writeInt(1);
			oos.writeObject(png((BufferedImage) aoTexture[1]));
		}
		// Static data objects go out through Java serialization, so their classes must stay
		// serializable.
		for (EntityStaticData esd : aESDs)
			oos.writeObject(esd);
		for (ParticlesSpawnerStaticData pssd : aPSSDs)
			oos.writeObject(pssd);
		for (EntityEvent ee : aEvents)
			oos.writeObject(ee);
		// Each sound record is id, priority, loop flag, and the PCM bytes produced by tone from
		// the frequency and tick count.
		for (int[] aiSound : aaiSounds) {
			oos.writeInt(aiSound[0]);
			oos.writeInt(aiSound[1]);
			// Any nonzero value in the table's third column becomes true; only the motor sound
			// loops.
			oos.writeBoolean(aiSound[2] != 0);
			oos.writeObject(tone(aiSound[3], aiSound[4]));
		}
		// Closing flushes the object stream; without it the file could be truncated.
		oos.close();
	}

	/** Картинка "О программе" (и экрана загрузки) */
	private static byte[] about() throws IOException {
		// TYPE_INT_RGB has no alpha, so the whole 320x240 picture is opaque, unlike the ARGB
		// textures.
		BufferedImage bi = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = graphics(bi);
		g.setColor(new Color(0x203040));
		g.fillRect(0, 0, 320, 240);
		g.setColor(Color.WHITE);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 32));
		// The text positions are fixed pixel coordinates chosen for this size and font, with no
		// measuring.
		g.drawString("Programmind", 56, 110);
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 14));
		g.drawString("Программируй роботов", 84, 145);
		// Graphics objects are released here after drawing, and the same pattern holds in every
		// drawing helper.
		g.dispose();
		return png(bi);
	}

	/**
	 * ARGB images start fully transparent, so any pixel a helper does not paint stays see-through;
	 * ring depends on this.
	 */
	private static BufferedImage image(int iSize) {
		return new BufferedImage(iSize, iSize, BufferedImage.TYPE_INT_ARGB);
	}

	/**
	 * Antialiasing is switched on for every drawing helper; each caller must dispose the returned
	 * Graphics2D.
	 */
	private static Graphics2D graphics(BufferedImage bi) {
		Graphics2D g = bi.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		return g;
	}

	/** Клетка фона: заливка с каймой */
	private static BufferedImage tile(Color colorFill, Color colorEdge) {
		// Background cells are 64x64, the same cell size level 8 uses when it centres the view at
		// x * 64 + 32.
		BufferedImage bi = image(64);
		Graphics2D g = graphics(bi);
		g.setColor(colorFill);
		g.fillRect(0, 0, 64, 64);
		g.setColor(colorEdge);
		// drawRect(0, 0, 63, 63) covers pixels 0 through 63, so the edge runs exactly along the
		// outermost row and column.
		g.drawRect(0, 0, 63, 63);
		g.dispose();
		return bi;
	}

	/** Робот, смотрящий вверх: корпус и светлая метка спереди */
	private static BufferedImage vehicle(Color colorBody) {
		// The white triangle's apex at y = 4 sits at the top of the image, which shows the heading
		// that direction 0 ("up") means.
		BufferedImage bi = image(64);
		Graphics2D g = graphics(bi);
		g.setColor(colorBody);
		g.fillRoundRect(10, 10, 44, 46, 12, 12);
		g.setColor(Color.WHITE);
		g.fillPolygon(new int[] {32, 22, 42}, new int[] {4, 20, 20}, 3);
		g.dispose();
		return bi;
	}

	/** Квадрат с внутренним квадратом */
	private static BufferedImage box(Color colorOuter, Color colorInner) {
		// The outer square spans 12..52 and the inner one 22..42, both centred on the 64-pixel
		// cell.
		BufferedImage bi = image(64);
		Graphics2D g = graphics(bi);
		g.setColor(colorOuter);
		g.fillRect(12, 12, 40, 40);
		g.setColor(colorInner);
		g.fillRect(22, 22, 20, 20);
		g.dispose();
		return bi;
	}

	/** Кольцо по краю клетки, середина прозрачна */
	private static BufferedImage ring(Color color) {
		// The 5-pixel stroke is centred on an oval spanning 5..59, so the ring covers roughly
		// 2.5..61.5 and fits inside the cell.
		BufferedImage bi = image(64);
		Graphics2D g = graphics(bi);
		g.setColor(color);
		g.setStroke(new BasicStroke(5));
		g.drawOval(5, 5, 54, 54);
		g.dispose();
		return bi;
	}

	/** Круг диаметром iSize */
	private static BufferedImage disc(int iSize, Color color) {
		// The image is exactly iSize pixels square, so a shell is a 16-pixel texture and dust and
		// sparks are 6 pixels, not 64.
		BufferedImage bi = image(iSize);
		Graphics2D g = graphics(bi);
		g.setColor(color);
		g.fillOval(0, 0, iSize, iSize);
		g.dispose();
		return bi;
	}

	private static byte[] png(BufferedImage bi) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// ImageIO encodes the image with the standard PNG writer; the bytes are later stored as
		// one serialized byte[].
		ImageIO.write(bi, "png", baos);
		return baos.toByteArray();
	}

	/** Чистый тон: PCM 16 бит, стерео, 44100 Гц, iTicks кусков по GameRes.I_SND_BUF_SIZE байт */
	private static byte[] tone(int iFrequency, int iTicks) {
		// Each frame is 4 bytes (2 channels x 2 bytes), so dividing the total byte count by 4
		// gives the number of frames.
		int iFrames = iTicks * GameRes.I_SND_BUF_SIZE / 4;
		byte[] abData = new byte[iFrames * 4];
		for (int i = 0; i < iFrames; i++) {
			// The fade ramps linearly over 400 frames at each end; at i = 200 the factor is 0.5. A
			// tone shorter than 800 frames never reaches full volume.
			double dFade = Math.min(1.0, Math.min(i, iFrames - i) / 400.0);
			// The peak amplitude is 6000 out of the 32767 that a signed 16-bit sample allows; the
			// phase assumes 44100 frames per second.
			short sValue = (short) (6000 * dFade * Math.sin(2 * Math.PI * iFrequency * i / 44100.0));
			for (int iChannel = 0; iChannel < 2; iChannel++) {
				// Samples are stored little-endian, low byte first: 6000 is 0x1770, so it is
				// stored as 0x70 then 0x17. Both channels get the same sample.
				abData[i * 4 + iChannel * 2] = (byte) sValue;
				abData[i * 4 + iChannel * 2 + 1] = (byte) (sValue >> 8);
			}
		}
		return abData;
	}

	// ---------------------------------------------------------------------------------------------
	// Карты

	/**
	 * Карта по рисунку: '#' - стена, любой другой знак - пол. Первая строка рисунка - верхняя
	 * (y = высота - 1), последняя - нижняя (y = 0).
	 */
	private static GameMap map(String... asRows) {
		// The width comes from the first row, so all rows are expected to have that length; a
		// shorter row simply leaves its missing cells as floor.
		int iHeight = asRows.length;
		// Every cell starts as floor from MBT_FLOOR, and walls are then laid over it cell by cell.
		GameMap gameMap = new GameMap(asRows[0].length(), iHeight, MBT_FLOOR);
		// One wall type object per map, shared by all wall cells of that map.
		MapBackgroundType mbtWall = new MapBackgroundType(MBT_WALL);
		// Rows are flipped: in a 6-row picture, row 0 becomes y = 5 and row 5 becomes y = 0.
		for (int iRow = 0; iRow < iHeight; iRow++)
			for (int iX = 0; iX < asRows[iRow].length(); iX++)
				if (asRows[iRow].charAt(iX) == '#')
					gameMap.getMapCell(iX, iHeight - 1 - iRow).setBackground(new MapBackground(0, 1, mbtWall));
		// Marks the player's team so that robots created with I_PLAYER belong to the player.
		gameMap.setPlayerTeam(I_PLAYER);
		return gameMap;
	}

	/** Робот игрока; направление: 0 - вверх, 1 - влево, 2 - вниз, 3 - вправо */
	static EntityDrone robot(GameMap gameMap, int iX, int iY, int iDirection) {
		// The team is fixed to I_PLAYER. The argument false, unlike the true given to the menu's
		// self-programmed drone, goes with leaving the robot for the player to program.
		return new EntityDrone(ESD_ROBOT, gameMap, iX, iY, I_PLAYER, 100, iDirection, -1, false);
	}

	private static Entity checkpoint(GameMap gameMap, int iX, int iY) {
		// Checkpoints belong to team 0 and use -1 where targets pass their life, 100.
		return new EntityStatic(ESD_CHECKPOINT, gameMap, iX, iY, 0, -1);
	}

	/** Меню стоит над этой картой: робот с собственной программой объезжает зал */
	private static GameMap buildBackground() {
		// In this 7-row hall, the inner wall block covers x 4..8 at y = 3 and the robot starts at
		// (1,1).
		GameMap gameMap = map(
				"#############",
				"#...........#",
				"#...........#",
				"#...#####...#",
				"#...........#",
				"#...........#",
				"#############");
		// Facing right (3); it gets its own program right away, with true in the last argument,
		// unlike player robots.
		EntityDrone drone = new EntityDrone(ESD_ROBOT, gameMap, 1, 1, I_PLAYER, 100, 3, 0, true);
		// The obstacle-driven loop keeps the robot circling the hall forever, turning left at each
		// wall.
		drone.getProgKit().setProgram(program(
				"началоПрограммы",
				"  пока (истина) цикл",
				"    если (впередиПрепятствие()) тогда",
				"      повернутьНалево();",
				"    иначе",
				"      шагнуть();",
				"    конецЕсли",
				"  конецЦикла",
				"конецПрограммы"));
		// A diskette and a target are placed purely for the view; nothing in the empty map program
		// uses them.
		new EntityPickup(ESD_DISKETTE, gameMap, 6, 2, 1, -1).setQuantity(1);
		new EntityStatic(ESD_TARGET, gameMap, 10, 4, I_ENEMY, 100);
		checkpoint(gameMap, 2, 4);
		// An empty start/end program is still set, so the background map carries a map program
		// like every level.
		gameMap.getProgKit().setProgram(program("началоПрограммы", "конецПрограммы"));
		return gameMap;
	}

	/** Строка программы карты, которая печатает задание: заголовок и абзацы */
	private static String brief(String... asParagraphs) {
		// A paragraph is pasted between double quotes without escaping, so paragraphs must not
		// contain a double quote; the texts use «» instead. brief("A", "B") yields briefclear();
		// followed by one briefprint line per paragraph.
		StringBuilder sb = new StringBuilder("  briefclear();");
		for (String sParagraph : asParagraphs)
			sb.append("\n  briefprint(\"").append(sParagraph).append("\");");
		return sb.toString();
	}

	/** Строка программы карты: ждать выполнения условия цели, затем сказать об этом */
	private static String goal(String sCondition, String sMessage) {
		// goal("c", "m") yields a loop that calls wait() while c is false, followed by
		// showmessage("m").
		return "  пока (не (" + sCondition + ")) цикл\n    wait();\n  конецЦикла\n  showmessage(\"" + sMessage + "\");";
	}

	/** Текст программы из строк */
	private static String program(String... asLines) {
		// Each line gets a trailing '\n'; pieces from brief and goal already hold inner line
		// breaks.
		StringBuilder sb = new StringBuilder();
		for (String sLine : asLines)
			sb.append(sLine).append('\n');
		return sb.toString();
	}

	/** Уровень 1 «В самом начале»: доехать до контрольной точки */
	private static GameMap buildMap01() {
		// The start (1,1) and the checkpoint (5,3) are separated by a wall strip at y = 2 covering
		// x 4..6, so the robot must turn at least once.
		GameMap gameMap = map(
				"#########",
				"#.......#",
				"#.......#",
				"#...###.#",
				"#.......#",
				"#########");
		EntityDrone drone = robot(gameMap, 1, 1, 3);
		checkpoint(gameMap, 5, 3);
		// The robot's id is pasted into the program as a literal, because the map program refers
		// to entities only by number.
		gameMap.getProgKit().setProgram(program(
				"переменная целое робот = " + drone.iID + ";",
				"началоПрограммы",
				brief(
					"Уровень 1. В самом начале",
					"Щёлкните по роботу - откроется его окно. На вкладке «Программа» пишут его программу, "
						+ "на вкладке «Подпрограммы» описаны его команды. Кнопка «Запустить» запускает программу, "
						+ "кнопка «Старт / Стоп» внизу - ход игры.",
					"Программа пишется между словами началоПрограммы и конецПрограммы, "
						+ "после каждой команды ставится точка с запятой.",
					"Команды: шагнуть(); - на клетку вперёд, повернутьНалево(); и повернутьНаправо(); "
						+ "- поворот на месте.",
					"Задание: приведите робота на контрольную точку (зелёное кольцо)."),
				goal("ячейкаСодержитСущность(робот, 5, 3)", "Уровень пройден: робот на контрольной точке!"),
				"конецПрограммы"));
		return gameMap;
	}

	/** Уровень 2 «Пока что-то»: ехать, пока впереди нет препятствия */
	private static GameMap buildMap02() {
		// A one-cell-high corridor with floor at x = 1..11 and y = 1, so moving forward along x is
		// the only choice.
		GameMap gameMap = map(
				"#############",
				"#...........#",
				"#############");
		EntityDrone drone = robot(gameMap, 1, 1, 3);
		// The door appears at x = 4 + getrandomvalue(6), and the goal requires the robot to be on
		// cell x - 1, directly in front of it.
		gameMap.getProgKit().setProgram(program(
				"переменная целое робот = " + drone.iID + ", д;",
				"началоПрограммы",
				brief(
					"Уровень 2. Пока что-то",
					"Где-то впереди робота закрытая дверь, и каждый раз на новом месте.",
					"впередиПрепятствие() - истина, если перед роботом препятствие. Цикл "
						+ "пока (условие) цикл ... конецЦикла повторяет свои команды, пока условие истинно; "
						+ "не - отрицание условия.",
					"Задание: подведите робота вплотную к двери."),
				"  д = 4 + getrandomvalue(6);",
				"  spawnswitchableentity(д, 1, " + I_ESD_DOOR + ", 0, -1, 0);",
				goal("ячейкаСодержитСущность(робот, д - 1, 1)", "Уровень пройден: робот остановился у двери!"),
				"конецПрограммы"));
		return gameMap;
	}

	/** Уровень 3 «А что, если»: выбрать открытый путь */
	private static GameMap buildMap03() {
		// A vertical corridor at x = 6, covering y = 1..4, opens into a cross passage at y = 5
		// with checkpoints at both ends.
		GameMap gameMap = map(
				"#############",
				"#...........#",
				"######.######",
				"######.######",
				"######.######",
				"######.######",
				"#############");
		// The robot starts facing up (0), so it drives straight toward the cross passage.
		EntityDrone drone = robot(gameMap, 6, 1, 0);
		checkpoint(gameMap, 1, 5);
		checkpoint(gameMap, 11, 5);
		// The program blocks one side of the passage with a door: a door at x = 5 makes x = 11 the
		// goal, and a door at x = 7 makes x = 1 the goal.
		gameMap.getProgKit().setProgram(program(
				"переменная целое робот = " + drone.iID + ", х;",
				"началоПрограммы",
				brief(
					"Уровень 3. А что, если",
					"Коридор выходит в поперечный проход; одна его сторона закрыта дверью - какая, "
						+ "заранее не известно.",
					"если (условие) тогда ... иначе ... конецЕсли выполняет одно из двух. "
						+ "измеритьРасстояниеДоСтены() - сколько свободных клеток перед роботом.",
					"Задание: приведите робота на контрольную точку за открытой стороной."),
				"  если (getrandomvalue(1) == 0) тогда",
				"    spawnswitchableentity(5, 5, " + I_ESD_DOOR + ", 0, -1, 0);",
				"    х = 11;",
				"  иначе",
				"    spawnswitchableentity(7, 5, " + I_ESD_DOOR + ", 0, -1, 0);",
				"    х = 1;",
				"  конецЕсли",
				goal("ячейкаСодержитСущность(робот, х, 5)", "Уровень пройден: робот выбрал верный путь!"),
				"конецПрограммы"));
		return gameMap;
	}

	/** Уровень 4 «Посчитать что-нибудь»: отвезти дискету на столько клеток, каков её код */
	private static GameMap buildMap04() {
		// Same corridor as level 2: floor at x = 1..11, y = 1.
		GameMap gameMap = map(
				"#############",
				"#...........#",
				"#############");
		EntityDrone drone = robot(gameMap, 1, 1, 3);
		// For code н, the diskette starts at (2,1) and must end at (2 + н, 1) with the same code
		// and an empty robot. For example, н = 3 means cell (5,1).
		gameMap.getProgKit().setProgram(program(
				"переменная целое робот = " + drone.iID + ", н;",
				"началоПрограммы",
				brief(
					"Уровень 4. Посчитать что-нибудь",
					"Перед роботом дискета с кодом - числом от 2 до 6. определитьКодОбъекта() "
						+ "возвращает код предмета перед роботом, печатать(строка) пишет в окно «Сообщения», "
						+ "печататьНаКарту(X, Y, угол, цвет, строка) - в угол клетки карты (видно с сеткой).",
					"поднятьПредмет() и выложитьПредмет() берут и кладут предмет. "
						+ "Цикл для к = 0 до н цикл ... конецЦикла выполняется н раз (к = 0, 1, ..., н - 1); "
						+ "переменную к объявите: переменная целое к;",
					"Задание: отвезите дискету на столько клеток дальше её места, каков её код, "
						+ "и выложите её там."),
				"  н = 2 + getrandomvalue(4);",
				"  spawnpickup(2, 1, " + I_ESD_DISKETTE + ", н);",
				goal("ячейкаСодержитПикап(2 + н, 1, " + I_ESD_DISKETTE + ") и getpickupcode(2 + н, 1) == н "
						+ "и количествоГруза(робот) == 0", "Уровень пройден: дискета на месте!"),
				"конецПрограммы"));
		return gameMap;
	}

	/** Уровень 5 «Оптовое хранение данных»: разложить дискеты со стеллажа по ячейкам склада */
	private static GameMap buildMap05() {
		// Three inner rows: the diskettes are spawned in the top row (y = 3), the robot starts in
		// the middle row (y = 2), and the storage rings are in the bottom row (y = 1).
		GameMap gameMap = map(
				"########",
				"#......#",
				"#......#",
				"#......#",
				"########");
		// The rings at x = 2..5 are numbered 1..4 from the left, so the ring for code k sits at x
		// = 1 + k.
		EntityDrone drone = robot(gameMap, 1, 2, 3);
		for (int iX = 2; iX <= 5; iX++)
			checkpoint(gameMap, iX, 1);
		// Codes 1..4 are written in order and then shuffled by swapping each slot k, going down
		// from 3, with a random slot ж = getrandomvalue(к). The check counts rings holding the
		// right code with exactly one item, and prints only when the count changes.
		gameMap.getProgKit().setProgram(program(
				"массив целое коды[4];",
				"переменная целое робот = " + drone.iID + ", к, ж, т, готово, было;",
				"началоПрограммы",
				brief(
					"Уровень 5. Оптовое хранение данных",
					"На стеллаже (верхний ряд) четыре дискеты с кодами от 1 до 4 вперемешку. "
						+ "Склад - четыре кольца в нижнем ряду: дискета с кодом к место на к-м кольце слева.",
					"Коды удобно сначала прочитать и запомнить в массиве: массив целое коды[4]; "
						+ "коды[0] = определитьКодОбъекта(); Элементы нумеруются с 0.",
					"Задание: разложите все дискеты по своим местам на складе."),
				"  для к = 0 до 4 цикл",
				"    коды[к] = к + 1;",
				"  конецЦикла",
				"  для к = 3 уменьшатьДо 0 цикл",
				"    ж = getrandomvalue(к);",
				"    т = коды[к];",
				"    коды[к] = коды[ж];",
				"    коды[ж] = т;",
				"  конецЦикла",
				"  для к = 0 до 4 цикл",
				"    spawnpickup(2 + к, 3, " + I_ESD_DISKETTE + ", коды[к]);",
				"  конецЦикла",
				"  пока (готово < 4) цикл",
				"    wait();",
				"    готово = 0;",
				"    для к = 1 до 5 цикл",
				"      если (getpickupcode(1 + к, 1) == к и количествоГрузаВПикапе(1 + к, 1) == 1) тогда",
				"        готово = готово + 1;",
				"      конецЕсли",
				"    конецЦикла",
				"    если (готово != было) тогда",
				"      print(\"Дискет на своих местах: \" + готово);",
				"      было = готово;",
				"    конецЕсли",
				"  конецЦикла",
				"  showmessage(\"Уровень пройден: склад в порядке!\");",
				"конецПрограммы"));
		return gameMap;
	}

	/** Уровень 6 «Карта 6»: боевой робот уничтожает мишени */
	private static GameMap buildMap06() {
		// An open 9x5 floor with the military robot in the middle.
		GameMap gameMap = map(
				"###########",
				"#.........#",
				"#.........#",
				"#.........#",
				"#.........#",
				"#.........#",
				"###########");
		// The robot faces right (3), so only the target at (9,3) lies ahead. The targets at (5,5)
		// and (2,3) require turning up and left.
		EntityDroneMilitary drone = new EntityDroneMilitary(ESD_MILITARY, gameMap, 5, 3, I_PLAYER, 200, 3, -1, false);
		// The target ids are captured at creation so they can be pasted into the map program's
		// life checks.
		int[] aiTargets = {
			new EntityStatic(ESD_TARGET, gameMap, 9, 3, I_ENEMY, 100).iID,
			new EntityStatic(ESD_TARGET, gameMap, 5, 5, I_ENEMY, 100).iID,
			new EntityStatic(ESD_TARGET, gameMap, 2, 3, I_ENEMY, 100).iID};
		// Each cycle recounts the targets that still have life; a drop below the previous count
		// prints how many remain, and zero ends the level.
		gameMap.getProgKit().setProgram(program(
				"переменная целое робот = " + drone.iID + ", осталось = 3, было = 3;",
				"началоПрограммы",
				brief(
					"Уровень 6. Карта 6",
					"Это боевой робот. измеритьРасстояниеДоЦели() - расстояние до мишени в том "
						+ "направлении, куда смотрит робот, или -1, если её там нет; выстрелить() - выстрел снарядом.",
					"Мишень выдерживает два попадания и оставляет обломки.",
					"Задание: осмотритесь во все стороны и уничтожьте все мишени."),
				"  пока (осталось > 0) цикл",
				"    wait();",
				"    осталось = 0;",
				"    если (количествоЖизни(" + aiTargets[0] + ") > 0) тогда осталось = осталось + 1; конецЕсли",
				"    если (количествоЖизни(" + aiTargets[1] + ") > 0) тогда осталось = осталось + 1; конецЕсли",
				"    если (количествоЖизни(" + aiTargets[2] + ") > 0) тогда осталось = осталось + 1; конецЕсли",
				"    если (осталось < было) тогда",
				"      print(\"Мишень уничтожена. Осталось мишеней: \" + осталось);",
				"      было = осталось;",
				"    конецЕсли",
				"  конецЦикла",
				"  showmessage(\"Уровень пройден: все мишени уничтожены!\");",
				"конецПрограммы"));
		return gameMap;
	}

	/** Уровень 7 «Простой лабиринт» */
	private static GameMap buildMap07() {
		// Walls split the maze so that the robot at (1,1), facing up, has to wind through it to
		// reach (11,5).
		GameMap gameMap = map(
				"#############",
				"#.....#.....#",
				"#.###.#.###.#",
				"#.#...#...#.#",
				"#.#.#####.#.#",
				"#.#.......#.#",
				"#############");
		EntityDrone drone = robot(gameMap, 1, 1, 0);
		checkpoint(gameMap, 11, 5);
		gameMap.getProgKit().setProgram(program(
				"переменная целое робот = " + drone.iID + ";",
				"началоПрограммы",
				brief(
					"Уровень 7. Простой лабиринт",
					"Из лабиринта выводит правило правой руки: держаться правой стены - на каждом "
						+ "шаге повернуть направо, а пока впереди стена, поворачивать налево.",
					"Задание: проведите робота через лабиринт на контрольную точку."),
				goal("ячейкаСодержитСущность(робот, 11, 5)", "Уровень пройден: лабиринт позади!"),
				"конецПрограммы"));
		return gameMap;
	}

	/** Уровень 8 «Лабиринтиум»: большой лабиринт в тумане */
	private static GameMap buildMap08() {
		// 21x13 picture: cells run x 0..20 and y 0..12, which are the bounds given to
		// setrevealstate below.
		GameMap gameMap = map(
				"#####################",
				"#.#...#...#...#.....#",
				"#.#.#.#.#.#.#.#.###.#",
				"#...#...#...#.#.#...#",
				"#############.#.#####",
				"#.#.........#.#.....#",
				"#.#.###.#####.#.###.#",
				"#...#.#.#.....#...#.#",
				"#.###.#.#.#########.#",
				"#.....#.#.........#.#",
				"#####.#.#########.#.#",
				"#.....#.............#",
				"#####################");
		// Start at (1,1) in the bottom-left area; the checkpoint is at (19,11) in the top-right
		// corner.
		EntityDrone drone = robot(gameMap, 1, 1, 3);
		checkpoint(gameMap, 19, 11);
		// All cells are hidden first, then the 0..2 square around the start is shown. х and у
		// start at -1, so the first cycle always centres the view, for example at 96,96 for cell
		// (1,1). The whole map is revealed at the end.
		gameMap.getProgKit().setProgram(program(
				"переменная целое робот = " + drone.iID + ", х = -1, у = -1;",
				"началоПрограммы",
				brief(
					"Уровень 8. Лабиринтиум",
					"Большой лабиринт скрыт туманом: робот открывает клетки, по которым проходит "
						+ "и в которые упирается. Вид следует за роботом.",
					"Задание: найдите контрольную точку в дальнем углу лабиринта."),
				"  setrevealstate(ложь, 0, 0, 20, 12);",
				"  setrevealstate(истина, 0, 0, 2, 2);",
				"  пока (не ячейкаСодержитСущность(робот, 19, 11)) цикл",
				"    если (getxcoord(робот) != х или getycoord(робот) != у) тогда",
				"      х = getxcoord(робот);",
				"      у = getycoord(робот);",
				"      setviewportcentercoords(х * 64 + 32, у * 64 + 32);",
				"    конецЕсли",
				"    wait();",
				"  конецЦикла",
				"  setrevealstate(истина, 0, 0, 20, 12);",
				"  showmessage(\"Уровень пройден: Лабиринтиум покорён!\");",
				"конецПрограммы"));
		return gameMap;
	}

	/** Уровень 9 «Решения / Состояния»: ключ на кейридере открывает дверь */
	private static GameMap buildMap09() {
		// A single corridor at y = 1: the key appears at x 3 or further, the key reader is at x =
		// 7, the door at x = 8, and the checkpoint at x = 11.
		GameMap gameMap = map(
				"#############",
				"#...........#",
				"#############");
		EntityDrone drone = robot(gameMap, 1, 1, 3);
		new EntityStatic(ESD_KEY_READER, gameMap, 7, 1, 0, -1);
		// The door starts in state 0, closed and blocking, so the checkpoint can't be reached
		// until the program switches it.
		EntitySwitchable door = new EntitySwitchable(ESD_DOOR, gameMap, 8, 1, 0, -1, 0);
		checkpoint(gameMap, 11, 1);
		// The program waits until a key pickup lies on the reader cell, then removes the key and
		// calls setstate(door, 1), which selects the open texture and clip flags 0. The взят flag
		// makes "Robot взял ключ" print only once.
		gameMap.getProgKit().setProgram(program(
				"переменная целое робот = " + drone.iID + ";",
				"переменная булево взят;",
				"началоПрограммы",
				brief(
					"Уровень 9. Решения / Состояния",
					"Дверь открывается, когда на кейридер перед ней положат ключ. Ключ лежит "
						+ "впереди, на неизвестном расстоянии.",
					"измеритьРасстояниеДоОбъекта() - число свободных клеток до ближайшего предмета "
						+ "впереди; определитьТипОбъекта() - его тип (1 - контрольная точка, 2 - дверь, 3 - кейридер, "
						+ "4 - ключ, 5 - дискета, 6 - робот); ждать() - пропустить такт.",
					"Задание: возьмите ключ, положите его на кейридер и, когда дверь откроется, "
						+ "проезжайте на контрольную точку."),
				"  spawnpickup(3 + getrandomvalue(2), 1, " + I_ESD_KEY + ", 0);",
				"  пока (не ячейкаСодержитПикап(7, 1, " + I_ESD_KEY + ")) цикл",
				"    если (не взят и содержитГруз(робот, " + I_ESD_KEY + ")) тогда",
				"      print(\"Робот взял ключ\");",
				"      взят = истина;",
				"    конецЕсли",
				"    wait();",
				"  конецЦикла",
				"  removepickup(7, 1);",
				"  setstate(" + door.iID + ", 1);",
				"  print(\"Ключ принят, дверь открыта\");",
				goal("ячейкаСодержитСущность(робот, 11, 1)", "Уровень пройден: дверь открыта ключом!"),
				"конецПрограммы"));
		return gameMap;
	}

	/** Уровень 10 «17219»: два робота передают число по сети */
	private static GameMap buildMap10() {
		// Two separate corridors with no passage between them: the top one at y = 3 and the bottom
		// one at y = 1.
		GameMap gameMap = map(
				"#########",
				"#.......#",
				"#########",
				"#.......#",
				"#########");
		// The top robot's id is not kept, because the map program checks only the bottom robot.
		robot(gameMap, 1, 3, 3);
		EntityDrone droneB = robot(gameMap, 1, 1, 3);
		// Rings at x = 2..6 are numbered 1..5, so code к means x = 1 + к; for example, code 3
		// means x = 4.
		for (int iX = 2; iX <= 6; iX++)
			checkpoint(gameMap, iX, 1);
		// The level ends only after 25 consecutive cycles with the bottom robot on the right ring;
		// leaving the ring resets такты to 0.
		gameMap.getProgKit().setProgram(program(
				"переменная целое робот = " + droneB.iID + ", код, х, такты;",
				"началоПрограммы",
				brief(
					"Уровень 10. Операция «17219»",
					"Верхний робот видит дискету с кодом от 1 до 5, но выйти из своей комнаты не может. "
						+ "Нижний робот кода не видит. Роботы связаны сетью: писатьВСеть(число) и читатьИзСети() "
						+ "(пока никто не писал - 0).",
					"начатьДвижение() начинает шаг, не дожидаясь его конца, роботВДвижении() - "
						+ "истина, пока шаг не закончен; завершитьВыполнение() останавливает программу.",
					"Задание: нижний робот должен встать на кольцо с номером, равным коду "
						+ "(кольца нумеруются слева с 1), и остаться там."),
				"  код = 1 + getrandomvalue(4);",
				"  spawnpickup(2, 3, " + I_ESD_DISKETTE + ", код);",
				"  х = 1 + код;",
				"  пока (такты < 25) цикл",
				"    wait();",
				"    если (ячейкаСодержитСущность(робот, х, 1)) тогда",
				"      такты = такты + 1;",
				"    иначе",
				"      такты = 0;",
				"    конецЕсли",
				"  конецЦикла",
				"  showmessage(\"Уровень пройден: код передан!\");",
				"конецПрограммы"));
		return gameMap;
	}

	// ---------------------------------------------------------------------------------------------
	// Запись

	private static ObjectOutputStream open(File file) throws IOException {
		// Creates res/ or maps/ under the base folder as needed; both paths always have a parent
		// folder.
		file.getParentFile().mkdirs();
		return new ObjectOutputStream(new FileOutputStream(file));
	}

	/**
	 * The whole GameMap is serialized as one object, including its entities and the map program
	 * set on it.
	 */
	private static void writeMap(File file, GameMap gameMap) throws IOException {
		ObjectOutputStream oos = open(file);
		oos.writeObject(gameMap);
		oos.close();
	}
}
