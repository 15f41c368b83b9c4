/*
 * Shows one program's edit screen inside a ViewFlipper: its three-digit number, its icon and name,
 * and a two-row list offering edit and delete. entry() inflates the view, fills it from the
 * ProgramManager held by the screen manager and slides it in; exit() slides back and removes it.
 * Every click handler checks and clears the screen manager's touchable flag before acting, and the
 * end of any of the four slide animations sets the flag again. Delete runs as a chain of dialogs:
 * a confirmation, then the manager's delete, then either a success dialog that closes this screen
 * or an error dialog that leaves it open.
 */
package jp.co.velralio.advop.smartapp.ui.program;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.LayoutDirection;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.Locale;

import jp.co.velralio.advop.smartapp.R;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.RtlCommon;
import jp.co.velralio.advop.smartapp.ui.widget.NoWordWrapTextView;
import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoException;

/**
 * ProgramEdit.
 */
public class ProgramEdit implements Screen, View.OnClickListener, Animation.AnimationListener {

    /**
     * Log tag shared by every message from this screen and its adapter.
     */
    private static final String TAG = "KA:PR:PrgEdit";

    /**
     * Holds this screen's view: entry adds to it and exit removes from it. Its context and
     * resources also serve inflation, the dialogs and the strings.
     */
    private ViewFlipper mParent;
    /**
     * Null until entry() inflates it; update() and exit() use it without a check, so they must not
     * run before entry.
     */
    RelativeLayout mView;
    /**
     * Stays 0 until setProgram is called. entry, the delete flow and the edit row all read it, so
     * it must be set before entry.
     */
    private int mProgNo;
    /**
     * Refreshed by entry and update, and reset to an empty name when the lookup returns nothing or
     * throws; the delete confirmation dialog shows it.
     */
    private String mProgramName;
    private Drawable mProgramIcon;
    /**
     * The left-side pair is installed by exit. showDeleteSuccess nulls it, so the closing
     * transition after a delete runs without these animations.
     */
    private Animation mInFromLeftAnimation;
    private Animation mOutToRightAnimation;
    private Animation mInFromRightAnimation;
    private Animation mOutToLeftAnimation;
    /**
     * The fragment passed to the constructor, cast to ScreenManager; showProgramRegist casts it
     * back to Fragment, so it must be both.
     */
    private ScreenManager mScreenManager;
    private EditAdapter mAdapter;

    /**
     * Constructor.
     */
    public ProgramEdit(Fragment activity, ViewFlipper parent) {
        // Throws ClassCastException if the fragment does not implement ScreenManager.
        mScreenManager = (ScreenManager) activity;
        mParent = parent;
        mProgNo = 0;

        mInFromLeftAnimation = AnimationUtils.loadAnimation(parent.getContext(),
                R.anim.program_animation_in_left);
        mOutToRightAnimation = AnimationUtils.loadAnimation(parent.getContext(),
                R.anim.program_animation_out_right);
        mInFromRightAnimation = AnimationUtils.loadAnimation(parent.getContext(),
                R.anim.program_animation_in_right);
        mOutToLeftAnimation = AnimationUtils.loadAnimation(parent.getContext(),
                R.anim.program_animation_out_left);
        // Each animation gets this object as its listener so that onAnimationEnd can lift the
        // touch lock; an animation that failed to load is skipped.
        if (mInFromLeftAnimation != null) {
            mInFromLeftAnimation.setAnimationListener(this);
        }
        if (mOutToRightAnimation != null) {
            mOutToRightAnimation.setAnimationListener(this);
        }
        if (mInFromRightAnimation != null) {
            mInFromRightAnimation.setAnimationListener(this);
        }
        if (mOutToLeftAnimation != null) {
            mOutToLeftAnimation.setAnimationListener(this);

        }
        mView = null;
        mAdapter = null;
    }

    /**
     * Set program number.
     * 
     * @param progNo program number.
     */
    public void setProgram(int progNo) {
        mProgNo = progNo;
    }

    /*
     * (non-Javadoc)
     * @see
     * jp.co.velralio.advop.smartapp.ui.program.Screen#getId()
     */
    @Override
    public ScreenManager.ScreenId getId() {
        return ScreenManager.ScreenId.PROGRAM_EDIT;
    }

