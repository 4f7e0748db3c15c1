/*
 * Models a projectile that moves one cell at a time in a single direction. Before each step,
 * detectCollision checks the target cell: leaving the map, terrain that matches the projectile's
 * clip-by flags, or an entity of another team with matching clip flags all count as a hit, and
 * only the entity case deals direct damage. processCollision removes the projectile and applies
 * ranged damage over a diamond-shaped area that weakens away from the centre, and
 * processEndOfMovement calls it once the range is used up. The nested static data validates and
 * stores range, damage and timing settings.
 */
package ru.briritor.autofarm.game;

import java.util.Iterator;

public class EntityProjectile extends EntityMoveable {

    private static final long serialVersionUID = 5714802704131111730L;

    private final EntityProjectileStaticData esd;

    /**
     * Cells left to travel, counted down each time a move ends.
     */
    private int iRange;

    EntityProjectile(EntityProjectileStaticData esd, GameMap gameMap,
                     int iX, int iY,
                     int iTeam, int iDurability,
                     int iDirection) {

        super(esd, gameMap, iX, iY, iTeam, iDurability, iDirection);
        this.esd = esd;

        // A non-zero initial offset sets the movement phase of the first move and calls
        // registerMovement right away.
        if(esd.getInitOffset() != 0) {
            iPhaseOfMovement = esd.getInitOffset();
            registerMovement();
        }

        iRange = esd.getRange();

        bnIsMoving = true;
    }

    @Override
    protected boolean detectCollision(int x, int y) {
        GameMap gameMap = getGameMap();

        // Positions outside the map count as a collision, so projectiles stop at the edge.
        MapCell mapCell = gameMap.getMapCell(x, y);
        if(mapCell == null)
            return true;

        // Terrain blocks when its background clip flags share any bit with the projectile's
        // clip-by flags.
        if((mapCell.getBackground().getBackgroundType().getClipFlags() & esd.getClipByFlags()) != 0)
            return true;

        mapCell = gameMap.getMapCell(x, y);
        assert(mapCell != null);

        // A null iterator is treated as a cell with no entities.
        for(Iterator<Entity> iterator = mapCell.getEntitiesIterator();
            iterator == null ? false : iterator.hasNext();
           ) {

            Entity entity = iterator.next();

            // Only the first entity found with overlapping clip flags and a different team is hit
            // and takes direct damage; entities of the same team are passed.
            if((entity.getClipFlags() & esd.getClipByFlags()) != 0 && entity.getTeam() != getTeam()) {
                entity.damage(esd.getDirectDamage());

                return true;
            }
        }

        return false;
    }

    @Override
    protected void processCollision(int x, int y) {
        // The projectile removes itself first and then applies area damage around the impact cell.
        removeEntity();

        GameMap gameMap = getGameMap();

        int iDmgRadius = esd.getRangedDamageRadius();

        // Radius 0 deals no area damage, and radius 1 hits only the impact cell at full ranged
        // damage.
        if(iDmgRadius == 0) {
            return;
        } else if(iDmgRadius == 1) {
            MapCell mapCell = gameMap.getMapCell(x, y);
            if(mapCell != null)
                mapCell.damageEntities(esd.getRangedDamage());
            return;
        }

        int iDamage = esd.getRangedDamage();

        // From radius 2 up, a diamond is built in which row offset i gets half-width radius - i,
        // covering cells whose summed horizontal and vertical distance is below the radius. Radius
        // 3 with damage 100 gives 100 at the centre, 83 one cell away and 66 two cells away.
        damageLine(x, y, iDmgRadius, iDmgRadius, iDamage);

        for(int i=1; i<iDmgRadius; i++) {
            damageLine(x, y - i, iDmgRadius - i, iDmgRadius, iDamage);
            damageLine(x, y + i, iDmgRadius - i, iDmgRadius, iDamage);
        }
    }

    /**
     * Damages one row centred on x. The centre takes iDamage * (0.5 + 0.5 * r / maxR) and each
     * step sideways lowers r by one, so inside the area the damage stays above half of iDamage,
     * truncated to int.
     */
    private void damageLine(int x, int y, int r, int maxR, int iDamage) {
        GameMap gameMap = getGameMap();

        MapCell mapCell = gameMap.getMapCell(x, y);
        if(mapCell != null)
            mapCell.damageEntities((int)(iDamage * (0.5F + (0.5F * ((float)r / (float)maxR)))));

        for(int i=1; i<r; i++) {
            int iCurrentDamage = (int)(iDamage * (0.5F + (0.5F * ((float)(r - i) / (float)maxR))));

            mapCell = gameMap.getMapCell(x - i, y);
            if(mapCell != null)
                mapCell.damageEntities(iCurrentDamage);

            mapCell = gameMap.getMapCell(x + i, y);
            if(mapCell != null)
                mapCell.damageEntities(iCurrentDamage);
        }
    }

