/*
 * Holds the e-mail options of a fax job (registered body, reception notice, BCC transmission and
 * subject) in three layers: supported values read from a FaxService, defaults persisted in the
 * default SharedPreferences, and the current selection. init or reInit must run with a service
 * before a body can be selected, because body IDs are only resolved against the supported body
 * list. init copies the defaults into the selection, while reInit keeps the selection and only
 * corrects entries the service no longer offers. Selections leave as maps through
 * createSettingData and applyToRequestAttributeSet and come back through updateSettingData. Every
 * field access holds mLock, which is re-entrant, so the public accessors can be called from code
 * that already holds it.
 */
package jp.co.velralio.advop.smartfax.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.advop.smartapp.application.JobSettingDataHolder;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.resources.common.HistoryDetailSendItem;
import jp.co.velralio.advop.ssdk.function.fax.FaxService;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.EmailSetting;
import jp.co.velralio.advop.ssdk.function.fax.supported.EmailSettingSupported;
import jp.co.velralio.ssdk.sample.wrapper.common.MaxLengthElement;
import jp.co.velralio.ssdk.sample.wrapper.common.Utils;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Capability;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Capability.BodyText;

/**
 * FaxEmailSettingDataHolderクラス
 */
public class FaxEmailSettingDataHolder extends JobSettingDataHolder {
  /** ログキー */
  private static final String TAG = "SF:AP:FaxEmStDtHldr";

  /** キー 本文 */
  public static final String KEY_REGISTRATION_BODY = "registrationBody";

  /** キー 受信通知 */
  public static final String KEY_RECEPTION_NOTICE = "receptionNotice";

  /** キー BCC転送 */
  public static final String KEY_BCC_TRANSMISSION = "bccTransmission";

  /** キー 本文テキスト */
  public static final String KEY_BODY_TEXT = "bodyText";

  /** キー 件名 */
  public static final String KEY_SUBJECT = "subject";

  /** Restore/Reset時のデフォルト本文ID */
  private static final String DEFAULT_REGISTRATION_BODY_ID = null;

  /** Restore/Reset時のデフォルト本文 */
  private static final Capability.BodyText DEFAULT_REGISTRATION_BODY = null;

  /** Restore/Reset時のデフォルト受信通知 */
  private static final Boolean DEFAULT_RECEPTION_NOTICE = false;

  /** Restore/Reset時のデフォルトBCC転送 */
  private static final Boolean DEFAULT_BCC_TRANSMISSION = false;
	
  /** 件名で対応する長さの情報 */
  private MaxLengthElement mSupportedSubjectLength;
  /** 対応可能な登録本文の数 */
  private int mSupportedMaxRegistrationBodyNumber;
  /** 登録本文ID */
  private List<String> mSupportedRegistrationBodyList;
  /** 本文情報リスト */
  private List<BodyText> mSupportedBodyTextList;
  /** 受信通知対応 */
  private List<Boolean> mSupportedReceptionNoticeList;
  /** BCC転送対応 */
  private List<Boolean> mSupportedBccTransmissionList;
  /** [Sender Address] Admin Address as Sender対応 */
  private Boolean mSupportedAdminAddresAsSender;

  /** 選択された件名 */
  private String mSelectedSubject = null;
  /** 選択された本文情報 */
  private BodyText mSelectedBody = null;
   /** 選択された本文テキスト */
  private List<String> mSelectedBodyText = null;
  /** 受信通知 */
  private Boolean mSelectedReceptionNotice = false;
  /** BCC転送 */
  private Boolean mSelectedBccTransmission = false;

  /** デフォルト本文ID */
  private String mDefBodyId;
  /** デフォルト本文情報 */
  private BodyText mDefBody;
  /** デフォルト受信通知 */
  private Boolean mDefReceptionNotice;
  /** デフォルトBCC転送 */
  private Boolean mDefBccTransmission;

  /** ロック用Object */
  private final Object mLock = new Object();

  /**
   * Default SharedPreferences of the given context; only the default body ID and the two boolean
   * defaults are stored here, under the same keys used in the setting maps.
   */
  private SharedPreferences mPref;