    /*
     * (non-Javadoc)
     * @see
     * jp.co.velralio.advop.smartapp.ui.program.Screen#entry()
     */
    @Override
    public void entry() {
        Log.i(TAG, "entry");

        LayoutInflater inflater = (LayoutInflater) mParent.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent; the flipper becomes its parent through addView below.
        mView = (RelativeLayout) inflater.inflate(R.layout.program_edit, null);

        ImageView mImageView = (ImageView) mView.findViewById(R.id.program_edit_back_button_base);
        mImageView.setOnClickListener(this);

        TextView textView = (TextView) mView.findViewById(R.id.program_edit_program_no);
        // Zero-padded to at least three digits, so program 7 shows as "007" and 1234 stays "1234".
        // The English locale keeps the digits ASCII in every language.
        textView.setText(String.format(Locale.ENGLISH, "%03d", mProgNo));

        // Get program info
        try {
            ProgramManager.ProgramInfo info = getProgramInfo();
            if (info != null) {
                mProgramIcon = info.getIcon();
                // getName() must not return null when info is present, because toString is called
                // on it directly.
                mProgramName = info.getName().toString();
            } else {
                mProgramName = "";
                mProgramIcon = null;
            }

            ImageView image = (ImageView) mView.findViewById(R.id.program_edit_program_icon);
            image.setImageDrawable(mProgramIcon);

            NoWordWrapTextView text = (NoWordWrapTextView) mView
                    .findViewById(R.id.program_edit_program_name);

            // In a right-to-left locale the name is kept left-to-right but aligned to the end edge
            // and centred vertically.
            if (LayoutDirection.RTL == mParent.getResources().getConfiguration()
                    .getLayoutDirection()) {
                text.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                RtlCommon.convertLayoutToLTRAndAlignRightForRTL(text);
                text.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
            }

            text.setTextWithWrap(mProgramName);
        } catch (ProgramInfoException e) {
            Log.e(TAG, "Error occurred, by get program info");
            mProgramName = "";
            mProgramIcon = null;
        }

        // Set program info
        ImageView image = (ImageView) mView.findViewById(R.id.program_edit_program_icon);
        image.setImageDrawable(mProgramIcon);

        TextView text = (TextView) mView.findViewById(R.id.program_edit_program_name);
        text.setText(mProgramName);

        // Adapter.
        ListView mListView = (ListView) mView.findViewById(R.id.program_edit_listview);
        // Items are the operation codes from ListItem, and their add order is the row order: edit
        // above delete.
        mAdapter = new EditAdapter(mParent.getContext());
        mAdapter.add(ListItem.OPERATION_EDIT);
        mAdapter.add(ListItem.OPERATION_DELETE);
        mListView.setAdapter(mAdapter);
        // The list itself takes no focus; each row handles taps through the listener getView sets
        // on its base view.
        mListView.setFocusable(false);
        mListView.setFocusableInTouchMode(false);

        // Show view.
        mParent.addView(mView);
        // Set animation.
        mParent.setInAnimation(mInFromRightAnimation);
        // The animations are set before showNext so that this transition uses them; the end of
        // either one re-enables touch.
        mParent.setOutAnimation(mOutToRightAnimation);
        mParent.showNext();
    }

    /*
     * (non-Javadoc)
     * @see
     * jp.co.velralio.advop.smartapp.ui.program.Screen#exit()
     */
    @Override
    public void exit() {
        Log.i(TAG, "exit");

        // Set animation.
        mParent.setInAnimation(mInFromLeftAnimation);
        // Installs the left-side pair before showPrevious. If showDeleteSuccess has cleared them,
        // the flipper switches back without animation.
        mParent.setOutAnimation(mOutToLeftAnimation);
        mParent.showPrevious();
        mParent.removeView(mView);
    }

    /*
     * (non-Javadoc)
     * @see android.view.animation.Animation.AnimationListener#onAnimationStart(android.view.animation.Animation)
     */
    @Override
    public void onAnimationStart(Animation animation) {
    }

