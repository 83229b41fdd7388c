/*
 * Shows a list of text-with-icon entries in a themed AlertDialog and reports the actionTag of the
 * entry the user taps to a registered listener. The caller creates the menu with an Activity and a
 * dialog id, adds items, sets a listener and then calls createMenu. The dialog id is stored at
 * construction and decides both the padding, height and text-size layout of the rows and whether
 * the adapter refreshes CryptScroll's two static IS_*_INSTALLED flags. Those flags then grey out
 * rows whose text matches certain string resources. Cancelling the dialog dismisses it through the
 * activity, and dismissing it removes it from the activity's managed dialogs.
 */
package com.teldafen.cryptscroll;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldafen.explorer.R;

import java.util.ArrayList;

public class IconContextMenu implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener
{
	   /**
	    * The ICON_MENU_* ids are compared against dialogId to pick a row layout; they have no
	    * effect on which items are shown.
	    */
	   private static final int ICON_MENU_SETTING    = 32;

		private static final int ICON_MENU_SMALL_SUB  = 1;
		private static final int ICON_MENU_LONGCLICK  = 3;
		private static final int ICON_MENU_TODO_LONGCLICK  = 50;
		private final int ICON_MENU_SEARCH_LONGCLICK  = 6;

		private static final int ICON_MENU_NOTES      = 192;
		private static final int ICON_MENU_TODO_ADD_ALL = 191;
		private static final int ICON_MENU_GDOC      = 193;
		private static final int ICON_MENU_EXPLORER   = 194;

		/**
		 * Passed straight to setMinHeight, which takes pixels, so this is 65 px and is not scaled
		 * for density.
		 */
		private static final int LIST_PREFERED_HEIGHT = 65;
		
    private IconMenuAdapter menuAdapter = null;	
    private Activity parentActivity = null;
    private int dialogId = 0;
    private IconContextMenuOnClickListener clickHandler = null;
    
    /**
     * dialogId must be assigned before the adapter is built, because the adapter constructor reads
     * dialogId to decide whether to refresh the installed flags.
     */
    public IconContextMenu(Activity activity, int menuId) {
    	parentActivity = activity;
    	dialogId = menuId;
    	menuAdapter = new IconMenuAdapter(parentActivity);
    }
    
    /**
     * Items are shown in the order they are added; pass -1 as imageResourceId for an entry without
     * an icon.
     */
    public void addItem(Resources res, CharSequence title, int imageResourceId, int actionTag) {
        menuAdapter.addItem(new IconContextMenuItem(res, title, imageResourceId, actionTag));
    }

    public void addItem(Resources res, int textResourceId, int imageResourceId, int actionTag) {
        menuAdapter.addItem(new IconContextMenuItem(res, textResourceId, imageResourceId, actionTag));
    }
    
    public void setOnClickListener(IconContextMenuOnClickListener listener) {
    	clickHandler = listener;
    }   
    
    /**
     * Builds a new dialog on each call, but every dialog shares the one adapter and its items.
     */
    public Dialog createMenu(String menuItitle) {
    	ContextThemeWrapper ctw = new ContextThemeWrapper( parentActivity, R.style.CustomDialogTheme );
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
    	
	    	// i is the tapped row's position in the adapter; the listener gets that item's
	    	// actionTag instead of the position, and the tap is ignored when no listener is set.
	    	builder.setAdapter(menuAdapter, new DialogInterface.OnClickListener() { 
	            public void onClick(DialogInterface dialoginterface, int i) {
	            	IconContextMenuItem item = (IconContextMenuItem) menuAdapter.getItem(i);
	             	if (clickHandler != null) 
	             		clickHandler.onClick(item.actionTag);
	            }
	        });
        
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        // Registering this object for both events makes cancel and dismiss go through the
        // activity's managed-dialog calls below.
        dialog.setOnCancelListener(this);
        dialog.setOnDismissListener(this);

        return dialog;
	}
    
	 @Override
	 public void onCancel(DialogInterface dialog) {
		 cleanup();
	 }
	 
	 @Override
	 public void onDismiss(DialogInterface dialog) {
	     // removeDialog drops the activity's stored instance for this id, so the next showDialog
	     // builds a fresh dialog; any exception is ignored.
	     try { parentActivity.removeDialog(dialogId);	} catch(Exception e) {}
	 }
	 private void cleanup(){
		 // dismissDialog throws if no dialog with this id was shown through the activity; that
		 // exception is ignored.
		 try { parentActivity.dismissDialog(dialogId);	} catch(Exception e) {}
	 }
	    
