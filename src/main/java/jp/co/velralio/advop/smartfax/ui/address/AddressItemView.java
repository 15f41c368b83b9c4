/*
 * Renders one destination row of a fax address list and builds the short texts it shows: the icon,
 * the caption, the line name and the extended setting (sub/sep code or SMTP route). updateView
 * sorts each entry into one of three paths: address-book entry, manual or LDAP entry, or anything
 * else. It uses getFaxTypeIcon, getLineName and getExtendSetting to fill the views. Two static
 * fields are shared by every row: mSMTPFlag, set by updateView and read by the IFAX text helpers,
 * and mAddressname, written by openSoftKeyboardPreparation and read by
 * closeSoftKeyboardPreparation, so those two must be called in that order for one row at a time.
 */
package jp.co.velralio.advop.smartfax.ui.address;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.co.velralio.advop.smartapp.common.AsciiInputFilter;
import jp.co.velralio.advop.smartapp.ui.common.SmartEditText;
import jp.co.velralio.advop.smartapp.ui.widget.NoWordWrapTextView;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.resources.common.ImageResource;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.AddressbookDestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationKind;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSettingItem;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxAddressManualDestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxSendConfirmDestinationSetting;

public class AddressItemView {

	/**
	 * Maps each line value to its button label. getLineName lowercases its argument before the
	 * lookup, so a key holding upper-case letters could never be matched.
	 */
	static final Map<String, Integer> LINE_NAME_MAP = new HashMap<String, Integer>() {
		{
			put(FaxAddressManualDestinationSetting.Line.G3.getValue(),
					R.string.txid_fax_com_btn18_g3);
			put(FaxAddressManualDestinationSetting.Line.EXT.getValue(),
					R.string.txid_fax_com_btn18_g3_private_line);
			put(FaxAddressManualDestinationSetting.Line.G3_1.getValue(),
					R.string.txid_fax_com_btn18_g3_1);
			put(FaxAddressManualDestinationSetting.Line.G3_1_EXT.getValue(),
					R.string.txid_fax_com_btn18_g3_1_private_line);
			put(FaxAddressManualDestinationSetting.Line.G3_2.getValue(),
					R.string.txid_fax_com_btn18_g3_2);
			put(FaxAddressManualDestinationSetting.Line.G3_2_EXT.getValue(),
					R.string.txid_fax_com_btn18_g3_2_private_line);
			put(FaxAddressManualDestinationSetting.Line.G3_3.getValue(),
					R.string.txid_fax_com_btn18_g3_3);
			put(FaxAddressManualDestinationSetting.Line.G3_3_EXT.getValue(),
					R.string.txid_fax_com_btn18_g3_3_private_line);
			put(FaxAddressManualDestinationSetting.Line.G3_AUTO.getValue(),
					R.string.txid_fax_com_btn18_g3_auto);
			put(FaxAddressManualDestinationSetting.Line.EXT_AUTO.getValue(),
					R.string.txid_fax_com_btn18_g3_private_line_auto);
			put(FaxAddressManualDestinationSetting.Line.IG3.getValue(),
					R.string.txid_fax_com_btn18_ig3);
			put(FaxAddressManualDestinationSetting.Line.IG3_EXT.getValue(),
					R.string.txid_fax_com_btn18_ig3_private_line);
			put(FaxAddressManualDestinationSetting.Line.G4.getValue(),
					R.string.txid_fax_com_btn18_g4);
			put(FaxAddressManualDestinationSetting.Line.H323.getValue(),
					R.string.txid_fax_com_btn18_h323);
			put(FaxAddressManualDestinationSetting.Line.SIP.getValue(),
					R.string.txid_fax_com_btn18_sip);
			put(FaxAddressManualDestinationSetting.Line.CLOUD.getValue(),
					R.string.txid_fax_com_btn18_cloud);
		}
	};

	/**
	 * Set on every updateView call: true when the item shown was a send-confirmation item. The
	 * IFAX helpers read it to pick the confirmation-screen texts (com_feed20) over the edit-screen
	 * texts, so a getExtendSetting call made outside updateView uses whatever the last rendered
	 * row left here.
	 */
	private static boolean mSMTPFlag = false;
	/**
	 * Address captured when editing starts, compared against the edited text when editing ends;
	 * only one edit can be in progress because the field is static.
	 */
	private static String mAddressname = "";