  /**
   * Creates a new Holder instance.
   *
   * @param context
   *          アプリケーションのContext
   * @param application
   *          アプリケーション
   */
  public FaxEmailSettingDataHolder(Context context, SmartFaxApplication application) {
    super();
    mPref = PreferenceManager.getDefaultSharedPreferences(context);
    // Starts with no supported values, so the supported getters return null, or 0 for the body
    // count, until init or reInit reads them from a service.
    clearSupportedValues();
  }

  /**
   * 対応する件名の長さ情報を取得する.
   *
   * @return 件名の長さ情報
   */
  public MaxLengthElement getSupportedSubjectLength() {
    synchronized (mLock) {
      return mSupportedSubjectLength;
    }
  }

  /**
   * 対応する最大本文登録数を取得する.
   *
   * @return 対応する最大本文登録数
   */
  public int getSupportedMaxRegistrationBodyNumber() {
    synchronized (mLock) {
      return mSupportedMaxRegistrationBodyNumber;
    }
  }

  /**
   * 対応する本文ID一覧を取得する.
   *
   * @return 対応する本文ID一覧
   */
  public List<String> getSupportedRegistrationBodyList() {
    synchronized (mLock) {
      // The list is returned as stored in the field, so callers share the object that
      // getSupportedValues took from the service.
      return mSupportedRegistrationBodyList;
    }
  }

  /**
   * 対応する本文一覧を取得する.
   *
   * @return 対応する本文一覧
   */
  public List<BodyText> getSupportedBodyList() {
    synchronized (mLock) {
      return mSupportedBodyTextList;
    }
  }

  /**
   * 対応する受信通知一覧を取得する.
   *
   * @return 対応する受信通知一覧
   */
  public List<Boolean> getSupportedReceptionNoticeList() {
    synchronized (mLock) {
      return mSupportedReceptionNoticeList;
    }
  }

  /**
   * 対応するBCC転送一覧を取得する.
   *
   * @return 対応するBCC転送一覧
   */
  public List<Boolean> getSupportedBccTransmissionList() {
    synchronized (mLock) {
      return mSupportedBccTransmissionList;
    }
  }

  /**
   * 対応する送信元として管理者アドレスを取得する.
   *
   * @return 送信元として管理者アドレスを使用の対応
   */
  public Boolean getSupportedAdminAddresAsSender() {
    synchronized (mLock) {
      return mSupportedAdminAddresAsSender;
    }
  }

  /**
   * 選択された件名を取得する.
   *
   * @return 選択された件名
   */
  public String getSelectedSubject() {
    synchronized (mLock) {
      return mSelectedSubject;
    }
  }

  /**
   * 選択された件名を設定する.
   *
   * @param subject
   *          選択された件名
   */
  public void setSelectedSubject(String subject) {
    synchronized (mLock) {
      mSelectedSubject = subject;
    }
  }

  /**
   * 選択された本文を取得する.
   *
   * @return 選択された本文
   */
  public Capability.BodyText getSelectedBody() {
    synchronized (mLock) {
      return mSelectedBody;
    }
  }

  /**
   * 選択された本文を設定する.
   *
   * @param body
   *          選択された本文
   */
  public void setSelectedBody(BodyText body) {
    synchronized (mLock) {
      mSelectedBody = body;
    }
  }

  /**
   * 選択された本文テキストを取得する.
   *
   * @return 選択された本文テキスト
   */
  public List<String> getSelectedBodyText() {
    synchronized (mLock) {
      return mSelectedBodyText;
    }
  }
  
  /**
   * デフォルトの本文を取得する.
   *
   * @return デフォルト本文
   */
  public BodyText getDefaultBody() {
    synchronized (mLock) {
      return mDefBody;
    }
  }

  /**
   * 選択された本文テキストを設定する.
   *
   * @param bodyText
   *          選択された本文テキスト
   */
  public void setSelectedBodyText(List<String> bodyText) {
    synchronized (mLock) {
      mSelectedBodyText = bodyText;
    }
  }

