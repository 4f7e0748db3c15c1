/*
 * Represents a map entity that holds a quantity of one pickup type. Amounts merge only with static
 * data equal to the pickup's own, and taking away the whole stack or more removes the entity
 * rather than leaving a zero count. The nested static data adds cargo type flags to the common
 * entity settings.
 */
package ru.briritor.autofarm.game;

public class EntityPickup extends Entity {

    private static final long serialVersionUID = 8497781310111934242L;

    private final EntityPickupStaticData esd;
    /**
     * Starts at zero; only add, remove and setQuantity change it.
     */
    private int iQuantity;

    public EntityPickup(EntityPickupStaticData esd, GameMap gameMap, int x, int y, int iTeam, int iDurability) {
        super(esd, gameMap, x, y, iTeam, iDurability);
        this.esd = esd;
    }

    /**
     * Accepts only positive amounts of an equal template and returns how much was added, otherwise
     * 0; the sum is not capped.
     */
    public int add(EntityPickupStaticData esd, int iQuantity) {
        if(esd != null && esd.equals(this.esd) && iQuantity > 0) {
            this.iQuantity += iQuantity;
            return iQuantity;
        }
        return 0;
    }

    /**
     * Subtracts only an amount strictly below the current count. Holding 5, remove(3) leaves 2,
     * while remove(5), remove(7) or a non-positive amount removes the entity and leaves the count
     * unchanged.
     */
    public void remove(int iQuantity) {
        if(iQuantity > 0 && iQuantity < this.iQuantity)
            this.iQuantity -= iQuantity;
        else
            removeEntity();
    }

    public final int getQuantity() {
        return iQuantity;
    }

    /**
     * Accepts -1 and above; anything lower throws.
     */
    public final void setQuantity(int iQuantity) {
        if(iQuantity < -1)
            throw new IllegalArgumentException("iQuantity: -1 <= " + iQuantity);

        this.iQuantity = iQuantity;
    }

    final int getPickupID() {
        return esd.getID();
    }

    public static class EntityPickupStaticData extends EntityStaticData {

        private static final long serialVersionUID = -4405188760734497762L;

        /**
         * Stored as given and kept unchanged by the copy constructor.
         */
        private final int iCargoTypeFlags;

        public EntityPickupStaticData(int iID, boolean bnClickable, int iRenderEngineID,
                                      String sName, int iTextureID, int iDrawCorners,
                                      int iLayer, int iClipFlags,
                                      int iMaxDurability, int [] aiDamageEventID, int [] aiDestroyEventID,
                                      int iEntityTypeCode, int iCargoTypeFlags) {
            super(iID, bnClickable, iRenderEngineID, sName, iTextureID, iDrawCorners, iLayer, iClipFlags, iMaxDurability, 0, 0, aiDamageEventID, aiDestroyEventID, iEntityTypeCode);
            this.iCargoTypeFlags = iCargoTypeFlags;
        }

        public EntityPickupStaticData(EntityPickupStaticData copy) {
            super(copy);
            iCargoTypeFlags = copy.iCargoTypeFlags;
        }

        public EntityStaticData getCopy() {
            return new EntityPickupStaticData(this);
        }

        public final int getCargoTypeFlags() {
            return iCargoTypeFlags;
        }
    }
}
