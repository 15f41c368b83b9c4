/*
 * Backs an Android list of address-book entries and loads them in fixed-size blocks through
 * SmartApp commands. For each row, getView calls getItem, which returns the entry if its block is
 * already in mBackBlockMap. getItem also requests nearby blocks that are missing or flagged for
 * update, with at most one request running at a time and the rest queued. Rows whose block has not
 * arrived yet are hidden. Subclasses supply the caption, selection and security checks, and
 * updateAddressBook; clear drops the cache and resets the counts that getCount reports.
 */
package jp.co.velralio.advop.smartfax.ui.common;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppService;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.UIManager;
import jp.co.velralio.advop.smartapp.ui.widget.NoWordWrapTextView;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.resources.common.ImageResource;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxAddressManualDestinationSetting;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Tag;

/**
 * アドレス帳から取得したアドレス情報アダプタクラス。
 *
 */
public abstract class AddressBookAdapter extends BaseAdapter {

    /**
     * Log tag used for the debug messages that trace block requests and queue size.
     */
    private static final String TAG = "UI:AD:BA";

    /**
     * Number of entries per block in list mode; block i starts at offset 50 * i.
     */
    static final int REQUEST_LIST_NUM = 50;
    /**
     * Block size used instead of REQUEST_LIST_NUM once window mode is on.
     */
    static final int REQUEST_SEARCH_LIST_NUM = 100;
    static final int DISPLAY_BLOCK_NUM = 3;
    /**
     * Entries covered by the three prefetched blocks: 50 * 3 = 150.
     */
    static final int DISPLAY_ENTRY_NUM = REQUEST_LIST_NUM * DISPLAY_BLOCK_NUM;

    /**
     * Maps a line key to its label string resource, filled by an instance initializer of an
     * anonymous HashMap subclass; getLineName looks keys up after lower-casing them.
     */
    static final Map<String, Integer> LINE_NAME_MAP = new HashMap<String, Integer>() {
        {
            put(FaxAddressManualDestinationSetting.Line.G3.getValue(), R.string.txid_fax_com_btn18_g3);
            put(FaxAddressManualDestinationSetting.Line.EXT.getValue(), R.string.txid_fax_com_btn18_g3_private_line);
            put(FaxAddressManualDestinationSetting.Line.G3_1.getValue(), R.string.txid_fax_com_btn18_g3_1);
            put(FaxAddressManualDestinationSetting.Line.G3_1_EXT.getValue(), R.string.txid_fax_com_btn18_g3_1_private_line);
            put(FaxAddressManualDestinationSetting.Line.G3_2.getValue(), R.string.txid_fax_com_btn18_g3_2);
            put(FaxAddressManualDestinationSetting.Line.G3_2_EXT.getValue(), R.string.txid_fax_com_btn18_g3_2_private_line);
            put(FaxAddressManualDestinationSetting.Line.G3_3.getValue(), R.string.txid_fax_com_btn18_g3_3);
            put(FaxAddressManualDestinationSetting.Line.G3_3_EXT.getValue(), R.string.txid_fax_com_btn18_g3_3_private_line);
            put(FaxAddressManualDestinationSetting.Line.G3_AUTO.getValue(), R.string.txid_fax_com_btn18_g3_auto);
            put(FaxAddressManualDestinationSetting.Line.EXT_AUTO.getValue(), R.string.txid_fax_com_btn18_g3_private_line_auto);
            put(FaxAddressManualDestinationSetting.Line.IG3.getValue(), R.string.txid_fax_com_btn18_ig3);
            put(FaxAddressManualDestinationSetting.Line.IG3_EXT.getValue(), R.string.txid_fax_com_btn18_ig3_private_line);
            put(FaxAddressManualDestinationSetting.Line.G4.getValue(), R.string.txid_fax_com_btn18_g4);
            put(FaxAddressManualDestinationSetting.Line.H323.getValue(), R.string.txid_fax_com_btn18_h323);
            put(FaxAddressManualDestinationSetting.Line.SIP.getValue(), R.string.txid_fax_com_btn18_sip);
            put(FaxAddressManualDestinationSetting.Line.CLOUD.getValue(), R.string.txid_fax_com_btn18_cloud);
        }};


    /**
     * Selects the row layout and icon logic: DESTINATION_KIND shows a type icon, MAIL shows a
     * group marker.
     */
    public enum IconType {
        DESTINATION_KIND,
        MAIL
    }