  /**
   * 選択された受信通知設定を取得する.
   *
   * @return 選択された受信通知設定
   */
  public boolean getSelectedReceptionNotice() {
    synchronized (mLock) {
      return mSelectedReceptionNotice;
    }
  }

  /**
   * デフォルトの受信通知設定を取得する.
   *
   * @return デフォルトの受信通知設定
   */
  public boolean getDefaultReceptionNotice() {
    synchronized (mLock) {
      return mDefReceptionNotice;
    }
  }

  /**
   * 選択された受信通知設定を設定する.
   *
   * @param receptionNotice
   *          選択された受信通知設定
   */
  public void setSelectedReceptionNotice(boolean receptionNotice) {
    synchronized (mLock) {
      mSelectedReceptionNotice = receptionNotice;
    }
  }

  /**
   * 選択されたBCC転送対応を取得する.
   *
   * @return 選択されたBCC転送対応
   */
  public boolean getSelectedBccTransmission() {
    synchronized (mLock) {
      return mSelectedBccTransmission;
    }
  }

  /**
   * デフォルトのBCC転送対応を取得する.
   *
   * @return デフォルトのBCC転送対応
   */
  public boolean getDefaultBccTransmission() {
    synchronized (mLock) {
      return mDefBccTransmission;
    }
  }

  /**
   * 選択されたBCC転送対応を設定する.
   *
   * @param bccTransmission
   *          選択されたBCC転送対応
   */
  public void setSelectedBccTransmission(boolean bccTransmission) {
    synchronized (mLock) {
      mSelectedBccTransmission = bccTransmission;
    }
  }

  /**
   * 各選択値を初期化する.
   */
  @Override
  public void reset() {
    // Only the selection is reset from the current defaults; supported values and stored
    // preferences stay as they are, and the subject goes back to DEFAULT_SUBJECT, which is null.
    initSelectedSetting();
  }

  /**
   * 現在の設定値を初期設定に設定する.
   *
   * @return SharedPreferencesに正常に登録できた場合のみtrue
   */
  @Override
  public boolean setInitSettingByCurrent() {
    synchronized (mLock) {
      // The default body is remembered by ID; with nothing selected the ID becomes null, which
      // setPreference turns into a removed preference key.
      if (mSelectedBody == null) {
        mDefBodyId = null;
      } else if (mSelectedBody != null) {
        mDefBodyId = mSelectedBody.getId();
      }
      mDefBody = mSelectedBody;
      mDefReceptionNotice = mSelectedReceptionNotice;
      mDefBccTransmission = mSelectedBccTransmission;

    }

    // Called outside the lock; setPreference takes mLock itself while it reads the defaults.
    boolean ret = setPreference();

    return ret;
  }

  /**
   * 各選択値の初期設定を工場出荷時に設定する.
   *
   * @return SharedPreferencesに正常に登録できた場合のみtrue
   */
  @Override
  public boolean setInitSettingByFactory() {
    synchronized (mLock) {
      // Factory defaults mean no registered body and both notification flags off.
      mDefBody = DEFAULT_REGISTRATION_BODY;
      mDefBodyId = DEFAULT_REGISTRATION_BODY_ID;
      mDefReceptionNotice = DEFAULT_RECEPTION_NOTICE;
      mDefBccTransmission = DEFAULT_BCC_TRANSMISSION;

    }

    boolean ret = setPreference();

    return ret;
  }

  /**
   * SharedPreferencesに設定値を登録する.
   *
   * @return trueの場合は正常に設定値を登録できたのを意味する
   */
  private boolean setPreference() {
    Logger.d(TAG, "setPreference()");
    SharedPreferences.Editor editor = mPref.edit();

    // The defaults are read under the lock so all three keys come from one consistent state, but
    // the commit itself runs outside the lock.
    synchronized (mLock) {
      editor.putBoolean(KEY_RECEPTION_NOTICE, mDefReceptionNotice);
      editor.putBoolean(KEY_BCC_TRANSMISSION, mDefBccTransmission);
      // In SharedPreferences, putString with a null value removes the key, so a later read returns
      // the caller's fallback (null for the body ID).
      editor.putString(KEY_REGISTRATION_BODY, mDefBodyId);
    }

    // commit writes synchronously and returns false if the write fails; both setInitSetting
    // methods pass this result straight to their caller.
    boolean ret = editor.commit();

    if (!ret) {
      Logger.e(TAG, "SharedPreference comit failed");
    }

    return ret;
  }
	
