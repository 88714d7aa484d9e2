package com.eltavik.service.player;

public interface Player$RendererBuilder {
    /**
     * Results go to callback. Once the internal callback is cancelled, it ignores them.
     */
    void buildRenderers(Player player, Player$RendererBuilderCallback callback);
}
