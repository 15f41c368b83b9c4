/*
 * Drives a popup screen that registers a new program or edits an existing one, identified by its
 * program number. entry() inflates the layout, fills in the number, name and icon, hides the
 * parent's top child and adds itself; exit() undoes this. The name field is a display text that is
 * swapped for a hidden edit text when a tap opens the soft keyboard, and mIsSkbShowing blocks
 * every other click while it is open. OK gathers the name and icon, may ask whether to also add a
 * home icon, and hands the data to the program manager. Results come back through update(), which
 * shows success or error dialogs; name and icon fall back from local edits to the stored program
 * info and then to a default icon.
 */
package jp.co.velralio.advop.smartapp.ui.program;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.Locale;

import jp.co.velralio.advop.smartapp.R;
import jp.co.velralio.advop.smartapp.application.SmartAppReset;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.KeyAvailability;
import jp.co.velralio.advop.smartapp.ui.common.NoEditActionModeCallback;
import jp.co.velralio.advop.smartapp.ui.common.SmartEditText;
import jp.co.velralio.advop.smartapp.ui.widget.NoWordWrapTextView;
import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoException;

/**
 * Program regist screen.<br>
 * <br>
 * Regist program OK button, cancel button, program name input field, program
 * icon select button. <br>
 *
 */
public class ProgramRegist implements Screen, View.OnClickListener, Animation.AnimationListener {

  /** Program name的最大長 */
  static final private int LIMIT_NAME_LENGTH = 40;
  /** Program name的Y座標(通常時) */
  static final private float PROGRAM_Y_ORG = 66;
  /** Program name的Y座標(SKB表示時) */
  static final private float PROGRAM_Y_SKB = 5;
  /** Class name */
  static final private String TAG = "KA:PR:PrgReg";

  /** Parent view */
  private ViewGroup mParent;

  /** Screen manager */
  private ScreenManager mScreenManager;

  /** Screen animation entry */
  private Animation mEntryAnimation;
  /** Screen animation exit */
  private Animation mExitAnimation;
  /** Program number */
  private int mProgNo;
  /** Program name */
  private String mProgramName;
  /** Program icon */
  private Bitmap mProgramIcon;
  /** Program icon resource id */
  private int mProgramIconResId;
  /** View */
  View mView;
  /** ViewFlipper内のView管理 */
  private ViewFlipper mViewFlipper;

  /**
   * True while the soft keyboard is open for the name field; set by actOpenSkb and askOpenSkb and
   * cleared by actCloseSkb and askCloseSkb. All click handlers ignore input while it is true.
   */
  private boolean mIsSkbShowing;
  /**
   * One-shot flag that makes the next onTextChanged skip its update. It is set when the gray input
   * guide is shown and when an edit goes over LIMIT_NAME_LENGTH; in the second case
   * afterTextChanged also uses it to roll the text back.
   */
  private boolean mSkipOnTextChangedTrig;
  /**
   * Edit text content captured in beforeTextChanged; it is the rollback value when a change pushes
   * the name over the length limit.
   */
  private String mBeforeText;

  /**
   * Program set method.
   * @param progNo program number
   */
  public void setProgram(int progNo) {
    // entry() formats this number into the label, and the stored name and icon lookups use it, so
    // it has to be set before entry().
    mProgNo = progNo;
  }

  /**
   * Constructor
   * @param fragment program regist screen fragment
   */
  public ProgramRegist(Fragment fragment, ViewGroup parent) {
    // The fragment must implement ScreenManager, or this cast throws ClassCastException;
    // setupProgramIcon later casts the manager back to Fragment.
    mScreenManager = (ScreenManager) fragment;
    mParent = parent;

    mProgNo = 0;
    // Both animations report to this object: onAnimationEnd makes the screen touchable again, and
    // onAnimationStart ends the current dialog when the entry animation begins.
    mEntryAnimation = AnimationUtils.loadAnimation(mParent.getContext(),
        R.anim.program_popup_fadein);
    mExitAnimation = AnimationUtils.loadAnimation(mParent.getContext(),
        R.anim.program_popup_fadeout);

    if(mEntryAnimation != null) {
      mEntryAnimation.setAnimationListener(this);
    }

    if(mExitAnimation != null) {
      mExitAnimation.setAnimationListener(this);
    }

    // A null name and icon mean nothing has been edited yet, so getProgramName and getProgramIcon
    // read the stored program info instead. mProgramIconResId keeps its default of 0.
    mProgramName = null;
    mProgramIcon = null;
    mView = null;
    mIsSkbShowing = false;
    mSkipOnTextChangedTrig = false;
    mBeforeText = null;

    // The flipper is only found in entry(), and exit() calls removeAllViews on it, so exit() needs
    // a prior entry().
    mViewFlipper = null;
  }