  /**
   * emailSettingを作成して返す.
   *
   * @return emailSetting
   */
  @Override
  public Map<String, Object> createSettingData() {
    synchronized (mLock) {
      // Program data is built without the subject; only createSettingJobData, used for the actual
      // request, adds it.
      Map<String, Object> emailSetting = Utils.createElementMap();
      createSettingProgramData(emailSetting);
      return emailSetting;
    }
  }

  /**
   * emailSettingに値をセットして返す.
   *
   * @param emailSetting
   *          emailSetting
   */
  private void createSettingProgramData(Map<String, Object> emailSetting) {
    synchronized (mLock) {
      // 本文
      if (mSelectedBody != null) {
        // Only the body's ID goes into the map; updateSettingData turns the ID back into the
        // matching supported BodyText.
        emailSetting.put(KEY_REGISTRATION_BODY,
            mSelectedBody.getId());
      }

      // 受信通知
      if (mSelectedReceptionNotice != null) {
        emailSetting.put(KEY_RECEPTION_NOTICE,
            mSelectedReceptionNotice);
      }

      // BCC転送
      if (mSelectedBccTransmission != null) {
        emailSetting.put(KEY_BCC_TRANSMISSION,
            mSelectedBccTransmission);
      }
    }
  }

  /**
   * emailSettingを作成して返す.
   *
   * @param emailSetting
   *          emailSetting
   */
  private void createSettingJobData(Map<String, Object> emailSetting) {
    // Job data is the program data plus the subject, and the subject is added only when one has
    // been set.
    createSettingProgramData(emailSetting);
    synchronized (mLock) {
      // SUBJECT:件名
      if (mSelectedSubject != null) {
        emailSetting.put(KEY_SUBJECT, mSelectedSubject);
      }
    }

  }

  /**
   * emailSettingを元に選択された項目値を更新する.
   *
   * @param emailSetting
   *          emailSetting
   * @return emailSettingを元に選択された項目値を更新した場合はtrue
   */
  @Override
  public boolean updateSettingData(Map<String, Object> emailSetting) {
    // エラー制御
    boolean errFlag = false;

    // 引数チェック
    if (emailSetting == null) {
      // 何もせず抜ける
      return !errFlag;
    }

    // Each entry is applied under the lock on its own. A wrongly typed value marks the result
    // false but the loop continues, so the remaining entries are still applied. Unknown keys are
    // logged and do not count as errors. A null map returns true without changing anything.
    for (Map.Entry<String, Object> entry : emailSetting.entrySet()) {
      String name = entry.getKey();
      Object value = entry.getValue();
      synchronized (mLock) {
        if (name.equals(KEY_SUBJECT)) {
          // SUBJECT:件名
          if (value == null) {
            setSelectedSubject(null);
          } else if (value instanceof String) {
            setSelectedSubject((String) value);
          } else {
            // 指定した属性値の型が想定外
            errFlag = true;
          }
        } else if (name.equals(KEY_REGISTRATION_BODY)) {
          // 本文
          if (value == null) {
            // Clearing the body also clears its text, so the two never disagree.
            setSelectedBody(null);
            setSelectedBodyText(null);
          } else if (value instanceof String) {
            // An ID that is not in the supported list marks the result false and leaves the
            // previous body selected. For example, with supported IDs "1" and "2", the value "3"
            // keeps the old body and sets errFlag.
            errFlag |= !updateBodyText((String) value);
          } else {
            // 指定した属性値の型が想定外
            errFlag = true;
          }
        } else if (name.equals(KEY_RECEPTION_NOTICE)) {
          // 受信通知
          if (value == null) {
            setSelectedReceptionNotice(false);
          } else if (value instanceof String) {
            // parseBoolean yields true only for "true" in any letter case; any other string, such
            // as "yes", selects false without an error.
            setSelectedReceptionNotice(Boolean.parseBoolean((String) value));
          } else if (value instanceof Boolean) {
            setSelectedReceptionNotice((Boolean) value);
          } else {
            // 指定した属性値の型が想定外
            errFlag = true;
          }
        } else if (name.equals(KEY_BCC_TRANSMISSION)) {
          // BCC転送
          if (value == null) {
            setSelectedBccTransmission(false);
          } else if (value instanceof String) {
            setSelectedBccTransmission(Boolean.parseBoolean((String) value));
          } else if (value instanceof Boolean) {
            setSelectedBccTransmission((Boolean) value);
          } else {
            // 指定した属性値の型が想定外
            errFlag = true;
          }
        } else {
          Logger.e(TAG, "Unknown attribute type: " + name);
        }
      }
    }

    // Runs after every entry is applied, so a value the service does not support is replaced by
    // its default before the result is returned.
    fixedSelectedSetting();

    return (!errFlag);
  }

