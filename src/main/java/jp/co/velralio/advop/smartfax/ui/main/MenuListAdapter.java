/*
 * Backs a menu list in which each row is a MenuItem with an id, a text resource, an icon, a type
 * and an enabled flag. getView builds a fresh row for each position. It uses the top layout for
 * the first row and the bottom layout for the last row when those differ from the middle layout.
 * It then marks the row selected when its id equals mSelectedId, greys the icon and text through
 * UIManager when the item is disabled, and shows the popup marker only for popup-type items.
 * Adding or clearing items calls notifyDataSetChanged; setEnabled and setSelectedId do not.
 */
package jp.co.velralio.advop.smartfax.ui.main;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.advop.smartapp.ui.UIManager;
import jp.co.velralio.advop.smartfax.R;

public class MenuListAdapter extends BaseAdapter {

    /**
     * Values for MenuItem.mType; getView shows the listitem_popup view only for ITEM_TYPE_POPUP
     * and hides it for any other value.
     */
    public static final int ITEM_TYPE_NONE		= 0;
    public static final int ITEM_TYPE_POPUP		= 1;

	final Context mContext;
    final UIManager mUIManager;
    final int mLayoutId;
    final int mLayoutTop;
    final int mLayoutBottom;
    List<MenuItem> mItems = new ArrayList<MenuItem>();
    /**
     * Defaults to 0, so an item whose id is 0 is drawn selected until setSelectedId picks another
     * id.
     */
    int mSelectedId = 0;

    public static class MenuItem {
        final int mId;
        final int mTextId;
        final int mIconId;
        final Drawable mIcon;
        final int mType;
        boolean mEnabled;

        /**
         * Icon given as a resource id; mIcon stays null, so getView falls back to
         * setImageResource(mIconId).
         */
        public MenuItem(int id, int textId, int iconId, int type) {
            mId = id;
            mTextId = textId;
            mIconId = iconId;
            mIcon = null;
            mType = type;
            mEnabled = true;
        }
        /**
         * Icon given as a drawable, which getView prefers over any resource id; mIconId is left at
         * 0.
         */
        public MenuItem(int id, int textId, Drawable icon, int type) {
            mId = id;
            mTextId = textId;
            mIconId = 0;
            mIcon = icon;
            mType = type;
            mEnabled = true;
        }
    }

    /**
     * All three layouts are the same, so getView's top and bottom branches never match and every
     * row uses layoutId.
     */
    public MenuListAdapter(Context context, UIManager uiManager, int layoutId) {
        mContext = context;
        mUIManager = uiManager;
        mLayoutId = layoutId;
        mLayoutTop = layoutId;
        mLayoutBottom = layoutId;
    }

    public MenuListAdapter(Context context, UIManager uiManager, int layoutTop, int layoutMiddle, int layoutBottom) {
        mContext = context;
        mUIManager = uiManager;
        mLayoutId = layoutMiddle;
        mLayoutTop = layoutTop;
        mLayoutBottom = layoutBottom;
    }

    public void addMenuItem(int id, int textId, int iconId, int type) {
        MenuItem item = new MenuItem(id, textId, iconId, type);
        mItems.add(item);
        notifyDataSetChanged();
    }

    public void addMenuItem(MenuItem item) {
        mItems.add(item);
        notifyDataSetChanged();
    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Changes only the first item with a matching id. No notifyDataSetChanged here, so rows
     * already shown keep their old look until the list redraws.
     */
    public void setEnabled(int id, boolean enabled) {
    	for (MenuItem item : mItems) {
    		if (item.mId == id) {
    			item.mEnabled = enabled;
    			break;
    		}
    	}
    }

    public void setSelectedId(int id) {
        mSelectedId = id;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the menu id, not the position, so items added with the same id report the
        // same row id.
        return mItems.get(position).mId;
    }

	@Override
	public boolean isEnabled(int position) {
        // Lets the list ignore clicks on rows whose item is disabled.
        return mItems.get(position).mEnabled;
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;

        // Example with 3 items and distinct top and bottom layouts: position 0 uses mLayoutTop, 2
        // uses mLayoutBottom and 1 uses mLayoutId. With one item, position 0 takes the top branch
        // because it is tested first. convertView is never reused, so every call inflates a new
        // view.
        if ((mLayoutTop != mLayoutId) && (position == 0)) {
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(mLayoutTop, null);
        } else if ((mLayoutBottom != mLayoutId) && (position == (getCount() - 1))) {
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(mLayoutBottom, null);
        } else {
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(mLayoutId, null);
        }

        MenuItem item = (MenuItem)getItem(position);

        // Every layout passed in must contain listitem_background, because it is used without a
        // null check; icon, text and popup are optional.
        View background = v.findViewById(R.id.listitem_background);
        background.setSelected(item.mId == mSelectedId);

        ImageView icon = (ImageView)v.findViewById(R.id.listitem_icon);
        if (icon != null) {
            if (item.mIcon != null) {
                icon.setImageDrawable(item.mIcon);
            } else {
                // Used when the item was built with a resource id rather than a drawable.
                icon.setImageResource(item.mIconId);
            }
            mUIManager.setViewEnabled(icon, item.mEnabled);
        }
        TextView text = (TextView)v.findViewById(R.id.listitem_text);
        if (text != null) {
    		text.setText(item.mTextId);
            mUIManager.setViewEnabled(text, item.mEnabled);
        }

        View popup = v.findViewById(R.id.listitem_popup);
        if (popup != null) {
            popup.setVisibility((item.mType == ITEM_TYPE_POPUP) ? View.VISIBLE : View.GONE);
        }

        return v;
    }

}
