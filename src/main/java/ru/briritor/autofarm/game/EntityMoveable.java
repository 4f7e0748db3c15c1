/*
 * Moves map entities one grid cell at a time. initMovement starts a step. On the next tick, while
 * the phase is still zero, registerMovement checks the target cell for map edges and clip-flag
 * collisions. If the cell is free, the entity registers there too and so occupies both cells for
 * the rest of the step. Each tick adds the speed from the static data to a 16-bit phase; reaching
 * 65535 moves the entity into the target cell and calls processEndOfMovement. The same phase
 * offsets drawing, sound and particles, and the moving flag, compared with its value on the
 * previous tick, starts and stops the looping move effects.
 */
package ru.briritor.autofarm.game;

import java.awt.Graphics2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;

import ru.briritor.autofarm.sndengine.SndSource;

public abstract class EntityMoveable extends EntityActive {

    private static final long serialVersionUID = 5509822729856449538L;

    /**
     * Per-type movement data: speed, the clip flags that block this mover, and three lists of
     * event IDs fired when movement starts, continues and ends.
     */
    public static class EntityMoveableStaticData extends EntityStaticData {

        private static final long serialVersionUID = 210744188454192193L;
        private final int iSpeed;
        private final int iClipByFlags;
        private final int[] aiMoveStartEventID;
        private final int[] aiMoveEventID;
        private final int[] aiMoveEndEventID;

        /**
         * Rejects a speed of zero or less, because tick() would then never bring the phase up to
         * 65535 and a step would never finish.
         */
        EntityMoveableStaticData(int iID, boolean bnClickable, int iRenderEngineID, String sName,
                int iTextureID, int iDrawCorners, int iLayer, int iClipFlags, int iMaxDurability, int iCTDestroyed, int iCTDestroyedQuantity,
                int[] aiDamageEventID, int[] aiDestroyEventID, int iEntityTypeCode,
                int iSpeed, int iClipByFlags, int[] aiMoveStartEventID, int[] aiMoveEventID, int[] aiMoveEndEventID) {

            super(iID, bnClickable, iRenderEngineID, sName, iTextureID, iDrawCorners,
                    iLayer, iClipFlags, iMaxDurability, iCTDestroyed, iCTDestroyedQuantity,
                    aiDamageEventID, aiDestroyEventID, iEntityTypeCode);

            if (iSpeed <= 0) {
                throw new IllegalArgumentException("iSpeed: 0 < " + iSpeed);
            }

            this.iSpeed = iSpeed;
            this.iClipByFlags = iClipByFlags;
            this.aiMoveStartEventID = aiMoveStartEventID;
            this.aiMoveEventID = aiMoveEventID;
            this.aiMoveEndEventID = aiMoveEndEventID;
        }

        EntityMoveableStaticData(EntityMoveableStaticData esdOld) {
            super(esdOld);
            this.iSpeed = esdOld.iSpeed;
            this.iClipByFlags = esdOld.iClipByFlags;
            // The event-ID arrays are copied, so a copy made by getCopy can be changed without
            // touching the original's arrays.
            this.aiMoveStartEventID = Arrays.copyOf(esdOld.aiMoveStartEventID, esdOld.aiMoveStartEventID.length);
            this.aiMoveEventID = Arrays.copyOf(esdOld.aiMoveEventID, esdOld.aiMoveEventID.length);
            this.aiMoveEndEventID = Arrays.copyOf(esdOld.aiMoveEndEventID, esdOld.aiMoveEndEventID.length);

            if (iSpeed <= 0) {
                throw new IllegalArgumentException("iSpeed: 0 < " + iSpeed);
            }
        }

        @Override
        public EntityStaticData getCopy() {
            return new EntityMoveableStaticData(this);
        }

        /**
         * @return скорость (прирост фазы движения за тик)
         */
        public final int getSpeed() {
            return iSpeed;
        }

        /**
         * These bits are ANDed with the clip flags of backgrounds and entities in detectCollision;
         * any shared bit blocks movement.
         */
        public final int getClipByFlags() {
            return iClipByFlags;
        }

        public final int getMoveStartEventIDQuantity() {
            return aiMoveStartEventID.length;
        }

