/*
 * Shows a popup list of address-book sort rules, marks the saved rule as selected, and saves a new
 * rule when a row is tapped or OK is pressed. onCreate loads the saved rule into mSelected and
 * builds the adapter from one of two rule lists, chosen by the machine's destination; onCreateView
 * then attaches that adapter to the list. Both the row-tap and OK handlers write mSelected through
 * SortSetting, send FaxUIEventId.UIEVENT_ADDRESS_SORT, and close the popup with a
 * UIEVENT_CLOSE_SCREEN event that carries this fragment. Each handler checks and then clears the
 * UI manager's touchable flag, so further taps are ignored while the flag stays false.
 */
package jp.co.velralio.advop.smartfax.ui.address;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.SortSetting;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppActivity;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;

/**
 * アドレス帳画面におけるソート設定ポップアップ画面
 */
public class AddressBookSortFragment extends SmartAppFragment {

    // ログ用タグ
    private static final String TAG = "UI:AD:DisplaySettingFrg";

    /**
     * Created with no Looper argument, so it posts to the thread that constructs the fragment; the
     * row-tap handler uses it to delay closing the popup.
     */
    private Handler mHandler = new Handler();

    // OKボタン
    private View mOkButton;

    // キャンセルボタン
    private View mCancelButton;
    
    // リストビュー
    private ListView mList;

    // リストアダプター
    private SortListAdapter mAdapter;

    // 選択された値
    private int mSelected;

    // 各言仕向け用ソート種別リスト
    // 国内仕様
    private final ArrayList<Integer> SORT_LIST_DOM = new ArrayList<Integer>() {
        {
            // Domestic rule values: 3 (index sort) is offered and 2 is not. Every value here needs
            // a key in SORT_NAME_MAP, or its row is shown with empty text.
            add(0);
            add(1);
            add(3);
        }
    };

    // 海外仕様
    private final ArrayList<Integer> SORT_LIST_EXP = new ArrayList<Integer>() {
        {
            // Export rule values: 2 (name sort) is offered instead of 3.
            add(0);
            add(1);
            add(2);
        }
    };

    // ソート種別名テーブル
    // MAPのキー: SortSetting.getSortRule()の返却値
    // バリュー: ソート種別名を表す文字列のリソースID
    private final Map<Integer, Integer> SORT_NAME_MAP = new HashMap<Integer, Integer>() {
        {
            // The keys are the rule values that SortSetting stores; getView looks up each list
            // item here to get the row label.
            put(0, R.string.txid_scmn_b_addr_book_non_sort);
            put(1, R.string.txid_scmn_b_addr_book_sort_by_regno);
            put(2, R.string.txid_scmn_b_addr_book_sort_by_name);
            put(3, R.string.txid_scmn_b_addr_book_sort_by_index);
        }
    };

    /**
     * Create Fragment instance.
     * 
     * @return
     *         instance Fragment
     */
    public static Fragment newInstance() {
        Fragment fragment = new AddressBookSortFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SortSetting sortSetting = SortSetting.create(getActivity());

        // 選択中のソート種別を取得
        mSelected = sortSetting.getSortRule();

        // Must run before onCreateView, because that method hands mAdapter to the ListView.
        setupAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // root View

        final View v = LayoutInflater.from(container.getContext()).inflate(R.layout.address_base, container, false);

        // タイトルを設定
        ((TextView) v.findViewById(R.id.popup_title)).setText(R.string.txid_scmn_t_addr_book_sort);

        // OKボタン
        mOkButton = v.findViewById(R.id.popup_btok);
        mOkButton.setOnClickListener(mOnClickOk);

        // CancelボタンはGONE
        mCancelButton = v.findViewById(R.id.popup_btcancel);
        // The hidden view is still kept in mCancelButton, because onBackPressed passes it to
        // Utils.doBackPressed.
        mCancelButton.setVisibility(View.GONE);

        // 表示リストの設定
        // リストアダプターのセット（ソート種別リストアダプター）
        mList = (ListView) v.findViewById(R.id.popup_listview);
        // mAdapter was built in onCreate from the domestic or export rule list.
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(mOnItemClickListener);
        
        // option menu is not necessary
        getUIManager().hideOptionMenu();

        return v;
    }
    
    @Override
    public void onResume() {
        Logger.d(TAG, "onResume");
        // Passes 0 while the popup is in front; onDetach restores the activity's own value from
        // canUseBackButton.
        changeEnableBackButton(0);
        super.onResume();
    }

