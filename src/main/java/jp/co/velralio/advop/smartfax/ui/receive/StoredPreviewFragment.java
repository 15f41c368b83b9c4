/*
 * Shows a page preview of stored received fax documents, one selected document at a time, on top
 * of PreviewFragment. onCreateView loads the selected file list from the application's
 * stored-reception data. Page count, title and page images are then read for the entry at
 * mCurrentIndex, and each image is fetched as a "preview" thumbnail from the storage service along
 * with an optional rotation header. UI events drive navigation: counter events step between
 * documents, a show-fragment event installs the floating control panel, and a job reaching
 * completed, canceled or aborted closes the screen.
 */
package jp.co.velralio.advop.smartfax.ui.receive;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.application.StoredReceptionCommonData;
import jp.co.velralio.advop.smartfax.application.StoredReceptionFileListData;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIManager;
import jp.co.velralio.advop.smartfax.ui.preview.PreviewFragment;
import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxJobAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxJobState;
import jp.co.velralio.ssdk.sample.wrapper.common.BinaryResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestHeader;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestQuery;
import jp.co.velralio.ssdk.sample.wrapper.common.Response;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.storage.Files;

public class StoredPreviewFragment extends PreviewFragment {
    private static final String TAG = "UI:RC:StrPrevFrg";
    /**
     * Job states counted as finished; isJobEndState tests membership here.
     */
    static final Set<FaxJobState> JOB_END_STATUS = EnumSet.of(
            FaxJobState.COMPLETED, FaxJobState.CANCELED, FaxJobState.ABORTED);

    public static Fragment newInstance() {
        Fragment fragment = new StoredPreviewFragment();
        return fragment;
    }

    StoredReceptionCommonData mStoredReceptionCommonData;
    List<StoredReceptionFileListData> mStoredReceptionFileListDataList;
    /**
     * Index into mStoredReceptionFileListDataList of the shown document; getPageCount,
     * getThumbnail and getDocumentTitle all read it, so it must stay within 0 to size minus 1, and
     * setDoocument changes it without a bounds check here.
     */
    int mCurrentIndex = 0;
    /**
     * Last page number passed to notifyPageNo, kept only to suppress repeated update events; it
     * starts at 0.
     */
    int mPageNo;
    /**
     * Rotation taken from the last thumbnail response; getThumbnail resets it to 0 before each
     * fetch, so a failed request or a missing header leaves 0.
     */
    private int mRotate = 0;

    @Override
    protected int getPageCount() {
        // The page count comes from the file entry, not from fetched images.
        StoredReceptionFileListData data = mStoredReceptionFileListDataList.get(mCurrentIndex);
        return data.getPageNum();
    }

