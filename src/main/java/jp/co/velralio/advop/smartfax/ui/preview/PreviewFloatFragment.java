/*
 * Floating preview control panel that shows the current page and total for a preview fragment
 * identified by a tag, with previous, next, duplex print, delete and start buttons. It keeps no
 * page data of its own: changeCount sends UIEVENT_CHANGE_COUNTER carrying the target tag and an
 * increment, then reads CURRENT and MAX back out of the same ParamSet once sendUIEvent returns.
 * updateView uses that to refresh the texts and button states, and it runs again whenever
 * UIEVENT_UPDATE_JOB_SETTING arrives while the view exists. Clicks go through onClick to
 * overridable hooks, of which only page stepping does anything here.
 */
package jp.co.velralio.advop.smartfax.ui.preview;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.EnumMap;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.application.resources.common.ImageResource;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;

public class PreviewFloatFragment extends SmartAppFragment implements View.OnClickListener {

	private static final String TAG					= "UI:PR:FL";
	/**
	 * Argument key for the tag of the preview fragment this panel controls; the subclass's
	 * newInstance stores the tag under it.
	 */
	protected static final String ARGS_TARGET_TAG	= "TARGET_TAG";

	TextView	mPageNoText		= null;
	TextView	mPageCountText	= null;
	View		mPrevPage		= null;
	View		mNextPage		= null;
	View		mDuplexPrint	= null;
	View		mDeleteFile		= null;
	protected View        mStartButton    = null;
    protected ImageView   mStartEffect    = null;
    protected Animation   mStartAnim      = null;
		
	/**
	 * Sent as FRAGMENT_TAG; the receiving fragment answers only when this equals its own tag.
	 */
	String mTarget;
	int mPageCount;						// Page total count
	/**
	 * Zero-based index; the counter text shows mPageNo + 1.
	 */
	int mPageNo;						// Current page
	/**
	 * Fetched from the application on each start-button state change and used to keep the start
	 * key disabled while a machine administrator is logged in.
	 */
	protected AuthSettingDataHolder mAuthSettingDataHolder;	// Authentication setting

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		Bundle args = this.getArguments();
		if( args != null ) {
			mTarget = args.getString( ARGS_TARGET_TAG );
		}
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		View view = inflater.inflate( R.layout.smartapp_float_preview, container, false );

		mPageNoText 	= (TextView)view.findViewById( R.id.txt_cur_page );
		mPageCountText 	= (TextView)view.findViewById( R.id.txt_total_page );
		
		mPrevPage 		= view.findViewById( R.id.btn_preview );
		mPrevPage.setOnClickListener( this );
		mNextPage 		= view.findViewById( R.id.btn_next );
		mNextPage.setOnClickListener( this );
		mDuplexPrint	= view.findViewById( R.id.btn_duplexprint );
		mDuplexPrint.setOnClickListener( this );
		mDeleteFile		= view.findViewById( R.id.btn_deletefile );
		mDeleteFile.setOnClickListener( this );
		mStartButton	= view.findViewById( R.id.btn_start );
        mStartButton.setOnClickListener( this );
        ImageView start = (ImageView)view.findViewById( R.id.img_start );
        start.setImageDrawable( ImageResource.createSelector( getResources(), R.raw.bt_start_n, R.raw.bt_start_w ) );

        mStartEffect    = (ImageView)view.findViewById(R.id.img_start_effect);
        mStartEffect.setImageDrawable(ImageResource.getImageDrawable(getResources(), R.raw.bt_start_e));
        mStartAnim      = AnimationUtils.loadAnimation(getActivity(), R.anim.startkey_animation);
        
		// Setting the key disabled first means the enable request inside updateView finds a
		// different state and so actually runs, including the light-up effect.
		setEnabledStartButton( false );

