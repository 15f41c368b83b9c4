/*
 * Turns raw resource IDs into Drawables, parsing SVG first and falling back to the platform loader
 * when parsing yields nothing. A static map caches parsed SVG drawables, but only for IDs in a
 * fixed target list built once at class load. clearCatsh empties that map, and the next request
 * for each listed ID parses it again. The createSelector overloads build a two-state
 * pressed/normal StateListDrawable, and the ID-based overload loads both images through the same
 * cached path.
 */
package jp.co.velralio.advop.smartfax.application.resources.common;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParser;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartfax.R;

public class ImageResource {
	private static final String TAG = "KS:AP:ImgRes";

	/**
	 * Keyed by raw resource ID; an entry is added only for a listed ID after a successful parse,
	 * and it stays until clearCatsh runs.
	 */
	private static final HashMap<Integer, Drawable> mSvgCatsh = new HashMap<Integer, Drawable>();
	// SVGキャッシュ対象
	private static final ArrayList<Integer> SVG_CATSH_TARGET = new ArrayList<Integer>();
	static {
		// Filled once at class load; any resource not in this list is parsed again on every
		// request.
		SVG_CATSH_TARGET
				.add(R.raw.sim_icon_filemenu_filetype);
		SVG_CATSH_TARGET
				.add(R.raw.sim_icon_filemenu_resolution);
		SVG_CATSH_TARGET
				.add(R.raw.sim_icon_orgmenu_fborgset_readable);
		SVG_CATSH_TARGET
				.add(R.raw.sim_icon_orgmenu_fborgset_unreadable);
		SVG_CATSH_TARGET
				.add(R.raw.sim_icon_orgmenu_fborgside_1);
		SVG_CATSH_TARGET
				.add(R.raw.sim_icon_orgmenu_fborgside_bottom);
		SVG_CATSH_TARGET
				.add(R.raw.sim_icon_orgmenu_fborgside_top);
		SVG_CATSH_TARGET
				.add(R.raw.sim_icon_orgmenu_orgset);
		SVG_CATSH_TARGET
				.add(R.raw.sim_icon_orgmenu_orgside);
		SVG_CATSH_TARGET
				.add(R.raw.sim_icon_orgmenu_orgtype);
		SVG_CATSH_TARGET
				.add(R.raw.sim_icon_orgmenu_size);
		SVG_CATSH_TARGET
				.add(R.raw.sim_icon_other_default);
		SVG_CATSH_TARGET
				.add(R.raw.sim_icon_other_preview);
		SVG_CATSH_TARGET.add(R.raw.icon_paperorient_oriinalland);
		SVG_CATSH_TARGET.add(R.raw.icon_paperorient_orijinalport);

		SVG_CATSH_TARGET.add(R.raw.icon_service_fax);
		SVG_CATSH_TARGET.add(R.raw.icon_service_ipfax);
		SVG_CATSH_TARGET.add(R.raw.icon_service_faxgroup);
		SVG_CATSH_TARGET.add(R.raw.icon_service_ifax);
		SVG_CATSH_TARGET.add(R.raw.icon_service_ifaxgroup);
		SVG_CATSH_TARGET.add(R.raw.icon_service_faxcloud);

		SVG_CATSH_TARGET.add(R.raw.icon_value_readable_01);
		SVG_CATSH_TARGET.add(R.raw.icon_value_readable_02);

		SVG_CATSH_TARGET.add(R.raw.icon_setting_readable_05);
		SVG_CATSH_TARGET.add(R.raw.icon_setting_readable_06);

		// 両面1面目
		SVG_CATSH_TARGET.add(R.raw.icon_value_readable_09);
		// 両面2面目
		SVG_CATSH_TARGET.add(R.raw.icon_value_readable_10);
		// 両面1(面)画像
		SVG_CATSH_TARGET.add(R.raw.icon_value_paper_duplex01);
		// 両面2(面)画像
		SVG_CATSH_TARGET.add(R.raw.icon_value_paper_duplex02);
		// 両面見開き画像
		SVG_CATSH_TARGET.add(R.raw.icon_value_paper_duplex03);

		// 原稿種類画像1
		SVG_CATSH_TARGET.add(R.raw.icon_value_originaltype_01);
		// 原稿種類画像2
		SVG_CATSH_TARGET.add(R.raw.icon_value_originaltype_02);
		// 原稿種類画像3
		SVG_CATSH_TARGET.add(R.raw.icon_value_originaltype_03);
		// 原稿種類画像4
		SVG_CATSH_TARGET.add(R.raw.icon_value_originaltype_04);

		// 解像度アイコン
		SVG_CATSH_TARGET.add(R.raw.icon_value_resolution_fax03);
		SVG_CATSH_TARGET.add(R.raw.icon_value_resolution_fax02);
		SVG_CATSH_TARGET.add(R.raw.icon_value_resolution_fax01);
	}

