/*
 * Models one 64x64 map cell: an animated background, a list of entities kept in their natural sort
 * order, at most one pickup, a revealed flag and four small text labels. Methods that change or
 * read the entity list or the reveal flag are synchronized on the cell. Drawing shows either the
 * background or, for hidden cells, a black square, with grid lines and labels drawn separately.
 */
package ru.briritor.autofarm.game;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;

/**
 * Класс для создания ячеек карты.
 */

public final class MapCell {

	private static final Color GRID_COLOR = new Color(0x00, 0xC0, 0x00);

	// Фон
	private MapBackground mbBackground;

	// Объекты, находящиеся в текущей клетке
	private LinkedList<Entity> llEntities;

	// Предмет в текущей клетке
	private EntityPickup entityPickup;

	// Флаг открытости клетки
	private boolean bnIsRevealed;
	private MapCellText[] aCellText;


	public MapCell(int iInitFrame, int iFrameDelay, MapBackgroundType mbType)
	{
		llEntities = new LinkedList<Entity>();
		mbBackground = new MapBackground(iInitFrame, iFrameDelay, mbType);
		bnIsRevealed = true;

		// Four label slots, each 30x10: top-left, top-right, bottom-left and bottom-right.
		aCellText = new MapCellText[4];

		aCellText[0] = new MapCellText(2, 2, 30, 10);
		aCellText[1] = new MapCellText(33, 2, 30, 10);
		aCellText[2] = new MapCellText(2, 52, 30, 10);
		aCellText[3] = new MapCellText(33, 52, 30, 10);
	}

	/**
	 * A cell holds one pickup. Adding another first calls removeEntity on the old one, and the
	 * list is re-sorted after every add.
	 */
	synchronized void registerEntity(Entity entity)
	{
		llEntities.add(entity);

		if (entity instanceof EntityPickup)
		{
			if (entityPickup != null)
				entityPickup.removeEntity();

			entityPickup = (EntityPickup) entity;
		}

		Collections.sort(llEntities);
	}

	public synchronized void removeEntity(Entity entity)
	{
		if (entity == entityPickup)
			entityPickup = null;

		llEntities.remove(entity);
	}

	public synchronized boolean isRevealed()
	{
		return bnIsRevealed;
	}

	synchronized void setRevealState(boolean isRevealed)
	{
		bnIsRevealed = isRevealed;
	}

	/**
	 * Returns null rather than an empty iterator when there are no entities, so callers must check
	 * for null.
	 */
	Iterator<Entity> getEntitiesIterator()
	{
		if (llEntities.isEmpty())
			return null;
		else
			return llEntities.iterator();
	}

	public void drawBackground(Graphics2D gr, int x, int y, int iTickCount)
	{
		if (bnIsRevealed)
		{
			mbBackground.draw(gr, x, y, iTickCount);
		}
		else
		{
			// Hidden cells paint a black 64x64 square instead of the background.
			gr.setBackground(Color.BLACK);
			gr.clearRect(x, y, 64, 64);
		}
	}

	public void drawGrid(Graphics2D gr, int x, int y)
	{
		gr.setColor(GRID_COLOR);
		// Only the left and top edges are drawn, so neighbouring cells complete the grid.
		gr.drawLine(x, y, x, y + 64);
		gr.drawLine(x, y, x + 64, y);

		for (MapCellText cellText : aCellText)
		{
			cellText.draw(gr, x, y);
		}
	}

	void setCellText(int iID, int iColor, String strText)
	{
		// Out-of-range label ids are ignored silently.
		if (iID < 0 || iID >= aCellText.length)
			return;

		aCellText[iID].setText(strText, iColor);
	}

	void damageEntities(int iDamage)
	{
		if (llEntities.isEmpty())
			return;

		// Works on a snapshot, so the list may change while entities are damaged.
		Entity[] aEntities = new Entity[llEntities.size()];
		aEntities = llEntities.toArray(aEntities);

		for (Entity aEntity : aEntities)
		{
			aEntity.damage(iDamage);
		}
	}

	EntityPickup getPickup()
	{
		return entityPickup;
	}

	public synchronized void storeAllEntities(LinkedHashSet<Entity> lhsEntities)
	{
		if (!llEntities.isEmpty())
			lhsEntities.addAll(llEntities);
	}

	Entity getFirstEntity()
	{
		// Returns the last entity in sort order, or null if the cell is empty.
		return llEntities.peekLast();
	}

	/**
	 * Hidden cells offer nothing to click. Otherwise the result is the first entity in sort order
	 * that is clickable and has no open info window.
	 */
	public synchronized Entity getClickableEntity()
	{
		if (!bnIsRevealed)
			return null;

		Iterator<Entity> i = llEntities.iterator();
		Entity e;

		while (i.hasNext())
		{
			e = i.next();

			if (e.isClickable() && !e.hasOpenedInfoWindow())
				return e;
		}

		return null;
	}

	public synchronized Entity[] getEntities()
	{
		return llEntities.toArray(new Entity[llEntities.size()]);
	}

	public synchronized int getQuantityOfEntities()
	{
		return llEntities.size();
	}

	public void setBackground(MapBackground mb)
	{
		mbBackground = mb;
	}

	MapBackground getBackground()
	{
		return mbBackground;
	}

	public void tick()
	{
		for (MapCellText cellText : aCellText)
		{
			cellText.tick();
		}
	}

}
