/*
 * Draws one text cell at a fixed offset and size inside a map: setText stores a message and
 * palette index, and draw paints it clipped to the cell over a background from a sixteen-entry
 * palette with a matching text color. The background is brightened from setText until the next
 * tick clears the change flag.
 */
package ru.briritor.autofarm.game;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;

public class MapCellText {

	private static final Font FONT = new Font("Monospaced", 0, 10);

	// Цвета ячеек
	private static final Color[] COLORS = new Color[] { new Color(0x000000),
			new Color(0xAA0000), new Color(0x00AA00), new Color(0xAA5500),
			new Color(0x0000AA), new Color(0xAA00AA), new Color(0x00AAAA),
			new Color(0xAAAAAA), new Color(0x555555), new Color(0xFF5555),
			new Color(0x55FF55), new Color(0xFFFF55), new Color(0x5555FF),
			new Color(0xFF55FF), new Color(0x55FFFF), new Color(0xFFFFFF) };

	// Цвета текста
	private static final Color[] FONTCOLORS = { new Color(0xFFFFFF),
			new Color(0xFFFFFF), new Color(0x000000), new Color(0xFFFFFF),
			new Color(0xFFFFFF), new Color(0x000000), new Color(0x000000),
			new Color(0x000000), new Color(0xFFFFFF), new Color(0x000000),
			new Color(0x000000), new Color(0x000000), new Color(0xFFFFFF),
			new Color(0x000000), new Color(0x000000), new Color(0x000000) };

	private final int iX;
	private final int iY;
	private final int iWidth;
	private final int iHeight;

	private String strMessage;
	private boolean bnMessageHasChanged;
	private int iColor;

	MapCellText(int x, int y, int width, int height)
	{
		iX = x;
		iY = y;
		iWidth = width;
		iHeight = height;
		bnMessageHasChanged = false;
		iColor = 2;
	}

	void setText(String strText, int iColorIndex)
	{
		strMessage = strText;
		bnMessageHasChanged = true;
		// Wraps the index into the palette, so 18 selects entry 2.
		iColor = iColorIndex % COLORS.length;
	}

	public void tick()
	{
		bnMessageHasChanged = false;
	}

	public void draw(Graphics2D gr, int x, int y)
	{
		// Null or empty text draws nothing, not even the background.
		if (strMessage == null || strMessage.length() <= 0)
			return;

		x += iX;
		y += iY;

		gr.setClip(x, y, iWidth, iHeight);

		if (bnMessageHasChanged)
			gr.setBackground(COLORS[iColor].brighter());
		else
			gr.setBackground(COLORS[iColor]);

		gr.clearRect(x, y, iWidth, iHeight);

		gr.setFont(FONT);
		gr.setColor(FONTCOLORS[iColor]);
		// The baseline sits one pixel above the cell's bottom edge.
		gr.drawString(strMessage, x, y + iHeight - 1);

		// Drops the clip so later drawing is not confined to this cell.
		gr.setClip(null);
	}
}
