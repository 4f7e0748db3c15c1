package ru.briritor.autofarm.game;

import java.io.Serializable;

import ru.briritor.autofarm.game.pl.Compiler;

/**
 * Interface for entities that can be programmed.
 * 
 * <p> {@link #getProgKit()} - all programmable stuff
 * <p> {@link #addNatives(ru.briritor.autofarm.game.pl.Compiler)} - add native functions for
 * some programming language
 * */
public interface IEntityProgrammable extends Serializable {
    /**
     * Returns all programmable stuff
     * @return ProgKit
     * */
    public ProgKit getProgKit();
    /**
     * Add native functions for specific programming language.
     * @param compiler Compiler
     * */
    public void addNatives(Compiler compiler);
}
