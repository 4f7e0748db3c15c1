/*
 * Defines a contract of two no-argument, no-result callbacks: tick and terminate.
 */
package ru.briritor.autofarm.game;

public interface EntityEventHandle {

    void tick();
    void terminate();
}
