// Stand-in for the svgandroid library's SVGParser: hands the parsing on to androidsvg.
package com.larvalabs.svgandroid;

import android.content.res.Resources;

import com.caverock.androidsvg.SVGParseException;

public class SVGParser {

	public static SVG getSVGFromResource(Resources resources, int resId) throws SVGParseException {
		return new SVG(com.caverock.androidsvg.SVG.getFromResource(resources, resId));
	}
}
