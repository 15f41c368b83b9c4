/*
 * Shows address-book tags as caption buttons spread over three pages of a ViewFlipper, and turns a
 * tab click, the toggle button or a reset event into a show-address-book UI event. The pages are
 * inflated in onCreateView, but the root stays invisible and the buttons stay unfilled until a
 * set-caption event for this fragment delivers a tag map. createCaptions then fills the buttons
 * and records each button/tag pair in mData, which updateView walks to set enabled and selected
 * state. mSelectedTagId, mEnabled and mData are shared by the event receivers and click listeners,
 * and every user action sets the selected id before requesting the address book.
 */
package jp.co.velralio.advop.smartfax.ui.address;

import android.app.Fragment;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ViewFlipper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Tag;

public class AddressBookCaptionFragment extends SmartAppFragment {

    private static final String TAG = "UI:AD:BC";

    /**
     * Pixel sizes, applied with COMPLEX_UNIT_PX; the small size is used when a label's display
     * length exceeds SINGLE_BYTE_CHAR_LENGTH.
     */
    static final float TEXT_SIZE_SMALL = 20;
    static final float TEXT_SIZE_LARGE = 24;
    /**
     * Threshold on the getLength result: "ABC" measures 3 and keeps the large size, while a label
     * of two multi-byte characters measures 4 and gets the small size.
     */
    static final int   SINGLE_BYTE_CHAR_LENGTH = 3;

    /**
     * Tag ids below 12 other than 1 go to the first page, 12 to 21 to the second, and 22 and up to
     * the third; id 1 is placed on all three pages.
     */
    static final int TAG1_END_INDEX = 12;
    static final int TAG2_END_INDEX = 22;

    String mTarget;
    View mRootView;
    View mToggleButton;
    ViewGroup mCaption1, mCaption2, mCaption3;
    ViewFlipper mFlipper;
    Animation mToggleAnim;
    Map<Integer, Tag> mTagMap;
    /**
     * Tag id 1 is the default selection, restored by both the toggle button and the reset event.
     */
    int mSelectedTagId = 1;
    boolean mEnabled = false;
    List<TagUiData> mData = new ArrayList<TagUiData>();

    /**
     * The tag stored here is read back in onCreate into mTarget, which is sent with every
     * show-address-book event.
     */
    public static Fragment newInstance(String tag) {
        Fragment fg = new AddressBookCaptionFragment();
        Bundle args = new Bundle();
        args.putString("FRAGMENT_TAG", tag);
        fg.setArguments(args);
        return fg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            mTarget = args.getString("FRAGMENT_TAG");
        }