    /*
     * (non-Javadoc)
     * @see android.view.animation.Animation.AnimationListener#onAnimationRepeat(android.view.animation.Animation)
     */
    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /*
     * (non-Javadoc)
     * @see android.view.animation.Animation.AnimationListener#onAnimationEnd(android.view.animation.Animation)
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        // Cancel the touch lock of screen.
        if (mScreenManager != null) {
            // Ends the lock taken by a click handler; it is lifted when any of the four slide
            // animations ends, including the one started by entry.
            mScreenManager.setTouchable(true);
        }
    }

    /*
     * (non-Javadoc)
     * @see jp.co.velralio.advop.smartapp.ui.program.Screen#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // Substitute onClick back button.
        if (mView != null) {
            // mView is set only by entry, so before that the back key does nothing here.
            Screen.Utils.doBackPressed(mView.findViewById(R.id.program_edit_back_button_base));
        }
    }

    /**
     * Update program info.
     * 
     * @param bundle parameters.
     */
    @Override
    public void update(Bundle bundle) {
        // The views are looked up before the fetch, so both are updated even when the lookup
        // throws; mView must already be set by entry.
        ImageView image = (ImageView) mView.findViewById(R.id.program_edit_program_icon);
        NoWordWrapTextView text = (NoWordWrapTextView) mView
                .findViewById(R.id.program_edit_program_name);
        try {
            ProgramManager.ProgramInfo info = getProgramInfo();
            if (info != null) {
                // Get info.
                mProgramIcon = info.getIcon();
                mProgramName = info.getName().toString();
            } else {
                mProgramIcon = null;
                mProgramName = "";
            }

        } catch (ProgramInfoException e) {
            Log.e(TAG, "Error occurred, by get program info");
            mProgramIcon = null;
            mProgramName = "";
        }

        // Set program info.
        image.setImageDrawable(mProgramIcon);
        text.setTextWithWrap(mProgramName);
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.program_edit_back_button_base:
                // While the flag is false, for example during a slide or just after another tap,
                // the click is only logged.
                if (!mScreenManager.isTouchable()) {
                    Log.d(TAG, "Ignore click back");
                } else {
                    // Touch is locked first so that repeated taps cannot request closing twice.
                    mScreenManager.setTouchable(false);
                    Log.i(TAG, "Click back");

                    // Play buzzer.
                    Buzzer.play();

                    // Close edit screen.
                    mScreenManager.closeScreen(getId());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Row adapter whose items are ListItem operation codes; it has no layout resource and builds
     * every row itself in getView.
     */
    @SuppressWarnings("serial")
    public class EditAdapter extends ArrayAdapter<Integer> {

        /**
         * Constructor.
         * 
         * @param context Context where view is displayed.
         */
        public EditAdapter(Context context) {

            // The base class never inflates resource 0, because getView is overridden.
            super(context, 0);
        }

        /*
         * (non-Javadoc)
         * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {

            // The Integer item is unboxed here into the operation code.
            int operation = getItem(position);

            // Create layout.
            LayoutInflater inflater = (LayoutInflater) mParent
                    .getContext()
                    .getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
            // Reuses the recycled row when one is given and inflates program_edit_item only
            // otherwise.
            if (view == null) {
                view = inflater.inflate(R.layout.program_edit_item, null);
            }
            RelativeLayout root = (RelativeLayout) view.findViewById(R.id.rel);
            TextView button = (TextView) root.findViewById(R.id.text);

            if (operation == ListItem.OPERATION_EDIT) {
                // Set button name.
                button.setText(getString(R.string.txid_scmn_b_edit_program));

                // Event handler for button.
                View onclick = root.findViewById(R.id.base);
                // The listener goes on the row's base view and is replaced each time the row is
                // bound, so a recycled row always acts for its current operation.
                onclick.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!mScreenManager.isTouchable()) {
                            Log.d(TAG, "Ignore click edit");
                        } else {
                            mScreenManager.setTouchable(false);
                            Log.i(TAG, "Click edit");

                            // Play buzzer.
                            Buzzer.play();

                            // Show program registration screen.
                            showProgramRegist(mProgNo);
                        }
                    }
                });
            } else if (operation == ListItem.OPERATION_DELETE) {
                button.setText(getString(R.string.txid_scmn_b_delete_the_chosen_program));

                // Event handler for button.
                View onclick = root.findViewById(R.id.base);
                onclick.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!mScreenManager.isTouchable()) {
                            Log.d(TAG, "Ignore click delete");
                        } else {
                            mScreenManager.setTouchable(false);
                            Log.i(TAG, "Click delete");

                            // Play buzzer.
                            Buzzer.play();

                            // On delete button.
                            onDeleteButton();
                        }
                    }
                });
            } else {
                Log.e(TAG, "Invalid position");
                // Any code other than the two operations yields a null row.
                view = null;
            }
            return view;
        }

        /**
         * Deletion process is implemented.
         */
        public void onDeleteButton() {
            // The confirmation dialog shows the name and icon kept from the last entry or update.
            final ProgramBlueDialog dialog =
                    new ProgramBlueDialog(mParent.getContext(), mScreenManager);
            dialog.setMessage(getString(R.string.txid_scmn_d_delet_the_chosen_program_from_program_list));
            dialog.setProgramIcon(mProgramName, mProgramIcon);
            dialog.setPositiveButton(
                    getString(R.string.txid_scmn_b_delete_the_chosen_program),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int paramInt) {
                            Log.i(TAG, "Delete program");

                            // Play buzzer.
                            Buzzer.play();

                            // The confirmation is dismissed before the delete, so the success or
                            // error dialog opens on its own.
                            dialog.dismiss();

                            deleteProgram(mProgNo);

                            // Runs after deleteProgram returns, whether the delete succeeded or
                            // not, because deleteProgram catches the exception itself.
                            mScreenManager.changeBackButton(0);
                        }
                    });
            // One listener serves both the negative button and the back key, so a back press
            // answers "not delete" and only closes the dialog.
            DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.i(TAG, "Not delete program");

                    Buzzer.play();
                    dialog.dismiss();

                }
            };
            dialog.setNegativeButton(
                    getString(R.string.txid_scmn_b_not_delete_the_chosen_program), click);

