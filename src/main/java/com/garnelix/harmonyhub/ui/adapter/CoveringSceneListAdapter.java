/*
 * Shows covering scenes as a list of group header rows and scene rows, where each scene row has a
 * name, an image and a drag handle. A background ImageReceiver thread, started in the constructor
 * and stopped by clean(), fetches scene images. The constructor queues a request per scene up
 * front, and setSceneImage queues one when a row finds no image anywhere else. Delivered bitmaps
 * come back through storeBitmap, which saves new ones to a file, caches them by key in mSceneIcons
 * and refreshes the list on the UI thread. Each image request URI is built from a template with
 * the size and the encoded source URI filled in.
 */
package com.garnelix.harmonyhub.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.DrawableConstants;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.core.config.CoveringScenesItems;
import com.garnelix.harmonyhub.sdk.imp.util.ImageParams;
import com.garnelix.harmonyhub.sdk.imp.util.ImageReceiver;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class CoveringSceneListAdapter extends ArrayAdapter<CoveringScenesItems> implements ImageReceiver.IStoreImage{
	private Context mContext;
    ArrayList<CoveringScenesItems> sceneList = null;
    
    private LayoutInflater mInflater;
    
    /**
     * Template for image request URIs. It stays empty when the constructor gets none, and then
     * each scene's own URI is used as the template.
     */
    private String mBaseImageUri = "";
    
    private Integer mHeight,mWidth;
    
    public ImageReceiver mAsyncImgReceiver;

    private ListView mListView;
    
    /**
     * Refers to this adapter so the Runnable posted in storeBitmap can call notifyDataSetChanged
     * on it.
     */
    private final BaseAdapter adapter = this;
    
    /**
     * In-memory bitmaps keyed by the file name from getKey. setSceneImage fills it from disk and
     * storeBitmap fills it from the receiver; nothing here ever removes entries.
     */
    private HashMap<String,Bitmap> mSceneIcons = new HashMap<String, Bitmap>();
    
    private boolean mIsEditMode;
    
    /**
     * Constructor
     *  @param context
     * @param sceneItems
     * @param scenesListView 
     * @param baseImageUri 
     */
    public CoveringSceneListAdapter(Context context, ArrayList<CoveringScenesItems> sceneItems, ListView scenesListView, String baseImageUri) {
        super(context, 0, sceneItems);
        mContext = context;
        sceneList = sceneItems;
        mListView = scenesListView;

        // The receiver thread keeps running until clean() quits its loop, so the owner should call
        // clean() when the list is no longer used.
        mAsyncImgReceiver = new ImageReceiver(context.getApplicationContext());
        mAsyncImgReceiver.setName("SceneImage receiver Thread");
        mAsyncImgReceiver.start();
        
        mHeight = mContext.getResources().getDimensionPixelSize(R.dimen.Scene_list_item_height);
        mWidth = mContext.getResources().getDimensionPixelSize(R.dimen.Scene_list_item_height);
        
        if (!TextUtils.isEmpty(baseImageUri)) {
            mBaseImageUri = baseImageUri;
        }
        
        for (CoveringScenesItems item : sceneList) {
            Message msg = Message.obtain();
            ImageParams params = null;
            // The size is a float dimension, so it is sent as text such as "96.0" for both width
            // and height.
            float height = mContext.getResources().getDimension(R.dimen.Scene_list_item_height);
            
            if (item.getiScenes() != null && item.getiScenes().getImageUri() != null) {
                String sceneImageUri = constructBaseImageUri(mBaseImageUri,item.getiScenes().getImageUri(),height);
                String key = getKey(sceneImageUri);
                // An image already saved as a file is requested with its key as the path. One with
                // no file and no bundled drawable is requested without a path, so storeBitmap will
                // save it. A key that names a bundled drawable gets no parameters.
                if (!TextUtils.isEmpty(key)&& Utils.isFileExists(key)) {
                    params = new ImageParams(sceneImageUri,"" + height,"" + height,key,this);
                    msg.obj = params;
                } else if (!DrawableConstants.hasSceneDrawable(key)) {
                    params = new ImageParams(sceneImageUri,"" + height,"" + height,null,this);
                    msg.obj = params;
                }
               
                //post the task message in the background to receive image
            	mAsyncImgReceiver.sendMessageDelayed(msg);
            }
        }
            
        mInflater  = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Fills {height}, {width} and {sourceUri} in the template, with both size fields set from the
     * same height and the source URI URL-encoded as UTF-8. Returns null for an empty scene URI,
     * and the empty string if encoding fails.
     */
    private String constructBaseImageUri(String baseImageUri, String sceneImageUri,
            float height) {
        if (TextUtils.isEmpty(sceneImageUri)){
            return null;
        }
        if(TextUtils.isEmpty(baseImageUri)){
            baseImageUri = sceneImageUri;
        }
               
        String widthStr = "" + height;
        String heightStr = "" + height;
        
        String imageUri="";
        try {
            imageUri = baseImageUri.replace("{height}", heightStr).replace("{width}", widthStr).replace("{sourceUri}", URLEncoder.encode(sceneImageUri,"UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
               
        return imageUri;
    }

    /**
     * Reduces an image URI to its last path segment, cut at the first ';' or space: a path of
     * /scenes/sofa.png;v=2 gives sofa.png. This key names both the saved file and the cache entry.
     */
    private String getKey(String imageUri) {
        if (imageUri == null)
            return null;
        String path = URI.create(imageUri).getPath();
        String key = path.substring(path.lastIndexOf('/')+1);
        key = key.split("[; ]")[0];
        return key;
    }
    
    public void clean() {
        if (mAsyncImgReceiver != null) {
            mAsyncImgReceiver.quitLoop();
        }
    }
    @Override
    public View getView(int position, View separatorView, ViewGroup parent) {
    	ViewHolder viewHolder = null;

    	// Header and scene rows are inflated fresh on every call and the recycled view is not
    	// reused, so each row's layout always matches its item type.
    	final CoveringScenesItems scenesItems = getItem(position);
    	CoveringScenesItems coveringScenesItems = sceneList.get(position);
    	
    	if (coveringScenesItems != null){
    		// An item with a group name is a header row: its click and long-click handlers are
    		// removed and it is not long-clickable.
    		if (coveringScenesItems.getGroupName() != null){
    			
    			viewHolder = new ViewHolder();
    			separatorView = mInflater.inflate(R.layout.covering_scene_headrer_view, null);
    			separatorView.setOnClickListener(null);
    			separatorView.setOnLongClickListener(null);
    			separatorView.setLongClickable(false);

    			TextView txtVwHeader = (TextView) separatorView.findViewById(R.id.scene_header_textView);
    			txtVwHeader.setText(coveringScenesItems.getGroupName());
    			

    		}else{
    			separatorView = mInflater.inflate(R.layout.scenes_item, parent, false);

    			viewHolder = new ViewHolder();
    			viewHolder.text = (TextView) separatorView.findViewById(R.id.scene_name);
    			viewHolder.image = (ImageView) separatorView.findViewById(R.id.scene_img);
    			viewHolder.dragHolder = (ImageView) separatorView.findViewById(R.id.drag_handler);

    			// The holder is stored under R.id.separator so the binding step below can read it
    			// back.
    			separatorView.setTag(R.id.separator,viewHolder);

    		}
    	}
    	// Only scene rows are bound here; header rows keep just the text set above.
    	if (coveringScenesItems.getGroupName() == null){

    		viewHolder = (ViewHolder)separatorView.getTag(R.id.separator);

    		viewHolder.text.setText(scenesItems.getiScenes().getName());
    		String imageUri = (scenesItems.getiScenes().getImageUri());
    		// The image URI is first tried as a drawable name; an unknown name gives id 0 and the
    		// image is then looked up or fetched by setSceneImage.
    		int resId = mContext.getResources().getIdentifier(imageUri, "drawable", mContext.getPackageName());
    		if (resId != 0) {
    			viewHolder.image.setImageResource(resId);
    		} else {
    			setSceneImage(viewHolder.image, imageUri);
    		}


    		// In edit mode the drag handle shows and the row is disabled; otherwise the handle is
    		// hidden and the row is enabled.
    		if (mIsEditMode){
    			viewHolder.dragHolder.setVisibility(View.VISIBLE);
    			separatorView.setEnabled(false);
    		}
    		else{
    			viewHolder.dragHolder.setVisibility(View.GONE);
    			separatorView.setEnabled(true);
    		}
    	}    	
    	// Every row, header or scene, carries its list position under R.id.parent.
    	separatorView.setTag(R.id.parent,position);
		return separatorView;
    }
    
    /**
     * Picks the image in this order: the placeholder when no key can be made, a bundled drawable
     * named by the key, a cached bitmap, a bitmap read from the saved file (which is then cached),
     * and otherwise the placeholder while the receiver is asked to fetch the image.
     */
    public void setSceneImage(ImageView imageView, String imageLink) {
        Message msg = Message.obtain();
        ImageParams params = null;
        float height = mContext.getResources().getDimension(R.dimen.Scene_list_item_height);
        String sceneImageUri = constructBaseImageUri(mBaseImageUri,imageLink,height);
        
        final String key = getKey(sceneImageUri);
        
        if (key == null) {
            imageView.setImageResource(R.drawable.scenes_placeholder);
            return;
        }
        if (DrawableConstants.hasSceneDrawable(key)) {
            imageView.setImageResource(DrawableConstants.getSceneImg(key));
            return;
        }
        
        if (mSceneIcons.containsKey(key)) {
            imageView.setImageBitmap(mSceneIcons.get(key));
        } else {
            // The placeholder is set first, so a failed file read still leaves an image in place.
            imageView.setImageResource(R.drawable.scenes_placeholder);
            if (Utils.isFileExists(key)) {
                try {
                    Bitmap bmp = Utils.getBitmap(key);
                    imageView.setImageBitmap(bmp);
                    mSceneIcons.put(key, bmp);
                } catch (Exception e) {
                    Logger.error("SceneListAdapter","setSceneImage","Error getting Bitmap" + e.getLocalizedMessage(),e);
                }
                
            } else {
                // No path is given, so storeBitmap saves the fetched bitmap to a file under its
                // key.
                params = new ImageParams(sceneImageUri,"" + height,"" + height,null,this);
                msg.obj = params;
                mAsyncImgReceiver.sendMessageDelayed(msg);
            }
        }
    }


    public static class ViewHolder {
		public ImageView dragHolder;
		public TextView text;
        public ImageView image;
    }
    /**
     * Set the Scene icon in listadapter
     * Store the specified bitmaps with a key and update the scene listadapter.
     */
    
    @Override
    public void storeBitmap(String imageUri, String path, final Bitmap bitmap, int position) {
        // The key is taken from the request URI, matching the key setSceneImage looks up. Nothing
        // is stored when the URI or the bitmap is null.
        try {
            String key = getKey(imageUri);
            if (imageUri == null || bitmap == null) {
                return;
            }
            
            if (path == null) {
                Utils.saveBitmapToFile(bitmap, key);
            }
            
            mSceneIcons.put(key, bitmap);
            // The list refresh has to run on the UI thread, so notifyDataSetChanged is posted
            // through the Activity; the context must therefore be an Activity. With no ListView,
            // the bitmap is cached but no refresh is made.
            if (mListView != null) {
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    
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
        } catch(Exception e){
            e.printStackTrace();
        }
    }

}
