package com.garnelix.harmonyhub.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.sdk.core.fastsetup.AudioPlayer;

/**
 *This class represents the titlebar layout of the screen, common for (321 and in -app microsetup) 
 *
 */

public class FastSetupTitleBar extends TitleBar {
  
  /**
   * This is the constructor for inflating UI in xml
   * 
   * @param context
   * @param attrs
   * @param defStyle
   */
  public FastSetupTitleBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    mContext = context;
  }

  /**
   * This is the constructor for inflating UI in xml
   * 
   * @param context
   * @param attrs
   */
  public FastSetupTitleBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
  }

  /**
   * This is the constructor for inflating UI in xml
   * 
   * @param context
   */
  public FastSetupTitleBar(Context context) {
    super(context);
    mContext = context;
  }
  

  //Context
  private Context mContext;
  
  // audio icon enable
  private boolean audioIconEnable = true;
  
  // audio Required
  private boolean audioRequired;
  
  // Audio Image
  private ImageView audioImage;  
  
  /**
   * Sets whether the audio icon is required, depending on the app flavour.
   */
  @Override
  public TitleBar audioRequired(boolean visible) {

    // Any flavour other than the two handled leaves audioRequired unchanged.
    int mode = ((Session)mContext.getApplicationContext()).getFlavour();
    // The flavour values are not constants, so they are compared in turn.
    if (mode == Session.FLAVOUR_321) {
      //audio icon as requested
      this.audioRequired = visible;
    } else if (mode == Session.FLAVOUR_non321) {
      //never show audio icon required
      this.audioRequired = false;
    }
    return this;
  }
  

  @Override
  public TitleBar enableAudioIcon(boolean enable) {
    audioIconEnable = enable;
    return this;
  }

  /**
   * return image view
   * 
   * @return
   */
  public ImageView getAudioIcon() {
    return audioImage;
  }

  @Override
  public void inflateHeader() {
    super.inflateHeader();
    // audioRequired() must be called before this, since it decides whether the stub is inflated;
    // inflating the stub twice would fail because it is removed from the layout after the first
    // inflate.
    if (audioRequired) {
      ((ViewStub) findViewById(R.id.audio_view)).inflate();

      audioImage = (ImageView) findViewById(R.id.audioImage);
      if (audioIconEnable) {
        // check is audio off then display audio off icon
        if (AudioPlayer.getInstance().getAudioPref().isDisabledAudio()) {
          // The icon shows the stored audio preference at inflate time; it is not refreshed here
          // when the preference later changes.
          audioImage.setImageResource(R.drawable.audiooff);
        } else {
          audioImage.setImageResource(R.drawable.audioon);
        }
      } else {
        // hide the icon in the title bar
        audioImage.setVisibility(View.INVISIBLE);
      }
    }
  }
}
