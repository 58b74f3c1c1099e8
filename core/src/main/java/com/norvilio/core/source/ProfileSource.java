package com.norvilio.core.source;

import com.norvilio.core.resolve.GameIdentity;
import com.norvilio.core.resolve.UserProfile;

/** One mirror: resolves a {@link GameIdentity} into a {@link UserProfile}. */
public interface ProfileSource {
    /**
     * Both implementations here return the configured name.
     */
    String name();
    /** Ascending: 0 is the first one asked. */
    int priority();
    /**
     * Resolves the identity into asset URLs.
     *
     * @return a profile (possibly {@linkplain UserProfile#isEmpty() empty});
     *         an empty profile means "no skin here".
     * @throws Exception on network / parse failure; the resolver treats it as a
     *         miss and moves to the next source.
     */
    UserProfile resolve(GameIdentity id) throws Exception;
}