    final Activity mActivity;
    final UIManager mUIManager;
    final IconType mIconType;
    final String mAddressKind;
    /**
     * Group-inclusion setting; the second constructor fixes it at 1 and setIncludeGroups can
     * change it.
     */
    int mIncludeGroups;

    /**
     * Current block size; getItem switches it to REQUEST_SEARCH_LIST_NUM in window mode and never
     * switches it back.
     */
    protected int mRequestListNum = REQUEST_LIST_NUM;
    /**
     * Destination kind passed to each request and used to choose icons and line labels; only
     * "hasFaxNum" and "hasIFaxNum" get type icons.
     */
    String mDestKind = "hasFaxNum";
    int mTagId = 0;
    /**
     * Total entry count, used by getItem as the upper bound for block indexes.
     */
    int mEntryNum;
    /**
     * Count returned by getCount, so it sets how many rows the list asks for.
     */
    int mReadedNum;
    /**
     * Holds the up to three blocks that the last getItem call walked, indexed from the first block
     * of its range.
     */
    EntryBlockData[] mBlockList = new EntryBlockData[DISPLAY_BLOCK_NUM];
    /**
     * Cache from block index to block data; a WeakHashMap may drop an entry once its key is no
     * longer strongly reachable, and getItem then treats that block as missing and requests it
     * again.
     */
    Map<Integer, EntryBlockData> mBackBlockMap = new WeakHashMap<>();
    /**
     * The request now running; isLoading reports true while this is set.
     */
    SmartAppCommand mCommand = null;
    /**
     * Requests waiting because one was already running or no service was available.
     */
    Deque<SmartAppCommand> mCommandQueue = new ArrayDeque<>();
    /**
     * Window-mode flag; it stays null when the first constructor is used, and null counts as
     * false.
     */
    Boolean window_type;



    /**
     * コンストラクタ
     * @param activity 実行中のアクティビティ
     * @param uiManager {@link jp.co.velralio.advop.smartapp.ui.UIManager}オブジェクト
     * @param addressKind
     * @param iconType
     * @param groupType
     */
    public AddressBookAdapter(Activity activity, UIManager uiManager, IconType iconType, String addressKind, int groupType) {
        // Leaves window_type null, so getItem uses list-mode block sizes.
        mActivity = activity;
        mUIManager = uiManager;
        mIconType = iconType;
        mAddressKind = addressKind;
        mIncludeGroups = groupType;

    }

    /**
     * コンストラクタ
     * @param activity 実行中のアクティビティ
     * @param uiManager {@link jp.co.velralio.advop.smartapp.ui.UIManager}オブジェクト
     * @param addressKind
     * @param iconType
     * @param wtype
     */
    public AddressBookAdapter(Activity activity, UIManager uiManager, IconType iconType, String addressKind, Boolean wtype) {
        mActivity = activity;
        mUIManager = uiManager;
        mIconType = iconType;
        mAddressKind = addressKind;
        // The window-mode constructor always includes groups with value 1, whatever the caller
        // passes.
        mIncludeGroups = 1;
        window_type = wtype;

    }







    protected abstract void setAddressBookCaption(Map<Integer, Tag> tagMap);

    /**
     * Resets the tag filter to 0; the value is passed to requests created later.
     */
    public void initTag() {
        mTagId = 0;
    }

    public void setIncludeGroups(int groupType) {
        mIncludeGroups = groupType;
    }

    public abstract void updateAddressBook(String addressKind, int includeGroups, boolean reset);

    /**
     * Cancels the running request and discards all queued ones.
     */
    public void destroy() {
        cancelGetAddress();
    }

    public boolean isLoading() {
        return (mCommand != null) ? true : false;
    }

    @Override
    public int getCount() {
        return mReadedNum;
    }