  /**
   * Get ID of program regist screen
   * @return screen ID
   */
  public ScreenManager.ScreenId getId() {
    return ScreenManager.ScreenId.PROGRAM_REGIST;
  }

  /**
   * Override entry method. Screen add to screen view and start entry
   * animation.
   */
  public void entry() {
    // A freshly inflated view never has the keyboard open, so the flag is reset on every entry.
    mIsSkbShowing = false;

    // Inflate program regist screen
    LayoutInflater inflater =
        (LayoutInflater) mParent.getContext()
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflated without a root; all listeners are wired before the view is attached with addView at
    // the end.
    mView = inflater.inflate(R.layout.program_regist, null);

    mViewFlipper = (ViewFlipper) mView.findViewById(R.id.program_regist_flipper);

    // Change title
    TextView title =
        (TextView) mView.findViewById(R.id.program_regist_title);
    // Non-null program params mean a new registration, and registProgram then passes them to
    // registProgram; null means an existing program is edited through updateProgram.
    if (mScreenManager.getProgramParams() != null) {
      title.setText(R.string.txid_scmn_t_regist_program);
    } else { // update.
      title.setText(R.string.txid_scmn_t_edit_program);
    }

    // Set ok button base
    View btnOk =
        mView.findViewById(R.id.program_regist_ok_button_base);
    // Set cancel button base
    View btnCancel =
        mView.findViewById(R.id.program_regist_cancel_button_base);
    // Set select icon button base
    View btnSelectIcon =
        mView.findViewById(R.id.program_regist_select_icon_button_base);
    btnOk.setOnClickListener(this);
    btnCancel.setOnClickListener(this);
    btnSelectIcon.setOnClickListener(this);

    // Set program no.
    TextView programNo =
        (TextView) mView.findViewById(R.id.program_regist_program_no);
    // Zero-padded to at least three digits with a fixed locale so the digits stay ASCII; for
    // example program 7 shows as "007", and 1234 shows as "1234" because the width is only a
    // minimum.
    programNo.setText(String.format(Locale.ENGLISH, "%03d", mProgNo));

    // Set program name edit parts.
    RelativeLayout programName =
        (RelativeLayout) mView.findViewById(R.id.program_regist_program_name);
    setupProgramName(programName);

    // Set program icon edit parts.
    RelativeLayout programIcon =
        (RelativeLayout) mView.findViewById(R.id.program_regist_program_icon);
    setupProgramIcon(programIcon);

    // Sets the OK state from the initial name, so a missing or empty name starts with OK
    // unavailable.
    updateButton();

    // Make invisible below view
    int count = mParent.getChildCount();
    // Only the current topmost child is hidden. exit() makes the new topmost child visible again
    // after this view is removed, which restores the child hidden here.
    if (count > 0) {
      mParent.getChildAt(count - 1).setVisibility(View.INVISIBLE);
    }
    mParent.addView(mView);
    // When this animation ends, onAnimationEnd makes the screen touchable again through the screen
    // manager.
    mView.startAnimation(mEntryAnimation);
  }

  @Override
  public void exit() {
    // The keyboard is closed through actCloseSkb, not just hidden, so the name display, the panel
    // position and the reset timer stopped in actOpenSkb are restored first.
    if (mIsSkbShowing) {
      RelativeLayout programName =
          (RelativeLayout) mView.findViewById(R.id.program_regist_program_name);
      EditText edit = (EditText) programName.findViewById(R.id.text);
      actCloseSkb(edit);
    }

    // Hides the progress overlay in case a registration was still running when the screen closed.
    setProgress(false);
    mView.startAnimation(mExitAnimation);
    mParent.removeView(mView);
    // Empties the flipper that setupProgramIcon passed to the icon-select screen as its container.
    mViewFlipper.removeAllViews();

    // Make visible below view
    int count = mParent.getChildCount();
    // After removal the topmost child is the one entry() hid, so this reverses that step.
    if (count > 0) {
      View child = mParent.getChildAt(count - 1);
      child.setVisibility(View.VISIBLE);
    }
  }

