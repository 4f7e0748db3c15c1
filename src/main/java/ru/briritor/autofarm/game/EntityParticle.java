/*
 * Simulates short-lived visual particles that drift across map cells. SpawnParticle creates a
 * burst of particles from an EntityParticleStaticData template, which supplies start offsets and
 * speeds that are randomized and can be rotated by direction. On every tick a particle advances
 * its animation frame, applies gravity to its vertical speed and moves by its speeds. Position is
 * kept as a cell coordinate plus an offset inside a 64-unit cell, and a particle re-registers
 * itself with a new MapCell when its offset leaves the current one. It is destroyed when its
 * lifetime or its single animation pass ends, or when it falls below height zero, and it is
 * removed when it leaves the map.
 */
package ru.briritor.autofarm.game;

import java.awt.Graphics2D;
import java.util.Random;

import ru.briritor.autofarm.sndengine.SndSource;

public class EntityParticle extends EntityActive {

    private static final long serialVersionUID = 1239308175879228393L;

    /**
     * Template for this particle; tick reads its texture, lifetime and gravity on every call.
     */
    private final EntityParticleStaticData esd;

    /**
     * Current animation frame; iCurTime counts ticks since the last frame change and is compared
     * against iTime.
     */
    private int iFrame;
    private int iCurTime;
    private int iTime;
    /**
     * Ticks left to live, counted down only when the template lifetime is positive.
     */
    private int iLifeTime;

    /**
     * Position inside the current cell, normally in [0, 64) for X and Y; Z is height above the
     * ground and must stay non-negative.
     */
    private float fXOffset;
    private float fYOffset;
    private float fZOffset;

    /**
     * Displacement per tick; X and Y speeds stay fixed after spawn, while the Z speed is reduced
     * by gravity on each tick.
     */
    private float fXSpeed;
    private float fYSpeed;
    private float fZSpeed;

    /**
     * Both are passed to the texture when drawing.
     */
    private int iDirection;
    private int iState;

    /**
     * Private, so particles are created only through SpawnParticle. The Z speed is a fresh random
     * draw from the template, while the X and Y speeds and all offsets are computed by the caller.
     */
    private EntityParticle(EntityParticleStaticData esd, GameMap gameMap, int iX, int iY, float fXSpeed, float fYSpeed, float fXOffset, float fYOffset, float fZOffset) {
        super(esd, gameMap, iX, iY, -1, -1);
        this.esd = esd;

        this.fXSpeed = fXSpeed;
        this.fYSpeed = fYSpeed;
        this.fZSpeed = esd.getZSpd();

        this.fXOffset = fXOffset;
        this.fYOffset = fYOffset;
        this.fZOffset = fZOffset;

        // Lifetime starts at the template value as it is; zero or -1 means the particle's life is
        // bound to its animation instead.
        iLifeTime = esd.getLifeTimeSrc();
    }