    @Override
    protected ByteArrayInputStream getThumbnail(int pageNo) {
        StoredReceptionFileListData data = mStoredReceptionFileListDataList.get(mCurrentIndex);

        Files thumbnail = new Files();
        Request request;
        RequestHeader header;
        RequestQuery query;
        Response<BinaryResponseBody> response = null;
        BinaryResponseBody body = null;
        String fileId = data.getFileId();

        request = new Request();
        header = new RequestHeader();
        // Headers identify the calling application and mark the request as a fax request.
        header.put("X-Application-Id", SmartSDKApplication.getProductId());
        header.put("X-SS-ApplicationType", "Fax");

        request.setHeader(header);
        query = new RequestQuery();
        // Asks for page pageNo as a preview-type image.
        query.put("pageNo", String.valueOf(pageNo));
        query.put("type", "preview");
        request.setQuery(query);
        mRotate = 0;
        // Every failure is caught: IOException and other exceptions print a trace,
        // InvalidResponseException is dropped silently, and in each case body stays null so null
        // is returned.
        try {
            response = thumbnail.getThumbnail(request, fileId);
            body = response.getBody();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InvalidResponseException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (body == null) {
            return null;
        }

        // X-Rotate is parsed as an integer into mRotate, which getRotate returns; with no header
        // the value stays 0.
        String strRotate = (String) response.getAllHeaders().get("X-Rotate");
        if (strRotate != null) {
            mRotate = Integer.parseInt(strRotate);
        }
        // The cast assumes the service body stream is a ByteArrayInputStream.
        return (ByteArrayInputStream) body.getInputStream();
    }

    @Override
    protected int getRotate() {
        return mRotate;
    }

    @Override
    protected void notifyPageNo(int pageNo) {
        // Reporting the same page twice, for example page 3 and then page 3 again, sends only one
        // update event.
        if (mPageNo == pageNo) {
            return;
        } else {
            mPageNo = pageNo;
            getUIManager().sendUIEvent(
                    new UIEvent(null, FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));

        }
    }

    /**
     * Closes the screen when a state-change event carries, under "JOB_STATE", a job attribute set
     * whose state is finished; events without params or without a finished state are ignored.
     */
    class UieventChangeStateReceiver implements UIEventReceiver {
        @Override
        public void onReceiveUIEvent(UIEvent event) {
            Logger.d(TAG, "UIEVENT_CHANGE_STATE:" + event.getParam());
            ParamSet param = event.getParam();
            if (param == null) {
                return;
            }

            FaxJobAttributeSet attributeSet = (FaxJobAttributeSet) param
                    .get("JOB_STATE");
            if (isJobEndState(attributeSet)) {
                closeSelf();
            }
        }
    }

    /**
     * Receivers for generic UI events; getActionReceiver checks this map before the fax map.
     */
    Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(
            UIEventId.class) {
        {
            put(UIEventId.UIEVENT_CHANGE_STATE, new UieventChangeStateReceiver());
        }
    };

    final Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(
            FaxUIEventId.class) {
        {
            // Acts only when FRAGMENT_TAG matches this fragment's tag. A positive INCREMENT moves
            // to the next document and a negative one to the previous, each with a buzzer; zero
            // only reports. CURRENT and MAX are then written back into the same param set for the
            // sender, e.g. at index 1 of 3 with increment 1 the index becomes 2, CURRENT is 2 and
            // MAX is 3.
            put(FaxUIEventId.UIEVENT_CHANGE_COUNTER,
                    new UIEventReceiver() {
                        @Override
                        public void onReceiveUIEvent(UIEvent event) {
                            ParamSet param = event.getParam();
                            String tag = param.getString(
                                    "FRAGMENT_TAG", null);
                            if (TextUtils.equals(getTag(), tag)) {
                                int increment = param.getInt(
                                        "INCREMENT", 0);
                                if (increment > 0) {
                                    Buzzer.play(0);
                                    setDoocument(mCurrentIndex + 1);
                                } else if (increment < 0) {
                                    Buzzer.play(0);
                                    setDoocument(mCurrentIndex - 1);
                                }
                                param.putInt("CURRENT", mCurrentIndex);
                                param.putInt("MAX",
                                        mStoredReceptionFileListDataList
                                                .size());
                            }
                        }
                    });

            // When the shown fragment's tag matches this one, reports RESULT true, installs the
            // custom floating panel bound to this tag and limits the reset menu to reset only.
            put(FaxUIEventId.UIEVENT_NOTIFY_SHOW_FRAGMENT,
                    new UIEventReceiver() {

                        @Override
                        public void onReceiveUIEvent(UIEvent event) {
                            ParamSet param = event.getParam();
                            String tag = param.getString(
                                    "FRAGMENT_TAG", null);
                            if (TextUtils.equals(getTag(), tag)) {
                                param.putBoolean("RESULT", true);
                                ((FaxUIManager) getUIManager())
                                        .setFloatingIslandType(
                                                FaxUIEventId.FloatingIslandType.FLOAT_CUSTOM,
                                                StoredPreviewFloatFragment
                                                        .newInstance(getTag()));
                                ((FaxUIManager) getUIManager())
                                        .setResetMenu(FaxUIEventId.RESETMENU_RESETONLY);
                            }
                        }
                    });
        }
    };

    /**
     * Actions this fragment subscribes to; each one has a receiver in one of the two maps.
     */
    @Override
    protected GenericId[] getActions() {
        return new GenericId[] {
                FaxUIEventId.UIEVENT_CHANGE_COUNTER,
                FaxUIEventId.UIEVENT_NOTIFY_SHOW_FRAGMENT,
                UIEventId.UIEVENT_CHANGE_STATE,
        };
    }

    /**
     * Falls back to the fax map when the generic map has no entry; an action in neither map yields
     * null.
     */
    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        UIEventReceiver receiver = mUIEventMap.get(action);
        if (receiver == null) {
            receiver = mFaxUIEventMap.get(action);
        }
        return receiver;
    }

    /**
     * A null attribute set counts as not finished, and so does a set without a FaxJobState, since
     * EnumSet.contains returns false for null.
     */
    boolean isJobEndState(FaxJobAttributeSet job) {
        if (null == job) {
            return false;
        }
        FaxJobState state = (FaxJobState) job.get(FaxJobState.class);
        return JOB_END_STATUS.contains(state);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // アプリケーションデータ再構築
        SmartFaxApplication application = (SmartFaxApplication) getUIManager()
                .getSmartAppApplication();
        // The list is read from the application each time the view is created, so it must exist
        // before any getter indexes into it.
        mStoredReceptionCommonData = application
                .getStoredReceptionCommonData();
        mStoredReceptionFileListDataList = application
                .getStoredReceptionCommonData()
                .getSelectedItems();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected String getDocumentTitle() {
        StoredReceptionFileListData data = mStoredReceptionFileListDataList
                .get(mCurrentIndex);
        String fileName = data.getFileName();
        // A null or empty file name is shown as a single space.
        return TextUtils.isEmpty(fileName) ? " " : data.getFileName();
    }

    @Override
    protected void onClickReturn() {
        // Plays the buzzer before requesting the close.
        Buzzer.onBuzzer(0);
        closeSelf();
    }

    @Override
    protected void closeSelf() {
        // Closing is delegated to the UI manager through UIEVENT_CLOSE_SCREEN, with this fragment
        // passed under "FRAGMENT".
        ParamSet param = new ParamSet();
        param.put("FRAGMENT", this);
        getUIManager().sendUIEvent(
                new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN,
                        param));
    }

    /**
     * Switches to the document at index. The index is set first so that getPageCount, getThumbnail
     * and getDocumentTitle read the new document from then on. The preview state is then reset and
     * redrawn, the focused page is queued for image loading, and a job-setting update is sent.
     */
    void setDoocument(int index) {
        Logger.d(TAG, "setDoocument():" + index);
        mCurrentIndex = index;
        initPreviewInfo();
        updateView();
        actUpdateCurrentPageData();
        PageData data = mPageList.get(mCurrentFocusedPage);
        mGetImageQueue.offer(data);
        getUIManager().sendUIEvent(
                new UIEvent(null, FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));
    }

    /**
     * The back key behaves like the return button, buzzer included.
     */
    @Override
    protected void onBackPressed() {
        onClickReturn();
    }
}
