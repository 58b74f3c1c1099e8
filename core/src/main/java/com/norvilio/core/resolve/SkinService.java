package com.norvilio.core.resolve;

import com.norvilio.core.config.SkinConfig;
import com.norvilio.core.http.AssetLoader;
import com.norvilio.core.io.Sha1Hash;
import com.norvilio.core.platform.LiveTexture;
import com.norvilio.core.platform.Platform;
import com.norvilio.core.platform.ResolvedSkin;
import com.norvilio.core.platform.SkinAnimator;
import com.norvilio.core.skin.PreparedTexture;
import com.norvilio.core.skin.SkinEra;
import com.norvilio.core.skin.SkinModel;
import com.norvilio.core.skin.TexturePreparer;
import com.norvilio.core.source.ProfileResolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * The shared, presentation-free core. For each requested {@link GameIdentity}: resolve that
 * player's {@link UserProfile}, fetch + prepare the skin/cape/elytra on the worker, upload the
 * textures on the render thread, and publish an immutable {@link ResolvedSkin}. Textures are
 * deduplicated across players by source URL and reference-counted, so players with the same
 * skin share one texture. Animation is driven by a client-tick hook; a static texture is
 * uploaded once and never touched again.
 *
 * <p>Entry state is keyed by {@link GameIdentity}. Texture creation, release and animation run
 * on the render thread.
 */
public final class SkinService {

    private final Platform platform;
    private final SkinConfig config;
    private final ProfileResolver profiles;
    private final AssetLoader assets;
    private final TexturePreparer preparer;
    private final Executor worker;
    /**
     * Touched from the callers of request and resolved and from the render thread, so it must be
     * concurrent.
     */
    private final Map<GameIdentity, Entry> entries = new ConcurrentHashMap<>();
    /**
     * Keyed by source URL. Each refCount equals the number of times that URL appears across all
     * entries' heldUrls.
     */
    private final Map<String, Shared> textures = new HashMap<>(); // accessed on the render thread only

    public SkinService(Platform platform, SkinConfig config, ProfileResolver profiles,
                       AssetLoader assets, Executor worker, SkinEra era) {
        this.platform = platform;
        this.config = config;
        this.profiles = profiles;
        this.assets = assets;
        this.preparer = new TexturePreparer(config.hdMaxResolution(), config.enableAnimation(), era);
        this.worker = worker;
        platform.registerClientTick(this::tick);
    }

    /** The resolved textures for a player, or null while still loading (or unknown). */
    public ResolvedSkin resolved(GameIdentity identity) {
        Entry entry = entries.get(identity);
        // Null both before request and between request and install, since a new Entry starts with
        // no snapshot.
        return entry == null ? null : entry.resolved;
    }

    /** Begin resolving this player. No-op once already requested. */
    public void request(GameIdentity identity) {
        // putIfAbsent lets only one of several concurrent requests start a load.
        Entry entry = new Entry();
        if (entries.putIfAbsent(identity, entry) == null) {
            worker.execute(() -> load(identity, entry));
        }
    }

    /** Release this player's textures and forget them. */
    public void forget(GameIdentity identity) {
        // Removal and release run together on the render thread, which owns the texture map. An
        // install that arrives afterwards finds its entry gone and does nothing.
        platform.runOnRenderThread(() -> {
            Entry entry = entries.remove(identity);
            if (entry != null) {
                for (String url : entry.heldUrls) {
                    release(url);
                }
            }
        });
    }

    /** Discard and re-resolve this player. */
    public void reload(GameIdentity identity) {
        forget(identity);
        // Request only after the removal ran, or the old entry would swallow the request.
        platform.runOnRenderThread(() -> request(identity));
    }

    // ---- worker: resolve + prepare, no GPU ----

    private void load(GameIdentity identity, Entry entry) {
        // The result is dereferenced below, so the resolver must return a profile, such as
        // UserProfile.empty(), and never null.
        UserProfile profile = profiles.resolve(identity);

        // A disabled slot is never fetched. A failed fetch or prepare also gives null and leaves
        // only that slot empty.
        PreparedTexture skin = config.enableSkin()
                ? prepareSkin(profile.skinUrl(), profile.model()) : null;
        PreparedTexture cape = config.enableCape() ? prepareTexture(profile.capeUrl()) : null;
        PreparedTexture elytra = config.enableElytra() ? prepareTexture(profile.elytraUrl()) : null;

        // The prepared skin's model wins, then the profile's, then wide.
        SkinModel model = skin != null && skin.model() != null ? skin.model()
                : profile.model() != null ? profile.model() : SkinModel.WIDE;

        // URLs travel with the prepared data because the render thread dedups textures by URL.
        Loaded loaded = new Loaded(profile.skinUrl(), skin, profile.capeUrl(), cape,
                profile.elytraUrl(), elytra, model);
        // The entry may already be forgotten, or replaced by a reload, by the time this runs;
        // install checks for that.
        platform.runOnRenderThread(() -> install(identity, entry, loaded));
    }