  /**
   * 指定IDの本文を対応本文一覧から探して選択する.
   *
   * @param id
   *          本文ID
   * @return 一致する本文があった場合はtrue
   */
  private boolean updateBodyText(String id) {
    // Reads the list through the locking getter; the re-entrant lock allows this while
    // updateSettingData already holds mLock.
    List<BodyText> bodyList = getSupportedBodyList();

    // With no supported bodies, nothing can match and the selection stays unchanged.
    if (bodyList == null || bodyList.isEmpty()) {
      return false;
    }

    for (BodyText body : bodyList) {
      // The first supported body with an equal ID wins, and both the body and its text are
      // selected from it.
      if (TextUtils.equals(body.getId(), id)) {
        setSelectedBody(body);
        setSelectedBodyText(body.getText());
        return true;
      }
    }

    return false;
  }

  /**
   * The subject has no stored default; every init and reset sets it back to null, and
   * setPreference never writes it.
   */
  private static final String DEFAULT_SUBJECT = null;

    /* [export] */
  /**
   * 各項目のデフォルトを取得する.
   *
   * @return マップ形式で返す
   */
  public Map<String, Object> getDefaultData() {
    // Builds the defaults from preferences rather than from the mDef fields, so the map reflects
    // the last committed values.
    Logger.d(TAG, "[export] getDefaultData()");
    // データ構造
    HashMap<String, Object> mailSetting = new HashMap<String, Object>();

    synchronized (mLock) {
      // SharedPreferenceから取得する
      mailSetting.put(KEY_REGISTRATION_BODY,
          mPref.getString(KEY_REGISTRATION_BODY, DEFAULT_REGISTRATION_BODY_ID));
      mailSetting.put(KEY_RECEPTION_NOTICE,
          mPref.getBoolean(KEY_RECEPTION_NOTICE, DEFAULT_RECEPTION_NOTICE));
      mailSetting.put(KEY_BCC_TRANSMISSION,
          mPref.getBoolean(KEY_BCC_TRANSMISSION, DEFAULT_BCC_TRANSMISSION));

      return mailSetting;
    }
  }

    /* [import] */
  /**
   * 各項目のデフォルトを設定する.
   *
   * @param defaultMap
   *          マップ形式で設定する
   */
  public void setDefaultData(Map<String, Object> defaultMap) {
    Logger.d(TAG, "[import] setDefaultData()");

    // 全てを解析
    if (defaultMap != null) {
      synchronized (mLock) {
        Set<String> keys = defaultMap.keySet();
        for (String key : keys) {
          // Values are cast directly, so the body entry must be a String and the flags Booleans.
          Object obj = defaultMap.get(key);

          if (key.equals(KEY_REGISTRATION_BODY)) {
            // Only the ID is updated here; mDefBody is resolved from it the next time
            // initDefaultSetting runs.
            mDefBodyId = (String) obj;
          } else if (key.equals(KEY_RECEPTION_NOTICE)) {
            mDefReceptionNotice = (Boolean) obj;
          } else if (key.equals(KEY_BCC_TRANSMISSION)) {
            mDefBccTransmission = (Boolean) obj;
          } else {
            Logger.e(TAG, "illegal key: " + key);
          }
        }
      }
    }

    // SharedPreferenceに登録
    boolean ret = setPreference();
    // The commit result is only logged; callers get no indication of failure.
    Logger.d(TAG, "setPreference() ret=" + ret);
  }