	/**
	 * Immutable menu entry; image is null when the constructor receives -1, and actionTag is the
	 * value returned to the listener.
	 */
	protected class IconContextMenuItem {		
		
		public final CharSequence text;
	    public final Drawable image;
	    public final int actionTag;

	    public IconContextMenuItem(Resources res, int textResourceId, int imageResourceId, int actionTag) {
	        // The string is resolved once, here, so the entry keeps the text of the locale active
	        // at construction.
	        text = res.getString(textResourceId);
	        if (imageResourceId != -1) {
	            image = res.getDrawable(imageResourceId);
	        } else {
	            image = null;
	        }
	        this.actionTag = actionTag;
	    }
	    
	    public IconContextMenuItem(Resources res, CharSequence title, int imageResourceId, int actionTag) {
	        text = title;
	        if (imageResourceId != -1) {
	            image = res.getDrawable(imageResourceId);
	        } else {
	            image = null;
	        }
	        this.actionTag = actionTag;
	    }
	    
	}
	/**
	 * The argument is the tapped item's actionTag, even though the parameter is named menuId.
	 */
	public interface IconContextMenuOnClickListener {
	    public void onClick(int menuId);
	}
	
	/**
	 * Holds the items and builds one TextView per row; it reads the outer menu's dialogId and
	 * parentActivity.
	 */
	protected class IconMenuAdapter  extends BaseAdapter {
		
		private Context context = null;
    	private ArrayList<IconContextMenuItem> mItems = new ArrayList<IconContextMenuItem>();
		public IconMenuAdapter(Context context) {
			super();
			this.context = context;
			// Both static flags are reset to true on every adapter creation; only the dialog ids
			// 3, 32 and 6 then lower them when checkpackage returns false, so for other menus no
			// row is greyed.
			CryptScroll.IS_NOTE_INSTALLED = true;
			CryptScroll.IS_TODO_INSTALLED = true;
			if (dialogId == ICON_MENU_LONGCLICK || dialogId == ICON_MENU_SETTING || dialogId == ICON_MENU_SEARCH_LONGCLICK) {

				if (!CryptScroll.checkpackage(context, "com.teldafen.todo"))
					CryptScroll.IS_TODO_INSTALLED = false;

				if (!CryptScroll.checkpackage(context, "com.teldafen.notes"))
					CryptScroll.IS_NOTE_INSTALLED = false;

			}
		}

        public void addItem(IconContextMenuItem menuItem) {
        	mItems.add(menuItem);
        }

