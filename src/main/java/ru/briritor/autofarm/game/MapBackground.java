package ru.briritor.autofarm.game;

import java.awt.Graphics2D;

/**
 * Background drawing encapsulation.
 */
public class MapBackground {
  /** Type */
  private final MapBackgroundType mbtType;
  /** Init frame.*/
  private final int iInitFrame;
  /** Single frame delay.*/
  private final int iFrameDelay;  
  
  /**
   * Standard constructor.
   * 
   * @param iInitFrame Init frame.
   * @param iFrameDelay single frame delay.
   * @param mbtType Background type
   */
  public MapBackground(int iInitFrame, int iFrameDelay, MapBackgroundType mbtType) {
    super();
    if (iInitFrame < 0)
      throw new IllegalArgumentException("iInitFrame: 0 <= " + iInitFrame);
    if (iFrameDelay <= 0)
      throw new IllegalArgumentException("iFrameDelay: 0 <= " + iFrameDelay);
    this.iInitFrame = iInitFrame;
    this.iFrameDelay = iFrameDelay;
    this.mbtType = mbtType;
  }

  /**
   * Gives init frame.
   * 
   * @return frame
   */
  final int getInitFrame() {
    return iInitFrame;
  }

  /**
   * Gives init frame delay.
   * 
   * @return frame delay
   */
  final int getFrameDelay() {
    return iFrameDelay;
  }

  /**
   * Give background type.
   * 
   * @return type
   */
  MapBackgroundType getBackgroundType() {
    return mbtType;
  }

  /**
   * Draws background in specific tick and position.
   * 
   * @param graphics Graphics object
   * @param dX X-position
   * @param dY Y-position
   * @param iTick Current tick.
   */
  public void draw(final Graphics2D graphics, final int dX, final int dY, final int iTick) {
    mbtType.draw(graphics, dX + 32, dY + 32, (iTick + iInitFrame) / iFrameDelay);
  }
}