    private PreparedTexture prepareSkin(String url, SkinModel requested) {
        byte[] data = fetch(url);
        if (data == null) {
            return null;
        }
        try {
            return preparer.prepareSkin(data, requested);
        } catch (RuntimeException e) { // a broken skin must not affect anything else
            return null;
        }
    }

    private PreparedTexture prepareTexture(String url) {
        byte[] data = fetch(url);
        if (data == null) {
            return null;
        }
        try {
            return preparer.prepareTexture(data);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private byte[] fetch(String url) {
        // A null URL means the profile has no such texture, so no load is attempted.
        if (url == null) {
            return null;
        }
        try {
            return assets.load(url);
        } catch (Exception e) { // offline / missing texture is an expected outcome
            return null;
        }
    }

    // ---- render thread: create/reuse shared textures ----

    private void install(GameIdentity identity, Entry entry, Loaded loaded) {
        if (entries.get(identity) != entry) {
            return; // forgotten (or reloaded) before it resolved
        }
        // Each successful acquire appends its URL here, and forget later releases each listed URL
        // once.
        List<String> held = new ArrayList<>();
        Object skinId = acquire(loaded.skinUrl, loaded.skin, held);
        Object capeId = acquire(loaded.capeUrl, loaded.cape, held);
        Object elytraId = acquire(loaded.elytraUrl, loaded.elytra, held);
        entry.heldUrls = held;
        // Published last, through the volatile field, so readers on other threads see the finished
        // snapshot.
        entry.resolved = new ResolvedSkin(skinId, capeId, elytraId, loaded.model);
    }

    private Object acquire(String url, PreparedTexture prepared, List<String> held) {
        // A missing URL or a failed or disabled preparation yields no id and holds no reference.
        if (url == null || prepared == null) {
            return null;
        }
        // The first player with this URL creates the texture at its prepared size. Later players
        // reuse it, and their own prepared data is discarded.
        Shared shared = textures.get(url);
        if (shared == null) {
            LiveTexture texture = platform.createLiveTexture(Sha1Hash.hex(url),
                    prepared.timeline().width(), prepared.timeline().height());
            shared = new Shared(new SkinAnimator(prepared.timeline(), texture, platform.nowNanos()));
            textures.put(url, shared);
        }
        // Counted once per acquire, so one player holding the same URL in two slots counts twice
        // and is released twice.
        shared.refCount++;
        held.add(url);
        return shared.animator.textureId();
    }

    private void release(String url) {
        Shared shared = textures.get(url);
        if (shared == null) {
            return;
        }
        // The texture is closed and dropped when the last holder releases it. A later acquire of
        // the same URL creates a fresh one.
        if (--shared.refCount <= 0) {
            shared.animator.close();
            textures.remove(url);
        }
    }

    /** The shared client-tick hook: drives every shared texture (a static one does nothing). */
    private void tick() {
        // One timestamp for all animators keeps every shared texture on the same tick time.
        long now = platform.nowNanos();
        for (Shared shared : textures.values()) {
            shared.animator.tick(now);
        }
    }

    /** Per-player state: the published snapshot + which shared textures it holds. */
    private static final class Entry {
        /**
         * Volatile because it is written on the render thread and read by resolved() from any
         * thread.
         */
        volatile ResolvedSkin resolved;
        List<String> heldUrls = new ArrayList<>();
    }

    /** One GPU texture shared across players, refcounted by URL. */
    private static final class Shared {
        final SkinAnimator animator;
        /**
         * Acquires not yet matched by a release. Touched on the render thread only.
         */
        int refCount;

        Shared(SkinAnimator animator) {
            this.animator = animator;
        }
    }

    /** Worker hand-off: prepared textures awaiting GPU upload. */
    private static final class Loaded {
        final String skinUrl;
        final PreparedTexture skin;
        final String capeUrl;
        final PreparedTexture cape;
        final String elytraUrl;
        final PreparedTexture elytra;
        final SkinModel model;

        Loaded(String skinUrl, PreparedTexture skin, String capeUrl, PreparedTexture cape,
               String elytraUrl, PreparedTexture elytra, SkinModel model) {
            this.skinUrl = skinUrl;
            this.skin = skin;
            this.capeUrl = capeUrl;
            this.cape = cape;
            this.elytraUrl = elytraUrl;
            this.elytra = elytra;
            this.model = model;
        }
    }
}