	/**
	 *
	 * Update Address item views.
	 */
	public static void updateView(Activity actitivy, View view, DestinationSettingItem destItem) {
		ImageView icon = (ImageView) view.findViewById(R.id.address_item_icon);
		TextView caption_registered = (TextView) view.findViewById(R.id.address_item_caption_registered);
		NoWordWrapTextView caption_fax_direct = (NoWordWrapTextView) view
				.findViewById(R.id.address_item_caption_fax_direct_input);
		SmartEditText caption_ifax_direct_edit = (SmartEditText) view
				.findViewById(R.id.address_item_caption_ifax_direct_input_edit);
		TextView caption_scan_direct = (TextView) view
				.findViewById(R.id.address_item_caption_scan_direct_input);
		TextView detail = (TextView) view.findViewById(R.id.address_item_detail);
		View security = view.findViewById(R.id.address_item_security);
		TextView fcode = (TextView) view.findViewById(R.id.address_item_fcode);
		TextView line = (TextView) view.findViewById(R.id.address_item_line);
		mSMTPFlag = false;
		// A confirmation item of type ADDRESS is replaced by its address-book entry so the
		// instanceof checks below take the address-book path. Other confirmation items stay as
		// they are and reach the manual branch, since the type is passed as a
		// FaxAddressManualDestinationSetting elsewhere in this class.
		if (destItem instanceof FaxSendConfirmDestinationSetting) {
			FaxSendConfirmDestinationSetting send_conf_item =
					(FaxSendConfirmDestinationSetting) destItem;
			if (send_conf_item.getDestType() == FaxSendConfirmDestinationSetting.DestType.ADDRESS) {
				destItem = send_conf_item.getAddressbookDestinationSetting();
			}
			mSMTPFlag = true;
		}
		if (destItem instanceof AddressbookDestinationSetting) {
			AddressbookDestinationSetting item = (AddressbookDestinationSetting) destItem;
			String selectLine = item.getSelectLine();
			// The raw "CLOUD_FAX" selection is rewritten to the CLOUD line value so the icon test
			// and the line-name lookup both recognise it.
			if (selectLine != null) {
				if (selectLine.equals("CLOUD_FAX")) {
					selectLine = FaxAddressManualDestinationSetting.Line.CLOUD.getValue();
				}
			}
			icon.setImageDrawable(getFaxTypeIcon(actitivy
					.getResources(),
					item.getDestinationKind(),
					selectLine,
					item.getGroupEntry()));

			// getFaxTypeIcon returns null for kinds other than FAX and IFAX, so mail and folder
			// entries get their own icon here, overriding the value just set.
			if (DestinationKind.PCMAIL.getValue().equals(item.getDestinationKind())) {
				icon.setImageDrawable(ImageResource.getImageDrawable(actitivy.getResources(),
						R.raw.icon_service_mail));
			} else if (DestinationKind.FOLDER.getValue().equals(item.getDestinationKind())) {
				icon.setImageDrawable(ImageResource.getImageDrawable(actitivy.getResources(),
						R.raw.icon_service_folder));
			}

			// Pads the registration number to five digits before the name, for example number 42
			// and name "Office" give "[00042]Office"; Locale.ENGLISH keeps the digits ASCII
			// whatever the device locale.
			caption_registered.setText(String.format(Locale.ENGLISH, "[%05d]",
					item.getRegistrationNo())
					+ item.getName());
			caption_registered.setVisibility(View.VISIBLE);
			caption_fax_direct.setVisibility(View.INVISIBLE);
			caption_ifax_direct_edit.setVisibility(View.INVISIBLE);
			caption_scan_direct.setVisibility(View.INVISIBLE);
			detail.setText(item.getFaxNumber());
			security.setVisibility(View.INVISIBLE);
			fcode.setText(getExtendSetting(actitivy.getResources(), destItem));
			// Only a single FAX entry shows both a line name and a sub/sep code. Groups and IFAX,
			// mail or folder entries clear fcode and move the extended text (SMTP route or
			// sub/sep) into the line field.
			if (!item.getGroupEntry()
					&& DestinationKind.FAX.getValue()
					.equals(item.getDestinationKind())) {
				line.setText(getLineName(actitivy.getResources(), selectLine));
			}
			else {
				fcode.setText("");
				line.setText(getExtendSetting(actitivy.getResources(), destItem));
			}

			// An entry with no name is shown like a direct input: the number moves to the direct
			// caption and the detail line is hidden.
			if (item.getName() == null) {
				caption_registered.setVisibility(View.INVISIBLE);
				caption_fax_direct.setVisibility(View.VISIBLE);
				caption_ifax_direct_edit.setVisibility(View.INVISIBLE);
				caption_scan_direct.setVisibility(View.INVISIBLE);
				detail.setVisibility(View.INVISIBLE);
				caption_fax_direct.setTextWithWrap(item.getFaxNumber());
			}
		}
		else if (destItem instanceof FaxAddressManualDestinationSetting) {
			FaxAddressManualDestinationSetting item = (FaxAddressManualDestinationSetting) destItem;
			// With no line set, the icon is chosen with the line "ifax". As with groups, the
			// extended text takes the line field and fcode is cleared.
			if (item.getLine() == null) {
				icon.setImageDrawable(getFaxTypeIcon(actitivy
						.getResources(),
						item.getDestinationKind(),
						"ifax",
						false));
				line.setText(getExtendSetting(actitivy.getResources(), destItem));
				fcode.setText("");
			} else {
				icon.setImageDrawable(getFaxTypeIcon(actitivy.getResources(),
						item.getDestinationKind(),
						item.getLine().getValue(), false));
				// The line name is looked up from the Line's toString(), whereas the icon above
				// uses getValue().
				line.setText(getLineName(actitivy.getResources(), item.getLine().toString()));
				fcode.setText(getExtendSetting(actitivy.getResources(), destItem));
			}

			// An LDAP result the user has not edited keeps the registered-style caption with its
			// address as detail. closeSoftKeyboardPreparation clears the LDAP name after a change,
			// which routes the row into the direct-input branch below.
			if (!TextUtils.isEmpty(item.getLdapName()) && !item.isEdited()) {
				caption_registered.setText(item.getLdapName());
				caption_registered.setVisibility(View.VISIBLE);
				caption_fax_direct.setVisibility(View.INVISIBLE);
				caption_ifax_direct_edit.setVisibility(View.INVISIBLE);
				caption_scan_direct.setVisibility(View.INVISIBLE);
				detail.setText(item.getAddress());
			} else {
				// A mail address takes precedence over the plain address. Its icon becomes IFAX
				// only for the IFAX kind, and mail for every other kind.
				if (item.getMailAddress() != null) {
					caption_fax_direct.setTextWithWrap(item.getMailAddress());
					if (!DestinationKind.IFAX.getValue().equals(item.getDestinationKind())) {
						icon.setImageDrawable(ImageResource.getImageDrawable(actitivy.getResources(),
								R.raw.icon_service_mail));
					} else {
						icon.setImageDrawable(ImageResource.getImageDrawable(actitivy.getResources(),
								R.raw.icon_service_ifax));
					}
				} else {
					caption_fax_direct.setTextWithWrap(item.getAddress());
				}
				caption_registered.setVisibility(View.INVISIBLE);
				caption_fax_direct.setVisibility(View.VISIBLE);
				caption_ifax_direct_edit.setVisibility(View.INVISIBLE);
				caption_scan_direct.setVisibility(View.INVISIBLE);
				detail.setText("");
			}
			security.setVisibility(View.INVISIBLE);
		}
		else {
			// Unknown item types blank every field so a recycled row view shows no stale data.
			icon.setImageDrawable(null);
			caption_registered.setVisibility(View.INVISIBLE);
			caption_fax_direct.setVisibility(View.INVISIBLE);
			caption_ifax_direct_edit.setVisibility(View.INVISIBLE);
			caption_scan_direct.setVisibility(View.INVISIBLE);
			detail.setText("");
			security.setVisibility(View.INVISIBLE);
			fcode.setText("");
			line.setText("");
		}
	}

