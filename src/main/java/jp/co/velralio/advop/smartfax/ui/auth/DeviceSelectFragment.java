/*
 * Lists the authentication devices named in a string array, marks one as selected with a radio
 * icon, and closes on back or on a row tap. Closing posts a close-screen event carrying this
 * fragment and the selected device name, which AuthBlueDialogFragment reads to update its dialog.
 * Both click paths first check and clear the UI manager's touchable flag and play the buzzer
 * before closing.
 */
package jp.co.velralio.advop.smartfax.ui.auth;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartfax.R;

public class DeviceSelectFragment extends SmartAppFragment {

  private final static String TAG = "UI:AD:DeviceSelectFrg";
  /**
   * The device array uses the literal "DEVICE_ARRAY", the same value as
   * AuthBlueDialogFragment.ARGS_DEVICE_ARRAY.
   */
  private final static String SELECTED_DEVICE = "SELECTED_DEVICE";

  private DeviceSelectAdapter mAdapter;
  private ListView mListView;

  /**
   * Compared by reference in getView and the click listener, so it must be an element held by
   * mAdapter, not an equal copy.
   */
  private UiData mSelectData = null;
  private String[] mDeviceArray = null;

  public static Fragment newInstance(String[] DeviceArray, String device) {
    Fragment fragment = new DeviceSelectFragment();
    Bundle args = new Bundle();
    args.putStringArray("DEVICE_ARRAY", DeviceArray);
    args.putString(SELECTED_DEVICE, device);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view;

    view = inflater.inflate(R.layout.dialog_device_list, container, false);

    mListView = (ListView) view.findViewById(R.id.device_list_view);
    mListView.setOnItemClickListener(new DeviceOnItemClickListener());

    String selectDevice = null;
    Bundle args = getArguments();
    if (args != null) {
      mDeviceArray = args.getStringArray("DEVICE_ARRAY");
      mAdapter = new DeviceSelectAdapter(getActivity(), createDeviceDataList(mDeviceArray));
      selectDevice = args.getString(SELECTED_DEVICE);
    }
    mListView.setAdapter(mAdapter);

    FrameLayout btnBack = (FrameLayout) view.findViewById(R.id.btn_back);
    btnBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The first accepted click clears the touchable flag, so later taps are ignored; this
        // fragment never sets it back.
        if (!getUIManager().isTouchable()) {
          Logger.d(TAG, "Ignore Click");
          return;
        }
        getUIManager().setTouchable(false);
        Buzzer.play(0);
        closeSelf();
      }
    });

    // A name with no matching row leaves the selection null; with no name given, the first row is
    // selected.
    if (selectDevice != null) {
      for (int i = 0; i < mAdapter.getCount(); i++) {
        UiData uiData = mAdapter.getItem(i);
        if (selectDevice.equals(uiData.device_name)) {
          mSelectData = uiData;
          break;
        }
      }
    } else {
      mSelectData = mAdapter.getItem(0);
    }

    return view;
  }

  /**
   * Output order is fixed by the checks, not by the input: ["coin_box_func","user_code_func","x"]
   * yields user code then coin box. Unknown names are dropped and duplicates give one row.
   */
  private List<UiData> createDeviceDataList(String[] deviceArray) {
    List<UiData> dataList = new ArrayList<UiData>();

    List<String> list = new ArrayList<String>();
    for (String Device : deviceArray) {
      list.add(Device);
    }
    if (list.contains("user_code_func")) {
      dataList.add(new UiData("user_code_func", R.string.txid_scmn_f_user_code));
    }
    if (list.contains("key_counter_func")) {
      dataList.add(new UiData("key_counter_func", R.string.txid_scmn_f_key_counter));
    }
    if (list.contains("key_card_func")) {
      dataList.add(new UiData("key_card_func", R.string.txid_scmn_f_key_card));
    }
    if (list.contains("coin_box_func")) {
      dataList.add(new UiData("coin_box_func", R.string.txid_scmn_f_coin_box));
    }

    return dataList;
  }

  @Override
  protected GenericId[] getActions() {
    return null;
  }

  @Override
  protected UIEventReceiver getActionReceiver(GenericId action) {
    return null;
  }

  /**
   * Posting to a Handler on the current thread's looper sends the event after the click handler
   * returns; the device name is null when nothing is selected.
   */
  protected void closeSelf() {
    Handler handler = new Handler();
    handler.post(new Runnable() {
      @Override
      public void run() {
        ParamSet param = new ParamSet();
        param.put("FRAGMENT", DeviceSelectFragment.this);
        param.put("PANEL_CUR_STRICT_DEVICE", mSelectData != null ? mSelectData.device_name : null);
        getUIManager().sendUIEvent(new UIEvent(
            getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
      }
    });
  }

  private static class ViewHolder {
    ImageView image_back;
    ImageView image_radio;
    TextView text_value;
  }

  /**
   * device_id holds a string resource id, used by getView as the row label.
   */
  private static class UiData {
    String device_name;
    int device_id;
    public UiData(String device_name, int device_id) {
      this.device_name = device_name;
      this.device_id = device_id;
    }
  }

  private class DeviceSelectAdapter extends ArrayAdapter<UiData> {

    private LayoutInflater inflater;

    public DeviceSelectAdapter(Context context, List<UiData> objects) {
      super(context, 0, objects);
      inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Standard view-holder reuse: a new row is inflated and tagged once, and recycled rows reuse
     * the tag. The row whose data is mSelectData gets the _w radio icon and a selected background.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

      ViewHolder holder = null;
      if (convertView==null) {
        holder = new ViewHolder();
        convertView = inflater.inflate(R.layout.e_list01_detail_01, parent, false);
        holder.image_back = (ImageView) convertView.findViewById(R.id.img_back);
        holder.image_radio = (ImageView) convertView.findViewById(R.id.img_icon_title);
        holder.text_value = (TextView) convertView.findViewById(R.id.txt_title);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder)convertView.getTag();
      }

      UiData uiData = mAdapter.getItem(position);
      holder.text_value.setText(uiData.device_id);
      if (uiData == mSelectData) {
        holder.image_radio.setImageResource(R.drawable.icon_title_radio_w);
        holder.image_back.setSelected(true);
      } else {
        holder.image_radio.setImageResource(R.drawable.icon_title_radio_n);
        holder.image_back.setSelected(false);
      }

      return convertView;
    }
  }

  /**
   * Finds the current selection's index: tapping that same row closes without change. Otherwise,
   * even when nothing is selected, it falls through. Example: selection at index 1, tap index 2
   * makes row 2 selected, refreshes the list, then closes.
   */
  private class DeviceOnItemClickListener implements AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      if (!getUIManager().isTouchable()) {
        Logger.d(TAG, "Ignore Click");
        return;
      }
      getUIManager().setTouchable(false);

      for (int i = 0; i < mAdapter.getCount(); i++) {
        UiData uiData = mAdapter.getItem(i);
        if (uiData == mSelectData) {
          if (i == position) {
            Buzzer.play(0);
            closeSelf();
            return;
          } else {
            break;
          }
        }
      }
      
      Buzzer.play(0);
      mSelectData = mAdapter.getItem(position);
      mAdapter.notifyDataSetChanged();
      closeSelf();
    }
  }
}