  /**
   * One bundle can carry several keys; they are handled in the order icon selection, register
   * result, update result, pause.
   */
  @Override
  public void update(Bundle params) {
    // Update program icon
    if(params.containsKey("selectedIconId")
        || params.containsKey("selectedIcon")) {
      // A non-zero selectedIconId wins and the bitmap is dropped, so getProgramIcon returns the
      // id. Otherwise the id is 0 and the parcelable bitmap is used; if that is also null, the
      // icon falls back to the stored or default icon.
      mProgramIconResId = params.getInt("selectedIconId", 0);
      Bitmap icon = null;
      if (mProgramIconResId != 0) {
        icon = null;
      } else {
        icon = (Bitmap) params.getParcelable("selectedIcon");
      }
      mProgramIcon = icon;

      // Get program icon view
      View layout = mView.findViewById(R.id.program_regist_program_icon);
      ImageView imageView = (ImageView) layout.findViewById(R.id.icon);

      setProgramIcon(imageView);
    }
    // Result of registfing program
    if(params.containsKey("registResult")) {
      // A missing key reads as -99, which is non-zero and so is handled as a failure like any
      // other non-zero code. For example 0 shows the success dialog and 3 shows the error dialog.
      int result = params.getInt("registResult", -99);
      if(result == 0) {
        showRegistSuccess();
      } else {
        showErrorMessage();
      }
    }
    if(params.containsKey("updateResult")) {
      // Show result of update program
      int result = params.getInt("updateResult", -99);
      if(result == 0) {
        // A successful edit closes only this screen, while a successful registration shows a
        // dialog that closes all screens.
        mScreenManager.closeScreen(getId());
      } else {
        showErrorMessage();
      }
    }
    // 画面を裏面へ移行したときにソフトウェアキーボードを下げる
    if (params.containsKey("onPause") && mIsSkbShowing) {
      RelativeLayout programName =
          (RelativeLayout) mView.findViewById(R.id.program_regist_program_name);
      EditText edit = (EditText) programName.findViewById(R.id.text);
      actCloseSkb(edit);
    }
  }

  /**
   * Clicks pass three checks. With the keyboard open they are silently dropped; when the manager
   * is not touchable they are dropped with a log; otherwise touch is turned off before dispatch,
   * so repeated taps are ignored until something such as onAnimationEnd makes the screen touchable
   * again.
   */
  @Override
  public void onClick(View view) {
    // Prohibited key push while keyboard is shown or during animation
    if (mIsSkbShowing) {
    } else if (!mScreenManager.isTouchable()) {
      Log.d(TAG
          , "Ignore click button");
    } else {
      mScreenManager.setTouchable(false);
      // Press key action of each
      switch (view.getId()) {
        case R.id.program_regist_ok_button_base:
          // Press OK button
          Log.i(TAG
              , "Click ok");
          Buzzer.play();
          onOkButton();
          break;
        case R.id.program_regist_cancel_button_base:
          // Press cancel button
          Log.i(TAG
              , "Click cancel");
          Buzzer.play();
          mScreenManager.closeScreen(getId());
          break;
        case R.id.program_regist_select_icon_button_base:
          // Press icon select button
          Log.i(TAG
              , "Click select icon");
          Buzzer.play();
          mScreenManager.startGallery();
          break;
      }
    }
  }

  /**
   * OK button process
   */
  private void onOkButton() {
    // Getting Program name
    String name = getProgramName();
    // Confirm program name
    if (name == null || name.isEmpty()) {
      // updateButton marks OK unavailable in the same case, so this is a second check before any
      // dialog is built.
      Log.e(TAG
          , "Can't regist program, name is empty" + name);
      return;
    }
    // getProgramIconDrawable falls back to the stored icon and then to the default icon, so null
    // here means even the default was unavailable.
    Drawable icon = getProgramIconDrawable();
    if (icon == null) {
      Log.e(TAG
          , "Can't regist program, icon is null");
      return;
    }

    // The user only chooses between registering with or without a home icon when the manager
    // allows home icons; otherwise the program is registered without one.
    boolean isAuthorized = mScreenManager.isRegistHomeIcon();
    if(isAuthorized) {
      // Show dialog of regist confirm
      BlueDialog dialog =
          new ProgramBlueDialog(mParent.getContext(), mScreenManager);
      dialog.setMessage(getString(R.string.txid_scmn_d_regist_program_confirm));

      mScreenManager.changeBackButton(0);
      // Set button
      dialog.setPositiveButton(getString(R.string.txid_scmn_b_regist_new_program), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          Log.i(TAG
              , "Regist to home");
          Buzzer.play();
          dialog.dismiss();
          // The dialog is dismissed before registering; registProgram shows the progress overlay
          // and passes true as the home flag to the manager.
          registProgram(true);
        }
      });

