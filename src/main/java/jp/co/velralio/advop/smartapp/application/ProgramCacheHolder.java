/*
 * Abstract per-program settings cache keyed by program number. Subclasses supply get, set, a
 * single delete and clear-all.
 */
package jp.co.velralio.advop.smartapp.application;

import java.util.Map;

/**
 * プログラム設定のキャッシュ
 */
public abstract class ProgramCacheHolder {

	public abstract Map<String, Object> get(int programNo);

	public abstract void set(int programNo, Map<String, Object> programInfo);

	public abstract void delete(int programNo);

	public abstract void clear();
}