  /**
   * fax serviceから各設定を初期化する.
   *
   * @param service
   *          fax service
   */
  public void init(FaxService service) {
    // A null service leaves every layer unchanged.
    if (service == null) {
      return;
    }

    // 対応値を取得する
    getSupportedValues(service);

    // デフォルト設定を初期化し、選択値にも反映する
    initDefaultSetting();
    // The order matters. Supported values come first because initDefaultSetting resolves the
    // stored body ID against the supported list, and the selection is then copied from those
    // defaults.
    initSelectedSetting();
  }

  /**
   * fax serviceから各設定を再初期化する.
   *
   * @param service
   *          fax service
   */
  public void reInit(FaxService service) {
    if (service == null) {
      return;
    }

    // 対応値を取得する
    getSupportedValues(service);

    // デフォルト設定を初期化し、選択値を有効なものに補正する
    initDefaultSetting();
    // Unlike init, the current selection is kept wherever it is still valid for the newly read
    // capabilities.
    fixedSelectedSetting();
  }

  /**
   * 選択された各項目を有効なものに変更する.
   */
  private void fixedSelectedSetting() {
    synchronized (mLock) {
      /* 登録本文 */
      if (mSelectedBody != null && mSupportedBodyTextList != null) {
        boolean isExist = false;
        for (BodyText bodyText : mSupportedBodyTextList) {
          // A match swaps in the service's current object for that ID, so the text comes from the
          // latest capability. There is no break, so with duplicate IDs the last match wins.
          if (mSelectedBody.getId() != null && mSelectedBody.getId().equals(bodyText.getId())) {
            mSelectedBody = bodyText;
            isExist = true;// 一致するものがあった場合
          }
        }
        if (!isExist) {// 一致するものがなかった場合、デフォルト値を使う
          // The fallback is mDefBody, which may itself be null. For example, selected "2",
          // supported "1" and "3", default "1" gives body "1"; with no default the body becomes
          // null.
          mSelectedBody = mDefBody;
        }
      }
      // 登録本文が存在しない場合、登録本文テキストも存在しない
      if (mSelectedBody != null) {
        // The text is always derived from the chosen body, which keeps the two fields consistent.
        mSelectedBodyText = mSelectedBody.getText();
      } else {
        mSelectedBodyText = null;
      }
      // 受信通知
      mSelectedReceptionNotice = getSelectedSetting(mSupportedReceptionNoticeList,
          mSelectedReceptionNotice, mDefReceptionNotice);
      // BCC転送
      mSelectedBccTransmission = getSelectedSetting(mSupportedBccTransmissionList,
          mSelectedBccTransmission, mDefBccTransmission);
    }
  }

  /**
   * デフォルト設定を初期化する.
   */
  private void initDefaultSetting() {
    synchronized (mLock) {
      // Preferenceから取得
      String bodyid = mPref.getString(KEY_REGISTRATION_BODY, null);
      Boolean receptionNotice = mPref.getBoolean(KEY_RECEPTION_NOTICE, DEFAULT_RECEPTION_NOTICE);
      Boolean bccTransmission = mPref.getBoolean(KEY_BCC_TRANSMISSION, DEFAULT_BCC_TRANSMISSION);


      // デフォルト値としてセット
      mDefBodyId = bodyid;
      mDefReceptionNotice = receptionNotice;
      mDefBccTransmission = bccTransmission;
      
      // IDからオブジェクトを復元
      mDefBody = null;
      // The default body is resolved only when an ID is stored and capabilities are known. If the
      // stored ID is no longer offered, mDefBody stays null while mDefBodyId keeps the stored ID.
      if (mDefBodyId != null && mSupportedBodyTextList != null) {
        for (BodyText bodyText : mSupportedBodyTextList) {
          if (bodyText.getId() != null  &&  bodyText.getId().equals(mDefBodyId)) {
            mDefBody = bodyText;
          }
        }
      }

    }
  }