    @Override
    public synchronized void tick() {
        // A positive template lifetime counts down by one per tick, so lifetime 3 destroys the
        // particle on its third tick, before it moves.
        if(esd.getLifeTimeSrc() > 0 && --iLifeTime <= 0) {
            destroyEntity();
            return;
        }

        // Post-increment: the frame advances once the counter has already reached iTime, and then
        // the counter restarts.
        if(iCurTime++ >= iTime) {
            iCurTime = 0;
            iFrame++;

            int iFramesQuantity = esd.getTexture().getFramesQuantity();
            // Timed particles loop their animation; untimed ones are destroyed once the frame
            // index passes the last frame, so they end after one pass.
            if(esd.getLifeTimeSrc() > 0) {
                iFrame %= iFramesQuantity;
            } else if(iFrame >= iFramesQuantity) {
                destroyEntity();
            } else {
                iFrame %= esd.getTexture().getFramesQuantity();
            }
        }

        // Gravity is subtracted before the move, so it already affects the first step; Z speed 2
        // with gravity 0.5 raises the particle by 1.5, 1.0, 0.5 and 0, and then it sinks.
        fZSpeed -= esd.getGravity();
        fXOffset += fXSpeed;
        fYOffset += fYSpeed;
        fZOffset += fZSpeed;

        // Dropping below height zero counts as reaching the ground.
        if(fZOffset < 0) {
            destroyEntity();
            return;
        }

        // Offsets between -1 and 0 are tolerated without a cell change; anything further out is
        // re-based onto the map-wide position.
        if(fXOffset <= -1 || fXOffset >= 64 || fYOffset <= -1 || fYOffset >= 64) {
            // Shifting by 6 multiplies the cell index by 64; iX 3 with fXOffset 65.5 gives 257.5,
            // which becomes offset 1.5 in cell 4.
            float fGOffsetX = (iX << 6) + fXOffset;
            float fGOffsetY = (iY << 6) + fYOffset;

            fXOffset = fGOffsetX % 64;
            fYOffset = fGOffsetY % 64;

            // The cast binds before the shift, so the float position is truncated and then divided
            // by 64.
            int iNewX = (int) fGOffsetX >> 6;
            int iNewY = (int) fGOffsetY >> 6;

            MapCell mapCell = getGameMap().getMapCell(iNewX, iNewY);

            // A null cell means the new position is outside the map, so the particle is removed
            // instead of being moved.
            if(mapCell == null) {
                removeEntity();
            } else {
                // The old cell's registration is dropped before the new one is added; mapCell1, iX
                // and iY are updated afterwards so that they match the cell that now holds the
                // particle.
                mapCell1.removeEntity(this);
                mapCell.registerEntity(this);

                mapCell1 = mapCell;

                iX = iNewX;
                iY = iNewY;
            }
        }
    }

    @Override
    public synchronized void draw(Graphics2D g, int iScreenX, int iScreenY) {
        // Adding half a cell (32) centres the sprite. Both the Y offset and the height raise it on
        // screen: screen Y 100 with fYOffset 10 and fZOffset 5 gives 100 - 15 + 32 = 117.
        iScreenX += (int)fXOffset + 32;
        iScreenY -= (int)(fYOffset + fZOffset) - 32;

        getTexture().draw(g, iScreenX, iScreenY, iState, iFrame, iDirection);
    }

    @Override
    public void spawnParticles(int iParticleID) {
        EntityStaticData esd = GameRes.getInstance().getESD(iParticleID);
        if(esd != null && esd instanceof EntityParticleStaticData) {
            SpawnParticle((EntityParticleStaticData)esd, getGameMap(), iX, iY, (int)fXOffset, (int)fYOffset, (int) fZOffset, 0.0F, 0, 0);
        }
    }

    @Override
    public SndSource.SndCoords getSndCoords(SndSource.SndCoords coords) {
        // Map-wide position with 64 units per cell; offsets are truncated to whole units.
        int iXCoord = (iX << 6) + (int)fXOffset;
        int iYCoord = (iY << 6) + (int)fYOffset;

        // The caller's object is reused when it already holds this position, so a new SndCoords is
        // allocated only after movement or when the argument is null.
        if(coords == null || coords.getX() != iXCoord || coords.getY() != iYCoord) {
            coords = new SndSource.SndCoords(iXCoord, iYCoord);
        }

        return coords;
    }

