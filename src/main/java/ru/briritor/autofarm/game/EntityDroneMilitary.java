/*
 * Military vehicle that adds nothing of its own: its constructor passes every argument unchanged
 * to EntityVehicleMilitary, so all state and behaviour come from that superclass.
 */
package ru.briritor.autofarm.game;

/**
 * Боевой робот: {@link EntityVehicleMilitary} с программой игрока.
 */
public class EntityDroneMilitary extends EntityVehicleMilitary {

    private static final long serialVersionUID = -3390516402728190245L;

    public EntityDroneMilitary(EntityVehicleMilitaryStaticData esd, GameMap gameMap, int iX, int iY, int iTeam,
            int iDurability, int iDirection, int iROMsQuantity, boolean bnAutoCompile) {
        super(esd, gameMap, iX, iY, iTeam, iDurability, iDirection, iROMsQuantity, bnAutoCompile);
    }
}
