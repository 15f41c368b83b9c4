// Stand-in for the files of the printer's apps: personalization's per-user files and programinfoservice's preset icons.
package printerhost;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * content://jp.co.velralio.advop.personalization.provider/&lt;file&gt;?user=&lt;hash&gt; reads, writes
 * and deletes a file of that user; content://jp.co.velralio.advop.programinfoservice.assetprovider/&lt;icon&gt;
 * reads a preset icon of {@link PrinterHost#PRESET_ICONS}. The files live in the app's cache
 * directory.
 */
public class FileProvider extends ContentProvider {

	static final String PERSONALIZATION = "jp.co.velralio.advop.personalization.provider";
	static final String ASSETS = "jp.co.velralio.advop.programinfoservice.assetprovider";

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File file = file(uri);
		if (ASSETS.equals(uri.getAuthority())) {
			byte[] icon;
			synchronized (PrinterHost.get().mState) {
				Bundle icons = PrinterHost.get().mState.getBundle(PrinterHost.PRESET_ICONS);
				icon = icons == null ? null : icons.getByteArray(uri.getLastPathSegment());
			}
			if (icon == null) {
				throw new FileNotFoundException(uri.toString());
			}
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(icon);
			} catch (IOException e) {
				throw new FileNotFoundException(e.toString());
			}
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
		}
		// "w" truncates, as on the app's target SDK; SDK 35's parseMode no longer does
		int flags = ParcelFileDescriptor.parseMode(mode);
		return ParcelFileDescriptor.open(file, "w".equals(mode) ? flags | ParcelFileDescriptor.MODE_TRUNCATE : flags);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return file(uri).delete() ? 1 : 0;
	}

	private File file(Uri uri) {
		String user = uri.getQueryParameter("user");
		File dir = new File(getContext().getCacheDir(), "printerhost/" + uri.getAuthority() + (user == null ? "" : "/" + user));
		dir.mkdirs();
		return new File(dir, uri.getLastPathSegment());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