  /**
   * 設定を初期化する.
   */
  private void initSelectedSetting() {
    synchronized (mLock) {
      // 件名
      mSelectedSubject = DEFAULT_SUBJECT;
      // 本文
      mSelectedBody = null;
      // The selected body is the supported entry whose ID equals the default's ID, rather than
      // mDefBody itself; with no supported list or no default, no body is selected.
      if (mSupportedBodyTextList != null) {
        for (BodyText bodyText : mSupportedBodyTextList) {
          if (mDefBody != null) {
            if (mDefBody.getId() != null && mDefBody.getId().equals(bodyText.getId())) {
              mSelectedBody = bodyText;
            }
          }
        }
      }
      // 登録本文が存在しない場合、登録本文テキストも存在しない
      if (mSelectedBody != null) {
        mSelectedBodyText = mSelectedBody.getText();
      } else {
        mSelectedBodyText = null;
      }
      // 受信通知
      mSelectedReceptionNotice = mDefReceptionNotice;
      // BCC転送
      mSelectedBccTransmission = mDefBccTransmission;
    }
  }

  /**
   * emailSettingを対応項目を取得して設定する.
   *
   * @param service
   *          fax serviceを使う
   */
  private void getSupportedValues(FaxService service) {
    if (service == null) {
      return;
    }

    synchronized (mLock) {
      // Cleared first, so a service that reports no EmailSetting support leaves every supported
      // value null or 0.
      clearSupportedValues();

      // 対応エレメントを取得し、対応項目を設定
      EmailSettingSupported emailSettingSupported = (EmailSettingSupported) service
          .getSupportedAttributeValues(EmailSetting.class);
      if (emailSettingSupported != null) {
        mSupportedSubjectLength = emailSettingSupported.getSubjectLength();
        mSupportedMaxRegistrationBodyNumber = emailSettingSupported
            .getMaxRegistrationBodyNumber();
        mSupportedRegistrationBodyList = emailSettingSupported.getRegistrationBodyList();
        mSupportedBodyTextList = emailSettingSupported.getBodyTextList();
        mSupportedReceptionNoticeList = emailSettingSupported.getReceptionNoticeList();
        mSupportedBccTransmissionList = emailSettingSupported.getBccTransmissionList();
        mSupportedAdminAddresAsSender = emailSettingSupported.getAdminAddresAsSender();
      }
    }
  }

  /**
   * 対応する項目をクリアする.
   */
  private void clearSupportedValues() {
    synchronized (mLock) {
      mSupportedSubjectLength = null;
      mSupportedMaxRegistrationBodyNumber = 0;
      mSupportedRegistrationBodyList = null;
      mSupportedBodyTextList = null;
      mSupportedReceptionNoticeList = null;
      mSupportedBccTransmissionList = null;
      mSupportedAdminAddresAsSender = null;

    }
  }


  /**
   * 選択された設定をリクエストアトリビュートに設定する.
   *
   * @param attributes
   *          リクエストアトリビュート
   */
  public void applyToRequestAttributeSet(FaxRequestAttributeSet attributes) {
    synchronized (mLock) {

      // The map includes the subject, unlike createSettingData, and is wrapped in an EmailSetting
      // that is added to the caller's attribute set.
      Map<String, Object> emailSetting = Utils.createElementMap();
      createSettingJobData(emailSetting);
      attributes.add(new EmailSetting(emailSetting));
    }
  }

