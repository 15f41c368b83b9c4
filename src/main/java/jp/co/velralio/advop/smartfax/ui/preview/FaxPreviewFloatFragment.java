/*
 * Fax-specific floating preview panel. It inflates its own layout, in which only the page counter
 * and the start key are wired, and labels the start key as a send button. On a start tap it tells
 * the UI manager to start the fax and then to reset the base settings. Page numbers still come
 * from the inherited changeCount round trip with the preview fragment whose tag was passed to
 * newInstance, and the inherited UIEVENT_UPDATE_JOB_SETTING receiver refreshes them.
 */
package jp.co.velralio.advop.smartfax.ui.preview;

import android.app.Fragment;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.velralio.advop.smartapp.application.SmartAppOwner;
import jp.co.velralio.advop.smartapp.application.SmartAppService;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.resources.common.ImageResource;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;

public class FaxPreviewFloatFragment extends PreviewFloatFragment {

	/**
	 * target is the tag of the preview fragment this panel drives; it is stored under
	 * ARGS_TARGET_TAG and read into mTarget by the inherited onCreate, so the CHANGE_COUNTER
	 * events sent by changeCount reach that fragment.
	 */
	public static Fragment newInstance( String target ) {
		Fragment fragment = new FaxPreviewFloatFragment();
		Bundle args = new Bundle();
		args.putString( ARGS_TARGET_TAG, target );
		fragment.setArguments( args );
		return fragment;
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		// This layout replaces the base one entirely, so the previous, next, duplex and delete
		// fields stay null here; only the start key and the counter texts are bound.
		View view = inflater.inflate( R.layout.smartfax_float_preview, container, false );

		mPageNoText = (TextView)view.findViewById( R.id.txt_cur_page );
		mPageCountText = (TextView)view.findViewById( R.id.txt_total_page );
		
		mStartButton = view.findViewById( R.id.btn_start );
		mStartButton.setOnClickListener( this );

		TextView startText = (TextView)view.findViewById( R.id.txt_start );
		startText.setText( R.string.txid_fax_preview_btn_send );
		// The size is given in raw pixels, so it does not scale with display density or the user's
		// font settings.
		startText.setTextSize( TypedValue.COMPLEX_UNIT_PX, 24 );

		ImageView start = (ImageView)view.findViewById( R.id.img_start );
		start.setImageDrawable( ImageResource.createSelector( getResources(), R.raw.bt_start_n, R.raw.bt_start_w ) );

		mStartEffect = (ImageView)view.findViewById( R.id.img_start_effect );
		mStartEffect.setImageDrawable( ImageResource.getImageDrawable( getResources(), R.raw.bt_start_e ) );
		mStartAnim = AnimationUtils.loadAnimation( getActivity(), R.anim.startkey_animation );
        
		// Setting the key disabled first means the enable request inside updateView below finds a
		// different state and so actually runs, including the light-up effect.
		setEnabledStartButton( false );

		// In right-to-left layouts the start margin of the preview page area is cleared.
		if( View.LAYOUT_DIRECTION_RTL == getResources().getConfiguration().getLayoutDirection() ) {
			FrameLayout previewLayout = (FrameLayout) view.findViewById( R.id.preview_page_layout );
			ViewGroup.MarginLayoutParams prevLayoutParams = (ViewGroup.MarginLayoutParams)previewLayout.getLayoutParams();
			prevLayoutParams.setMarginStart( 0 );
			previewLayout.setLayoutParams( prevLayoutParams );
		}

		updateView();
		return view;
	}

	@Override
	protected void onClickStart() {
		SmartAppService service = getUIManager().getAppService();
		if( service != null ) {
			SmartAppOwner owner = service.getAppOwner();
			// The start tap is ignored unless the app owner is in the foreground, and also when
			// there is no app service.
			if( owner.getOwnerState() == SmartAppOwner.OwnerState.FOREGROUND ) {
				Buzzer.onBuzzer( 0 );
				getUIManager().sendUIEvent( new UIEvent( getActivity(), FaxUIEventId.UIEVENT_CLICK_STARTBUTTON_PREVIEW, null ) );
				// The reset event is sent after the start event, so the base settings are reset
				// only once the start request has gone out.
				closeAll();
			}
		}
	}

	void closeAll() {
		getUIManager().sendUIEvent( new UIEvent(getActivity(),UIEventId.UIEVENT_RESET_BASE_SETTING, null) );
	}
}