    @Override
    public void onDetach() {
        Logger.d(TAG, "onDetach");
        // Undoes the change made in onResume.
        changeEnableBackButton(((SmartAppActivity) getUIManager()).canUseBackButton());
        super.onDetach();
    }
 
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes hideOptionMenu from onCreateView, so the menu returns when this view is torn
        // down.
        getUIManager().showOptionMenu();
    }

    @Override
    protected GenericId[] getActions() {
        // The popup declares no generic actions.
        return new GenericId[0];
    }

    // UIイベント対応表
    // FAXオリジナル
    private final Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(
            FaxUIEventId.class) {
        {
        }
    };

    @Override
    protected UIEventReceiver getActionReceiver(GenericId id) {
        UIEventReceiver receiver = null;
        // mFaxUIEventMap has no entries, so this lookup returns null for every id.
        receiver = mFaxUIEventMap.get(id);
        return receiver;
    }

    // リストアダプター
    private class SortListAdapter extends ArrayAdapter<Integer> {
        public SortListAdapter(Context context, List<Integer> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Recycled rows are reused, and a new row is inflated only when none is offered.
            if (v == null) {
                // 列に表示するViewをXMLから読み込む
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list01_detail_e,
                        parent, false);
            }

            // 列各部の入れ物
            View listBase = v.findViewById(R.id.list_1row_back);
            View listRadio = v.findViewById(R.id.list_1row_title_radio);
            TextView listTitle = (TextView) v.findViewById(R.id.list_1row_title);
            View listFigure = v.findViewById(R.id.list_1row_figure);
            
            // The item is a rule value from the domestic or export list, not a row index.
            Integer object = getItem(position);
            // 選択中であれば選択状態にする
            if (isSelectedLine(object)) {
                // Both branches set the selected state, because a recycled row can still carry the
                // state of the rule it showed before.
                listBase.setSelected(true);
                listRadio.setSelected(true);
            } else {
                listBase.setSelected(false);
                listRadio.setSelected(false);
            }
            // For example, rule 3 maps to the index-sort label; a value with no entry gets an
            // error log and a blank title instead of an exception.
            Integer sortNameId = SORT_NAME_MAP.get(object);
            if(sortNameId != null) {
                listTitle.setText(sortNameId);
            } else {
                Logger.e(TAG, "SORT_NAME_MAP.get(" + object + ") == null");
                listTitle.setText("");
            }
            // ポップアップ画面は使用しないので非表示
            listFigure.setVisibility(View.GONE);
            return v;
        }

        // 選択中の行かを判定する
        private boolean isSelectedLine(Integer object) {
            boolean selectLine = false;
            // The rule lists hold no nulls, so unboxing here is safe for items from this adapter.
            int sortRule = object.intValue();
            // 項目の値がソートルール設定と同じか？
            if (sortRule == mSelected) {
                selectLine = true;
            }
            return selectLine;
        }
    }

    // アダプターのセット
    private void setupAdapter() {
        final SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
        // Only the exact string "japan" selects the domestic list. Any other value, including
        // null, gives the export list, because "japan".equals(null) is false.
        final String destination = app.getMachineStatus().getDestination();
        
        // 各言仕向けによりソート種別リスト選択
        if ("japan".equals(destination)) {
            mAdapter = new SortListAdapter(getActivity(), SORT_LIST_DOM);
        } else {
            mAdapter = new SortListAdapter(getActivity(), SORT_LIST_EXP);
        }
    }


    // ポップアップ画面を閉じる
    private void closeSelf() {
        // 画面遷移用のUIイベントを作成
        ParamSet param = new ParamSet();
        // フラグメントを登録
        param.put("FRAGMENT", this);
        // UIEventの送信
        getUIManager().sendUIEvent(
                new UIEvent(this.getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
    }

    // リスナーのセット
    // OKボタン押下
    private final View.OnClickListener mOnClickOk = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // UIがタッチ可能かチェック
            if (!getUIManager().isTouchable()) {
                // タッチ不可の場合、リスナーの処理を実行しない。
                Logger.d(TAG, "Ignore click");
                // Returning before the save keeps a blocked tap from changing the stored rule.
                return;
            }
            
            // ソートルールを保存
            SortSetting.create(getActivity()).setSortRule(mSelected);

            // UIをタッチ不可へ
            getUIManager().setTouchable(false);
            
            // ブザーを鳴らす
            Buzzer.play(0);

            // 「ソート種別」更新イベント送信
            ParamSet param = new ParamSet();
            // Sent after the rule is saved. mSelected is still the rule loaded in onCreate,
            // because a row tap closes the popup itself.
            getUIManager().sendUIEvent(
                    new UIEvent(getActivity(), FaxUIEventId.UIEVENT_ADDRESS_SORT, param));

            // ポップアップ画面を閉じる
            closeSelf();
        }
    };

    /**
     * Handles a row tap. It saves and broadcasts the tapped rule immediately, so no OK press is
     * needed.
     */
    private final AdapterView.OnItemClickListener mOnItemClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // UIがタッチ可能かチェック
                    if (!getUIManager().isTouchable()) {
                        // タッチ不可の場合、リスナーの処理を実行しない。
                        Logger.d(TAG, "Ignore click");
                        // Returning here means repeated taps after the first are dropped, while
                        // setTouchable(false) below stays in effect.
                        return;
                    }
                    // UIをタッチ不可へ
                    getUIManager().setTouchable(false);

                    // ブザーを鳴らす
                    Buzzer.play(0);
                    
                    // タップされたソート種別を保存
                    mSelected = mAdapter.getItem(position);
                    
                    // ソート設定を変更
                    SortSetting.create(getActivity()).setSortRule(mSelected);

                    // 一覧更新イベント送信
                    ParamSet param = new ParamSet();
                    // Same event as the OK button, sent after the tapped rule has been written.
                    getUIManager().sendUIEvent(
                             new UIEvent(getActivity(), FaxUIEventId.UIEVENT_ADDRESS_SORT, param));
                    // 再表示
                    mAdapter.notifyDataSetChanged();
                    // 画面を閉じる
                    mHandler.postDelayed(new Runnable() {
                        // Closing runs 10 ms later through mHandler, which gives the redraw
                        // requested by notifyDataSetChanged a chance to show the new selection
                        // first.
                        public void run() {
                            closeSelf();
                        }
                    }, 10);
                }
            };

    /**
     * Back is handed to Utils.doBackPressed with the hidden cancel view rather than handled in
     * this class.
     */
    @Override
    protected void onBackPressed() {
        // バックボタン押下
        Utils.doBackPressed(mCancelButton);
    }

}