      dialog.setNegativeButton(getString(R.string.txid_scmn_b_unregist_new_program), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          Log.i(TAG
              , "Not regist to home");
          Buzzer.play();
          dialog.dismiss();
          registProgram(false);
        }
      });
      // The confirmation dialog previews the same name and icon that registProgram will save.
      dialog.setProgramIcon(name, icon);
      mScreenManager.startDialog(getId(), dialog);
    } else {
      Log.i(TAG
          , "Not regist to home, because no authority");
      registProgram(false);
    }
  }

  /**
   * Program name text set.
   * @param layout program name layout
   */
  private void setupProgramName(RelativeLayout layout) {
    // Show Title
    TextView title = (TextView) layout.findViewById(R.id.title);
    title.setText(mParent.getResources()
        .getString(R.string.txid_scmn_f_programe_name));

    // The field is two views, a SmartEditText for typing and a NoWordWrapTextView for display, and
    // only one of them is visible at a time. Touches on either the edit or the base go to
    // OpenSkbOnTouchListener, which opens the keyboard.
    final SmartEditText edit =
        (SmartEditText) layout.findViewById(R.id.text);
    final NoWordWrapTextView text =
        (NoWordWrapTextView) layout.findViewById(R.id.program_name);
    final View base = layout.findViewById(R.id.base);
    // The text watcher is attached later, so this first fill does not run it.
    setProgramName(edit, text);

    // The field starts in display mode. A tap swaps the edit text in, and actCloseSkb swaps the
    // display text back.
    edit.setEnabled(true);
    edit.setVisibility(View.INVISIBLE);
    text.setVisibility(View.VISIBLE);
    edit.setOnTouchListener(new OpenSkbOnTouchListener(edit, base, text));
    base.setOnTouchListener(new OpenSkbOnTouchListener(edit, base, text));
    // Consuming long clicks, together with setEditTextNoEditMenu, keeps the selection and edit
    // menus from appearing.
    edit.setOnLongClickListener(new DisableOnLongClickListener());
    edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        Log.i("onEditorAction", "actionId = " + actionId
              + " event = " + (event==null ? "null" : event));
        // 決定(IME_ACTION_DONE)またはEnterキーで入力を確定する
        if ((event == null && actionId == EditorInfo.IME_ACTION_DONE)
            || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
          // The typed text is stored before closing because setProgramName reads mProgramName to
          // redisplay it; actCloseSkb alone would only copy the edit's text to the display.
          mProgramName = v.getText().toString();
          actCloseSkb(edit);
          setProgramName(edit, text);
          updateButton();
          return true;
        }
        // Other actions return false so the IME handles them itself.
        return false;
      }
    });

    edit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after){
        mBeforeText = s.toString();
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // スキップ指定時は一度だけ処理をスキップする
        if (mSkipOnTextChangedTrig) {
          mSkipOnTextChangedTrig = false;
        } else {
          // Program名が無い場合はOKが無効
          if (s.toString().length() == 0) {
            mProgramName = ""; //$NON-NLS-1$
            updateButton();
          } else {
            if (isLimitOver(s.toString(), LIMIT_NAME_LENGTH)) {
              mSkipOnTextChangedTrig = true;
            }
            mProgramName = mSkipOnTextChangedTrig ? mBeforeText : edit.getText().toString();
            updateButton();
          }
        }
      }

      @Override
      public void afterTextChanged(Editable s) {
        // 文字数超過時は変更前のテキストに戻す
        if (mSkipOnTextChangedTrig) {
          // replace() runs the watcher again. The nested onTextChanged sees the flag and clears
          // it, so the rollback is not taken as new input and the next keystroke is processed
          // normally.
          s.replace(0, s.length(), mBeforeText, 0, mBeforeText.length());
        }
      }
    });

    setEditTextNoEditMenu(edit);

    edit.setOnFocusChangeListener(
        new View.OnFocusChangeListener() {
          @Override
          public void onFocusChange(View v, boolean hasFocus) {
            if(hasFocus) {
              // フォーカスを得た時にプログラム名が無ければ入力ガイドを消す
              String name = getProgramName();
              if (name == null || name.isEmpty()) {
                edit.setText("");
                text.setText("");
                text.setTextColor(mParent.getResources().getColor(android.R.color.black));
              }
            } else {
              // フォーカスを失った時にプログラム名が無ければ入力ガイドを表示
              String name = getProgramName();
              if (name == null || name.isEmpty()) {
                mSkipOnTextChangedTrig = true;
                String text2 =
                    ProgramRegist.this.getString(R.string.txid_scmn_f_programe_name_input_guide);
                text.setText(text2);
                text.setTextColor(mParent.getResources()
                    .getColor(android.R.color.darker_gray));
              }

              // force close KeyBoard.
              askCloseSkb(edit);
            }
          }
        });
  }

  @TargetApi(11)
  private void setEditTextNoEditMenu(EditText editText) {

    // setCustomSelectionActionModeCallback exists only from API 11, so older versions skip it, and
    // @TargetApi keeps lint from flagging the call.
    if (Build.VERSION.SDK_INT > 10) {
      editText.setCustomSelectionActionModeCallback(new NoEditActionModeCallback());
    }
  }

  /**
   * Program name text set.<br>
   * <br>
   * Set program name in edit text view.<br>
   * If program name is empty, input guide set in field.<br>
   * @param edit program name edit text
   * @param textview program name text view
   */
  private void setProgramName(EditText edit, NoWordWrapTextView textview) {
    // Get program name
    String name = getProgramName();
    // With no name, only the display view gets the gray guide and the edit text is left as it is;
    // the skip flag consumes the next change to the edit text.
    if (name == null || name.isEmpty()) {
      mSkipOnTextChangedTrig = true;
      String text =
          getString(R.string.txid_scmn_f_programe_name_input_guide);
      textview.setText(text);
      textview.setTextColor(mParent.getResources()
          .getColor(android.R.color.darker_gray));
    } else {
      // Once the watcher is attached, this setText runs it and copies the same name into
      // mProgramName, so a name read from stored program info becomes the local value.
      edit.setText(name);
      textview.setTextWithWrap(name);
      edit.setTextColor(mParent.getResources().getColor(android.R.color.black));
      textview.setTextColor(mParent.getResources().getColor(android.R.color.black));
    }
  }

  /**
   * Program icon set.<br>
   * <br>
   * Set program icon in edit text view. It launch program icon select screen in
   * click icon.
   * @param layout program icon layout
   */
  void setupProgramIcon(RelativeLayout layout) {
    // Show Title
    TextView title = (TextView) layout.findViewById(R.id.title);
    title.setText(getString(R.string.txid_scmn_f_icon));

    // Show program icon
    ImageView image = (ImageView) layout.findViewById(R.id.icon);
    setProgramIcon(image);

    // Set click action
    View base = layout.findViewById(R.id.base);
    // Uses the same three click checks as onClick, with touch turned off before the icon-select
    // screen starts.
    base.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Press prohibition while keyboard is shown or until an animation is finished
        if (mIsSkbShowing) {
        } else if (!mScreenManager.isTouchable()) {
          Log.d(TAG
              , "Ignore click icon select");
        } else {
          mScreenManager.setTouchable(false);
          Buzzer.play();
          // Start program icon select screen
          ProgramIconSelect iconSelect = new ProgramIconSelect((Fragment) mScreenManager, mViewFlipper);
          iconSelect.setProgram(mProgNo);
          // The icon-select screen gets this screen's flipper as its container, plus the program
          // number and the bitmap of the current icon.
          iconSelect.setPreviousIcon(((BitmapDrawable) getProgramIconDrawable()).getBitmap());
          mScreenManager.startScreen(iconSelect);
        }
      }
    });
  }

  /**
   * Program icon set.<br>
   * <br>
   * If program icon bitmap ,then set bitmap. Program icon id,then set drawable
   * resource.
   * @param imageView program icon view
   */
  private void setProgramIcon(ImageView imageView) {
    // Get program icon
    Drawable icon = getProgramIconDrawable();
    // Check null
    if (icon == null) {
      Log.e(TAG
          , "Can't get program icon");
      // If no icon is found, the image view keeps whatever drawable it already had.
      return;
    }
    // Set icon
    imageView.setImageDrawable(icon);
  }

  /**
   * Regist program.
   */
  private void registProgram(boolean isRegistHome) {
    // Get program manager
    ProgramManager manager = mScreenManager.getProgramManager();
    // Get program icon
    Object obj = getProgramIcon();
    if (obj == null) {
      Log.e(TAG
          , "Can't get program icon");
      return;
    }

    // Create program info
    ProgramManager.ProgramInfo info;
    // icon type ?
    if (obj instanceof Integer) {
      info = new ProgramManager.ProgramInfo(getProgramName(),
          mParent.getResources(), ((Integer) obj).intValue());
    } else {
      Drawable drawable =
          new BitmapDrawable(mParent.getResources(), (Bitmap) obj);
      info = new ProgramManager.ProgramInfo(getProgramName(), drawable);
    }

    try {
      // The progress overlay is shown before calling the manager and is hidden again by the result
      // dialogs' buttons or by exit().
      setProgress(true);
      // Regist program
      Object params = mScreenManager.getProgramParams();
      // Chooses between register and update using the same params check as the title in entry().
      if (params != null) {
        manager.registProgram(mProgNo, info, params, isRegistHome);
      } else {
        manager.updateProgram(mProgNo, info);
      }
    } catch (ProgramInfoException e) {
      Log.e(TAG
          , "Error occurred, by delete program");
      // Only a ProgramInfoException thrown here leads to the error dialog directly; update() also
      // shows it when it receives a non-zero result code.
      showErrorMessage();
    }
  }

  /**
   * Show program regist success message.
   */
  private void showRegistSuccess() {
    // Create normal dialog
    BlueDialog dialog = new BlueDialog(mParent.getContext());
    dialog.setMessage(
        getString(R.string.txid_scmn_d_regist_program_successed));

    dialog.setProgramIcon(getProgramName(), getProgramIconDrawable());
    // Set ok button
    dialog.setPositiveButton(getString(R.string.txid_scmn_b_007),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int which) {
            Buzzer.play();
            setProgress(false);
            dialog.dismiss();

            // Success closes every screen at once, then asks the manager to refresh the back
            // button.
            mScreenManager.closeScreen(ScreenManager.ScreenId.ALL);
            mScreenManager.updateBackButton();
          }
        });

    // Start dialog
    mScreenManager.startDialog(getId(), dialog);
  }

  /**
   * Show status of fail program.
   */
  private void showErrorMessage() {

    BlueDialog dialog = new BlueDialog(mParent.getContext());
    dialog.setMessage(getString(R.string.txid_scmn_d_009));

    dialog.setPositiveButton(getString(R.string.txid_scmn_b_007),
        new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        Buzzer.play();
        setProgress(false);
        dialog.dismiss();

        // Failure of either a registration or an update also closes all screens, not just this
        // one.
        mScreenManager.closeScreen(ScreenManager.ScreenId.ALL);
      }
    });
    mScreenManager.startDialog(getId(), dialog);
  }

  /**
   * Enable OK button only when program name is not empty
   */
  private void updateButton() {
    String name = getProgramName();

    // A null or empty name makes OK unavailable; any other name makes it available.
    if(name == null || name.isEmpty()) {
      setEnabledOk(false);
    } else {
      setEnabledOk(true);
    }
  }

  private void setEnabledOk(boolean isEnabled) {
    Log.i(TAG
          , "set enable ok button "+isEnabled);
    // The button base and its label are both passed to KeyAvailability so the two always get the
    // same state.
    View btnOk =
        mView.findViewById(R.id.program_regist_ok_button_base);
    KeyAvailability.setKeyAvailability(btnOk, isEnabled);
    View textOk =
        mView.findViewById(R.id.program_regist_ok_button_text);
    KeyAvailability.setKeyAvailability(textOk, isEnabled);
  }

  /**
   * Get program info
   * @return program info
   * @throws ProgramInfoException occurrence exception by program error
   */
  private ProgramManager.ProgramInfo getProgramInfo() throws ProgramInfoException {
    // Get program manager
    ProgramManager manager = mScreenManager.getProgramManager();
    // Get program info
    ProgramManager.ProgramInfo info = manager.getProgramInfo(mProgNo);
    return info;
  }

  /**
   * Get program name
   * @return program name
   */
  private String getProgramName() {
    // Check program name
    if(mProgramName != null) {
      // A local value wins even when it is "", which is how clearing the field overrides the
      // stored name. Null means nothing was edited, so the stored info is read; null is returned
      // if there is no info or the lookup throws.
      return mProgramName;
    }
    // Get program info
    try {
      ProgramManager.ProgramInfo info = getProgramInfo();
      if (info != null) {
        return info.getName().toString();
      }
    } catch (ProgramInfoException e) {
      Log.e(TAG
          , "Error occurred by get program info");
    }
    return null;
  }

  /**
   * Get program icon drawable
   * @return icon
   */
  private Drawable getProgramIconDrawable() {
    // Get program icon
    Drawable icon = null;
    Object obj = getProgramIcon();
    if (obj == null) {
      Log.e(TAG
          , "Can't get program icon");
    } else if (obj instanceof Integer) {
      // Resource ids are resolved through Resources; bitmaps are wrapped in a BitmapDrawable bound
      // to the same resources.
      icon = mParent.getResources().getDrawable(((Integer) obj).intValue());
    } else {
      icon = new BitmapDrawable(mParent.getResources(), (Bitmap) obj);
    }
    return icon;
  }

  /**
   * Get program icon
   * @return icon resource id or {@code Bitmap} instance
   */
  private Object getProgramIcon() {
    // Check icon resource id
    if (mProgramIconResId != 0) {
      // Icon precedence is the selected resource id, then the selected bitmap, then the stored
      // icon's bitmap, then the manager's default icon for this program number. The result is an
      // Integer or a Bitmap, and callers branch with instanceof.
      return mProgramIconResId;
    }
    // Check icon bitmap
    if (mProgramIcon != null) {
      return mProgramIcon;
    }
    // Get program info
    try {
      ProgramManager.ProgramInfo info = getProgramInfo();
      if (info != null) {
        // Set program icon
        Drawable drawable = info.getIcon();
        if(drawable == null) {
          Log.e(TAG
              , "Can't get registed program icon");
        } else {
          return ((BitmapDrawable) drawable).getBitmap();
        }
      }
    } catch (ProgramInfoException e) {
      Log.e(TAG
          , "Error occurred by get program info");
    }
    // Get default icon
    return mScreenManager.getDefaultIcon(mProgNo);
  }

  private String getString(int id) {
    String ret = null;
    Resources resources = mParent.getResources();
    // Returns null when the parent has no Resources instead of throwing.
    if (resources != null) {
      ret = resources.getString(id);
    }
    return ret;
  }

  @TargetApi(11)
  public void actOpenSkb(EditText v, View targetView) {
    if (v != null) {
      if (!mIsSkbShowing) {
        Log.i(TAG
            , "actOpenSkb");
      }
      // Stops the reset timer with reason SKB_EXEC; actCloseSkb restarts it with the same reason,
      // so the two calls must stay paired.
      mScreenManager.stopTimer(SmartAppReset.ResetStopReason.SKB_EXEC);

      // 編集テキストに変更
      String name = getProgramName();
      // Loading the name into the edit runs the text watcher, so a skip flag left over from the
      // input guide is cleared by this change.
      v.setText(name != null ? name : "");
      v.setTextColor(mParent.getResources().getColor(android.R.color.black));

      mIsSkbShowing = true;
      // IMEを開始する
      askOpenSkb(v, targetView, InputType.TYPE_CLASS_TEXT);

      if (Build.VERSION.SDK_INT > 10) {
        // setY exists only from API 11. The panel moves to PROGRAM_Y_SKB while typing and back to
        // PROGRAM_Y_ORG in actCloseSkb.
        mView.findViewById(R.id.program_regist_program).setY(PROGRAM_Y_SKB);
      }
    }
  }

  @TargetApi(11)
  private void actCloseSkb(EditText v) {
    if (v != null) {
      if (mIsSkbShowing) {
        Log.i(TAG
            , "actCloseSkb");
      }
      mIsSkbShowing = false;
      // The edit and display views are looked up by id in the whole screen rather than taken from
      // v. The edit's current text is copied into the display with wrapping before the views are
      // swapped back.
      EditText edit =
          (EditText) mView.findViewById(R.id.text);
      NoWordWrapTextView text =
          (NoWordWrapTextView) mView.findViewById(R.id.program_name);
      // プログラム名テキストを再表示して編集テキストを非表示にする
      text.setTextWithWrap(edit.getText());
      edit.setVisibility(View.INVISIBLE);
      text.setVisibility(View.VISIBLE);

      // IMEを停止する
      askCloseSkb(v);

      if (Build.VERSION.SDK_INT > 10) {
        mView.findViewById(R.id.program_regist_program).setY(PROGRAM_Y_ORG);
      }

      // Restarts the reset timer that actOpenSkb stopped with the same reason.
      mScreenManager.startTimer(SmartAppReset.ResetStopReason.SKB_EXEC);
    }
  }

  /**
   * スクリーンキーボードの表示を要求する.
   *
   * @param v EditText View
   * @param targetView 対象View
   * @param inputType 入力ボックスのタイプ
   */
  private synchronized void askOpenSkb(EditText v, View targetView, int inputType) {
    // Both ask methods synchronize on this object, so they are serialized only against each other.
    if (v != null) {
      mScreenManager.openSkb(v, targetView, Integer.valueOf(inputType));
      mIsSkbShowing = true;
    }
  }

  /**
   * スクリーンキーボードの非表示を要求する.
   *
   * @param v EditText View
   */
  private synchronized void askCloseSkb(EditText v) {
    if (v != null) {
      mScreenManager.closeSkb();
      mIsSkbShowing = false;
    }
  }

  public static boolean isLimitOver(String str, int max) {
    // Counts code points, not chars, so a character outside the BMP counts once. For example 40
    // such characters are 80 chars but 40 code points, which is not over a limit of 40, while 41
    // letters are over it.
    int numOfCodePoint = str.codePointCount(0, str.length());
    if(numOfCodePoint > max) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Opens the keyboard on a single tap detected by a GestureDetector. Every event is also
   * forwarded to the base view, and any range selection is collapsed to its start.
   */
  public class OpenSkbOnTouchListener implements View.OnTouchListener {
    private final EditText mEdit;
    private final View mBase;
    private final TextView mText;
    /**
     * Each listener instance builds its own detector from the parent's context, so the edit and
     * the base each hold one.
     */
    final GestureDetector detector = new GestureDetector(ProgramRegist.this.mParent.getContext(),
        new GestureDetector.SimpleOnGestureListener() {
      public boolean onSingleTapUp(MotionEvent ev) {
        // Prohibited key push while keyboard is shown or during animation
        if (mIsSkbShowing) {
        } else if (!mScreenManager.isTouchable()) {
          Log.d(TAG
              , "Ignore click skb");
        } else {
          mScreenManager.setTouchable(false);
          Buzzer.play();
          mEdit.setVisibility(View.VISIBLE);
          mText.setVisibility(View.INVISIBLE);
          View targetView =
              ProgramRegist.this.mView.findViewById(R.id.program_regist_program_name);
          actOpenSkb(mEdit, targetView);
        }
        // Returning false leaves the tap unconsumed by the detector, so onTouch reports false and
        // the touched view still handles the event itself.
        return false;
      }
    });

    /**
     * コンストラクタ
     *
     * @param edit EditText
     */
    public OpenSkbOnTouchListener(EditText edit, View base, TextView text) {
      mEdit = edit;
      mBase = base;
      mText = text;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
      boolean gesRet =  detector.onTouchEvent(event);
      // If a range is selected, it collapses to its start so no range selection survives a touch.
      final int cursor = mEdit.getSelectionStart();
      if (mEdit.hasSelection()) {
        mEdit.setSelection(cursor, cursor);
      }

      // Forward event to base view
      mBase.onTouchEvent(event);

      // 元のクリックによるカーソル移動も有効にする
      return gesRet;
    }
  }

  /**
   * Consumes every long click so nothing further handles it.
   */
  private static class DisableOnLongClickListener implements View.OnLongClickListener {
    @Override
    public boolean onLongClick(View v) {
      // trueを返してLongClickイベント起動が以降に伝わらないようにする
      return true;
    };
  }

  /**
   * Progress set.<br>
   * <br>
   * When set true, show progress view. When set false, hide progress view.
   * @param isOn if true show progress, if false lose progress
   */
  private void setProgress(boolean isOn) {
    // Get progress view
    View view = mView.findViewById(R.id.progress);
    // Set visible or gone
    view.setVisibility(isOn ? View.VISIBLE : View.GONE);
  }

  @Override
  public void onAnimationEnd(Animation animation) {
    // Start touch
    if(mScreenManager != null) {
      // Either animation ending makes the screen touchable again, which also clears the touch lock
      // set by the click handlers.
      mScreenManager.setTouchable(true);
    }
  }

  @Override
  public void onAnimationRepeat(Animation animation) {
  }

  @Override
  public void onAnimationStart(Animation animation) {
    // Only the entry animation ends the current dialog when it starts; the exit animation does
    // nothing here.
    if (animation == mEntryAnimation) {
      mScreenManager.endDialog();
    }
  }

  @Override
  public void onBackPressed() {
    // Back is only handled once entry() has inflated the view, and it is routed through the cancel
    // button view.
    if (mView != null) {
      Screen.Utils.doBackPressed(mView.findViewById(R.id.program_regist_cancel_button_base));
    }
  }

}
