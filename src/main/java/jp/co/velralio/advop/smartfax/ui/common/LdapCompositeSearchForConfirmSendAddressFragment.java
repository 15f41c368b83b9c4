/*
 * Extends the LDAP composite search so that the follow-up search fragment receives a selected
 * entry, an LDAP entry and a manual-destination flag. newInstance puts the target, filters,
 * property titles and popup mode into the arguments, but holds those three values in instance
 * fields. showSearch passes all of them, with the property list it is given, to the next fragment,
 * which it wraps with withLogin and shows in a popup. getActions registers three events, and
 * getActionReceiver resolves each one from this class's map first, then from the base class map,
 * so the close-search event closes this fragment without animation.
 */
package jp.co.velralio.advop.smartfax.ui.common;

import android.app.Fragment;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.LdapEntry;

/**
 * 宛先を 確認画面に反映させる CompositeSearch.<br>
 */
public class LdapCompositeSearchForConfirmSendAddressFragment extends LdapCompositeSearchFragment {

	/**
	 * Each instance holds the values given to its newInstance call, and showSearch reads
	 * them.
	 */
	jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry mSelect_Entry = null;
	LdapEntry mSelecte_LdapEntry = null;
	boolean mInputManualDest = false;

    /**
     * 指定ターゲットのLDAP検索用ファクトリ.<br>
     *
     * @param target
     *            表示するコンポーネントのターゲットタグ
     * @param searchFilter
     *            検索条件指定メニュータイトル
     * @param ldapProperty
     *            LDAP項目指定メニュータイトル
     * @return Fragment
     */
	public static Fragment newInstance(final String target, final String[] searchFilter,
		final String[] ldapProperty, jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry entry, LdapEntry ladpentry,
			final boolean inputmanualdest) {
        // The popup mode is fixed to always-popup for every instance built here.
        LdapCompositeSearchForConfirmSendAddressFragment fragment = new LdapCompositeSearchForConfirmSendAddressFragment();
        Bundle args = new Bundle();
        args.putString("TARGET_TAG", target);
        args.putStringArray("SEARCH_FILTER", searchFilter);
        args.putStringArray("SEARCH_LDAP_PROPERTY", ldapProperty);
        // 共通popup mode
        args.putSerializable("POPUPMODE", UIEventId.PopupMode.POPUP_ALWAYS);
		// The entries and flag are held in fields rather than in args, because they are not put
		// into the Bundle.
		fragment.mSelect_Entry = entry;
		fragment.mSelecte_LdapEntry = ladpentry;
        fragment.setArguments(args);
		fragment.mInputManualDest = inputmanualdest;

        return fragment;
    }

    @Override
	void showSearch(final ArrayList<HashMap<String, Object>> ldapPropertyList) {

        // The new fragment is not shown directly; it travels in the parameter set of a show-popup
        // event handled by the UI manager.
        ParamSet ps = new ParamSet();
		// Passes the values given to this instance's newInstance call through to the next search fragment.
		ps.put("FRAGMENT", withLogin(FaxLdapSearchForConfirmSendAddressFragment
			.newInstance(mTarget, mSearchFilter, ldapPropertyList, mLdapProperty, mSelect_Entry, mSelecte_LdapEntry, mInputManualDest)));
        getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, ps));
    }

    /**
     * LdapCompositeSearchForConfirmSendAddress 用EventMap.<br>
     * 通常はLdapCompositeSearchのものだけでよい.FaxUIEventId.UIEVENT_CLOSE_SEARCH_COMPONENT のレシーバー他のタイミングで制御したい場合 設定を行う.<br>
     */
    final Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMapForConfirmSendAddress = new EnumMap<FaxUIEventId, UIEventReceiver>(FaxUIEventId.class) {
        {
            // 他のタイミングで検索画面を閉じる必要がある場合は、setを行う(必ずsuperのものと上書きする)
			put(FaxUIEventId.UIEVENT_CLOSE_SEARCH_COMPONENT, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(final UIEvent event) {
                    // Closes this fragment itself, not the popup search, and turns animation off
                    // for the close.
                    ParamSet ps = new ParamSet();
                    ps.put("FRAGMENT", LdapCompositeSearchForConfirmSendAddressFragment.this);
                    ps.put("IS_ANIMATION", false);
                    getUIManager().sendUIEvent(
                            new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, ps));
                }
            });
        }
    };

    /**
     * 各イベントに対するアクションIDの返却.<br>
     *
     * @return 個別イベントに対応するアクションID配列
     */
    @Override
    protected GenericId[] getActions() {
        // Only these three events are registered; each is resolved through getActionReceiver, the
        // first from this class's own map and the two login events from the base class map.
        GenericId[] ids = new GenericId[] {
			FaxUIEventId.UIEVENT_CLOSE_SEARCH_COMPONENT,
            LdapCompositeSearchFragment.LocalUIEventId.UIEVENT_LOGIN_PRESS,
            LdapCompositeSearchFragment.LocalUIEventId.UIEVENT_LOGIN_CANCEL
        };
        return ids;
    }

    /**
     * 指定イベントに対するレシーバーの返却.<br>
     * 継承先で個別のレシーバーを拡張できる.<br>
     *
     * @param event
     *            UIイベントID
     * @return 対応するUIEventReceiverのインスタンス
     */
    @Override
    protected UIEventReceiver getActionReceiver(final GenericId event) {
        UIEventReceiver receiver = null;
		// This class's map is checked first, so its close-search receiver takes precedence over
		// any the base map holds for the same event; other events fall through to
		// mLocalUIEventMap, and null is returned when neither map has an entry.
		receiver = LdapCompositeSearchForConfirmSendAddressFragment.this.mFaxUIEventMapForConfirmSendAddress.get(event);
        if (receiver == null) {
            receiver = mLocalUIEventMap.get(event);
            // 抜けているActionIDが存在する場合はnullを返す.
            if (receiver == null) {
                receiver = null;
            }
        }
        return receiver;
    }

}