	/**
	 * Picks the icon from the kind first, then from the group flag, then from the line. For FAX
	 * the order is group, IP fax, cloud fax, then plain fax. Any kind other than FAX or IFAX
	 * yields null, which callers must overwrite or accept as no icon.
	 */
	public static Drawable getFaxTypeIcon(Resources resource, String kind, String line,
			boolean isGroup) {
		Drawable icon = null;
		if (DestinationKind.FAX.getValue().equals(kind)) {
			if (isGroup == true) {
				icon = ImageResource.getImageDrawable(resource, R.raw.icon_service_faxgroup);
			} else if (FaxAddressManualDestinationSetting.Line.isIpFax(line)) {
				icon = ImageResource.getImageDrawable(resource, R.raw.icon_service_ipfax);
			} else if (FaxAddressManualDestinationSetting.Line.isCloudFax(line)) {
				icon = ImageResource.getImageDrawable(resource, R.raw.icon_service_faxcloud);
			} else {
				icon = ImageResource.getImageDrawable(resource, R.raw.icon_service_fax);
			}
		} else if (DestinationKind.IFAX.getValue().equals(kind)) {
			if (isGroup == true) {
				icon = ImageResource.getImageDrawable(resource, R.raw.icon_service_ifaxgroup);
			} else {
				icon = ImageResource.getImageDrawable(resource, R.raw.icon_service_ifax);
			}
		}
		return icon;
	}

