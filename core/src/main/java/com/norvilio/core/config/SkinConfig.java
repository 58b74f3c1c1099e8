package com.norvilio.core.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The fully-resolved mod configuration: the global toggles/limits and the priority-ordered loadlist of sources.
 *
 * <p>SkinsAndCapes is gated on the loadlist, not on a single URL: while {@link #loadlist()} is empty the mod changes nothing and just keeps vanilla
 * skins. A missing or malformed key in the parsed JSON falls back to its default, so a fresh install parses to {@link #defaults()}.
 *
 * <p>Immutable once built. It carries no Minecraft references so it lives in the pure core.
 */
public final class SkinConfig {

    private final boolean enableSkin;
    private final boolean enableCape;
    private final boolean enableElytra;
    private final boolean enableAnimation;
    private final int cacheTtlSeconds;
    private final int assetCacheDays;
    private final int hdMaxResolution;
    private final String userAgent;
    /**
     * Holds null when no URL is configured, never an empty string when built by ConfigLoader.
     */
    private final String loadlistUrl;
    /**
     * Sources stay in insertion order. This class never sorts or deduplicates them.
     */
    private final List<SourceConfig> loadlist;

    /**
     * Numeric limits are stored as given. Zero or negative TTL, cache days or resolution are not
     * rejected here.
     */
    private SkinConfig(Builder b) {
        this.enableSkin = b.enableSkin;
        this.enableCape = b.enableCape;
        this.enableElytra = b.enableElytra;
        this.enableAnimation = b.enableAnimation;
        this.cacheTtlSeconds = b.cacheTtlSeconds;
        this.assetCacheDays = b.assetCacheDays;
        this.hdMaxResolution = b.hdMaxResolution;
        this.userAgent = b.userAgent;
        this.loadlistUrl = b.loadlistUrl;
        // The list is copied before being wrapped, so later addSource calls on the same builder
        // cannot change a config that is already built.
        this.loadlist = Collections.unmodifiableList(new ArrayList<>(b.loadlist));
    }

    public boolean enableSkin() {
        return enableSkin;
    }

    public boolean enableCape() {
        return enableCape;
    }

    public boolean enableElytra() {
        return enableElytra;
    }

    public boolean enableAnimation() {
        return enableAnimation;
    }

    public int cacheTtlSeconds() {
        return cacheTtlSeconds;
    }

    public int assetCacheDays() {
        return assetCacheDays;
    }

    public int hdMaxResolution() {
        return hdMaxResolution;
    }

    public String userAgent() {
        return userAgent;
    }

    /** Optional remote loadlist URL, or null when none is configured. */
    public String loadlistUrl() {
        return loadlistUrl;
    }

    /** Priority-ordered sources, unmodifiable. Empty means the mod is inactive (vanilla skins kept). */
    public List<SourceConfig> loadlist() {
        return loadlist;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Equivalent to parsing the first-run document: the loadlist is empty, so the mod stays
     * inactive.
     */
    public static SkinConfig defaults() {
        return builder().build();
    }

    /** Mutable builder. Defaults mirror the JSON first-run default. */
    public static final class Builder {
        /**
         * These defaults must match the fallbacks in ConfigLoader.parse and the values in its
         * DEFAULT_JSON.
         */
        private boolean enableSkin = true;
        private boolean enableCape = true;
        private boolean enableElytra = false;
        private boolean enableAnimation = true;
        private int cacheTtlSeconds = 90;
        private int assetCacheDays = 30;
        private int hdMaxResolution = 512;
        private String userAgent = "SkinsAndCapes";
        private String loadlistUrl;
        private final List<SourceConfig> loadlist = new ArrayList<>();

        public Builder enableSkin(boolean v) {
            this.enableSkin = v;
            return this;
        }

        public Builder enableCape(boolean v) {
            this.enableCape = v;
            return this;
        }

        public Builder enableElytra(boolean v) {
            this.enableElytra = v;
            return this;
        }

        public Builder enableAnimation(boolean v) {
            this.enableAnimation = v;
            return this;
        }

        public Builder cacheTtlSeconds(int v) {
            this.cacheTtlSeconds = v;
            return this;
        }

        public Builder assetCacheDays(int v) {
            this.assetCacheDays = v;
            return this;
        }

        public Builder hdMaxResolution(int v) {
            this.hdMaxResolution = v;
            return this;
        }

        public Builder userAgent(String v) {
            this.userAgent = v;
            return this;
        }

        public Builder loadlistUrl(String v) {
            this.loadlistUrl = v;
            return this;
        }

        /**
         * Duplicates and null are accepted as they are and kept in call order.
         */
        public Builder addSource(SourceConfig source) {
            this.loadlist.add(source);
            return this;
        }

        /**
         * The builder may be reused. Each build snapshots the sources added so far.
         */
        public SkinConfig build() {
            return new SkinConfig(this);
        }
    }
}
