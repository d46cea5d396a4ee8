/*
 * List adapter that shows the gamepad profiles for one platform, with a thumbnail, title, builtin
 * logo and optional delete icon per row. Its constructor starts ProfileLoader on a new thread,
 * which reads the profiles and posts them to ProfileHandler. The handler appends them to items
 * and, at the end, picks selectedItem and calls the SelectionListener. Rows and the selection
 * compare items by sameAs, and the chosen file name is saved in preferences under a per-platform
 * key so the next load restores it.
 */
package com.galsario.remote.xpad.bar;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsario.remote.utils.AppConfig;
import com.galsario.remote.xpad.profile.dao.ProfileInfo;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProfileManagerAdapter extends BaseAdapter implements ProfileAdapter
{
    static final Logger logger = LoggerFactory.getLogger("ST-Xpad");
    private final AssetManager assets;
    private final Context context;
    private boolean deleteVisible;
    private final LayoutInflater inflater;
    final ArrayList<ProfileManager.ProfileItem> items = new ArrayList<ProfileManager.ProfileItem>();
    private final Runnable loader = new ProfileLoader(this);
    /**
     * Created on the constructing thread, so it binds to that thread's Looper and item messages
     * are applied there.
     */
    final Handler handler = new ProfileHandler(this);
    /**
     * 3 selects the mac profile folder and preference key; any other value uses the win ones.
     */
    final int platform;
    final ProfileManager profileManager;
    ProfileManager.ProfileItem selectedItem;
	private SelectionListener selectionListener;
    final SharedPreferences prefs;

    public ProfileManagerAdapter(Context context, ProfileManager profileManager, int platform)
    {
        this.context = context;
        this.profileManager = profileManager;
        this.platform = platform;
        this.assets = this.context.getAssets();
        this.inflater = ((LayoutInflater)context.getSystemService("layout_inflater"));
        this.prefs =AppConfig.getPreferences(context);
        // Started last, after handler and prefs are set, because the loader posts to handler and
        // the finish step reads prefs.
        new Thread(this.loader).start();
    }

    @Override
    public int getCount()
    {
        return this.items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return ((ProfileManager.ProfileItem)this.items.get(position)).getHashId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        logger.trace("ProfileManagerAdapter::getView position:" + position);
        ProfileManager.ProfileItem item = (ProfileManager.ProfileItem)this.items.get(position);
        // May parse the profile here if the loader has not cached it yet; a null result leaves the
        // title text as it was.
        ProfileInfo profileInfo = item.getData();
        ViewHolder viewHolder;
        if (convertView == null)
        {
            View view = this.inflater.inflate(R.layout.gamepad_profile_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.title = ((TextView)view.findViewById(R.id.profile_display_name));
            viewHolder.thumb = ((ImageView)view.findViewById(R.id.profile_display_thumb));
            viewHolder.deleteIcon = ((ImageView)view.findViewById(R.id.profile_delete_icon));
            viewHolder.logo = ((ImageView)view.findViewById(R.id.profile_logo));
            view.setTag(viewHolder);
            convertView = view;
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // Only the selected row gets the highlight; setting 0 clears it on recycled views.
        if (this.selectedItem != null && this.selectedItem.sameAs(item))
        	convertView.setBackgroundResource(R.drawable.profile_list_image_bg);
    	else
    		convertView.setBackgroundResource(0);

		if ( profileInfo != null )
		{
			viewHolder.title.setText(profileInfo.getTitle());
		}
        
		if ( this.deleteVisible && !item.builtin )
        	viewHolder.deleteIcon.setVisibility(View.VISIBLE);
        else
        	viewHolder.deleteIcon.setVisibility(View.INVISIBLE);
		
		if ( !item.builtin )
			viewHolder.logo.setVisibility(View.INVISIBLE);
		else
			viewHolder.logo.setVisibility(View.VISIBLE);
	
		// Thumbnails are shown 180 px high with the width scaled to keep the aspect ratio, e.g. a
		// 320x240 image gets 320*180/240 = 240 px. The title is made as wide as the image.
		int mH=180;
		Bitmap thumbImage = loadThumbnail(item);
    	if(null!=thumbImage)
    	{
    		ViewGroup.LayoutParams lp=viewHolder.thumb.getLayoutParams();
    		lp.height=mH;
    		lp.width=(thumbImage.getWidth()*mH)/thumbImage.getHeight();
    		viewHolder.thumb.setLayoutParams(lp);
    		viewHolder.thumb.setImageDrawable(new BitmapDrawable(context.getResources(), thumbImage));
    		viewHolder.title.setWidth(lp.width);
    	}
    	else
    		viewHolder.thumb.setImageDrawable(null);
		
		// A fresh listener on every bind, so a recycled row deletes the item it now shows.
		viewHolder.deleteIcon.setOnClickListener(new DeleteClickListener(item));

        return convertView;
    }
         
    /**
     * Fires only when both a listener and a selection exist.
     */
    final void notifySelectionChanged()
    {
    	if (this.selectionListener != null && this.selectedItem != null)
    		this.selectionListener.onProfileSelected(this.selectedItem);
    }

    public ProfileManager getProfileManager()
    {
        return this.profileManager;
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    public boolean isDeleteVisible()
    {
        return this.deleteVisible;
    }

    /**
     * Returns the first item with the same label as target, or null.
     */
    final ProfileManager.ProfileItem findItem(ProfileManager.ProfileItem target)
    {
        Iterator<ProfileManager.ProfileItem> iterator = this.items.iterator();
        ProfileManager.ProfileItem found = null;
        while (true)
        {
            if (iterator.hasNext())
            {
                ProfileManager.ProfileItem candidate = (ProfileManager.ProfileItem)iterator.next();
                if (!candidate.sameAs(target))
                {
                    continue;
                }
                found = candidate;
            }
            return found;
        }
    }

    /**
     * Meant for user profiles only: the delete icon that leads here is shown only for them, and
     * deleteProfile throws for built-ins. The list removal uses equals, which ProfileItem does not
     * override, so the exact listed instance must be passed.
     */
    public void removeItem(ProfileManager.ProfileItem item)
    {
        this.items.remove(item);
        this.profileManager.deleteProfile(item);
        ProfileCache.deleteCache(item.fileName);
        notifyDataSetChanged();
    }

    /**
     * Does nothing while no item is selected yet, or when item matches the current one. Otherwise
     * it saves the file name under the platform key and redraws the rows; the SelectionListener is
     * not called.
     */
    public void setCurrentProfile(ProfileManager.ProfileItem item)
    {
        logger.trace("ProfileManagerAdapter::setCurrentProfile currentProfile:" + item);
        if ((this.selectedItem != null) && (!this.selectedItem.sameAs(item)))
        {
            this.selectedItem = item;
            String key;
            if (3 == this.platform)
            	key="GAMEPAD_CURRENT_PROFILE_MAC";
            else
            	key="GAMEPAD_CURRENT_PROFILE_WIN";
            this.prefs.edit().putString(key, item.fileName).commit();
            notifyDataSetChanged();
        }
    }

    /**
     * Redraws so each row's delete icon follows the new flag.
     */
    public void setDeleteVisible(boolean visible)
    {
        this.deleteVisible = visible;
        notifyDataSetChanged();
    }
    
    public interface SelectionListener
	{
		void onProfileSelected(ProfileManager.ProfileItem item);
	}

    /**
     * index must lie within 0..size, as for ArrayList.add, and item must be a ProfileItem or the
     * cast throws.
     */
    public void insertItem(Object item, int index) {
	    items.add(index, (ProfileManager.ProfileItem) item);
	    notifyDataSetChanged();
    }
	
    /**
     * Unlike the other mutators, this does not call notifyDataSetChanged.
     */
    public void clearItems() {
	    items.clear();
    }

    /**
     * Position found by label match; -1 for null or no match.
     */
    public int indexOf(ProfileManager.ProfileItem item) {
		if (item == null)
			return -1;
		final int count = items.size();
		for (int i = 0; i < count; ++i) {
			if (items.get(i).sameAs(item))
				return i;
		}
		return -1;
    }
	
	/**
	 * Built-in thumbnails are read from assets and user ones from the file system. Any failure is
	 * logged and gives null, which getView shows as an empty image.
	 */
	private Bitmap loadThumbnail(ProfileManager.ProfileItem item)
	{
		Bitmap thumbImage=null; 
		InputStream istr=null;
		try
		{		
				if(item.builtin)
					istr = assets.open(item.thumbPath);
				else
					istr=new FileInputStream(item.thumbPath);
				 
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inDensity=160;
                options.inTargetDensity=this.context.getResources().getDisplayMetrics().densityDpi;
                options.inScaled=true;    
                thumbImage = BitmapFactory.decodeStream(istr,null,null);
		} catch (Exception e)
		{
			logger.error("ProfileManagerAdapter::getView", e);
		} finally
		{
			ProfileManager.closeQuietly(istr);
		}
		
		return thumbImage;
	}
	
	public static class ViewHolder
	{
	    public TextView title;
	    public ImageView thumb;
	    public ImageView logo;
	    public ImageView deleteIcon;
	}
    
	class DeleteClickListener implements View.OnClickListener
	{
		// outer adapter, reached from DeleteConfirmListener
		final ProfileManagerAdapter adapter = ProfileManagerAdapter.this;
		ProfileManager.ProfileItem item;

		public DeleteClickListener(ProfileManager.ProfileItem item)
		{
			this.item = item;
		}
	    
		/**
		 * Only opens the confirmation dialog; the deletion happens later in DeleteConfirmListener.
		 * Delete icons are hidden right away, whatever the answer.
		 */
		@Override
		public void onClick(View v)
		{
			logger.trace("ProfileManagerAdapter::OnClickListener::onClick DELETE profileInfo:" + item.getData().getTitle());
			DeleteProfileDialog dialog = new DeleteProfileDialog(context, item);

			DeleteProfileDialog.OnDeleteConfirmedListener dcListener = new DeleteConfirmListener(this);
			
			dialog.setListener(dcListener);
			
			dialog.show();
			
			ProfileManagerAdapter.this.setDeleteVisible(false);
		}
	}

	/**
	 * Reports the current selection at once, so a listener set after loading finished still learns
	 * it.
	 */
	public void setSelectionListener(SelectionListener listener) {
	    selectionListener = listener;
	    notifySelectionChanged();
    }
}
