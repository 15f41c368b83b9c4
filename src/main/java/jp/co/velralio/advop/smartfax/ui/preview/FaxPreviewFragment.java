/*
 * Fax job preview page that reads a job id and a scanned page count from its arguments, and serves
 * page thumbnails and rotation from a Thumbnail built for that job. When the UI manager announces
 * that this fragment is shown, it installs a FaxPreviewFloatFragment aimed at its own tag. That
 * panel then sends UIEVENT_CHANGE_COUNTER with an increment and reads back CURRENT and MAX. In the
 * other direction, notifyPageNo pushes UIEVENT_UPDATE_JOB_SETTING so the panel queries the page
 * again after a change.
 */
package jp.co.velralio.advop.smartfax.ui.preview;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.util.EnumMap;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.SmartAppOwner;
import jp.co.velralio.advop.smartapp.application.SmartAppService;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIManager;
import jp.co.velralio.advop.ssdk.function.fax.Thumbnail;

public class FaxPreviewFragment extends PreviewFragment {

	private static final String TAG = "UI:PR:FaxPreviewFrg";

	private static final String ARGS_JOBID = "JOBID";
	private static final String ARGS_SCAN_PAGES = "SCANPAGES";

	/**
	 * Total pages as given at creation, and the page count the base class sees; it is 0 when no
	 * arguments were passed.
	 */
	int mScanPages;
	/**
	 * Last page index reported through notifyPageNo, starting at 0; it is the CURRENT value handed
	 * back to the panel.
	 */
	int mPageNo;
	/**
	 * Stays null when no job id was supplied, in which case no thumbnails are returned and the
	 * rotation is 0.
	 */
	Thumbnail mThumbnail;

	public static Fragment newInstance( String jobId, int scanPages ) {
		Fragment fragment = new FaxPreviewFragment();
		Bundle args = new Bundle();
		args.putString( ARGS_JOBID	, jobId		);
		args.putInt( ARGS_SCAN_PAGES, scanPages	);
		fragment.setArguments( args );
		return fragment;
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		
		Bundle args = getArguments();
		if( args != null ) {
			mScanPages = args.getInt( ARGS_SCAN_PAGES, 0 );
			String jobId = args.getString( ARGS_JOBID );
			if( jobId != null ) {
				mThumbnail = new Thumbnail( jobId );
			}
		}
	}

	@Override
	public void onResume() {
		Logger.d( TAG, "onResume" );
		// Called with 0 when the fragment resumes and with 1 in onDetach, so the two calls bracket
		// the time the preview is on screen.
		changeEnableBackButton( 0 );
		super.onResume();
	}

	@Override
	public void onDetach() {
		Logger.d( TAG, "onDetach" );
		changeEnableBackButton( 1 );
		super.onDetach();
	}

	@Override
	protected void onClickCancel() {
		SmartAppService service = getUIManager().getAppService();
		if( service != null ) {
			SmartAppOwner owner = service.getAppOwner();
			if( owner.getOwnerState() == SmartAppOwner.OwnerState.FOREGROUND ) {
				// Touchable is cleared before the cancel event is sent, so a second tap arriving
				// before the UI manager restores it is logged and dropped.
				if( !getUIManager().isTouchable() ) {
					Logger.d( TAG, "Ignore Click" );
				} else {
					getUIManager().setTouchable( false );
					Buzzer.onBuzzer( 0 );
					getUIManager().sendUIEvent( new UIEvent(getActivity(), FaxUIEventId.UIEVENT_CLICK_CANCEL, null) );
					closeSelf();
				}
			}
		}
	}
	
	@Override
	protected int getPageCount() {
		return mScanPages;
	}

	@Override
	protected ByteArrayInputStream getThumbnail( int pageNo ) {
		return mThumbnail != null ? (ByteArrayInputStream)mThumbnail.getThumbnailInputStream( pageNo ) : null;
	}

	@Override
	protected int getRotate() {
		return mThumbnail != null ? mThumbnail.getRotate() : 0;
	}

	@Override
	protected void notifyPageNo( int page ) {
		// Only a real change is forwarded. The event makes the floating panel run updateView,
		// which calls back into the CHANGE_COUNTER receiver below to read the new page.
		if( mPageNo != page ) {
			mPageNo = page;
			getUIManager().sendUIEvent( new UIEvent(null, FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, null) );
		}
	}

	/**
	 * Receivers for the ids listed in getActions; each acts only when FRAGMENT_TAG equals this
	 * fragment's tag, so events meant for another preview are ignored.
	 */
	final Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>( FaxUIEventId.class ) {
		{
			put(FaxUIEventId.UIEVENT_CHANGE_COUNTER, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					ParamSet param = event.getParam();
					String tag = param.getString("FRAGMENT_TAG", null);
					if (TextUtils.equals(getTag(), tag)) {
						// Only the sign matters: any positive increment steps one page forward,
						// any negative one steps one page back, and 0 just reports the current
						// state.
						int increment = param.getInt("INCREMENT", 0);
						if (increment > 0) {
							performClickNextPage();
						} else if (increment < 0) {
							performClickPrevPage();
						}
						// The answer is written into the caller's own ParamSet, which the panel
						// reads after sendUIEvent. For example, on page index 1 of 3 pages it gets
						// CURRENT 1 and MAX 3 and shows 2 / 3.
						param.putInt("CURRENT", mPageNo);
						param.putInt("MAX", mScanPages);
					}
				}
			});
			put(FaxUIEventId.UIEVENT_NOTIFY_SHOW_FRAGMENT, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					ParamSet param = event.getParam();
					String tag = param.getString("FRAGMENT_TAG", null);
					if (TextUtils.equals(getTag(), tag)) {
						// RESULT true tells the sender that this fragment matched the tag. The
						// floating panel gets this fragment's tag as its target, so its counter
						// requests pass the tag check above.
						param.putBoolean("RESULT", true);
						((FaxUIManager) getUIManager()).setFloatingIslandType(FaxUIEventId.FloatingIslandType.FLOAT_CUSTOM,
								FaxPreviewFloatFragment.newInstance(getTag()));
						((FaxUIManager) getUIManager()).setResetMenu(FaxUIEventId.RESETMENU_NONE);
					}
				}
			});
		}
	};

	@Override
	protected GenericId[] getActions() {
		return new GenericId[] {
			FaxUIEventId.UIEVENT_CHANGE_COUNTER,
			FaxUIEventId.UIEVENT_NOTIFY_SHOW_FRAGMENT,
		};
	}

	@Override
	protected UIEventReceiver getActionReceiver( GenericId receiverId ) {
		UIEventReceiver receiver = mFaxUIEventMap.get( receiverId );
		// Yields null for any id not in the map.
		return receiver != null ? receiver : null;
	}

}
