package com.garnelix.harmonyhub.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.data.SendCommands;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;

/**
 * This Class will automatically create a mask for Shaped Button.
 */
public class ShapedImageButton extends ImageButton
{
    private Bitmap bgImage = null;
    private int bgImageID = -1;
    private int hight;
    private int width;
    Context mContext;

    public ShapedImageButton(Context context)
    {
        super(context);
    }

    public ShapedImageButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ShapedImageButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Releases the mask bitmap.
     */
    @Override
    public void finalize() throws Throwable
    {
        super.finalize();

        if (bgImage != null)
        {
            bgImage.recycle();
            bgImage = null;
        }
    }

    /**
     * This class will handle the touch events for shaped buttons.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int x, y;

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                x = (int) event.getX();
                y = (int) event.getY();

                // A touch on a transparent pixel is refused so the touch can go to a view
                // underneath.
                if (!pointInRegion(x, y))
                {
                    setPressed(false);
                    return false;
                }
                else
                {
                    SendCommands sendIRCommand = (SendCommands)  getTag(R.id.command_id);
                    // mContext is set only by setBackgroundImageID, so that must run before a
                    // tagged command can be sent.
                    if (null != sendIRCommand && !((Session)mContext.getApplicationContext()).isInEditMode())
                    {
                        sendIRCommand.sendCommand();
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Every UP or CANCEL sends the cancel command, closing the command started on
                // DOWN.
                SendCommands sendIRCommand = (SendCommands) getTag(R.id.command_id);
                if (null != sendIRCommand && !((Session)mContext.getApplicationContext()).isInEditMode())
                {
                    sendIRCommand.sendCancelCommand();
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * This class will validate the point for the shaped button.
     * @param x
     * @param y
     * @return
     */
    public boolean pointInRegion(int x, int y)
    {

        if (bgImage == null)
        {
            // The mask is built lazily on first touch from the id and size given to
            // setBackgroundImageID.
            bgImage = Utils.createScaledBitmap(getResources(), bgImageID, hight, width);

        }
        // Points past the mask's right or bottom edge count as outside; negative coordinates are
        // not checked.
        if (y >= bgImage.getHeight() || x >= bgImage.getWidth())
            return false;

        // Only fully transparent pixels are outside; any other pixel, even a translucent one,
        // counts as part of the button.
        int pixel = bgImage.getPixel(x, y);
        boolean opaque = pixel != Color.TRANSPARENT;
        return opaque;
    }

    /**
     * This is the method for set the shape image to be used for the Button.
     * @param id the shape image resource id
     * @param H the height
     * @param W the width
     * @param context the context
     */
    public void setBackgroundImageID(int id, int H, int W, Context context)
    {
        this.bgImageID = id;
        this.hight = H;
        this.width = W;
        this.mContext = context;
    }
}