            dialog.setBackPressed(click);

            // Registered under this screen's id, unlike the success dialog.
            mScreenManager.startDialog(getId(), dialog);
        }
    }

    /**
     * Show program registration screen.
     * 
     * @param progNo program number to edit.
     */
    private void showProgramRegist(int progNo) {
        // The registration screen is given the flipper's parent rather than the flipper, and the
        // screen manager is cast back to Fragment for it.
        ProgramRegist edit = new ProgramRegist((Fragment) mScreenManager, (ViewGroup) mParent.getParent());
        edit.setProgram(progNo);
        mScreenManager.startScreen(edit);
    }

    /**
     * Delete program.
     * 
     * @param progNo program number to delete.
     */
    private void deleteProgram(int progNo) {
        try {
            ProgramManager mgr = mScreenManager.getProgramManager();
            // Only ProgramInfoException is caught. On success the success dialog follows; on that
            // exception the error dialog follows instead.
            mgr.deleteProgram(progNo);

            Log.i(TAG, "Deleted program:" + progNo);

            showDeleteSuccess();
        } catch (ProgramInfoException e) {
            Log.e(TAG, "Error occurred, by delete program");
            showErrorMessage(e);
        }
    }

    /**
     * Show deletion completion message.
     */
    private void showDeleteSuccess() {
        final BlueDialog dialog = new BlueDialog(mParent.getContext());
        dialog.setMessage(getString(R.string.txid_scmn_d_delete_program_successed));
        dialog.setPositiveButton(getString(R.string.txid_scmn_b_007),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Play buzzer.
                        Buzzer.play();

                        // Nulling the left-side pair means a later exit() installs no animation,
                        // so the screen closes without the slide-back.
                        mInFromLeftAnimation = null;
                        mOutToLeftAnimation = null;
                        mScreenManager.closeScreen(getId());

                        mScreenManager.changeBackButton(1);
                        dialog.dismiss();
                    }
                });
        // Started under PROGRAMLIST_EDIT instead of this screen's id, and with an extra false
        // argument, unlike the other dialogs here.
        mScreenManager.startDialog(ScreenManager.ScreenId.PROGRAMLIST_EDIT, dialog, false);
    }

    /**
     * Show error message.
     * 
     * @param e Exception information.
     */
    private void showErrorMessage(Exception e) {

        final BlueDialog dialog = new BlueDialog(mParent.getContext());
        dialog.setMessage(getString(R.string.txid_scmn_d_009));
        dialog.setPositiveButton(getString(R.string.txid_scmn_b_007),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Play buzzer.
                        Buzzer.play();

                        // Close error dialog.
                        dialog.dismiss();
                    }
                });
        // Only the error dialog closes on its button; the edit screen stays open.
        mScreenManager.startDialog(getId(), dialog);
    }

    /**
     * Get program info.
     * 
     * @return program info.
     * @throws ProgramInfoException An error was aroused.
     */
    private ProgramManager.ProgramInfo getProgramInfo() throws ProgramInfoException {
        ProgramManager mgr = mScreenManager.getProgramManager();
        // Callers handle a null result the same way as a ProgramInfoException: an empty name and
        // no icon.
        ProgramManager.ProgramInfo info = mgr.getProgramInfo(mProgNo);
        return info;
    }

    /**
     * Get resource string.
     * 
     * @param resId resource id.
     * @return string resource string.
     */
    private String getString(int resId) {
        String str = null;
        Resources res = mParent.getResources();
        // Returns null when the flipper has no resources, and the dialogs and rows then receive
        // null text.
        if (res != null) {
            str = res.getString(resId);
        }
        return str;
    }

    /**
     * List item definition.
     */
    public static class ListItem {
        /**
         * These codes are stored as adapter items, and getView matches on exactly these two
         * values.
         */
        public static final int OPERATION_EDIT = 0;
        public static final int OPERATION_DELETE = 1;
        public static final int COUNT = 2;
    }
}
