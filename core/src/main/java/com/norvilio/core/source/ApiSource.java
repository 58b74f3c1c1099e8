package com.norvilio.core.source;

import com.norvilio.core.config.SourceConfig;
import com.norvilio.core.http.HttpClient;
import com.norvilio.core.resolve.GameIdentity;
import com.norvilio.core.resolve.UserProfile;
import com.norvilio.core.skin.SkinModel;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Loadlist entry fetched over HTTP. Response format:
 *  - JSON: read the skin/cape/elytra/model via the configured jsonPaths.
 *  - TEXT: the body is the skin URL itself (the model comes from the config).
 *  - REDIRECT: the API URL is never fetched; it is used directly as the
 *    skin location.
 */
public final class ApiSource implements ProfileSource {
    private final SourceConfig config;
    private final HttpClient http;

    public ApiSource(SourceConfig config, HttpClient http) {
        this.config = config;
        this.http = http;
    }

    @Override public String name() { return config.name(); }
    @Override public int priority() { return config.priority(); }

    @Override
    public UserProfile resolve(GameIdentity id) throws Exception {
        // A template needing a UUID the identity lacks expands to null, so no request is made and
        // the source reports an empty profile. HTTP and parse exceptions propagate to the
        // resolver, which skips this source.
        String url = UrlTemplate.expand(config.apiUrl(), id);
        if (url == null || url.isEmpty()) return UserProfile.empty();
        switch (config.apiFormat()) {
            case REDIRECT:
                // The API URL itself serves the skin.
                return new UserProfile(url, null, null, SkinModel.fromName(config.modelName()));
            case TEXT: {
                // A whitespace-only body counts as no skin.
                String skin = http.getText(url).trim();
                if (skin.isEmpty()) return UserProfile.empty();
                return new UserProfile(skin, null, null, SkinModel.fromName(config.modelName()));
            }
            default:
                return parseJson(http.getText(url));
        }
    }

    /**
     * A root that parses but is not an object, such as an array, yields an empty profile. A
     * jsonPaths entry that is absent reads as null.
     */
    private UserProfile parseJson(String body) {
        JsonElement rootEl = new JsonParser().parse(body);
        if (!rootEl.isJsonObject()) return UserProfile.empty();
        JsonObject root = rootEl.getAsJsonObject();

        String skin = JsonPath.getString(root, config.jsonPaths().get("skin"));
        String cape = JsonPath.getString(root, config.jsonPaths().get("cape"));
        String elytra = JsonPath.getString(root, config.jsonPaths().get("elytra"));
        String modelStr = JsonPath.getString(root, config.jsonPaths().get("model"));
        SkinModel apiModel = modelStr != null ? SkinModel.fromName(modelStr) : null;
        // Config model is the fallback when the response does not declare one.
        SkinModel model = apiModel != null ? apiModel : SkinModel.fromName(config.modelName());
        return new UserProfile(skin, cape, elytra, model);
    }
}
