/*
 * Callbacks keyed by program number; registration and update also pass their parameters as a
 * Bundle, while deletion passes none.
 */
package jp.co.velralio.advop.ssdk.function.common.impl;

import android.os.Bundle;

/**
 * Callbacks for the results of program registration, update and deletion.
 */
public interface ProgramInfoListener {
	void onRegist(int programNo, Bundle params);
	void onUpdate(int programNo, Bundle params);
	void onDelete(int programNo);
}
