/*
 * Presents LDAP search results for fax destinations and tracks which entries the user has
 * selected. search hands the server info and conditions to the inherited executeLdapSearch, along
 * with the filter supplied at construction. The inherited state then reports outcome, error and
 * entry count through the getters. Selections live in mSelectedEntry keyed by fax number, which
 * toggleSelectedItem edits and add clears for incoming items. getView renders only rows below the
 * acquired count. The first filter value decides which icon and which field each row shows.
 */
package jp.co.velralio.advop.smartfax.ui.common;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.ui.UIManager;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxDestinationSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.application.resources.common.ImageResource;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.LdapEntry;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.LdapSearchCondition;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.LdapServerInfo;

public class FaxLdapSearchAdapter extends LdapSearchAdapter {
    private static final String TAG = "UI:CM:FLDAP";

    /**
     * Keyed by fax number, so two entries with the same number cannot both be selected.
     * LinkedHashMap keeps the order of selection for getSelectEntries.
     */
    Map<String, LdapEntry> mSelectedEntry = new LinkedHashMap<>();
    final String[] mSearchFilter;

    public FaxLdapSearchAdapter(Activity activity, UIManager uiManager, String[] searchFilter, List<LdapEntry> entryList) {
        super(activity, uiManager, entryList);
        // The filter array is cloned, so later changes to the caller's array have no effect. A
        // null filter fails here.
        mSearchFilter = searchFilter.clone();
    }

    /**
     * 検索結果をクリアします.
     */
    public void clearSearchResult() {
        // Clears the rows and redraws the list; mSelectedEntry is not touched.
        clear();
        notifyDataSetChanged();
    }

    /**
     * 内部処理結果を返します.
     * @return true/false
     */
    public boolean getResult() {
        return mResult;
    }

    /**
     * 内部エラー処理結果を返します.
     * @return ErrorReason
     */
    public SmartAppCmdId.ErrorReason getErrorResult() {
        return mErrorResult;
    }

    /**
     * 内部エラーメッセージを返します.
     * @return エラーメッセージ
     */
    public String getErrorMessage() {
        return mErrorMessage;
    }

    /**
     * 検索した結果件数を返します.
     * @return 検索対象数
     */
    public int getEntryCount() {
        return mAcquiredNumber;
    }

    public boolean isOverUpperLimit() {
        return mOverUpperLimit;
    }

    /**
     * 宛先が選択された数を返します.
     * @return 数
     */
    public int getSelectCount() {
        // Counts destinations held in the application's FaxDestinationSettingDataHolder, not the
        // entries in this adapter's selection map.
        return getDestinationNum();
    }

    public int getSelectCountForOnhookHandset() {
        // Unlike getSelectCount, this returns the size of the local selection map.
        return mSelectedEntry.size();
    }

    /**
     * 終了処理を行います.
     */
    public void destory() {
        cancelSearchLdap();
    }

    /**
     * 選択された宛先を返します.
     * @return LdapEntry配列
     */
    public LdapEntry[] getSelectEntries() {
        // Array order follows the order in which entries were selected.
        return mSelectedEntry.values().toArray(new LdapEntry[mSelectedEntry.size()]);
    }

    /***
     * 選択された宛先を返します.
     * @return mSelectedEntry
     */
    public Map<String, LdapEntry> getSelectEntriesMap() {
        // Returns the live map itself, so changes a caller makes alter this adapter's selection.
        return mSelectedEntry;
    }

    /**
     * 選択の制御をしています.
     * @param position 選択位置
     * @param Overlap true 複数選択可能/false 単数選択
     * @return true 選択を保持/false 選択を破棄
     */
    public boolean toggleSelectedItem(int position, Boolean Overlap) {
        LdapEntry selItem = getItem(position);

        // In multi-select, a tap adds or removes one entry. In single-select, adding first clears
        // the map, so at most one entry stays selected. Tapping an already selected entry removes
        // it in both modes.
        if (Overlap) {
            if (selItem != null) {
                if (mSelectedEntry.containsKey(selItem.getFaxNumber())) {
                    // 選択を解除する
                    mSelectedEntry.remove(selItem.getFaxNumber());
                    return true;
                } else {
                    // 選択する
                    mSelectedEntry.put(selItem.getFaxNumber(), selItem);
                    return true;
                }
            }
        } else {
            if (selItem != null) {
                if (mSelectedEntry.containsKey(selItem.getFaxNumber())) {
                    // 選択を解除する
                    mSelectedEntry.remove(selItem.getFaxNumber());
                    return true;
                } else {
                    // 選択する
                    mSelectedEntry.clear();
                    mSelectedEntry.put(selItem.getFaxNumber(), selItem);
                    return true;
                }
            }
        }
        // エントリが存在しない
        return false;
    }

