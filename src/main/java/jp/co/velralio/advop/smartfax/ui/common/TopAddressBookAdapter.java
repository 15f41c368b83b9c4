/*
 * Loads address book entries in fixed-size blocks through asynchronous get-address commands and
 * serves them to a list. getItem returns the cached entry for a position. It also requests the
 * block before, the block itself and the block after when any of them is missing or marked for
 * update. Only one command runs at a time; the others wait in a first-in-first-out queue, and each
 * completion or cancellation starts the next one. updateAddressBook empties the cache and reloads
 * from the first block when the destination kind, tag, include-groups value or init flag calls for
 * it.
 */
package jp.co.velralio.advop.smartfax.ui.common;

import android.app.Activity;
import android.text.TextUtils;

import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppService;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.UIManager;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Tag;

/**
 * 
 * アドレス帳アダプタ クラス<br/>
 * アドレス帳をブロック単位で非同期に取得し、保持します。
 * 
 */
public class TopAddressBookAdapter extends AddressBookAdapter {
    private static final String TAG = "UI:AD:BA";
    /**
     * The include-groups value the cache was loaded with; -1 until the first reload.
     */
    private int mRequestedIncludeGroups = -1;

    /**
     * コンストラクタ<br/>
     * 
     * @param activity アクティビティ
     * @param uiManager アプリケーションへのインターフェース
     * @param iconType アイコンのタイプ
     * @param addressKind アドレス帳種別
     */
    public TopAddressBookAdapter(Activity activity, UIManager uiManager, IconType iconType, String addressKind) {
        // Chooses the base constructor that takes a Boolean include-groups argument and passes
        // false.
        super(activity, uiManager, iconType, addressKind, Boolean.valueOf(false));
    }

    /**
     * コンストラクタ<br/>
     * 
     * @param activity アクティビティ
     * @param uiManager アプリケーションへのインターフェース
     * @param iconType アイコンのタイプ
     * @param addressKind アドレス帳種別
     * @param includeGroups 一覧にグループを含むかどうか
     */
     public TopAddressBookAdapter(Activity activity, UIManager uiManager, IconType iconType, String addressKind, int includeGroups) {
         super(activity, uiManager, iconType, addressKind, includeGroups);
     }

    /**
     * アドレス帳更新を行います。<br/>
     * 表示を更新されるとき（例：ログイン）に呼び出して下さい。
     * @param destKind 宛先種別
     * @param tagId タグＩＤ
     * @param init true なら条件が同じでも再取得します
     */
    @Override
    public void updateAddressBook(String destKind, int tagId, boolean init) {
        // A null destination kind keeps the current one.
        if (destKind == null)
            destKind = mDestKind;
        // A tag of 0 means keep the current tag, or use 1 when none is set yet. For example,
        // mTagId 0 gives 1 and mTagId 5 gives 5.
        if (tagId == 0) {
            if (mTagId == 0) {
                tagId = 1; // all entry
            } else {
                tagId = mTagId;
            }
        }

        if (!TextUtils.equals(mDestKind, destKind) ||
                mTagId != tagId ||
                init ||
                mRequestedIncludeGroups != mIncludeGroups) {
            // Clearing cancels the running command and empties the queue before the new keys are
            // stored, so commands built with the old keys never run afterwards.
            clear();
            mDestKind = destKind;
            mTagId = tagId;

            mRequestedIncludeGroups = mIncludeGroups;
            // After clear mEntryNum is 0, so bend is 0 and only block 0 is requested.
            getItem(0);
            this.notifyDataSetChanged();
        }
    }

	@Override
	public void initTag() {
		// Resets the tag so the next updateAddressBook call with tagId 0 picks 1.
		mTagId = 0;
	}

    /**
     * ローディング中かどうかのチェックを行います。
     * 
     * @return ローディング中は true，違えば falseを返します。
     */
    @Override
    public boolean isLoading() {
        return (mCommand != null);
    }

    /**
     * Only rows covered by loaded blocks are counted, so the list grows as blocks arrive.
     */
    @Override
    public int getCount()
    {
        // 取得済みの件数を返す
        return mReadedNum;
    }