	/**
	 *
	 * Get Line Name in Register Address List.
	 *
	 */
	public static CharSequence getLineName(Resources resource, String line) {
		// A null line, or one whose lowercased form is not in LINE_NAME_MAP, yields an empty
		// string rather than null, so callers can pass the result straight to setText.
		if (line != null) {
			Integer resId = LINE_NAME_MAP.get(line.toLowerCase(Locale.ENGLISH));
			if (resId != null) {
				return resource.getText(resId);
			}
		}
		return "";
	}

	/**
	 *
	 * Get the extended setting text (Sub/Sep code or SMTP route).
	 *
	 */
	public static CharSequence getExtendSetting(Resources resource, DestinationSettingItem item) {
		CharSequence str;
		// The confirmation type is tested before the manual type because it is assignable to
		// FaxAddressManualDestinationSetting and would otherwise be caught by the manual branch.
		// Every path returns "" when nothing applies, including for other item types.
		if (item instanceof FaxSendConfirmDestinationSetting) {
			str = getExtendSettingForConfirmSend(resource,
					(FaxSendConfirmDestinationSetting) item);
			if (!str.equals("")) {
				return str;
			}
		} else if (item instanceof AddressbookDestinationSetting) {
			str = getExtendSettingForAdderDest(resource, (AddressbookDestinationSetting) item);
			if (!str.equals("")) {
				return str;
			}
		} else if (item instanceof FaxAddressManualDestinationSetting) {
			str = getExtendSettingForManDest(resource, (FaxAddressManualDestinationSetting) item);
			if (!str.equals("")) {
				return str;
			}
		}
		return "";
	}

	static CharSequence getExtendSettingForConfirmSend(Resources resource,
			FaxSendConfirmDestinationSetting send_conf_item) {
		CharSequence str;
		// ADDRESS confirmations take their text from the wrapped address-book entry. All other
		// confirmations are treated as manual destinations.
		if (send_conf_item.getDestType() == FaxSendConfirmDestinationSetting.DestType.ADDRESS) {
			AddressbookDestinationSetting aitem = send_conf_item
					.getAddressbookDestinationSetting();
			str = getExtendSettingForAdderDest(resource, aitem);
		} else {
			str = getExtendSettingForManDest(resource, send_conf_item);
		}
		return str;
	}

