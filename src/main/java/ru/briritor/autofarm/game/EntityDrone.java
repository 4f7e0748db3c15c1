/*
 * A vehicle subtype with no behaviour of its own; the constructor passes every argument unchanged
 * to EntityVehicle.
 */
package ru.briritor.autofarm.game;

public class EntityDrone extends EntityVehicle {

    private static final long serialVersionUID = 692805439430653930L;

    public EntityDrone(EntityVehicleStaticData esd, GameMap gameMap, int iX, int iY, int iTeam, int iDurability, int iDirection, int iROMsQuantity, boolean bnAutoCompile) {
        super(esd, gameMap, iX, iY, iTeam, iDurability, iDirection, iROMsQuantity, bnAutoCompile);
    }
}
