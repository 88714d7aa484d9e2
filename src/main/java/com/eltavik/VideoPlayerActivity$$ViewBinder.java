/*
 * Connects the activity's view fields to its layout and clears them again. bind looks up each view
 * by its id in source through the finder as a required view. It casts that view to the field's
 * type and assigns it to the matching field of target. unbind sets the same ten fields back to
 * null. The id and the field-name label in each finder call identify the view when it is missing
 * or has the wrong type.
 */
package com.eltavik;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

public class VideoPlayerActivity$$ViewBinder<T extends VideoPlayerActivity> implements ViewBinder<T> {
  /**
   * Every lookup is required, so a layout that lacks one of these ids fails here instead of
   * leaving a null field for later code to hit.
   */
  @Override public void bind(Finder finder, T target, Object source) {
    target.surfaceView = finder.castView(finder.findRequiredView(source, R.id.video_surface_view, "field 'surfaceView'"), R.id.video_surface_view, "field 'surfaceView'");
    target.videoPosition = finder.castView(finder.findRequiredView(source, R.id.text_position, "field 'videoPosition'"), R.id.text_position, "field 'videoPosition'");
    target.videoDuration = finder.castView(finder.findRequiredView(source, R.id.text_duration, "field 'videoDuration'"), R.id.text_duration, "field 'videoDuration'");
    target.seekBarPosition = finder.castView(finder.findRequiredView(source, R.id.seekbar_position, "field 'seekBarPosition'"), R.id.seekbar_position, "field 'seekBarPosition'");
    target.buttonsBar = finder.castView(finder.findRequiredView(source, R.id.buttons_bar, "field 'buttonsBar'"), R.id.buttons_bar, "field 'buttonsBar'");
    target.buttonPause = finder.castView(finder.findRequiredView(source, R.id.buttonPause, "field 'buttonPause'"), R.id.buttonPause, "field 'buttonPause'");
    target.buttonPlay = finder.castView(finder.findRequiredView(source, R.id.buttonPlay, "field 'buttonPlay'"), R.id.buttonPlay, "field 'buttonPlay'");
    target.loader = finder.castView(finder.findRequiredView(source, R.id.viewer_loader_overlay, "field 'loader'"), R.id.viewer_loader_overlay, "field 'loader'");
    target.videoContainer = finder.castView(finder.findRequiredView(source, R.id.video_container, "field 'videoContainer'"), R.id.video_container, "field 'videoContainer'");
    target.buttonPlayCenter = finder.castView(finder.findRequiredView(source, R.id.button_play_center, "field 'buttonPlayCenter'"), R.id.button_play_center, "field 'buttonPlayCenter'");
  }

  /**
   * Clears every field that bind set, so target keeps no view references afterwards.
   */
  @Override public void unbind(T target) {
    target.surfaceView = null;
    target.videoPosition = null;
    target.videoDuration = null;
    target.seekBarPosition = null;
    target.buttonsBar = null;
    target.buttonPause = null;
    target.buttonPlay = null;
    target.loader = null;
    target.videoContainer = null;
    target.buttonPlayCenter = null;
  }
}
