package com.eltavik.service.player;

public interface Player$RendererBuilder {
    /**
     * Results go to callback2. Once the internal callback is cancelled, it ignores them.
     */
    void buildRenderers(com.eltavik.service.player.Player callback, Player$RendererBuilderCallback callback2);
}