    /**
     * @param esd - particle data
     * @param gameMap - GameMap for spawn
     * @param iBaseX - X coordinate of entity
     * @param iBaseY - Y coordinate of entity
     * @param iXOffset - X offset of entity
     * @param iYOffset - Y offset of entity
     * @param iZOffset - Z offset of entity
     * @param fSpeedUpFactor - speed factor
     * @param distance - shift of the spawn point along the direction
     * @param iDirection - direction (0..3)
     */
    static void SpawnParticle(EntityParticleStaticData esd, GameMap gameMap, int iBaseX, int iBaseY,
                                     int iXOffset, int iYOffset, int iZOffset, float fSpeedUpFactor,
                                     int distance, int iDirection) {
        if(esd == null)
            throw new NullPointerException("esd == null");

        if(gameMap == null)
            throw new NullPointerException("gameMap == null");

        if(iDirection < 0 || iDirection > 3) {
            throw new IllegalArgumentException("iDirection: 0 <= " + iDirection + " <= 3");
        }

        final int WIDTH = gameMap.getWidth();
        final int HEIGHT = gameMap.getHeight();

        // One particle is attempted per configured quantity, and each iteration draws its own
        // random offsets and speeds from the template.
        for(int i=0, q=esd.getParticlesQuantity(); i<q; i++) {
            // Working in map-wide units lets the template offset and the distance push the start
            // point into a neighbouring cell.
            int iGOffsetX = (iBaseX << 6) + iXOffset;
            int iGOffsetY = (iBaseY << 6) + iYOffset;

            // The direction picks the axis of the distance shift: 0 moves toward smaller Y, 1
            // toward smaller X, 2 toward larger Y and 3 toward larger X. Directions 1 and 3 also
            // add a fixed half-cell (32) correction.
            switch(iDirection) {
                case 1: {
                    iGOffsetX += esd.getXOffset(iDirection) - distance;
                    iGOffsetY += esd.getYOffset(iDirection) - 32;
                }
                break;
                case 2: {
                    iGOffsetX += esd.getXOffset(iDirection);
                    iGOffsetY += esd.getYOffset(iDirection) + distance;
                }
                break;
                case 3: {
                    iGOffsetX += esd.getXOffset(iDirection) + distance - 32;
                    iGOffsetY += esd.getYOffset(iDirection) + 32;
                }
                break;
                default: {
                    iGOffsetX += esd.getXOffset(iDirection);
                    iGOffsetY += esd.getYOffset(iDirection) - distance;
                }
            }

            // map cells are 64 units wide
            int iNewX = iGOffsetX >> 6;
            int iNewY = iGOffsetY >> 6;

            // A start point outside the map is skipped rather than clamped, so a burst can produce
            // fewer particles than configured; negative positions shift to negative cells and are
            // skipped here as well.
            if(iNewX < 0 || iNewX >= WIDTH || iNewY < 0 || iNewY >= HEIGHT)
                continue;

            // Masking with 63 keeps the remainder inside the cell: base cell 2 with offsets 10 and
            // 5 gives 143, which is cell 2 and offset 15. The new instance is not kept here.
            new EntityParticle(esd, gameMap, iNewX,
                    iNewY,
                    esd.getXSpd(fSpeedUpFactor, iDirection),
                    esd.getYSpd(fSpeedUpFactor, iDirection),
                    iGOffsetX & 63,
                    iGOffsetY & 63,
                    iZOffset + esd.getZOffset());
        }
    }

    /**
     * Per-type particle settings that never change, plus a private Random used to draw the spread
     * of each particle's offsets and speeds. Sampled speeds are base plus random spread plus a
     * speed-up term; sampled offsets are base plus a truncated random spread.
     */
    public static class EntityParticleStaticData extends EntityStaticData {

        private static final long serialVersionUID = -6790806808098248572L;

        /**
         * Each instance, copies included, owns its own generator, so each sampling getter can
         * return a different value on every call.
         */
        private final Random random;

        private final float fXSpdMul;
        private final float fYSpdMul;

        private final float fXSpdMax;
        private final float fYSpdMax;
        private final float fZSpdMax;

        private final float fXSpdRand;
        private final float fYSpdRand;
        private final float fZSpdRand;

        private final float fGravity;

        private final int iXOffset;
        private final int iYOffset;
        private final int iZOffset;

        private final int iXOffsetRand;
        private final int iYOffsetRand;
        private final int iZOffsetRand;

        /**
         * When set, offsets and speeds are rotated by the spawn direction; when clear, the
         * direction is ignored.
         */
        private final boolean bnUseDirection;

        /**
         * Lifetime in ticks, at least -1; zero or -1 makes particles end with their animation.
         */
        private final int iLifeTime;
        private final int iLifeTimeRand;