    @Override
    protected void processEndOfMovement() {
        // Pre-decrement: range 3 continues after the first and second cells and explodes at the
        // third, while range 0 or 1 explodes after the first.
        if(--iRange > 0)
            initMovement();
        else
            processCollision(iX, iY);
    }

    public static class EntityProjectileStaticData extends EntityMoveableStaticData {

        private static final long serialVersionUID = 7615317702368009872L;

        private final int iRange;

        private final int iDirectDamage;

        private final int iRangedDamage;
        private final int iRangedDamageRadius;

        /**
         * Initial movement phase, limited to 0..65535; the reload time is validated and exposed
         * through getReloadTime.
         */
        private final int iInitOffset;
        private final int iReloadTime;

        public EntityProjectileStaticData(int iID, boolean bnClickable, int iRenderEngineID,
                                          String sName, int iTextureID, int iDrawCorners,
                                          int iLayer, int iClipFlags,
                                          int iMaxDurability, int [] aiDamageEventID, int [] aiDestroyEventID,
                                          int iEntityTypeCode,
                                          int iSpeed, int iClipByFlags, int [] aiMoveStartEventID,
                                          int [] aiMoveEventID, int [] aiMoveEndEventID,
                                          int iRange, int iDirectDamage, int iRangedDamage, int iRangedDamageRadius,
                                          int iInitOffset, int iReloadTime) {

            super(iID, bnClickable, iRenderEngineID, sName, iTextureID, iDrawCorners, iLayer, iClipFlags, iMaxDurability, 0, 0, aiDamageEventID, aiDestroyEventID, iEntityTypeCode, iSpeed, iClipByFlags, aiMoveStartEventID, aiMoveEventID, aiMoveEndEventID);

            // Rules: range, area radius and reload time must be non-negative, and the initial
            // offset must lie in 0..65535; the damage values are not checked.
            if(iRange < 0)
                throw new IllegalArgumentException("iRange: 0 <= " + iRange);

            if(iRangedDamageRadius < 0)
                throw new IllegalArgumentException("iRangedDamageRaduis: 0 <= " + iRangedDamageRadius);

            if(iInitOffset < 0 || iInitOffset > 65535)
                throw new IllegalArgumentException("iInitOffset: 0 <= " + iInitOffset + " <= 65535");

            if(iReloadTime < 0)
                throw new IllegalArgumentException("iReloadTime: 0 <= " + iReloadTime);

            this.iRange = iRange;

            this.iDirectDamage = iDirectDamage;

            this.iRangedDamage = iRangedDamage;
            this.iRangedDamageRadius = iRangedDamageRadius;

            this.iInitOffset = iInitOffset;
            this.iReloadTime = iReloadTime;
        }

        EntityProjectileStaticData(EntityProjectileStaticData copy) {
            super(copy);

            iRange = copy.iRange;

            iDirectDamage = copy.iDirectDamage;

            iRangedDamage = copy.iRangedDamage;
            iRangedDamageRadius = copy.iRangedDamageRadius;

            iInitOffset = copy.iInitOffset;
            iReloadTime = copy.iReloadTime;

            // The copy repeats the checks but reports violations as IllegalStateException.
            if(iRange < 0)
                throw new IllegalStateException("iRange: 0 <= " + iRange);

            if(iRangedDamageRadius < 0)
                throw new IllegalStateException("iRangedDamageRaduis: 0 <= " + iRangedDamageRadius);

            if(iInitOffset < 0 || iInitOffset > 65535)
                throw new IllegalStateException("iInitOffset: 0 <= " + iInitOffset + " <= 65535");

            if(iReloadTime < 0)
                throw new IllegalStateException("iReloadTime: 0 <= " + iReloadTime);
        }

        public EntityStaticData getCopy() {
            return new EntityProjectileStaticData(this);
        }

        public final int getRange() {
            return iRange;
        }

        public final int getDirectDamage() {
            return iDirectDamage;
        }

        public final int getRangedDamage() {
            return iRangedDamage;
        }

        public final int getRangedDamageRadius() {
            return iRangedDamageRadius;
        }

        public final int getInitOffset() {
            return iInitOffset;
        }

        public final int getReloadTime() {
            return iReloadTime;
        }
    }
}