        // With no map, no captions are built until a set-caption event arrives.
        mTagMap = null;
        mEnabled = true;
    }

    @Override
    public View onCreateView(
        final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(
                    R.layout.smartfax_addressbook_caption, container, false);
        mRootView = rootView;

        // Kept hidden until a tag list arrives; the set-caption receiver makes it visible.
        if (mRootView != null) {
            mRootView.setVisibility(View.INVISIBLE);
        }

        if (rootView != null) {
            mToggleButton = rootView.findViewById(R.id.btn_switch_caption);
            mToggleButton.setOnClickListener(mOnClickToggle);

            mToggleAnim = AnimationUtils.loadAnimation(
                getActivity(), R.anim.slide_vertical_open_enter);
            mFlipper = (ViewFlipper) rootView.findViewById(R.id.flipper_caption);
            mFlipper.setInAnimation(mToggleAnim);
            mFlipper.setOutAnimation(
                AnimationUtils.loadAnimation(getActivity(), R.anim.slide_vertical_open_exit));

            // The first two pages use the ten-caption layout and the third the five-caption
            // layout; each page's container_captions group is kept for createCaptions to fill.
            int layout_id = R.layout.view_address_caption10;

            View captionView = createCaptionView(inflater, layout_id);
            mCaption1 = (ViewGroup) captionView.findViewById(R.id.container_captions);
            mFlipper.addView(captionView);

            captionView = createCaptionView(inflater, layout_id);
            mCaption2 = (ViewGroup) captionView.findViewById(R.id.container_captions);
            mFlipper.addView(captionView);

            layout_id = R.layout.view_address_caption5;
            captionView = createCaptionView(inflater, layout_id);
            mCaption3 = (ViewGroup) captionView.findViewById(R.id.container_captions);
            mFlipper.addView(captionView);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRootView = null;
        mData.clear();

        mToggleButton.setOnClickListener(null);
        mToggleButton = null;

        mCaption1 = null;
        mCaption2 = null;
        mCaption3 = null;
        mToggleAnim = null;
    }

    /**
     * Inflates a page with no parent and attaches mOnClickCaption to every child of its
     * container_captions group, so all caption buttons report to the same listener.
     */
    View createCaptionView(LayoutInflater inflater, int layout_id) {
        View root = inflater.inflate(layout_id, null, false);
        ViewGroup container = (ViewGroup) root.findViewById(R.id.container_captions);
        int size = container.getChildCount();
        for (int i = 0; i < size;i++) {
            View v = container.getChildAt(i);
            v.setOnClickListener(mOnClickCaption);
        }

        return root;
    }

    void createCaptions() {
        // Child 0 of each page is reserved for tag id 1, so the slots for other tags start at 1
        // and advance in map iteration order.
        int tagset1_offset = 1;
        int tagset2_offset = 1;
        int tagset3_offset = 1;

        if (mTagMap == null) {
            Logger.e(TAG, "mTagMap == null");
            return;
        }

        // Rebuilt from scratch each time, so buttons from an earlier tag map are no longer
        // tracked.
        mData.clear();

        for (Integer key: mTagMap.keySet()) {
            Tag tag = mTagMap.get(key);
            if (tag.getTagId() == null) {
                Logger.e(TAG, "getTagId() == null");
                continue;
            }

            Button v = null;
            int tagId = tag.getTagId();
            // Tag 1 gets child 0 on every page with a fixed string, and three TagUiData entries,
            // so it can be highlighted on whichever page is shown.
            if (tagId == 1) {
                Button freq_button1 = (Button)mCaption1.getChildAt(0);
                Button freq_button2 = (Button)mCaption2.getChildAt(0);
                Button freq_button3 = (Button)mCaption3.getChildAt(0);
                freq_button1.setText(R.string.txid_scmn_b_009);
                freq_button2.setText(R.string.txid_scmn_b_009);
                freq_button3.setText(R.string.txid_scmn_b_009);
                mData.add(new TagUiData(freq_button1, tag));
                mData.add(new TagUiData(freq_button2, tag));
                mData.add(new TagUiData(freq_button3, tag));
                continue;
            } else if (tagId < TAG1_END_INDEX) {
                // The slot follows iteration order, not the id: if tags 2 and then 5 are visited,
                // tag 2 takes child 1 and tag 5 child 2 of page one.
                v = (Button) mCaption1.getChildAt(tagset1_offset++);
                float font_size;
                if (getLength(tag.getKeyDisplay()) > SINGLE_BYTE_CHAR_LENGTH) {
                    font_size = TEXT_SIZE_SMALL;
                } else {
                    font_size = TEXT_SIZE_LARGE;
                }
                v.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
            } else if (TAG1_END_INDEX <= tagId && tagId < TAG2_END_INDEX) {
                v = (Button) mCaption2.getChildAt(tagset2_offset++);
                float font_size;
                if (getLength(tag.getKeyDisplay()) > SINGLE_BYTE_CHAR_LENGTH) {
                    font_size = TEXT_SIZE_SMALL;
                } else {
                    font_size = TEXT_SIZE_LARGE;
                }
                v.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
            } else if (TAG2_END_INDEX <= tagId) {
                // Third-page buttons keep the text size from their layout.
                v = (Button) mCaption3.getChildAt(tagset3_offset++);
            }

            // getChildAt returns null when a page has no child at that offset, so tags beyond a
            // page's slots get no button.
            if (v == null) {
                continue;
            }

            v.setText(tag.getKeyDisplay());
            mData.add(new TagUiData(v, tag));
        }
    }

    /**
     * Get the display length of the string, counting single-byte characters as 1
     * and multi-byte characters as 2.
     *
     * @param str String
     * @return int
     */
    private int getLength(String str) {
        int result = 0;

        if (str == null) {
            Logger.e(TAG, "getLength(null) return 0;");
            return result;
        }

        // Get char array
        char[] array = str.toCharArray();

        try {
            for (int i = 0; i < array.length; i++) {
                String s = String.valueOf(array[i]);
                // Each char is encoded on its own; an ASCII char yields one byte and counts 1, any
                // longer encoding counts 2, so "AB" gives 2.
                int len = s.getBytes("UTF-8").length;

                if (len == 1) {
                    result += 1;
                } else {
                    result += 2;
                }
            }
        } catch (UnsupportedEncodingException e) {
            // A length of 0 selects the large font in createCaptions.
            result = 0;
        }

        return result;
    }

    // Change view
    void updateView() {
        setViewEnabled(mRootView, mEnabled);

        for (TagUiData data : mData) {
            data.view_obj.setEnabled(mEnabled);

            // getTagId returns an Integer that is unboxed here; selected state is only changed
            // when it differs from the wanted state.
            if (data.tag.getTagId() == mSelectedTagId) {
                if (!data.view_obj.isSelected()) {
                    data.view_obj.setSelected(true);
                }
            } else if (data.tag.getTagId() != mSelectedTagId && data.view_obj.isSelected()) {
                data.view_obj.setSelected(false);
            }
        }

        // When disabled, every highlight is cleared while mSelectedTagId is kept, so the next
        // updateView while enabled restores it.
        if (mEnabled == false) {
            for (TagUiData data : mData) {
                data.view_obj.setSelected(false);
            }
        }

        mToggleButton.setEnabled(mEnabled);
    }

    // Make a Show Addressbook event
    void getAddressBook(int tagId, boolean initTag) {
        // INIT_TAG is true only from the reset event; tab clicks and the toggle pass false.
        ParamSet param = new ParamSet();
        param.putString("FRAGMENT_TAG", mTarget);
        param.putInt("ADDRESSBOOK_TAG", tagId);
        param.putBoolean("INIT_TAG", initTag);

        getUIManager().sendUIEvent(
            new UIEvent(null, FaxUIEventId.UIEVENT_SHOW_ADDRESSBOOK, param));
    }

    @Override
    protected GenericId[] getActions() {
        return new GenericId[] {
            FaxUIEventId.UIEVENT_SET_ADDRESSBOOK_CAPTION,
            FaxUIEventId.UIEVENT_CLICK_RESETBUTTON,
            };
    }

    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        // Only the two actions from getActions have receivers; any other action yields null.
        UIEventReceiver receiver = mFaxUIEventMap.get(action);
        if (receiver == null) {
            return null;
        }

        return receiver;
    }

    final Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap =
            new EnumMap<FaxUIEventId, UIEventReceiver>(FaxUIEventId.class) {
        /* UIEvent receiver map. */
        {
            // Set Address Book Caption UIEventReceiver
            put(FaxUIEventId.UIEVENT_SET_ADDRESSBOOK_CAPTION, new UIEventReceiver() {
                @SuppressWarnings("unchecked")
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    ParamSet param = event.getParam();
                    String ftag = param.getString("FRAGMENT_TAG", null);

                    // Events name the target fragment, and getTag() is this fragment's own tag, so
                    // events for other caption fragments are ignored.
                    if (!getTag().equals(ftag)) {
                        return;
                    }

                    // The map is stored even when no view exists, but captions are only built and
                    // shown while the view exists.
                    if (param.containsKey("ADDRESSBOOK_TAGLIST")) {
                        mTagMap = (Map<Integer, Tag>) param.get(
                                "ADDRESSBOOK_TAGLIST");
                        if (getView() != null) {
                            mRootView.setVisibility(View.VISIBLE);
                            createCaptions();
                            updateView();
                        }
                    }

                    // IS_ENABLED is optional; without it the current state is kept, and the view
                    // is refreshed either way.
                    mEnabled = param.getBoolean("IS_ENABLED", mEnabled);
                    if (getView() != null) {
                        updateView();
                    }
                }
            });
            put(FaxUIEventId.UIEVENT_CLICK_RESETBUTTON, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    Logger.d(TAG, "UIEVENT_CLICK_RESETBUTTON");

                    // Reset returns to the first page, selects tag 1 and asks for the address book
                    // with INIT_TAG set.
                    if (mFlipper.getDisplayedChild() != 0) {
                        mFlipper.setDisplayedChild(0);
                    }

                    mSelectedTagId = 1;
                    updateView();
                    getAddressBook(mSelectedTagId, true);
                }
            });
        }
    };

    // When Toggle Button is clicked
    View.OnClickListener mOnClickToggle = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Buzzer.play();

            // showNext moves to the following page, wrapping after the third; tag 1 is selected
            // because it has a button on every page.
            mFlipper.showNext();
            mSelectedTagId = 1;
            updateView();
            getAddressBook(mSelectedTagId, false);
        }
    };

    // When the tab Button is clicked
    View.OnClickListener mOnClickCaption = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignores clicks while the page-slide animation is running (started but not ended),
            // clicks on a page that is not shown, and clicks on the already selected button.
            if (mToggleAnim.hasStarted() != mToggleAnim.hasEnded()
                    || !((View) v.getParent()).isShown() || v.isSelected()) {
                return;
            }

            Buzzer.play(0);

            // The clicked button is matched by identity; tag 1's three buttons are separate
            // entries that share one tag.
            for (TagUiData data : mData) {
                if (data.view_obj == v) {
                    if (data.tag.getTagId() == null) {
                        Logger.e(TAG, "onCrickCaption#getTagId() == null");
                        continue;
                    }

                    mSelectedTagId = data.tag.getTagId();
                    updateView();
                    getAddressBook(mSelectedTagId, false);
                    return;
                }
            }

        }
    };

    /**
     * Pairs a caption button with the tag it shows; updateView and the click lookup both depend on
     * these pairs.
     */
    static class TagUiData {
        public Tag    tag;
        public Button view_obj;

        public TagUiData(Button view_obj, Tag tag) {
            this.view_obj = view_obj;
            this.tag = tag;
        }
    }
}