    @Override
    public jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry getItem(int position) {
        // Example with 50 per block and 130 entries: position 120 gives block 2, index 20, bend 2.
        // The request window is then spos 1 to epos min(3, 2) = 2.
        int bpos = position / mRequestListNum;
        int bend = mEntryNum / mRequestListNum;
        int pos = position % mRequestListNum;

        jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry ret = null;
        EntryBlockData block = mBackBlockMap.get(bpos);

        // Returns null while the block is not loaded yet, or when the position lies past the
        // entries it holds.
        if (block != null && block.entryList != null &&
                pos < block.entryList.size()) {
            ret = block.entryList.get(pos);
        }

        // 前後のブロックを含めて未取得・更新要求のあるブロックを取得する
        int spos = Math.max(((position / mRequestListNum) - 1), 0);
        int epos = Math.min((spos + 3 - 1), bend);
        int rpos = 0;

        for (int i = spos; i <= epos; ++i) {
            block = mBackBlockMap.get(i);
            if (block == null || block.update) {
                Logger.d(TAG, "GET_ADDRESS:" + (mRequestListNum * i));
                if (block == null) {
                    block = new EntryBlockData();
                }

                // Clearing update, and storing a new block in the map below, keeps repeated
                // getItem calls from requesting the same block again.
                block.update = false;

                SmartAppCommand command = createGetAddressCommand(block, (mRequestListNum * i));
                executeGetAddress(command);
            }

            // At most three blocks fall in the window, so rpos ends at three or less.
            mBlockList[rpos++] = block;
            mBackBlockMap.put(i, block);
        }

        return ret;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * アドレス帳の更新を通知し、指定位置周辺を再取得します。<br/>
     */
	public void notifyUpdateAddressBook(int position) {
        // 更新範囲計算
        int bend = mEntryNum / mRequestListNum;
        // Marks every cached block up to bend for reload. Queued commands are then dropped while a
        // running one continues, and getItem requests the window around the position.
        for (int i = 0; i <= bend; i++) {
            EntryBlockData block = mBackBlockMap.get(i);
            if (block != null) {
                block.update = true;
            }
        }
        
        mCommandQueue.clear(); // 待機中のコマンドはすべて破棄
        getItem(position);
	}

    /**
     * 保持しているリストを破棄する。
     */
    @Override
    public void clear() {
        // Zeroing both counts makes getCount return 0 until the first block arrives.
        cancelGetAddress();
        mBackBlockMap.clear();
        mEntryNum = 0;
        mReadedNum = 0;
    }
	
    @Override
    protected boolean isSelectedItem(jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry entry)
    {
    	return false;
    }

    @Override
    protected boolean isSecuredItem(jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry entry)
    {
    	return false;
    }


    @Override
    protected boolean isEnabledItem(jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry entry)
    {
    	return true;
    }
    
    /**
     * An entry is a group when its kind list contains "group"; a null entry or a null kind list
     * gives false.
     */
    @Override
    protected boolean isGroup(jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry entry) {
        boolean ret = false;
        if(entry == null) {
            ret = false;
        } 
        else {
            List<String> list = entry.getEntryKind();
            if (list != null && list.contains ("group")) {
                ret = true;
            }
        }
        
        return ret;
    }


	/**
	 * Does nothing with the tag map.
	 */
	@Override
	protected void setAddressBookCaption(
			Map<Integer, jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Tag> tagMap) {	
	}

    @Override
    void executeGetAddress(SmartAppCommand command) {
        SmartAppService service = mUIManager.getAppService();
        if(service != null && mCommand == null) {
            mCommand = command;
            service.executeCommand(mCommand);
        }
        else {
            mCommandQueue.addLast(command);
            Logger.d(TAG, "mCommandQueue" + mCommandQueue.size());
        }
    }

    @Override
    void cancelGetAddress() {
        if (mCommand != null) {
            mCommand.cancel();
        }
        mCommandQueue.clear();  // キャンセルなら
    }

    @Override
    protected SmartAppCommand createGetAddressCommand(EntryBlockData block, int start) {
        // The command captures the address kind, destination kind and tag current at creation
        // time.
        return new GetAddressCommand(block, mAddressKind, mDestKind, mTagId, start);
    }

    class GetAddressCommand extends SmartAppCommand {
        final EntryBlockData mBlockData;

        public GetAddressCommand(EntryBlockData block, GenericId command, ParamSet params) {
            super(command, params);
            mBlockData = block;
        }

        public GetAddressCommand(EntryBlockData block, String addressKind, String destKind, int tagId, int start) {
            super(SmartAppCmdId.REQUEST_GET_ADDRESS, new ParamSet());
            ParamSet params = getParams();
            params.putString("ADDRESS_KIND", addressKind);
            params.putString("destKind", destKind);
            params.putString("tagId", String.valueOf(tagId));
            // The include-groups value is read from the adapter when the command is built and sent
            // as text.
            params.putString("INCLUDE_GROUPS", String.valueOf(mIncludeGroups));
            params.putInt("startOffset", start);
            params.putInt("entryMaxNum", mRequestListNum);
            mBlockData = block;
            Logger.d(TAG, "GetAddressCommand(" + params);
        }

        @Override
        protected void onExecuted() {
            ParamSet result = getResults();
            Logger.v(TAG, "GetAddressCommand onExecuted()");

            // A null entry list leaves the block empty without re-requesting it, because its
            // update flag is already false.
            mBlockData.entryList = (List<jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry>)result.get("entryList");
            mBlockData.start_offset = result.getInt("startOffset", 0);
            // Each response replaces the total entry count.
            mEntryNum = result.getInt("entryNum", 0);
            if (mBlockData.entryList != null) {
                // Grows to the furthest reported start offset (the offset after the block), capped
                // by the total. With 50 per block and 130 entries, the blocks at 0, 50 and 100
                // report 50, 100 and 130 and leave it at 130.
                mReadedNum = Math.min(Math.max(mReadedNum, mBlockData.start_offset),mEntryNum);
            }
            Logger.d(TAG, "mReadedNum:" + mReadedNum);

            @SuppressWarnings("unchecked")
            Map<Integer, Tag> tagMap = (Map<Integer, Tag>)result.get("tagMap");
            setAddressBookCaption(tagMap);

            // Starts the next queued block before refreshing the list.
            doNextCommand();
            notifyDataSetChanged();
        }

        @Override
        protected void onCanceled() {
            // キャンセルされた時も、待機画面終了だけすれば後は完了時と同じ処理
            doNextCommand();
            notifyDataSetChanged();
        }

        /**
         * Clears the running command and then starts the queue head. Without a service, mCommand
         * stays null and the queue is kept.
         */
        private void doNextCommand(){
            mCommand = null;
            SmartAppService service = mUIManager.getAppService();
            if(service != null && mCommandQueue.size()>0) {
                mCommand = mCommandQueue.removeFirst();
                service.executeCommand(mCommand);
            }
        }
    }
}
