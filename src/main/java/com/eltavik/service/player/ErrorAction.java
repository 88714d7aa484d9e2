/*
 * Failure callback for a promise: the argument is cast to Exception and its stack trace printed,
 * then the service's player state is set to error; setVideo attaches it to the video load.
 */
package com.eltavik.service.player;

import com.darylteo.rx.promises.java.functions.PromiseAction;

/**
 * Promise callback in error case.
 */
public class ErrorAction implements PromiseAction {
    final PlayListService service;

    public ErrorAction(PlayListService service) {
        this.service = service;
    }

    @Override
    public final void call(Object arg) {
        ((Exception) arg).printStackTrace();
        service.state.setState(PlayerState.STATE_ERROR);
    }
}
