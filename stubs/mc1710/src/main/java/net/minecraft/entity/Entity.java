package net.minecraft.entity;

/** Stand-in for Entity: only a type here, so a player can be one and the mixin's target too. */
public interface Entity {
}