    /**
     * LDAPサーバーを検索します.
     * @param localSearchConditions 検索条件
     */
    public void search(LdapServerInfo localServerInfo, LdapSearchCondition[] localSearchConditions) {
        // The filter given at construction is sent with every search.
        executeLdapSearch(localServerInfo, localSearchConditions, Arrays.asList(mSearchFilter));
    }

    /**
     * 検索結果を格納しているViewの表示情報を取得します
     * <p>
     * 検索結果に情報がない場合、Viewは不可視状態とします。
     * </p>
     */

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = mActivity.getLayoutInflater();
            view = inflater.inflate(R.layout.smartfax_addressbook_item, parent, false);
        }

        View background = view.findViewById(R.id.img_background);
        ImageView icon = (ImageView) view.findViewById(R.id.img_type);
        TextView display = (TextView) view.findViewById(R.id.txt_disp);
        TextView dest = (TextView) view.findViewById(R.id.txt_dest);
        TextView line = (TextView) view.findViewById(R.id.txt_line);
        View secret = view.findViewById(R.id.img_secret);

        // Rows at or beyond mAcquiredNumber are hidden. For example, with 3 entries acquired,
        // positions 0 to 2 render and position 3 onward is gone.
        if (mAcquiredNumber == 0 || position > mAcquiredNumber - 1) {
            // Every field is reset because convertView may be a recycled row still showing another
            // entry's text, icon or selection.
            view.setVisibility(View.GONE);
            background.setSelected(false);
            icon.setImageDrawable(null);
            display.setText("");
            dest.setText("");
            line.setText("");
            secret.setVisibility(View.GONE);
        } else {
            LdapEntry entry = getItem(position);
            if (entry != null) {
                view.setVisibility(View.VISIBLE);
                mUIManager.setViewEnabled(view, isEnabled(position));
                // isSelectedItem returns false in this class, so the highlight appears only in
                // subclasses that override it.
                if (isSelectedItem(entry)) {
                    background.setSelected(true);
                } else {
                    background.setSelected(false);
                }
                icon.setImageDrawable(getEntryTypeIcon(entry));
                display.setText(entry.getKeyDisplay());
                dest.setText(getEntryData(entry));
                // The line text and secret icon are always cleared or hidden for LDAP entries.
                line.setText("");
                secret.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.GONE);
                background.setSelected(false);
                icon.setImageDrawable(null);
                display.setText("");
                dest.setText("");
                line.setText("");
                secret.setVisibility(View.GONE);
            }
        }
        return view;
    }

    int getDestinationNum() {
        SmartFaxApplication app = (SmartFaxApplication) mUIManager.getSmartAppApplication();
        FaxDestinationSettingDataHolder mDestinationSettingDataHolder = (FaxDestinationSettingDataHolder) app.getDestinationSettingDataHolder();
        return mDestinationSettingDataHolder.getDestinationNum();
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public LdapEntry getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public void add(LdapEntry item) {
        // A freshly added result drops any selection that shares its fax number, so reloaded
        // results start unselected.
        mSelectedEntry.remove(item.getFaxNumber());
        super.add(item);
    }

    /**
     * 選択された項目の可否判定を実装します
     *
     * @param item 対象Entry
     * @return true:選択中である/false:選択中でない
     */
    protected boolean isSelectedItem(LdapEntry item) {
        return false;
    }

    Drawable getEntryTypeIcon(LdapEntry entry) {
        Drawable entryTypeImage = null;
        // Only mSearchFilter[0] is consulted, so the filter must have at least one element.
        // "hasFaxNumber" gives the fax icon, "hasEmailAddress" the ifax icon, and any other value
        // gives no icon.
        if (TextUtils.equals(mSearchFilter[0], "hasFaxNumber")) {
            entryTypeImage = ImageResource.getImageDrawable(mActivity.getResources(), R.raw.icon_service_fax);
        } else if (TextUtils.equals(mSearchFilter[0], "hasEmailAddress")) {
            entryTypeImage = ImageResource.getImageDrawable(mActivity.getResources(), R.raw.icon_service_ifax);
        }
        return entryTypeImage;
    }

    String getEntryData(LdapEntry entry) {
        String entryData = "";
        // Uses the same first-filter rule as the icon: fax number, email address, or an empty
        // string for any other filter.
        if (TextUtils.equals(mSearchFilter[0], "hasFaxNumber")) {
            entryData = entry.getFaxNumber();
        } else if (TextUtils.equals(mSearchFilter[0], "hasEmailAddress")) {
            entryData = entry.getEmailAddress();
        }
        return entryData;
    }
}