    @Override
    public Entry getItem(int position) {

        //位置の取得
        if ( Boolean.TRUE.equals(window_type) ) {
            mRequestListNum = REQUEST_SEARCH_LIST_NUM;
        }

        // Block index of the position, for example 120 / 50 = 2.
        int bpos = position / mRequestListNum;
        int bend;
        // Highest block index allowed in the prefetch range; with 130 entries it is 130 / 50 = 2.
        bend = mEntryNum / mRequestListNum;

        // Index within the block, for example 120 % 50 = 20.
        int pos = position % mRequestListNum;

        Entry entry = null;

        // The entry is read before any prefetch, so a position whose block is not cached yet
        // returns null on this call.
        EntryBlockData tblock = mBackBlockMap.get(bpos);
        if ((tblock != null)
                &&(tblock.entryList != null)
                &&(pos < tblock.entryList.size())){
            entry = tblock.entryList.get(pos);
        }

        // The prefetch range starts one block before the position, clamped at 0, and spans up to
        // three blocks; at position 120 it covers blocks 1 to min(3, bend).
        int spos = Math.max((position / mRequestListNum) - 1, 0);
        int epos = Math.min((spos + DISPLAY_BLOCK_NUM - 1), bend);

        int rpos = 0;
        for(int i = spos; i <= epos; i++, rpos++) {
            EntryBlockData block = mBackBlockMap.get(i);
            // A missing block, or one flagged for update, gets a fresh EntryBlockData and a
            // request starting at offset mRequestListNum * i, for example 50 for block 1.
            if((block == null)||(block.update)) {
                int s_offset = mRequestListNum * i;
                block = new EntryBlockData();
                Logger.d(TAG, "GET_ADDRESS:" + s_offset);
                executeGetAddress(createGetAddressCommand(block, s_offset));
                Log.d("check","先読み処理");
            }
            // rpos never passes 2 because epos - spos is at most DISPLAY_BLOCK_NUM - 1.
            mBlockList[rpos] = block;
            mBackBlockMap.put(i, block);
            // In window mode the range stops at the block containing the position, bpos.
            if(Boolean.TRUE.equals(window_type) && i >= bpos) {
                // At position 250 with block size 100, only blocks 1 and 2 are visited.
                break;
            }
        }

        return entry;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflates a new row only when there is no recycled view; the layout depends on mIconType.
        if (convertView == null) {
            LayoutInflater inflater = mActivity.getLayoutInflater();
            if (mIconType == IconType.DESTINATION_KIND) {
                convertView = inflater.inflate(jp.co.velralio.advop.smartfax.R.layout.smartfax_addressbook_item, null);
            } else {
                convertView = inflater.inflate(jp.co.velralio.advop.smartfax.R.layout.smartfax_addressbook_sender_item, null);
            }
        }

        ImageView icon = null;
        View group = null;
        // Only the destination layout has the type icon, and only the sender layout has the group
        // marker; the one not found stays null and is only used under the matching mIconType.
        if (mIconType == IconType.DESTINATION_KIND) {
            icon = (ImageView) convertView.findViewById(jp.co.velralio.advop.smartfax.R.id.img_type);
        } else {
            group = convertView.findViewById(jp.co.velralio.advop.smartfax.R.id.img_group);
        }
        View background = convertView.findViewById(jp.co.velralio.advop.smartfax.R.id.img_background);
        TextView display = (TextView) convertView.findViewById(jp.co.velralio.advop.smartfax.R.id.txt_disp);
        NoWordWrapTextView dest = (NoWordWrapTextView) convertView.findViewById(jp.co.velralio.advop.smartfax.R.id.txt_dest);
        TextView line = (TextView) convertView.findViewById(jp.co.velralio.advop.smartfax.R.id.txt_line);
        View secret = convertView.findViewById(jp.co.velralio.advop.smartfax.R.id.img_secret);

        // An empty cache means nothing has been loaded, so the row is hidden and all its fields
        // are blanked.
        if (mBackBlockMap.size() == 0) {
            // 件数＝0
            convertView.setVisibility(View.GONE);
            background.setSelected(false);
            if (mIconType == IconType.DESTINATION_KIND) {
                icon.setImageDrawable(null);
            } else {
                group.setVisibility(View.GONE);
            }
            display.setText("");
            dest.setText("");
            line.setText("");
            secret.setVisibility(View.GONE);
        }
        else {
            // Calling getItem here also starts the prefetch of nearby blocks while the list
            // scrolls.
            Entry entry = getItem(position);
            if ( entry != null ) {

            	    convertView.setVisibility(View.VISIBLE);
            	    // isEnabled is the BaseAdapter method for the position.
            	    mUIManager.setViewEnabled(convertView, isEnabled(position));

		    if(isSelectedItem(entry)) {
		        background.setSelected(true);
		    }else {
		        background.setSelected(false);
		    }

            if (mIconType == IconType.DESTINATION_KIND) {
            	icon.setImageDrawable(getEntryTypeIcon(entry));
            }
            display.setText(entry.getKeyDisplay());
            // Shows the registration number zero-padded to five digits, for example 42 becomes
            // "00042".
            dest.setTextWithWrap(String.format(Locale.ENGLISH,"%05d",entry.getRegistrationNumber()));
            line.setText(getEntrySelectedLine(entry));
            if (mIconType == IconType.MAIL) {
                if (isGroup(entry)) {
                    group.setVisibility(View.VISIBLE);
                } else {
                    group.setVisibility(View.GONE);
                }
            }
            // The secure icon depends on the certificate's encryption kind: ALL shows secure05 and
            // INDIVIDUALLY shows secure03.
            if (isSecuredItem(entry)) {
                secret.setVisibility(View.VISIBLE);
                if(entry.getCertificateData() != null && Entry.EncryptionKind.ALL.getValue().equals(entry.getCertificateData().getEncryption())) {
                    ((ImageView) secret).setImageResource(jp.co.velralio.advop.smartfax.R.drawable.icon_pict_secure05);
                } else if (entry.getCertificateData() != null && Entry.EncryptionKind.INDIVIDUALLY.getValue().equals(entry.getCertificateData().getEncryption())) {
                    ((ImageView) secret).setImageResource(jp.co.velralio.advop.smartfax.R.drawable.icon_pict_secure03);
                }
            } else {
                secret.setVisibility(View.GONE);
            }
            } else {
            	    //未読み込み
            	    convertView.setVisibility(View.GONE);
            	    background.setSelected(false);
            	    if (mIconType == IconType.DESTINATION_KIND) {
            		icon.setImageDrawable(null);
            	    } else {
            		group.setVisibility(View.GONE);
            	    }
            	    display.setText("");
            	    dest.setText("");
            	    line.setText("");
            	    if (mIconType == IconType.MAIL) {
            		group.setVisibility(View.GONE);
            	    }
            	    secret.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Cancels requests before dropping the cache, then zeroes both counts, so getCount returns 0
     * and getView hides rows until data is loaded again.
     */
    protected void clear() {
        cancelGetAddress();

        mBackBlockMap.clear();

        mEntryNum = 0;
        mReadedNum = 0;
    }


    protected boolean isEnabledItem(Entry entry) {
        return true;
    }
    protected abstract boolean isSelectedItem(Entry entry);

    protected abstract boolean isSecuredItem(Entry entry);

    protected boolean isGroup(Entry entry) {
        // An entry counts as a group when its kind list contains the literal "group"; a null list
        // counts as not a group.
        boolean isGroup = false;
        List<String> kindList = entry.getEntryKind();
        if(kindList != null && kindList.contains("group")) {
            isGroup = true;
        }
        return isGroup;
    }

    /**
     * In fax mode the checks run in order: group, then IP-fax line, then the "CLOUD_FAX" line,
     * then plain fax. In internet-fax mode only group and non-group are told apart. Any other
     * destination kind returns null.
     */
    Drawable getEntryTypeIcon(Entry entry) {
        if (mIconType == IconType.DESTINATION_KIND) {
            if ("hasFaxNum".equals(mDestKind)) {
                List<String> kindList = entry.getEntryKind();
                if(kindList != null && kindList.contains(Entry.EntryKind.GROUP.getValue())) {
                    return ImageResource.getImageDrawable(mActivity.getResources(), jp.co.velralio.advop.smartfax.R.raw.icon_service_faxgroup);
                } else if (FaxAddressManualDestinationSetting.Line.isIpFax(entry.getSelectLine())) {
                    return ImageResource.getImageDrawable(mActivity.getResources(), jp.co.velralio.advop.smartfax.R.raw.icon_service_ipfax);
                } else if ("CLOUD_FAX".equals(entry.getSelectLine())) {
                    return ImageResource.getImageDrawable(mActivity.getResources(), jp.co.velralio.advop.smartfax.R.raw.icon_service_faxcloud);
                }
                return ImageResource.getImageDrawable(mActivity.getResources(), jp.co.velralio.advop.smartfax.R.raw.icon_service_fax);
            } else if ("hasIFaxNum".equals(mDestKind)) {
                List<String> kindList = entry.getEntryKind();
                if(kindList != null && kindList.contains(Entry.EntryKind.GROUP.getValue())) {
                    return ImageResource.getImageDrawable(mActivity.getResources(), jp.co.velralio.advop.smartfax.R.raw.icon_service_ifaxgroup);
                } else {
                    return ImageResource.getImageDrawable(mActivity.getResources(), jp.co.velralio.advop.smartfax.R.raw.icon_service_ifax);
                }
            }
        } else if (mIconType == IconType.MAIL) {
            List<String> kindList = entry.getEntryKind();
            if(kindList != null && kindList.contains(Entry.EntryKind.GROUP.getValue())) {
                return ImageResource.getImageDrawable(mActivity.getResources(), jp.co.velralio.advop.smartfax.R.raw.icon_service_mailgroup);
            } else {
                return ImageResource.getImageDrawable(mActivity.getResources(), jp.co.velralio.advop.smartfax.R.raw.icon_service_mail);
            }
        }
        return null;
    }

    CharSequence getEntrySelectedLine(Entry entry) {
        CharSequence retString = "";
        // Groups and non-fax modes get an empty label; the "CLOUD_FAX" select-line value is mapped
        // to the CLOUD line key before lookup.
        if (!isGroup(entry)) {
            if (mIconType == IconType.DESTINATION_KIND) {
                if("hasFaxNum".equals(mDestKind)) {
                    String line = entry.getSelectLine();
                    if(line.equals("CLOUD_FAX")) {
                        line = FaxAddressManualDestinationSetting.Line.CLOUD.getValue();
                    }
                    retString = getLineName(mActivity.getResources(), line);
                }
            }
        }
        return retString;
    }

    /**
     * Lower-cases the key with the English locale before the lookup. A null key, or one whose
     * lower-case form is not in LINE_NAME_MAP, gives an empty string.
     */
    public static CharSequence getLineName(Resources resource, String linekey) {
        if(linekey != null) {
            Integer resId = LINE_NAME_MAP.get(linekey.toLowerCase(Locale.ENGLISH));
            if(resId != null) {
                return resource.getText(resId);
            }
        }
        return "";
    }

    /**
     * One block of a paged read; getItem reads entryList and requests the block again when update
     * is set.
     */
    static class EntryBlockData {
        int start_offset;
        int end_offset;
        int block_num;
        boolean result;
        boolean update;
        List<Entry> entryList;
    }

    /**
     * Runs the command right away only if a service exists and no other request is running;
     * otherwise it is added to the tail of mCommandQueue.
     */
    void executeGetAddress(SmartAppCommand command) {
        SmartAppService service = mUIManager.getAppService();
        if(service != null && mCommand == null) {
            mCommand = command;
            service.executeCommand(mCommand);
        } else {
            mCommandQueue.addLast(command);
            Logger.d(TAG, "mCommandQueue" + mCommandQueue.size());
        }
    }

    /**
     * Cancels and forgets the running request so isLoading turns false, then empties the queue.
     */
    void cancelGetAddress() {
        if(mCommand != null) {
            mCommand.cancel();
            mCommand = null;
        }
        mCommandQueue.clear();
    }

    /**
     * Builds a request from the current kind, destination kind and tag id, so changes to those
     * fields affect only requests created afterwards.
     */
    protected SmartAppCommand createGetAddressCommand(EntryBlockData block, int s_offset) {
        SmartAppCommand command = new GetAddressCommand(block, mAddressKind, mDestKind, mTagId, s_offset);
        return command;
    }

    /**
     * 住所(表)情報を取得するコマンド
     */
    static class GetAddressCommand extends SmartAppCommand {

        /**
         * Sends only the REQUEST_GET_ADDRESS id and a new ParamSet to the superclass; the other
         * arguments are not kept by this class.
         */
        public GetAddressCommand(EntryBlockData block, String addressKind, String destKind, int tagId, int s_offset) {
            super(SmartAppCmdId.REQUEST_GET_ADDRESS, new ParamSet());
        }

        public GetAddressCommand(EntryBlockData block, GenericId commandId, ParamSet parameter) {
            super(commandId, parameter);
        }

        @Override
        protected void onExecuted() {

        }

        @Override
        protected void onCanceled() {
            // Do nothing
        }

    }

}
