/*
 * Defines what a host must offer its child fragments: adding, removing and attaching change
 * observers, access to the current Harmony activity, the metadata handler and the Sonos
 * now-playing view, a speaker-participation check, and commands that switch sections, show
 * messages by id and show the slider.
 */
package com.garnelix.harmonyhub.ui.fragment;

import android.view.View;

import com.garnelix.harmonyhub.sdk.IHarmonyActivity;
import com.garnelix.harmonyhub.tablet.widget.IChangeObserver;
import com.garnelix.harmonyhub.ui.MetaDataHandler;

public abstract interface IRequestListener
{
  public abstract void addChangeObserver(IChangeObserver paramIChangeObserver);

  public abstract void attachToChild(IChangeObserver paramIChangeObserver);

  public abstract boolean checkSpeakerParticipation();

  public abstract IHarmonyActivity getCurrentActivity();

  public abstract MetaDataHandler getMetaDataHandler();

  public abstract View getSonosNowPlayingView();

  public abstract void removeChangeObserver(IChangeObserver paramIChangeObserver);

  public abstract void setVisibleSection(int paramInt);

  public abstract void showMessage(int paramInt);

  public abstract void showSliderControl(boolean paramBoolean);
}