	/**
	 * 標準のgetDrawableだとSVG画像が読み込めないため。 共通で使用できるImageViewへのSetImageへ対応。
	 *
	 * @param res
	 *            {@link Resources}
	 * @param drawableId
	 *            取得したい画像resのID
	 * @return {@link Drawable}
	 */
	public static Drawable getImageDrawable(Resources res, int drawableId) {
		// Stays null if parsing throws, which sends control to the getDrawable fallback below.
		Drawable imageDrawable = null;

		// A hit returns the stored object itself, so every caller of a cached ID shares one
		// Drawable instance.
		if (mSvgCatsh.containsKey(drawableId)) {
			// 既にImageCatshから取得
			imageDrawable = mSvgCatsh.get(drawableId);
		} else {
			try {
				SVG SvgImage = SVGParser.getSVGFromResource(res, drawableId);
				imageDrawable = SvgImage.createPictureDrawable();
				// Caching happens only after a successful parse, so resources that fail or are not
				// listed are never stored.
				if (SVG_CATSH_TARGET.contains(drawableId)) {
					// キャッシュ対象の画像はキャッシュに格納
					mSvgCatsh.put(drawableId, imageDrawable);
				}
			} catch (Exception e) {
				// The exception is logged at info level and swallowed, leaving imageDrawable null.
				Logger.i(TAG, "SVGParser.getSVGFromResource Failure!!");
			}

			// SVGとして読めない画像は通常の方法で取得
			if (imageDrawable == null) {
				// This fallback result is never cached, so a non-SVG resource goes through a
				// failing SVG parse on every call.
				imageDrawable = res.getDrawable(drawableId);
			}
		}
		return imageDrawable;
	}

	/**
	 * SVG画像のキャッシュを削除
	 *
	 */
	public static void clearCatsh() {
		Logger.i(TAG, "Clear image catsh");
		// After this, each listed ID is parsed and cached again on its next request.
		mSvgCatsh.clear();
	}

	/**
	 *
	 * @param res
	 *            {@link Resources}
	 * @param resIdDefault
	 *            ノーマル状態に表示する画像のID
	 * @param resIdPressed
	 *            プレス状態に表示する画像のID
	 * @return {@link StateListDrawable}
	 */
	public static StateListDrawable createSelector(Resources res,
			int resIdDefault, int resIdPressed) {
		// Both images come through getImageDrawable, so cached SVGs here are the same instances
		// other callers hold.
		Drawable drNormal = ImageResource.getImageDrawable(res, resIdDefault);
		Drawable drWhite = ImageResource.getImageDrawable(res, resIdPressed);

		StateListDrawable d = new StateListDrawable();

		// The negated attribute means "not pressed"; StateListDrawable takes the first entry that
		// matches, so a pressed view skips this one and matches the next.
		d.addState(new int[] { -android.R.attr.state_pressed }, drNormal);
		// Pressed
		d.addState(new int[] { android.R.attr.state_pressed }, drWhite);
		return d;
	}

	/**
	 *
	 * @param drDefault
	 *            ノーマル状態に表示する画像
	 * @param drPressed
	 *            プレス状態に表示する画像
	 * @return {@link StateListDrawable}
	 */
	public static StateListDrawable createSelector(Drawable drDefault,
			Drawable drPressed) {

		// Same two-state layout as the ID-based overload, but the caller supplies the drawables,
		// and they are used as given.
		StateListDrawable d = new StateListDrawable();

		d.addState(new int[] { -android.R.attr.state_pressed }, drDefault);
		// Pressed
		d.addState(new int[] { android.R.attr.state_pressed }, drPressed);
		return d;
	}
}
