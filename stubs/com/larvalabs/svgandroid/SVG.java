// Stand-in for the svgandroid library's SVG: holds a document parsed by androidsvg.
package com.larvalabs.svgandroid;

import android.graphics.drawable.PictureDrawable;

public class SVG {

	private final com.caverock.androidsvg.SVG mDocument;

	SVG(com.caverock.androidsvg.SVG document) {
		mDocument = document;
	}

	public PictureDrawable createPictureDrawable() {
		return new PictureDrawable(mDocument.renderToPicture());
	}
}
