/*
 * An immutable value naming a player by nickname and an optional UUID, used as a lookup key.
 * Equality and hashing cover both fields, so the same nickname with and without a UUID counts as
 * two different identities.
 */
package com.norvilio.core.resolve;

import java.util.Objects;
import java.util.UUID;

/** The in-game identity of a player whose skin is wanted. */
public final class GameIdentity {

    private final String nickname;
    private final UUID uuid; // nullable (unknown)

    public GameIdentity(String nickname, UUID uuid) {
        this.nickname = nickname;
        this.uuid = uuid;
    }

    /**
     * Leaves the UUID null, so hasUuid() is false for identities built this way.
     */
    public static GameIdentity of(String nickname) {
        return new GameIdentity(nickname, null);
    }

    public String nickname() {
        return nickname;
    }

    public UUID uuid() {
        return uuid;
    }

    public boolean hasUuid() {
        return uuid != null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GameIdentity)) {
            return false;
        }
        GameIdentity that = (GameIdentity) o;
        // Objects.equals makes two null nicknames, or two null UUIDs, compare equal instead of
        // throwing.
        return Objects.equals(nickname, that.nickname) && Objects.equals(uuid, that.uuid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(nickname, uuid);
    }

    @Override
    public String toString() {
        return "GameIdentity{" + nickname + ", " + uuid + '}';
    }
}
