/*
 * Binds a reorderable list of scenes to rows showing a name and an image, and loads those images
 * in the background. The constructor starts an ImageReceiver thread and queues a request for each
 * scene image. getView resolves each row's image through setSceneImage, which tries a bundled
 * drawable, the in-memory cache and a file on disk before queuing a request. storeBitmap, the
 * IStoreImage callback passed in each request, caches the bitmap, saves it when no file path came
 * with it, and refreshes the list on the UI thread. In edit mode, rows gain a drag handle whose
 * gesture starts a platform drag carrying the row position. relocateItem moves scenes,
 * onEditComplete saves the order for the active hub, and clean stops the receiver thread.
 */
package com.garnelix.harmonyhub.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.DrawableConstants;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.data.CustomizationDao;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.IScenes;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.imp.util.ImageParams;
import com.garnelix.harmonyhub.sdk.imp.util.ImageReceiver;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;
import com.garnelix.harmonyhub.views.CustomSceneListView;
import com.garnelix.harmonyhub.widget.tablet.dragdrop.DragShadow;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class SceneListAdapter extends ArrayAdapter<IScenes> implements ImageReceiver.IStoreImage{
    /**
     * The same list object handed to ArrayAdapter, so relocateItem's edits are both what the
     * adapter shows and what onEditComplete saves.
     */
    ArrayList<IScenes> sceneList = null;
    /**
     * Template whose {height}, {width} and {sourceUri} placeholders are filled per scene; while it
     * stays empty, each scene's own image URI is used in its place.
     */
    private String mBaseImageUri = "";
    private boolean mIsEditMode;

    /**
     * Thread that loads the scene images
     */
    public ImageReceiver mAsyncImgReceiver;
    private Context mContext;
    /**
     * Lets the anonymous Runnable in storeBitmap reach this adapter.
     */
    private final BaseAdapter adapter = this;
    private ListView mListView;
    /**
     * Decoded bitmaps keyed by getKey's file name; filled by setSceneImage and storeBitmap and
     * never cleared.
     */
    private HashMap<String, Bitmap> mSceneIcons = new HashMap<>();
    private Integer mWidth;
    private Integer mHeight;

    public static class ViewHolder {
        public TextView text;
        public ImageView image;
        public ImageView dragHolder;
    }

    public SceneListAdapter(Context context, ArrayList<IScenes> scenes, ListView listView, String imageUri) {
        super(context, 0, scenes);
        mContext = context;
        sceneList = scenes;
        mListView = listView;
        // Create the image receiver thread
        mAsyncImgReceiver = new ImageReceiver(context.getApplicationContext());
        mAsyncImgReceiver.setName("SceneImage receiver Thread");
        mAsyncImgReceiver.start();
        mHeight = context.getResources().getDimensionPixelSize(R.dimen.Scene_list_item_height);
        mWidth = mHeight;
        if (!TextUtils.isEmpty(imageUri)) {
            mBaseImageUri = imageUri;
        }
        // Load the scene images
        for (IScenes scene : sceneList) {
            Message msg = Message.obtain();
            // getDimension returns pixels as a float, so the size strings take a form such as
            // "96.0".
            float imgHeight = mContext.getResources().getDimension(R.dimen.Scene_list_item_height);

            if (scene.getImageUri() == null) {
                continue;
            }

            String uri = constructBaseImageUri(mBaseImageUri, scene.getImageUri(), imgHeight);

            String imgFilePath = getKey(uri);

            // An existing file under the key puts its path in the request. Otherwise the request
            // carries a null path, unless a bundled drawable covers the key; in that case obj
            // stays null and the message is still sent.
            if (!TextUtils.isEmpty(imgFilePath) && Utils.isFileExists(imgFilePath)) {
                msg.obj = new ImageParams(uri, "" + imgHeight, "" + imgHeight, imgFilePath, this);
            } else if (!DrawableConstants.hasSceneDrawable(imgFilePath)) {
                msg.obj = new ImageParams(uri, "" + imgHeight, "" + imgHeight, null, this);
            }

            mAsyncImgReceiver.sendMessageDelayed(msg);
        }
    }

    private String constructBaseImageUri(String baseImageUri, String imageUri, float height) {
        String uri = "";
        // A null or empty image URI gives null, which getKey passes through and setSceneImage
        // turns into the placeholder.
        if (TextUtils.isEmpty(imageUri)) {
            return null;
        }
        // With no template, the scene URI itself acts as the template.
        if (TextUtils.isEmpty(baseImageUri)) {
            baseImageUri = imageUri;
        }

        try {
            // Both sizes take the height, so images are square. For example, the template
            // "img?w={width}&h={height}&s={sourceUri}" with height 96.0 and URI "a b" becomes
            // "img?w=96.0&h=96.0&s=a+b". If encoding fails, uri stays "".
            uri = baseImageUri

                    .replace("{height}", "" + height)
                    .replace("{width}", "" + height)
                    .replace("{sourceUri}", URLEncoder.encode(imageUri, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * Keeps the last path segment, cut at the first ';' or space. For example,
     * "/scenes/movie.png;v=2" gives "movie.png". getPath decodes escapes, so "%20" becomes a space
     * and ends the name there. URI.create throws IllegalArgumentException on a malformed URI.
     */
    private String getKey(String key) {
        if (key == null) {
            return null;
        }
        String path = URI.create(key).getPath();
        int index = path.lastIndexOf('/');
        String imgFileName = path.substring(index + 1);
        String[] name = imgFileName.split("[; ]");
        return  name[0];
    }

    private void registerDragListener(View convertView, View dragButton) {
        // Constructing DragGesture is enough, because its constructor installs the touch listener
        // on the handle.
        new DragGesture(convertView, dragButton);
    }

    /**
     * Stops the receiver thread started in the constructor; call it when the adapter is discarded.
     */
    public void clean() {
        if (mAsyncImgReceiver != null) {
            mAsyncImgReceiver.quitLoop();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        IScenes item = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.scenes_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.text = (TextView) convertView.findViewById(R.id.scene_name);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.scene_img);
            viewHolder.dragHolder = (ImageView) convertView.findViewById(R.id.drag_handler);
            // The holder is stored under the R.id.separator tag key, and the position under
            // R.id.parent, which onShowPress reads to know which scene is dragged.
            convertView.setTag(R.id.separator, viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag(R.id.separator);
        }

        viewHolder.text.setText(item.getName());
        if (item.getImageUri() != null) {
            setSceneImage(viewHolder.image, item.getImageUri());
        } else {
            viewHolder.image.setImageResource(R.drawable.scenes_placeholder);
        }

        // In edit mode the row is disabled while the handle is shown. A fresh drag listener is
        // attached on every bind, because setOnTouchListener replaces the listener a recycled row
        // carried for its old position.
        if (mIsEditMode) {
            viewHolder.dragHolder.setVisibility(View.VISIBLE);
            registerDragListener(convertView, viewHolder.dragHolder);
            convertView.setEnabled(false);
        } else {
            viewHolder.dragHolder.setVisibility(View.GONE);
            convertView.setEnabled(true);
        }
        convertView.setTag(R.id.parent, position);

        return convertView;
    }

    /**
     * Leaves edit mode and redraws without handles, then saves the current sceneList order under
     * the active hub's UID. The application context must be a Session.
     */
    public void onEditComplete() {
        mIsEditMode = false;
        notifyDataSetChanged();
        IHub currHub = ((Session) mContext.getApplicationContext()).getActiveHub();
        CustomizationDao.updateScenes(sceneList, currHub.getHubUID());
    }

    /**
     * Removes by equality, then inserts at to, counted after the removal: moving A to 2 in [A, B,
     * C] gives [B, C], then [B, C, A]. A value of to beyond the shortened list's size throws
     * IndexOutOfBoundsException.
     */
    public void relocateItem(int to, IScenes scene) {
        sceneList.remove(scene);
        sceneList.add(to, scene);
        notifyDataSetChanged();
    }

    public void setEditMode() {
        mIsEditMode = true;
        notifyDataSetChanged();
    }

    public void setSceneImage(ImageView view, String iconUri) {
        Message msg = Message.obtain();
        float imgHeight = mContext.getResources().getDimension(R.dimen.Scene_list_item_height);
        String uri = constructBaseImageUri(mBaseImageUri, iconUri, imgHeight);
        String key = getKey(uri);

        if (key == null) {
            view.setImageResource(R.drawable.scenes_placeholder);
            return;
        }
        // Bundled drawables take priority over both the cache and disk.
        if (DrawableConstants.hasSceneDrawable(key)) {
            view.setImageResource(DrawableConstants.getSceneImg(key));
            return;
        }
        if (mSceneIcons.containsKey(key)) {
            view.setImageBitmap(mSceneIcons.get(key));
            return;
        }

        // The placeholder is set before the disk check, so a recycled row does not keep another
        // scene's image. A decode failure leaves the placeholder in place.
        view.setImageResource(R.drawable.scenes_placeholder);

        // The key, a bare file name, is passed to Utils as the file path.
        if (Utils.isFileExists(key)) {
            try {
                Bitmap image = Utils.getBitmap(key);
                view.setImageBitmap(image);
                mSceneIcons.put(key, image);
                return;
            } catch (Exception e) {
                Logger.error("SceneListAdapter", "setSceneImage", "Error getting Bitmap" + e
                        .getLocalizedMessage(), e);
                return;
            }
        }
        // Reached only when nothing local was found. The request carries no file path, matching
        // the check in storeBitmap that saves bitmaps arriving without one.
        msg.obj = new ImageParams(uri, "" + imgHeight, "" + imgHeight, null, this);

        mAsyncImgReceiver.sendMessageDelayed(msg);
    }

    @Override
    public void storeBitmap(String strUrl, String filePath, Bitmap mImageBitmap, int imgHeight) {
        try {
            // getKey returns null for a null URL, and the null check below then skips everything;
            // a null bitmap is also ignored.
            String key = getKey(strUrl);
            if (strUrl != null) {
                if (mImageBitmap != null) {
                    if (filePath == null) {
                        // Saved under the same key that setSceneImage later tests with
                        // isFileExists, so the next bind reads it from disk or the cache.
                        Utils.saveBitmapToFile(mImageBitmap, key);
                    }
                    mSceneIcons.put(key, mImageBitmap);

                    if (mListView != null) {

                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    adapter.notifyDataSetChanged();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The drag starts in onShowPress, which GestureDetector fires once a press on the handle is
     * held briefly without moving.
     */
    public class DragGesture extends GestureDetector.SimpleOnGestureListener {
        View.OnTouchListener onTouch = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                // SimpleOnGestureListener's onDown returns false, so a down event falls through to
                // the check below. Any event the detector does report as handled lets the parent
                // intercept again.
                if (detector.onTouchEvent(event)) {
                    dragView.getParent().requestDisallowInterceptTouchEvent(false);
                    return true;
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Stops the ListView from intercepting, and so from scrolling, while a press
                    // on the handle may turn into a drag.
                    dragView.getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }

                switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Once released or cancelled, the parent may intercept again; falling into
                    // default only breaks.
                    dragView.getParent().requestDisallowInterceptTouchEvent(false);

                default:
                    break;
                }
                return false;
            }

        };

        private GestureDetector detector;
        private View dragView;

        public DragGesture(View view, View clickView) {
            this.dragView = view;

            clickView.setOnTouchListener(onTouch);
            detector = new GestureDetector(mContext, this);
        }

        @Override
        public void onShowPress(MotionEvent e) {
            Log.i("DRAG", "onshowpress");
            CustomSceneListView.ViewState lns = new CustomSceneListView.ViewState();
            // The position stored by getView under R.id.parent is passed as the drag's local
            // state.
            lns.scenePos = (Integer) dragView.getTag(R.id.parent);

            dragView.invalidate();
            dragView.buildDrawingCache();
            DragShadow shadow = new DragShadow(dragView);
            shadow.createShadow();
            dragView.startDrag(null, shadow, lns, 0);

            super.onShowPress(e);
        }

    }
}
