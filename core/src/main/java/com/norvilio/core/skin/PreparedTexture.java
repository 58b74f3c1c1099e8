package com.norvilio.core.skin;

import com.norvilio.core.anim.FrameTimeline;

/** A skin/cape/elytra texture prepared off-thread, ready for the render thread to upload. */
public final class PreparedTexture {

    private final FrameTimeline timeline;
    private final SkinModel model;

    /**
     * TexturePreparer gives skins a non-null model and capes and elytras null; SkinService uses
     * that to pick the model.
     */
    public PreparedTexture(FrameTimeline timeline, SkinModel model) {
        this.timeline = timeline;
        this.model = model;
    }

    public FrameTimeline timeline() {
        return timeline;
    }

    /** The skin model, or null for non-skin (cape/elytra) textures. */
    public SkinModel model() {
        return model;
    }
}