  /**
   * 履歴のemailSettingから、送信設定リストに各設定の項目を加える.
   *
   * @param emailSetting
   *          履歴のemailSetting
   * @param sendSettingList
   *          送信設定リスト
   * @return 処理に成功した場合はtrue
   */
  public boolean updateHistorySettingData(Map<String, Object> emailSetting,
      List<HistoryDetailSendItem> sendSettingList) {
    // エラー制御
    boolean errFlag = false;
    // A null history map adds no rows and returns true. errFlag is never changed below, so the
    // result is true on every path.
    if (emailSetting == null) {
      return !errFlag;
    }
    synchronized (mLock) {
      // 登録本文
      if (getSupportedMaxRegistrationBodyNumber() != 0) {
        if (emailSetting.get(KEY_REGISTRATION_BODY) != null) {
          List<BodyText> bodyList = getSupportedBodyList();
          for (BodyText body : bodyList) {
            // A row with the body's name is added for each supported body whose ID equals the
            // history value; if none matches, no body row is added.
            if (TextUtils.equals(body.getId(),
                (String) emailSetting.get(KEY_REGISTRATION_BODY))) {
              HistoryDetailSendItem item = new HistoryDetailSendItem(
                  0, R.string.txid_fax_history_detail_body, 0);
              item.setSendValueString(body.getName());
              sendSettingList.add(item);
            }
          }
        } else {
          // A history entry with no body is shown as a row using the off-setting text resource.
          HistoryDetailSendItem item = new HistoryDetailSendItem(
              0, R.string.txid_fax_history_detail_body,
                  R.string.txid_fax_history_detail_feed_off_setting);
          sendSettingList.add(item);
        }
      }

      // 受信通知
      if (getSupportedReceptionNoticeList() != null
          && getSupportedReceptionNoticeList().size() > 0) {
        // Both String and Boolean values are accepted and turned into a row; a value of any other
        // type adds no row.
        if (emailSetting.get(KEY_RECEPTION_NOTICE) != null) {
          if (emailSetting
              .get(KEY_RECEPTION_NOTICE) instanceof String) {
            sendSettingList.add(new HistoryDetailSendItem(
                0,
                R.string.txid_fax_history_detail_reception,
                Const.getValue(
                    Const.HistorySetting.RECEPTION,
                    Boolean.parseBoolean((String) emailSetting.get(KEY_RECEPTION_NOTICE)))));
          } else if (emailSetting
              .get(KEY_RECEPTION_NOTICE) instanceof Boolean) {
            sendSettingList.add(new HistoryDetailSendItem(
                0,
                R.string.txid_fax_history_detail_reception,
                Const.getValue(
                    Const.HistorySetting.RECEPTION,
                    (Boolean) emailSetting
                        .get(KEY_RECEPTION_NOTICE))));
          }
        } else {
          sendSettingList.add(new HistoryDetailSendItem(
              0,
              R.string.txid_fax_history_detail_reception,
              R.string.txid_fax_history_detail_feed_off));
        }
      }

      // BCC転送
      if (getSupportedBccTransmissionList() != null
          && getSupportedBccTransmissionList().size() > 0) {
        if (emailSetting.get(KEY_BCC_TRANSMISSION) != null) {
          if (emailSetting
              .get(KEY_BCC_TRANSMISSION) instanceof String) {
            sendSettingList.add(new HistoryDetailSendItem(
                0,
                R.string.txid_fax_history_detail_bcc,
                Const.getValue(
                    Const.HistorySetting.BCC,
                    Boolean.parseBoolean((String) emailSetting.get(KEY_BCC_TRANSMISSION)))));
          } else if (emailSetting
              .get(KEY_BCC_TRANSMISSION) instanceof Boolean) {
            sendSettingList.add(new HistoryDetailSendItem(
                0,
                R.string.txid_fax_history_detail_bcc,
                Const.getValue(
                    Const.HistorySetting.BCC,
                    (Boolean) emailSetting
                        .get(KEY_BCC_TRANSMISSION))));
          }
        } else {
          sendSettingList.add(new HistoryDetailSendItem(
              0,
              R.string.txid_fax_history_detail_bcc,
              R.string.txid_fax_history_detail_feed_off));
        }
      }
    }

    return (!errFlag);
  }
}