        /**
         * An empty list throws IllegalStateException before the index check, so callers should
         * loop up to getMoveStartEventIDQuantity() rather than probe indices.
         */
        public final int getMoveStartEventID(int iIndex) {
            if (aiMoveStartEventID.length == 0) {
                throw new IllegalStateException("aiMoveStartEventID.length == 0");
            }
            if (iIndex < 0 || iIndex >= aiMoveStartEventID.length) {
                throw new IndexOutOfBoundsException("iIndex: 0 <= " + iIndex + " < " + aiMoveStartEventID.length);
            }
            return aiMoveStartEventID[iIndex];
        }

        public final int getMoveEventIDQuantity() {
            return aiMoveEventID.length;
        }

        public final int getMoveEventID(int iIndex) {
            if (aiMoveEventID.length == 0) {
                throw new IllegalStateException("aiMoveEventID.length == 0");
            }
            if (iIndex < 0 || iIndex >= aiMoveEventID.length) {
                throw new IndexOutOfBoundsException("iIndex: 0 <= " + iIndex + " < " + aiMoveEventID.length);
            }
            return aiMoveEventID[iIndex];
        }

        public final int getMoveEndEventIDQuantity() {
            return aiMoveEndEventID.length;
        }

        public final int getMoveEndEventID(int iIndex) {
            if (aiMoveEndEventID.length == 0) {
                throw new IllegalStateException("aiMoveEndEventID.length == 0");
            }
            if (iIndex < 0 || iIndex >= aiMoveEndEventID.length) {
                throw new IndexOutOfBoundsException("iIndex: 0 <= " + iIndex + " < " + aiMoveEndEventID.length);
            }
            return aiMoveEndEventID[iIndex];
        }
    }
    /**
     * Transient: readObject fetches it again from GameRes by static-data ID instead of serializing
     * it.
     */
    private transient EntityMoveableStaticData esd;
    /**
     * Serialized with iDirection and iPhaseOfMovement; readObject requires the phase to be 0
     * whenever this is false.
     */
    boolean bnIsMoving;
    int iDirection;     // (0..3)
    int iPhaseOfMovement;  // (0..65535)
    /**
     * Target mapCell2.
     */
    private transient MapCell mapCell2;
    private transient boolean bnIsMovingPrev;  // состояние движения на предыдущем тике
    /**
     * True while the looping move effects in listEEHs are active; it changes only when the moving
     * state has stayed the same for two ticks in a row.
     */
    private transient boolean bnMoveEffectsSpawned;

    // обработчики эффектов движения (звуки и частицы), завершаются при остановке
    private transient LinkedList<EntityEventHandle> listEEHs;