        public int getCount() {
            return mItems.size();
        }
        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }
        @Override
        public long getItemId(int position) {
        	IconContextMenuItem item = (IconContextMenuItem)getItem(position);
            return item.actionTag;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            IconContextMenuItem item = (IconContextMenuItem)getItem(position); 
      	  Resources res = parentActivity.getResources();
            // Check if row view needs to be created 
            if (convertView == null) {
          	  TextView temp = new TextView(context);
	              AbsListView.LayoutParams param = new AbsListView.LayoutParams(
	        	            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	              temp.setLayoutParams(param);
          	  // The explorer menu shown from anywhere other than "FROM_ICON" gets 15 dp side
          	  // padding; otherwise, rows with empty text or one of the listed ids get no padding,
          	  // and any other id gets 15 dp.
          	  if (dialogId == ICON_MENU_EXPLORER && !CryptScroll.FROM_WHERE.equals("FROM_ICON"))
          		  temp.setPadding((int) toPixel(res, 15), 0, (int) toPixel(res, 15), 0);
          	  else if (item.text.equals("")||dialogId == ICON_MENU_TODO_ADD_ALL||dialogId == ICON_MENU_NOTES||dialogId == ICON_MENU_SETTING||dialogId == ICON_MENU_GDOC||dialogId == ICON_MENU_EXPLORER||dialogId == ICON_MENU_SMALL_SUB||dialogId == ICON_MENU_LONGCLICK||dialogId == ICON_MENU_TODO_LONGCLICK||dialogId == ICON_MENU_SEARCH_LONGCLICK)
          		  temp.setPadding(0, 0, 0, 0);
          	  else
          		  temp.setPadding((int) toPixel(res, 15), 0, (int) toPixel(res, 15), 0);
	                temp.setGravity(Gravity.CENTER_VERTICAL);
	                Resources.Theme th = context.getTheme();
	                TypedValue tv = new TypedValue();
	                // Applies the theme's large inverse text style only if the current theme
	                // defines that attribute.
	                if (th.resolveAttribute(android.R.attr.textAppearanceLargeInverse, tv, true)) {
	                    temp.setTextAppearance(context, tv.resourceId);
	                }
	                // The minimum height follows the same three cases as the padding above, except
	                // that empty text does not count.
	                if (dialogId == ICON_MENU_EXPLORER && !CryptScroll.FROM_WHERE.equals("FROM_ICON"))
	                	temp.setMinHeight(LIST_PREFERED_HEIGHT);
	                else if (dialogId == ICON_MENU_TODO_ADD_ALL||dialogId == ICON_MENU_NOTES||dialogId == ICON_MENU_SETTING||dialogId == ICON_MENU_GDOC||dialogId == ICON_MENU_EXPLORER||dialogId == ICON_MENU_SMALL_SUB||dialogId == ICON_MENU_LONGCLICK||dialogId == ICON_MENU_TODO_LONGCLICK||dialogId == ICON_MENU_SEARCH_LONGCLICK)
						temp.setMinHeight(0);  
	                else
	                	temp.setMinHeight(LIST_PREFERED_HEIGHT);
	                // Gap of 14 dp between the left icon and the text.
	                temp.setCompoundDrawablePadding((int) toPixel(res, 14));
	                
	                convertView = temp;
            }
            
            final TextView textView = (TextView) convertView;
            
            // The tag lets code that only has the view get back to its item.
            textView.setTag(item);
            textView.setText(item.text);
            // Grey out entries whose companion app is not installed
            if (item.text.equals(context.getResources().getString(R.string.str_Notepad)) 
            		|| item.text.equals(context.getResources().getString(R.string.str_Upload))){
            	// The unavailable color has alpha 0x99, so it is drawn semi-transparent; the match
            	// is on the item text compared with the localized string, not on its actionTag.
            	if (!CryptScroll.IS_NOTE_INSTALLED)
            		textView.setTextColor(0x99062EC1);
            	else
            		textView.setTextColor(Color.BLACK);
            } else if (item.text.equals(context.getResources().getString(R.string.str_Todo_List))
            		|| item.text.equals(context.getResources().getString(R.string.str_To_Do))){
            	if (!CryptScroll.IS_TODO_INSTALLED)
            		textView.setTextColor(0x99062EC1);
            	else
            		textView.setTextColor(Color.BLACK);
        	} else
        		textView.setTextColor(Color.BLACK);
            // The 16 sp size is applied only when the row is not the non-icon explorer case and
            // dialogId is one of the listed ids; otherwise the size from the text appearance
            // stays.
            if (dialogId != ICON_MENU_EXPLORER || CryptScroll.FROM_WHERE.equals("FROM_ICON"))
				if(dialogId == ICON_MENU_TODO_ADD_ALL||dialogId == ICON_MENU_NOTES||dialogId == ICON_MENU_SETTING||dialogId == ICON_MENU_GDOC||dialogId == ICON_MENU_EXPLORER||dialogId == ICON_MENU_SMALL_SUB||dialogId == ICON_MENU_LONGCLICK||dialogId == ICON_MENU_TODO_LONGCLICK||dialogId == ICON_MENU_SEARCH_LONGCLICK)
					textView.setTextSize(16.0f);
            
            // The icon is drawn on the left at its own size; a null image leaves the row without
            // an icon.
            textView.setCompoundDrawablesWithIntrinsicBounds(item.image, null, null, null);

            // In the settings menu, an item with empty text is drawn as a 2 dp separator; other
            // rows are 46 dp tall on opaque white.
            if (dialogId == ICON_MENU_SETTING) {
	            if(item.text.equals("")){
	          	  textView.setHeight((int) toPixel(res, 2));
	          	  textView.setBackgroundColor(0x33062EC1);
	            }else{
	          	  textView.setHeight((int) toPixel(res, 46));
	          	  textView.setBackgroundColor(Color.WHITE); 
	            }
            }
            return textView;
        }

		/**
		 * Converts density-independent pixels to pixels for the current display; at density 2.0,
		 * 15 dp becomes 30.0, and callers cast the result to int, which truncates any fraction.
		 */
		private float toPixel(Resources res, int dip){
			return TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, dip, 
					res.getDisplayMetrics());
		}
    }

}