		updateView();
		return view;
	}

	@Override
	public void onDestroyView() {
		// Every view field is nulled here, which is why the job-setting receiver checks getView
		// before calling updateView.
		super.onDestroyView();

		mPageNoText 	= null;
		mPageCountText 	= null;

		if( mPrevPage != null ) {
			mPrevPage.setOnClickListener( null );
			mPrevPage 		= null;
		}
		if( mNextPage != null ) {
			mNextPage.setOnClickListener( null );
			mNextPage 		= null;
		}
		if( mDuplexPrint != null ) {
			mDuplexPrint.setOnClickListener( null );
			mDuplexPrint	= null;
		}
		if( mDeleteFile != null ) {
			mDeleteFile.setOnClickListener( null );
			mDeleteFile 	= null;
		}
		mStartButton.setOnClickListener( null );
		mStartButton    = null;
		mStartEffect    = null;
		mStartAnim      = null;
	}

	protected void updateView() {
		// An increment of 0 moves nothing; it only refreshes mPageNo and mPageCount from the
		// target fragment.
		changeCount( 0 );
		mPageNoText.setText( String.valueOf( mPageNo + 1 ) );
		mPageCountText.setText( String.valueOf( mPageCount ) );
		// With 3 pages and mPageNo 2, the text reads 3 / 3, previous is enabled and next is
		// disabled. When nothing answers, both values stay 0, so it shows 1 / 0 and both buttons
		// are disabled.
		setViewEnabled( mPrevPage, mPageNo > 0 );
		setViewEnabled( mNextPage, mPageNo < mPageCount - 1 );
		// The start key is requested on after every refresh; setEnabledStartButton still keeps it
		// off for an administrator.
		setEnabledStartButton( true );
	}

	protected void changeCount( int increment ) {
		ParamSet param = new ParamSet();
		param.putString( "FRAGMENT_TAG", mTarget );
		param.putInt( "INCREMENT", increment );
		getUIManager().sendUIEvent( new UIEvent(null, FaxUIEventId.UIEVENT_CHANGE_COUNTER, param) );
		// Reads whatever the receiver wrote into the ParamSet by the time sendUIEvent returns;
		// keys that were not written give 0.
		mPageNo = param.getInt( "CURRENT", 0 );
		mPageCount = param.getInt( "MAX", 0 );
	}

	public View getDuplexPrint() {
		return mDuplexPrint;
	}
	protected View getViewDuplexPrint() {
		return mDuplexPrint;
	}
	public View getDeleteFile() {
		return mDeleteFile;
	}
	protected View getViewDeleteFile() {
		return mDeleteFile;
	}

	/**
	 * Only mPageNo and mPageCount change here; the texts and buttons are redrawn when updateView
	 * next runs, for example on UIEVENT_UPDATE_JOB_SETTING.
	 */
	protected void onClickPrevPage() {
		changeCount( -1 );
	}

	protected void onClickNextPage() {
		changeCount( +1 );
	}

	/**
	 * Empty hooks for subclasses; onClick calls them for the duplex, delete and start buttons.
	 */
	protected void onClickDuplexPrint() {
	}

	protected void onClickDeleteFile() {
	}

	protected void onClickStart() {
	}	

	protected void setEnabledStartButton(boolean enabled) {
		// Nothing happens when the button is already in the requested state, so the effect is not
		// restarted on repeated refreshes. The administrator check comes after this comparison, so
		// a request to enable a disabled key from an administrator login ends disabled again.
		if(mStartButton.isEnabled() != enabled) {
		    mAuthSettingDataHolder = ((SmartFaxApplication)getActivity().getApplication()).getAuthSettingDataHolder();
            if ( mAuthSettingDataHolder.isMachineAdministrator() ){
                // Admin. login
                enabled = false;
                Log.i(TAG, "Start button disable, baseuse login admin");
            }

			setViewEnabled( mStartButton, enabled );

			if ( enabled ) {
			    // The visibility checks keep startAnimation and clearAnimation from being repeated
			    // on a view that is already in that state.
			    if ( mStartEffect.getVisibility() == View.INVISIBLE ) {
	                Logger.i(TAG, "startkey lightup START");
                    mStartEffect.setVisibility(View.VISIBLE);
                    mStartEffect.startAnimation(mStartAnim);
			    }
			} else {
	            if ( mStartEffect.getVisibility() == View.VISIBLE ) {
	                Logger.i(TAG, "startkey lightup STOP");
	                mStartEffect.setVisibility(View.INVISIBLE);
	                mStartEffect.clearAnimation();
	            }
			}
		}
	}

	/**
	 * Receivers keyed by the ids returned from getActions; getActionReceiver looks them up and
	 * yields null for any other id.
	 */
	protected final Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(FaxUIEventId.class) {

			{
				put(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, new UIEventReceiver() {
							@Override
							public void onReceiveUIEvent(UIEvent event ) {
								// After onDestroyView the view fields are null, so the refresh is
								// skipped while no view exists.
								if( PreviewFloatFragment.this.getView() != null ){
									updateView();
								}
							}
						});
			}
		};

	@Override
	protected GenericId[] getActions() {
		return new GenericId[]{
				FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING
		};
	}

	@Override
	protected UIEventReceiver getActionReceiver(GenericId receiverId) {
		UIEventReceiver receiver = mFaxUIEventMap.get(receiverId);
		return receiver != null ? receiver : null;
	}

	@Override
	public void onClick( View v ) {
		// Clicks on disabled or not-visible views are ignored. This also blocks stepping before
		// the first or past the last page, because updateView disables those buttons.
		if( v.isEnabled() && v.getVisibility() == View.VISIBLE ) {
			switch( v.getId() ) {
				case R.id.btn_preview:		onClickPrevPage();		break;	// Previous page
				case R.id.btn_next:			onClickNextPage();		break;	// Next page
				case R.id.btn_duplexprint:	onClickDuplexPrint();	break;	// Duplex print
				case R.id.btn_deletefile:	onClickDeleteFile();	break;	// Delete file
				case R.id.btn_start:		onClickStart();			break;
			}
		}
	}

}