        private final int iParticlesQuantity;

        public EntityParticleStaticData(int iID, int iRenderEngineID,
                                        String sName,
                                        int iTextureID, int iDrawCorners,
                                        int iLayer, int iClipFlags,
                                        int iMaxDurability,
                                        int [] aiDestroyEventID,
                                        int iEntityTypeCode,
                                        float fXSpdMul,
                                        float fYSpdMul,
                                        float fXSpdMax,
                                        float fYSpdMax,
                                        float fZSpdMax,
                                        float fXSpdRand,
                                        float fYSpdRand,
                                        float fZSpdRand,
                                        float fGravity,
                                        int iXOffset,
                                        int iYOffset,
                                        int iZOffset,
                                        int iXOffsetRand,
                                        int iYOffsetRand,
                                        int iZOffsetRand,
                                        boolean bnUseDirection,
                                        int iLifeTime,
                                        int iLifeTimeRand,
                                        int iParticlesQuantity) {

            // Particle templates are passed as not clickable and with an empty damage event list.
            super(iID, false, iRenderEngineID, sName, iTextureID, iDrawCorners, iLayer, iClipFlags, iMaxDurability, 0, 0, new int[0], aiDestroyEventID, iEntityTypeCode);

            // Rules: lifetime at least -1, lifetime spread and gravity non-negative, base X and Y
            // offsets inside one cell [0, 64), and at least one particle per burst.
            if(iLifeTime < -1)
                throw new IllegalArgumentException("iLifeTime: -1 <= " + iLifeTime);

            if(iLifeTimeRand < 0)
                throw new IllegalArgumentException("iLifeTimeRand: 0 <= " + iLifeTimeRand);

            if(fGravity < 0.0f)
                throw new IllegalArgumentException("fGravity: 0.0 <= " + fGravity);

            if(iXOffset < 0 || iXOffset >= 64)
                throw new IllegalArgumentException("iXOffset: 0 <= " + iXOffset + " < 64");

            if(iYOffset < 0 || iYOffset >= 64)
                throw new IllegalArgumentException("iYOffset: 0 <= " + iYOffset + " < 64");

            if(iParticlesQuantity <= 0)
                throw new IllegalArgumentException("iParticlesQuantity: 0 < " + iParticlesQuantity);

            this.fXSpdMul = fXSpdMul;
            this.fYSpdMul = fYSpdMul;

            this.fXSpdMax = fXSpdMax;
            this.fYSpdMax = fYSpdMax;
            this.fZSpdMax = fZSpdMax;

            this.fXSpdRand = fXSpdRand;
            this.fYSpdRand = fYSpdRand;
            this.fZSpdRand = fZSpdRand;

            this.fGravity = fGravity;

            this.iXOffset = iXOffset;
            this.iYOffset = iYOffset;
            this.iZOffset = iZOffset;

            this.iXOffsetRand = iXOffsetRand;
            this.iYOffsetRand = iYOffsetRand;
            this.iZOffsetRand = iZOffsetRand;

            this.bnUseDirection = bnUseDirection;

            this.iLifeTime = iLifeTime;
            this.iLifeTimeRand = iLifeTimeRand;

            this.iParticlesQuantity = iParticlesQuantity;

            random = new Random();
        }

