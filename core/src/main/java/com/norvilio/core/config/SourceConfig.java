package com.norvilio.core.config;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One loadlist source: where to get the skin, cape and elytra textures. Immutable once built.
 *
 * <p>A {@link SourceType#DIRECT} source holds URL templates (skin/cape/elytra) pointing at the asset itself; an {@link SourceType#API} source holds an
 * {@link #apiUrl()} plus {@link #jsonPaths()} telling which JSON field is the skin/cape URL. Templates and API URLs may use the
 * placeholders {@code {nickname}}, {@code {uuid}}, {@code {uuid_dashed}}.
 *
 * <p>{@link #modelName()} is the optional model hint from the source entry; {@code auto} means no hint.
 */
public final class SourceConfig {

    private final String name;
    private final SourceType type;
    private final int priority;
    private final String skinTemplate;
    private final String capeTemplate;
    private final String elytraTemplate;
    private final String modelName;
    private final String apiUrl;
    private final ApiFormat apiFormat;
    /**
     * Keys keep the order in which they were first put. Only keys set through the builder are
     * present.
     */
    private final Map<String, String> jsonPaths;

    private SourceConfig(Builder b) {
        this.name = b.name;
        this.type = b.type;
        this.priority = b.priority;
        this.skinTemplate = b.skinTemplate;
        this.capeTemplate = b.capeTemplate;
        this.elytraTemplate = b.elytraTemplate;
        this.modelName = b.modelName;
        this.apiUrl = b.apiUrl;
        this.apiFormat = b.apiFormat;
        // The map is copied before being wrapped, so builder changes after build do not reach this
        // instance.
        this.jsonPaths = Collections.unmodifiableMap(new LinkedHashMap<>(b.jsonPaths));
    }

    public String name() {
        return name;
    }

    public SourceType type() {
        return type;
    }

    public int priority() {
        return priority;
    }

    public String skinTemplate() {
        return skinTemplate;
    }

    public String capeTemplate() {
        return capeTemplate;
    }

    public String elytraTemplate() {
        return elytraTemplate;
    }

    /**
     * Null when the source entry has no model key. The string "auto" is passed through unchanged.
     */
    public String modelName() {
        return modelName;
    }

    public String apiUrl() {
        return apiUrl;
    }

    public ApiFormat apiFormat() {
        return apiFormat;
    }

    /** Dot-separated field path per key: {@code skin}, {@code cape}, {@code elytra}, {@code model}. Unmodifiable. */
    public Map<String, String> jsonPaths() {
        return jsonPaths;
    }

    public static Builder builder(String name) {
        return new Builder(name);
    }

    /** Mutable builder. Defaults to a DIRECT source at priority 100. */
    public static final class Builder {
        /**
         * The name is fixed when the builder is created. ConfigLoader supplies "source" when the
         * entry has no name.
         */
        private final String name;
        private SourceType type = SourceType.DIRECT;
        private int priority = 100;
        private String skinTemplate;
        private String capeTemplate;
        private String elytraTemplate;
        private String modelName;
        private String apiUrl;
        /**
         * These defaults match the fallbacks ConfigLoader uses for a missing type, priority or
         * format.
         */
        private ApiFormat apiFormat = ApiFormat.JSON;
        private final Map<String, String> jsonPaths = new LinkedHashMap<>();

        private Builder(String name) {
            this.name = name;
        }

        public Builder type(SourceType v) {
            this.type = v;
            return this;
        }

        public Builder priority(int v) {
            this.priority = v;
            return this;
        }

        public Builder skinTemplate(String v) {
            this.skinTemplate = v;
            return this;
        }

        public Builder capeTemplate(String v) {
            this.capeTemplate = v;
            return this;
        }

        public Builder elytraTemplate(String v) {
            this.elytraTemplate = v;
            return this;
        }

        public Builder modelName(String v) {
            this.modelName = v;
            return this;
        }

        public Builder apiUrl(String v) {
            this.apiUrl = v;
            return this;
        }

        public Builder apiFormat(ApiFormat v) {
            this.apiFormat = v;
            return this;
        }

        public Builder jsonPath(String field, String path) {
            // A null field or path is ignored and keeps any earlier entry. Re-putting a field
            // replaces its path but keeps its original position.
            if (field != null && path != null) {
                jsonPaths.put(field, path);
            }
            return this;
        }

        /**
         * No cross-check is made: a DIRECT source may lack templates and an API source may lack a
         * URL.
         */
        public SourceConfig build() {
            return new SourceConfig(this);
        }
    }
}
