package ru.briritor.autofarm.gui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JComponent;

/**
 * Выводит на экран изображение
 */
public class SHJImage extends JComponent {

	private static final long serialVersionUID = 229711218048285800L;

	/**
	 * Отображаемое изображение
	 */
	private Image image;

	/**
	 * Создаёт мини-окошко, в которое выведено изображение
	 */
	public SHJImage(Image image) {

		this.image = image;

		Dimension dimension = new Dimension(image.getWidth(this), image.getHeight(this));
		setPreferredSize(dimension);
		setMinimumSize(dimension);
	}

	/**
	 * Создаёт окошко без изображения
	 */
	public SHJImage() {}

	/**
	 * Заменяет изображение на новое и корректирует размеры, в зависимости от его ширины и высоты<br>
	 * Выполняет перерисовку!
	 */
	public void setImage(Image image) {

		this.image = image;

		Dimension dimension;

		if(image == null) {
			dimension = new Dimension(0, 0);

		} else {
			dimension = new Dimension(image.getWidth(null), image.getHeight(null));
		}

		setPreferredSize(dimension);
		setMinimumSize(dimension);

		revalidate();
		repaint();
	}

	/**
	 * Рисует изображение таким образом, чтобы оно всегда было в центре
	 */
	@Override
	public void paint(Graphics g) {

		super.paint(g);

		if(image != null) {
			g.drawImage(image, getWidth() / 2 - image.getWidth(null) / 2,
				getHeight() / 2 - image.getHeight(null) / 2,
				this);
		}
	}

}