        /**
         * Copies every setting and repeats the same checks; the copy gets a new Random instead of
         * sharing the source's.
         */
        EntityParticleStaticData(EntityParticleStaticData copy) {
            super(copy);

            fXSpdMul = copy.fXSpdMul;
            fYSpdMul = copy.fYSpdMul;

            fXSpdMax = copy.fXSpdMax;
            fYSpdMax = copy.fYSpdMax;
            fZSpdMax = copy.fZSpdMax;


            fXSpdRand = copy.fXSpdRand;
            fYSpdRand = copy.fYSpdRand;
            fZSpdRand = copy.fZSpdRand;

            fGravity = copy.fGravity;

            iXOffset = copy.iXOffset;
            iYOffset = copy.iYOffset;
            iZOffset = copy.iZOffset;

            iXOffsetRand = copy.iXOffsetRand;
            iYOffsetRand = copy.iYOffsetRand;
            iZOffsetRand = copy.iZOffsetRand;

            bnUseDirection = copy.bnUseDirection;

            iLifeTime = copy.iLifeTime;
            iLifeTimeRand = copy.iLifeTimeRand;

            iParticlesQuantity = copy.iParticlesQuantity;

            if(iLifeTime < -1)
                throw new IllegalArgumentException("iLifeTime: -1 <= " + iLifeTime);

            if(iLifeTimeRand < 0)
                throw new IllegalArgumentException("iLifeTimeRand: 0 <= " + iLifeTimeRand);

            if(fGravity < 0.0f)
                throw new IllegalArgumentException("fGravity: 0.0 <= " + fGravity);

            if(iXOffset < 0 || iXOffset >= 64)
                throw new IllegalArgumentException("iXOffset: 0 <= " + iXOffset + " < 64");

            if(iYOffset < 0 || iYOffset >= 64)
                throw new IllegalArgumentException("iYOffset: 0 <= " + iYOffset + " < 64");

            if(iParticlesQuantity <= 0)
                throw new IllegalArgumentException("iParticlesQuantity: 0 < " + iParticlesQuantity);

            random = new Random();
        }

        public EntityStaticData getCopy() {
            return new EntityParticleStaticData(this);
        }

        /**
         * Speed is speedUp / 1024 * multiplier + random * spread + base. With direction enabled,
         * the (X, Y) speed vector turns a quarter turn per step: direction 1 uses the negated Y
         * settings, 2 the negated X settings and 3 the Y settings, while 0 or a disabled direction
         * uses the X settings. For example, speed-up 2048, multiplier 1, spread term 0 and base
         * 0.5 give 2.5.
         */
        final float getXSpd(float fSpeedUpFactor, int iDirection) {
            float fRand = random.nextFloat();

            if(bnUseDirection) {
                switch(iDirection) {
                    case 1: {
                        return -(((fSpeedUpFactor / 1024) * fYSpdMul) + (fRand * fYSpdRand) + fYSpdMax);
                    }
                    case 2: {
                        return -(((fSpeedUpFactor / 1024) * fXSpdMul) + (fRand * fXSpdRand) + fXSpdMax);
                    }
                    case 3: {
                        return (((fSpeedUpFactor / 1024) * fYSpdMul) + (fRand * fYSpdRand) + fYSpdMax);
                    }
                }
            }

            return ((fSpeedUpFactor / 1024) * fXSpdMul) + (fRand * fXSpdRand) + fXSpdMax;
        }

        /**
         * Y counterpart of getXSpd: direction 1 uses the X settings, 2 the negated Y settings and
         * 3 the negated X settings, otherwise the Y settings, so (X, Y) becomes (-Y, X), (-X, -Y)
         * and (Y, -X) for directions 1 to 3.
         */
        final float getYSpd(float fSpeedUpFactor, int iDirection) {
            float fRand = random.nextFloat();

            if(bnUseDirection) {
                switch(iDirection) {
                    case 1: {
                        return ((fSpeedUpFactor / 1024) * fXSpdMul) + (fRand * fXSpdRand) + fXSpdMax;
                    }
                    case 2: {
                        return -(((fSpeedUpFactor / 1024) * fYSpdMul) + (fRand * fYSpdRand) + fYSpdMax);
                    }
                    case 3: {
                        return -(((fSpeedUpFactor / 1024) * fXSpdMul) + (fRand * fXSpdRand) + fXSpdMax);
                    }
                    default: {
                        return ((fSpeedUpFactor / 1024) * fYSpdMul) + (fRand * fYSpdRand) + fYSpdMax;
                    }
                }
            }

            return ((fSpeedUpFactor / 1024) * fYSpdMul) + (random.nextFloat() * fYSpdRand) + fYSpdMax;
        }