    /**
     * mapCell2 stays null until registerMovement or registerEntity gives the entity a target cell.
     */
    EntityMoveable(EntityMoveableStaticData esd, GameMap gameMap, int iX, int iY, int iTeam, int iDurability, int iDirection) {
        super(esd, gameMap, iX, iY, iTeam, iDurability);
        this.esd = esd;
        this.iDirection = iDirection;
        this.iPhaseOfMovement = 0;  // не двинулись
        this.mapCell2 = null; // not used when !isMoving
        this.bnIsMovingPrev = false;
        this.bnMoveEffectsSpawned = false;
        listEEHs = new LinkedList<>();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

    /**
     * Rebuilds the transient state: a new empty handle list and esd looked up again.
     * bnIsMovingPrev and bnMoveEffectsSpawned come back false, so a moving entity restarts its
     * move effects once it has moved for one full tick.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        listEEHs = new LinkedList<EntityEventHandle>();
        if (iDirection < 0 || iDirection > 3) {
            throw new IllegalStateException("iDirection: 0 <= " + iDirection + " <= 3");
        }

        // Fails with ClassCastException if the stored ID now refers to static data that is not
        // movable.
        int iESD = getStaticDataID();
        EntityStaticData esdTemp = GameRes.getInstance().getESD(iESD);
        if (!(esdTemp instanceof EntityMoveableStaticData)) {
            throw new ClassCastException("!(esd instanceof EntityMoveableStaticData)");
        }
        esd = (EntityMoveableStaticData) esdTemp;

        if (bnIsMoving) {
            if (iPhaseOfMovement < 0 || iPhaseOfMovement >= 65536) {
                throw new IllegalStateException("isMoving == true && iPhaseOfMovement: 0 <= " + iPhaseOfMovement + " < 65536");
            }
        } else {
            if (iPhaseOfMovement != 0) {
                throw new IllegalStateException("isMoving == false && iPhaseOfMovement: 0 == " + iPhaseOfMovement);
            }
        }
    }

    /**
     * 1 при iDirection == 3, -1 при iDirection == 1, иначе 0;
     */
    int getDX() {
        // Map X grows to the right; direction 1 is left and 3 is right.
        switch (iDirection) {
            case 3:
                return 1;
            case 1:
                return -1;
            default:
                return 0;
        }
    }

    /**
     * 1 при iDirection == 0, -1 при iDirection == 2, иначе 0;
     */
    int getDY() {
        switch (iDirection) {
            case 0:
                return 1;
            case 2:
                return -1;
            default:
                return 0;
        }
    }

    /**
     * A deserialized entity that was mid-step must also occupy its target cell. The cell is worked
     * out again from the direction, and the method throws if that cell would lie outside the map.
     */
    @Override
    protected void registerEntity() {
        super.registerEntity();
        if (bnIsMoving) {
            int iX2 = iX + getDX();
            int iY2 = iY + getDY();
            GameMap gameMap = getGameMap();
            if (iX2 < 0 || iX2 >= gameMap.getWidth()) {
                throw new IllegalStateException("iX2: 0 < " + iX2 + " < " + gameMap.getWidth());
            }
            if (iY2 < 0 || iY2 >= gameMap.getHeight()) {
                throw new IllegalStateException("iY2: 0 < " + iY2 + " < " + gameMap.getHeight());
            }

            this.mapCell2 = gameMap.getMapCell(iX2, iY2);
            assert mapCell2 != null;

            // Registering in both cells during a step lets detectCollision in other movers see
            // this entity in the cell it is entering.
            this.mapCell2.registerEntity(this);   // взчимоисключающе с tick() и registerMovement()
        }
    }

    /**
     * Step timeline, for example with speed 4096: the first tick, at phase 0, reserves the target
     * cell and raises the phase to 4096; after 16 ticks it reaches 65536 and the step completes.
     */
    @Override
    public void tick() {

        if (bnIsMoving) {  // для ускорения
            // The target is reserved only at phase 0, that is, once per step, right after
            // initMovement.
            if (iPhaseOfMovement == 0) {
                registerMovement();
            }
            // registerMovement clears bnIsMoving on a collision; the phase then stays 0, which
            // keeps the readObject invariant.
            if (bnIsMoving)  // столкновение остановило движение
                iPhaseOfMovement += esd.getSpeed();
            if (iPhaseOfMovement >= 65535) {
                bnIsMoving = false;
                iPhaseOfMovement = 0;

                // The old cell is released only now, so for the whole step the entity has been
                // registered in both cells.
                mapCell1.removeEntity(this);
                mapCell1 = mapCell2;
                mapCell2 = null;

                iX += getDX();
                iY += getDY();

                updateInfoPanel();

                processEndOfMovement();

                // When render-engine bit 0x100 is clear, the animation is tied to movement and
                // goes back to frame 0 when the entity stops; frameTick follows the same rule.
                if ((esd.getRenderEngineID() & 0x100) == 0) {
                    this.setAnimFrame(0);
                }
            }
        }

        // Effects change only when the state matches the previous tick. A step that ends and a new
        // initMovement before the next tick give two mismatched ticks in a row, so the looping
        // effects keep running between cells.
        if (bnIsMoving == bnIsMovingPrev) {
            if (!bnMoveEffectsSpawned && bnIsMoving) {
                // One-shot start events are fired first; the looping handles are then created and
                // kept in listEEHs so they can be stopped later.
                final int iMoveStartEventIDQuantity = esd.getMoveStartEventIDQuantity();
                for (int i = 0; i < iMoveStartEventIDQuantity; i++) { // создание одразу звука и частиц
                    createSingleEvent(esd.getMoveStartEventID(i));
                }
                while (!listEEHs.isEmpty()) {
                    listEEHs.getLast().terminate();   // на всякий случай
                }
                final int iMoveEventIDQuantity = esd.getMoveEventIDQuantity();
                for (int i = 0; i < iMoveEventIDQuantity; i++) { // создание на будущее
                    EntityEvent entityEvent = GameRes.getInstance().getEntityEvent(esd.getMoveEventID(i));
                    // Event IDs for which GameRes returns null are skipped without error.
                    if (entityEvent != null) {  // invalid event ID
                        if (entityEvent.getSoundsQuantity() > 0) {
                            listEEHs.add(getGameMap().createSndSource(this, entityEvent.getSoundID(), true));
                        }
                        if (entityEvent.getParticleSpawnersQuantity() > 0) {
                            listEEHs.add(getGameMap().createParticlesSpawner(this, entityEvent.getParticleSpawnerID(), true));
                        }
                    }
                }
                bnMoveEffectsSpawned = true;
            } else if (bnMoveEffectsSpawned && !bnIsMoving) {
                // Fires the one-shot end events, then terminates and removes every looping handle.
                final int iMoveEndEventIDQuantity = esd.getMoveEndEventIDQuantity();
                for (int i = 0; i < iMoveEndEventIDQuantity; i++) { // создание одразу звука и частиц
                    createSingleEvent(esd.getMoveEndEventID(i));
                }
                while (!listEEHs.isEmpty()) {
                    listEEHs.removeLast().terminate();
                }
                bnMoveEffectsSpawned = false;
            }
        }
        bnIsMovingPrev = bnIsMoving;
    }

    /**
     * The particle spawner ID is resolved through getESD. The mover's speed, its in-cell offset
     * (phase >> 10, 0 to 63) and its direction go to the particle, and nothing is spawned if the
     * ID is unknown or not particle data.
     */
    @Override
    public void spawnParticles(int iParticleSpawnerID) {
        EntityStaticData esdTemp = GameRes.getInstance().getESD(iParticleSpawnerID);
        if (esdTemp != null && esdTemp instanceof EntityParticle.EntityParticleStaticData) {
            EntityParticle.SpawnParticle((EntityParticle.EntityParticleStaticData) esdTemp, getGameMap(),
                    getX(), getY(), 0, 0, 0, esd.getSpeed(), iPhaseOfMovement >> 10, getDirection());
        }
    }

    /**
     * The sound position is in cell units times 64 plus the step offset. For example, iX=2,
     * direction 3 and phase 32768 give X = 128 + 32 = 160.
     */
    @Override
    public SndSource.SndCoords getSndCoords(SndSource.SndCoords oldSnd) {
        if (!bnIsMoving) {
            return super.getSndCoords(oldSnd);
        }
        int iSndX = iX << 6;
        int iSndY = iY << 6;
        int iPhaseOfMovement2 = iPhaseOfMovement >> 10;
        switch (iDirection) {
            case 0:
                iSndY += iPhaseOfMovement2;
                break;
            case 1:
                iSndX -= iPhaseOfMovement2;
                break;
            case 2:
                iSndY -= iPhaseOfMovement2;
                break;
            default:    // case 3:
                iSndX += iPhaseOfMovement2;
                break;
        }
        // The previous object is returned when the position is unchanged, so no new SndCoords is
        // allocated while the entity stands still within a frame step.
        if (oldSnd != null && oldSnd.getX() == iSndX && oldSnd.getY() == iSndY) {
            return oldSnd;
        }
        return new SndSource.SndCoords(iSndX, iSndY);
    }

    /**
     * Reserves the neighbouring cell in the current direction. The map bounds are checked before
     * detectCollision, so getMapCell is never asked for an out-of-range cell. processCollision can
     * still receive off-map coordinates, such as X = -1.
     */
    void registerMovement() {
        GameMap gameMap = getGameMap();
        switch (iDirection) {
            // Direction 0 is "up" and increases map Y; draw() turns this into a smaller screen y.
            case 0: {    // направлен вверх
                int iY2 = iY + 1;
                if (iY2 >= gameMap.getHeight() || detectCollision(iX, iY2)) {
                    processCollision(iX, iY2);
                    bnIsMoving = false;
                    return;
                }
                MapCell mapCell = gameMap.getMapCell(iX, iY2);
                assert (mapCell != null);
                mapCell.registerEntity(this);
                mapCell2 = mapCell;
                break;
            }
            case 1: { // направлен влево
                int iX2 = iX - 1;
                if (iX2 < 0 || detectCollision(iX2, iY)) {
                    processCollision(iX2, iY);
                    bnIsMoving = false;
                    return;
                }
                MapCell mapCell = gameMap.getMapCell(iX2, iY);
                assert (mapCell != null);
                mapCell.registerEntity(this);
                mapCell2 = mapCell;
                break;
            }
            case 2: {    // направлен вниз
                int iY2 = iY - 1;
                if (iY2 < 0 || detectCollision(iX, iY2)) {
                    processCollision(iX, iY2);
                    bnIsMoving = false;
                    return;
                }
                MapCell mapCell = gameMap.getMapCell(iX, iY2);
                assert (mapCell != null);
                mapCell.registerEntity(this);
                mapCell2 = mapCell;
                break;
            }
            case 3: { // направлен вправо
                int iX2 = iX + 1;
                if (iX2 >= gameMap.getWidth() || detectCollision(iX2, iY)) {
                    processCollision(iX2, iY);
                    bnIsMoving = false;
                    return;
                }
                MapCell mapCell = gameMap.getMapCell(iX2, iY);
                assert (mapCell != null);
                mapCell.registerEntity(this);
                mapCell2 = mapCell;
                break;
            }
            default:
                throw new IllegalStateException();
        }
        // Target cells are revealed only for entities on the player's team.
        if (gameMap.getPlayerTeam() == getTeam()) {
            mapCell2.setRevealState(true);
        }
    }

    /**
     * Returns true when the cell is missing, when its background's clip flags share a bit with
     * this type's clip-by flags, or when any entity in the cell does. For example, clip-by 0b0101
     * and entity flags 0b0100 collide. The entity itself is in its own cell but is not checked
     * here, because only neighbouring cells are passed in.
     */
    protected boolean detectCollision(int iX2, int iY2) {
        GameMap gameMap = getGameMap();
        MapCell mapCell = gameMap.getMapCell(iX2, iY2);
        if (mapCell == null) {
            return true;
        }
        if ((mapCell.getBackground().getBackgroundType().getClipFlags() & esd.getClipByFlags()) != 0) {
            return true;
        }
        if (mapCell.getFirstEntity() != null) {
            Iterator<Entity> iterator = mapCell.getEntitiesIterator();
            if (iterator != null) {
                while (iterator.hasNext()) {
                    Entity entity = iterator.next();
                    if ((entity.getClipFlags() & esd.getClipByFlags()) != 0) {
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }

    protected abstract void processCollision(int iCX, int iCY);

    protected abstract void processEndOfMovement();

    /**
     * Stops the looping move effects and also leaves the target cell, so an entity removed
     * mid-step leaves no reference in either cell.
     */
    @Override
    public void removeEntity() {
        for (EntityEventHandle eeh : listEEHs) {
            eeh.terminate();
        }
        super.removeEntity();
        if (mapCell2 != null) {
            mapCell2.removeEntity(this);
        }
    }

    /**
     * The frame counter runs modulo twice the texture's frame count. With bit 0x100 set it always
     * animates; otherwise it animates only while moving and stays at 0 when idle.
     */
    @Override
    public void frameTick() {
        final int iRenderEngineID = esd.getRenderEngineID();
        final Texture texture = esd.getTexture();
        if ((iRenderEngineID & 0x100) == 0) {
            if (bnIsMoving) {
                this.iTextureFrame = (this.iTextureFrame + 1) % (texture.getFramesQuantity() << 1);
            } else {
                this.iTextureFrame = 0;
            }
        } else {
            this.iTextureFrame = (this.iTextureFrame + 1) % (texture.getFramesQuantity() << 1);
        }
    }

    @Override
    public void draw(Graphics2D g, int x, int y) {
        // The entity is drawn from the cell centre, 32 pixels in; drawCorners gets the corner
        // position back by subtracting the same 32.
        x += 32;
        y += 32;
        if (bnIsMoving) {
            // 16-bit phase shifted right by 10 gives a pixel offset of 0 to 63 along the movement
            // direction.
            final int iDelta = iPhaseOfMovement >> 10;
            switch (iDirection) {
                case 0:
                    y -= iDelta;
                    break;
                case 1:
                    x -= iDelta;
                    break;
                case 2:
                    y += iDelta;
                    break;
                case 3:
                    x += iDelta;
                    break;
                default:
                    throw new IllegalStateException();
            }
        }
        drawEntity(g, x, y, iDirection);
        if (esd.getDrawCornersFlags() != 0) {
            drawCorners(g, x - 32, y - 32);
        }
    }

    /**
     * Only sets the flag and resets the phase; the target cell is checked and reserved on the next
     * tick, since the phase is 0.
     */
    public void initMovement() {
        bnIsMoving = true;
        iPhaseOfMovement = 0;
    }

    public int getDirection() {
        return iDirection;
    }

    /**
     * Only the low two bits are kept, so 5 becomes 1 and -1 becomes 3, and the direction always
     * stays in 0 to 3.
     */
    public void setDirection(int iDirection) {
        this.iDirection = iDirection & 0x03;
    }
}
