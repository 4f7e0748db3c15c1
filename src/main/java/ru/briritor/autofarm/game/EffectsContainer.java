/*
 * Ticks a set of effects once per tick call, in insertion order, working from an array snapshot so
 * effects can be added or removed while ticking.
 */
package ru.briritor.autofarm.game;

import java.util.LinkedHashSet;

public final class EffectsContainer {

    private final LinkedHashSet<EntityEventHandle> lhsEffects;
    private EntityEventHandle[] eehs;

    public EffectsContainer() {
        lhsEffects = new LinkedHashSet<EntityEventHandle>(128);
        eehs = new EntityEventHandle[64];
    }

    public void tick() {
        // Reuses eehs when it is large enough, or keeps the larger array toArray returns.
        eehs = lhsEffects.toArray(eehs);
        for (int i = 0, z = lhsEffects.size(); i < z; i++) {
            eehs[i].tick();
            // Clears the slot so the array holds no reference to the effect.
            eehs[i] = null;
        }
    }

    public void addEffect(EntityEventHandle eeh) {
        if (eeh == null) {
            throw new NullPointerException("eeh == null");
        }
        lhsEffects.add(eeh);
    }

    public void removeEffect(EntityEventHandle eeh) {
        if (eeh == null) {
            throw new NullPointerException("eeh == null");
        }
        lhsEffects.remove(eeh);
    }
}