	static CharSequence getExtendSettingForAdderDest(Resources resource,
			AddressbookDestinationSetting aitem) {
		// IFAX and PCMAIL entries show the SMTP route. Every other kind, folder included, falls to
		// the sub/sep code check.
		if (!(DestinationKind.IFAX.getValue().equals(aitem.getDestinationKind())
				|| DestinationKind.PCMAIL.getValue().equals(aitem.getDestinationKind()))) {
			return getExtendSettingForFaxAdderDest(resource, aitem);
		}
		return getExtendSettingForIfaxAdderDest(resource, aitem);
	}

	private static CharSequence getExtendSettingForIfaxAdderDest(Resources resource,
			AddressbookDestinationSetting aitem) {
		// Groups carry no per-entry SMTP setting, so they show nothing.
		if (aitem.getGroupEntry()) {
			return "";
		} else {
			// Edit-screen texts are used unless the current row came from the send-confirmation
			// screen. In both cases direct SMTP selects the "without SMTP" text and anything else
			// selects "via SMTP".
			if (!mSMTPFlag) {
				if (aitem.isDirectSmtp()) {
					return resource.getText(R.string.txid_fax_editdest_feed_without_smtp);
				}
				return resource.getText(R.string.txid_fax_editdest_feed_via_smtp);
			}

			if (aitem.isDirectSmtp()) {
				return resource.getText(R.string.txid_fax_com_feed20_without_smtp);
			}
			return resource.getText(R.string.txid_fax_com_feed20_via_smtp);
		}
	}

	private static CharSequence getExtendSettingForFaxAdderDest(Resources resource,
			AddressbookDestinationSetting aitem) {
		// A sub code takes precedence over a sep code; when both are empty the result is "".
		if (!TextUtils.isEmpty(aitem.getSubCode())) {
			return resource.getText(R.string.txid_fax_editdest_feed_sub);
		} else if (!TextUtils.isEmpty(aitem.getSepCode())) {
			return resource.getText(R.string.txid_fax_editdest_feed_sep);
		} else {
			return "";
		}
	}

	static CharSequence getExtendSettingForManDest(Resources resource,
			FaxAddressManualDestinationSetting mitem) {
		if (!(DestinationKind.IFAX.getValue().equals(mitem.getDestinationKind())
				|| DestinationKind.PCMAIL.getValue().equals(mitem.getDestinationKind()))) {
			return getExtendSettingForFaxManDest(resource, mitem);
		}
		return getExtendSettingForIfaxManDest(resource, mitem);
	}

	private static CharSequence getExtendSettingForIfaxManDest(Resources resource,
			FaxAddressManualDestinationSetting mitem) {
		if (!mSMTPFlag) {
			// getDirectSmtp returns a Boolean, so Boolean.TRUE.equals treats null as false and
			// shows the via-SMTP text instead of failing on unboxing.
			if (Boolean.TRUE.equals(mitem.getDirectSmtp())) {
				return resource.getText(R.string.txid_fax_editdest_feed_without_smtp);
			} else {
				return resource.getText(R.string.txid_fax_editdest_feed_via_smtp);
			}
		} else {
			if (Boolean.TRUE.equals(mitem.getDirectSmtp())) {
				return resource.getText(R.string.txid_fax_com_feed20_without_smtp);
			} else {
				return resource.getText(R.string.txid_fax_com_feed20_via_smtp);
			}
		}
	}

	private static CharSequence getExtendSettingForFaxManDest(Resources resource,
			FaxAddressManualDestinationSetting mitem) {
		// Without a line there is nothing to show. IP-fax lines only report a sub-address, while
		// other lines check the sub code before the sep code.
		if (mitem.getLine() != null) {
			if (FaxAddressManualDestinationSetting.Line.isIpFax(mitem.getLine().getValue())) {
				if (!TextUtils.isEmpty(mitem.getSubAddress())) {
					return resource.getText(R.string.txid_fax_editdest_feed_subaddr_uui);
				}
			} else {
				if (!TextUtils.isEmpty(mitem.getSubCode())) {
					return resource.getText(R.string.txid_fax_editdest_feed_sub);
				} else if (!TextUtils.isEmpty(mitem.getSepCode())) {
					return resource.getText(R.string.txid_fax_editdest_feed_sep);
				}
			}
		}
		return "";
	}

