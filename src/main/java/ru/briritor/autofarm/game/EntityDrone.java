package ru.briritor.autofarm.game;

public class EntityDrone extends EntityVehicle {

    private static final long serialVersionUID = 692805439430653930L;

    public EntityDrone(EntityVehicleStaticData esd, GameMap theField, int iX, int iY, int iTeam, int iLastAction, int iFuelLevel, int iHealth, boolean bnHasPassenger) {
        super(esd, theField, iX, iY, iTeam, iLastAction, iFuelLevel, iHealth, bnHasPassenger);
    }
}