        /**
         * Vertical launch speed from base up to base plus spread; it depends on neither direction
         * nor speed-up.
         */
        final float getZSpd() {
            return fZSpdMax + (random.nextFloat() * fZSpdRand);
        }


        /**
         * Unsampled configured values, for callers that need the settings rather than a random
         * draw.
         */
        public final float getXSpdSrc() {
            return fXSpdMax;
        }

        public final float getYSpdSrc() {
            return fYSpdMax;
        }

        public final float getZSpdSrc() {
            return fZSpdMax;
        }


        public final float getXSpdRandom() {
            return fXSpdRand;
        }

        public final float getYSpdRandom() {
            return fYSpdRand;
        }

        public final float getZSpdRandom() {
            return fZSpdRand;
        }


        public final float getSpeedXMult() {
            return fXSpdMul;
        }

        public final float getSpeedYMult() {
            return fYSpdMul;
        }


        public final float getGravity() {
            return fGravity;
        }


        /**
         * Particles use this both as their starting lifetime and as the switch between timed
         * lifetimes and lifetimes bound to the animation.
         */
        public final int getLifeTimeSrc() {
            return iLifeTime;
        }

        public final int getLifeTimeRandom() {
            return iLifeTimeRand;
        }

        /**
         * With direction enabled, the base offset is rotated like the speeds and a truncated
         * random part from 0 to spread - 1 is added for a positive spread: direction 0 uses X, 1
         * the negated Y, 2 the negated X and 3 Y. With direction disabled, the base X offset is
         * returned with no randomness.
         */
        final int getXOffset(int iDirection) {
            if(bnUseDirection) {
                switch(iDirection) {
                    case 0: {
                        return iXOffset + (int) (random.nextFloat() * iXOffsetRand);
                    }
                    case 1: {
                        return -iYOffset + (int) (random.nextFloat() * iYOffsetRand);
                    }
                    case 2: {
                        return -iXOffset + (int) (random.nextFloat() * iXOffsetRand);
                    }
                    case 3: {
                        return  iYOffset + (int) (random.nextFloat() * iYOffsetRand);
                    }
                }
            }

            return iXOffset;
        }

        /**
         * Y counterpart: direction 0 adds the spread to Y and 1 adds it to X, while 2 and 3
         * subtract it from the negated Y and the negated X; with direction disabled, the base Y
         * offset is returned unchanged.
         */
        final int getYOffset(int iDirection) {
            if(bnUseDirection) {
                switch(iDirection) {
                    case 0: {
                        return iYOffset + (int) (random.nextFloat() * iYOffsetRand);
                    }
                    case 1: {
                        return iXOffset + (int) (random.nextFloat() * iXOffsetRand);
                    }
                    case 2: {
                        return -iYOffset - (int) (random.nextFloat() * iYOffsetRand);
                    }
                    case 3: {
                        return -iXOffset - (int) (random.nextFloat() * iXOffsetRand);
                    }
                }
            }

            return iYOffset;
        }

        /**
         * Spawn height is the base plus a truncated random part; base 4 with spread 3 gives 4, 5
         * or 6.
         */
        final int getZOffset() {
            return iZOffset + (int) (random.nextFloat() * iZOffsetRand);
        }


        public final int getXOffsetSrc() {
            return iXOffset;
        }

        public final int getYOffsetSrc() {
            return iYOffset;
        }

        public final int getZOffsetSrc() {
            return iZOffset;
        }


        public final int getXOffsetRandom() {
            return iXOffsetRand;
        }

        public final int getYOffsetRandom() {
            return iYOffsetRand;
        }

        public final int getZOffsetRandom() {
            return iZOffsetRand;
        }

        public final boolean getUseDirection() {
            return bnUseDirection;
        }


        /**
         * Validated to be at least 1; SpawnParticle attempts this many particles per burst.
         */
        public final int getParticlesQuantity() {
            return iParticlesQuantity;
        }
    }

}
