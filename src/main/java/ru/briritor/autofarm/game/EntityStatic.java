/*
 * Plain map entity that adds nothing to the shared Entity setup.
 */
package ru.briritor.autofarm.game;

public class EntityStatic extends Entity {

    private static final long serialVersionUID = 3216600558323810173L;

    public EntityStatic(EntityStaticData esd, GameMap gameMap, int x, int y, int iTeam, int iDurability) {
        super(esd, gameMap, x, y, iTeam, iDurability);
    }
}