	/**
	 *
	 * Preparation for open soft keyboard.
	 */
	public static SmartEditText openSoftKeyboardPreparation(
			View view, FaxAddressManualDestinationSetting destItem, int maxLength) {
		NoWordWrapTextView caption_fax_direct = (NoWordWrapTextView) view
				.findViewById(R.id.address_item_caption_fax_direct_input);
		SmartEditText caption_ifax_direct_edit = (SmartEditText) view
				.findViewById(R.id.address_item_caption_ifax_direct_input_edit);

		// Hides the read-only captions and detail so that only the EditText occupies the caption
		// area while typing.
		caption_fax_direct.setVisibility(View.INVISIBLE);
		// The original address is saved before editing so closeSoftKeyboardPreparation can detect
		// a change or restore it on cancel.
		mAddressname = destItem.getAddress();

		TextView detail = (TextView) view.findViewById(R.id.address_item_detail);
		TextView caption_scan_direct =
				(TextView) view.findViewById(R.id.address_item_caption_scan_direct_input);
		TextView caption_ifax_direct =
				(TextView) view.findViewById(R.id.address_item_caption_registered);

		detail.setVisibility(View.INVISIBLE);
		caption_scan_direct.setVisibility(View.INVISIBLE);
		caption_ifax_direct.setVisibility(View.INVISIBLE);

		// setFilters replaces any filters set before, so each call installs exactly the length
		// limit maxLength and the ASCII-only filter.
		InputFilter[] filters = new InputFilter[] {
				new InputFilter.LengthFilter(maxLength),
				new AsciiInputFilter()
		};
		caption_ifax_direct_edit.setFilters(filters);
		// The e-mail address variation gives the soft keyboard an address-oriented layout.
		caption_ifax_direct_edit.setInputType(InputType.TYPE_CLASS_TEXT |
				InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		caption_ifax_direct_edit.setText(destItem.getAddress());
		caption_ifax_direct_edit.setVisibility(View.VISIBLE);
		// Focus is requested so the caller can open the soft keyboard on the returned EditText.
		caption_ifax_direct_edit.requestFocus();

		return caption_ifax_direct_edit;
	}

	/**
	 *
	 * Close preparation for soft keyboard.
	 */
	public static void closeSoftKeyboardPreparation(View view, FaxAddressManualDestinationSetting
			destItem, boolean isUseOriginalAddress) {
		NoWordWrapTextView caption_fax_direct = (NoWordWrapTextView) view
				.findViewById(R.id.address_item_caption_fax_direct_input);
		SmartEditText caption_ifax_direct_edit = (SmartEditText) view
				.findViewById(R.id.address_item_caption_ifax_direct_input_edit);
		// Cancelling puts the saved original text back, so the comparison below sees no change and
		// only restores the views.
		if (isUseOriginalAddress) {
			caption_ifax_direct_edit.setText(mAddressname);
		}
		// Apply the input only when the EditText is not empty
		if (!caption_ifax_direct_edit.getText().toString().equals("")) {
			// Address unchanged: restore the registered views and hide the EditText
			if (mAddressname.equals(caption_ifax_direct_edit.getText().toString())) {
				TextView detail =
					(TextView) view.findViewById(R.id.address_item_detail);
				TextView caption_scan_direct = (TextView) view.
					findViewById(R.id.address_item_caption_scan_direct_input);
				TextView caption_ifax_direct = (TextView) view
					.findViewById(R.id.address_item_caption_registered);

				detail.setVisibility(View.VISIBLE);
				caption_scan_direct.setVisibility(View.VISIBLE);
				caption_ifax_direct.setVisibility(View.VISIBLE);

				caption_ifax_direct_edit.setVisibility(View.INVISIBLE);
			}
			else {
				// A changed address is written into the destination itself and shown in the direct
				// caption. Clearing the LDAP name makes later updateView calls show the row as a
				// direct input instead of the LDAP name.
				destItem.setAddress(caption_ifax_direct_edit.getText().toString());
				caption_fax_direct.setTextWithWrap(destItem.getAddress());
				destItem.setLdapName(null);
			}
		}
	}
}
