// Stand-in for the personalization app's address book provider: queries over the printer's address book rows.
package printerhost;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The rows are the entries of {@link PrinterHost#ADDRESS_ENTRIES}, a JSON array in the form the
 * REST service serves (entryId, registrationNumber, keyDisplay, name, entryKind ["address"] or
 * ["group"], faxData {faxNumber ...}, mailData {mailAddress ...}; a group's member ids in
 * entryList), plus tagId: the ids of its tags 1..26. A nested field is the column of its path
 * joined by "_" (faxData_faxNumber), an array one comma separated value. Paths: entries (query keys entryId, tagId (0: any tag), includeGroups, addressKind, hasFaxNum, hasIFaxNum;
 * selection "column = ?" joined by AND; sort order "column ASC|DESC"), tags (26 rows) and
 * groups/&lt;entryId&gt;.
 */
public class AddressBookProvider extends ContentProvider {

	static final String AUTHORITY = "jp.co.velralio.advop.personalization.addressbook";

	private static final String[] GROUP_COLUMNS = {"groupId", "entryNum", "entryNumExpandedAll",
			"entryNumExpanded", "entryListExpanded"};
	private static final int TAG_NUM = 26;

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<ContentValues> rows = rows();
		List<String> path = uri.getPathSegments();
		if (path.get(0).equals("tags")) {
			String[] captions;
			synchronized (PrinterHost.get().mState) {
				captions = PrinterHost.get().mState.getStringArray(PrinterHost.ADDRESS_TAGS);
			}
			MatrixCursor cursor = new MatrixCursor(projection);
			for (int tag = 1; tag <= TAG_NUM; tag++) {
				ContentValues row = new ContentValues();
				row.put("tagId", tag);
				row.put("keyDisplay", captions != null && tag <= captions.length ? captions[tag - 1] : "");
				int entryNum = 0;
				for (ContentValues entry : rows) {
					entryNum += list(entry, "tagId").contains(String.valueOf(tag)) ? 1 : 0;
				}
				row.put("entryNum", entryNum);
				addRow(cursor, projection, row);
			}
			return cursor;
		}
		if (path.get(0).equals("groups")) {
			MatrixCursor cursor = new MatrixCursor(projection == null ? GROUP_COLUMNS : projection);
			ContentValues group = find(rows, path.get(1));
			if (group != null) {
				Set<String> members = new LinkedHashSet<String>();
				expand(rows, group, members, new LinkedHashSet<String>());
				int matching = 0;
				for (String member : members) {
					matching += matches(rows, find(rows, member), uri) ? 1 : 0;
				}
				ContentValues row = new ContentValues();
				row.put("groupId", path.get(1));
				row.put("entryNum", list(group, "entryList").size());
				row.put("entryNumExpandedAll", members.size());
				row.put("entryNumExpanded", matching);
				row.put("entryListExpanded", String.join(",", members));
				addRow(cursor, projection == null ? GROUP_COLUMNS : projection, row);
			}
			return cursor;
		}
		List<ContentValues> result = new ArrayList<ContentValues>();
		for (ContentValues row : rows) {
			if (matches(rows, row, uri) && selected(row, selection, selectionArgs)
					&& (uri.getQueryParameter("entryId") == null || uri.getQueryParameter("entryId").equals(row.getAsString("entryId")))
					&& (uri.getQueryParameter("tagId") == null || "0".equals(uri.getQueryParameter("tagId"))
							|| list(row, "tagId").contains(uri.getQueryParameter("tagId")))
					&& !("0".equals(uri.getQueryParameter("includeGroups")) && isGroup(row))) {
				result.add(row);
			}
		}
		if (sortOrder != null) {
			final String[] order = sortOrder.trim().split("\\s+");
			Comparator<ContentValues> comparator = new Comparator<ContentValues>() {
				@Override
				public int compare(ContentValues a, ContentValues b) {
					return compareValues(a.get(order[0]), b.get(order[0]));
				}
			};
			Collections.sort(result, order.length > 1 && order[1].equalsIgnoreCase("DESC")
					? comparator.reversed() : comparator);
		}
		MatrixCursor cursor = new MatrixCursor(projection);
		for (ContentValues row : result) {
			addRow(cursor, projection, row);
		}
		return cursor;
	}

	/** Whether an entry passes addressKind, hasFaxNum and hasIFaxNum; a group passes these when one of its members does. */
	private static boolean matches(List<ContentValues> rows, ContentValues row, Uri uri) {
		if (row == null) {
			return false;
		}
		String addressKind = uri.getQueryParameter("addressKind");
		if (addressKind != null && !isGroup(row) && !list(row, "entryKind").contains(addressKind)) {
			return false;
		}
		if (isGroup(row)) {
			Set<String> members = new LinkedHashSet<String>();
			expand(rows, row, members, new LinkedHashSet<String>());
			for (String member : members) {
				if (hasNumbers(find(rows, member), uri)) {
					return true;
				}
			}
			return members.isEmpty() && uri.getQueryParameter("hasFaxNum") == null
					&& uri.getQueryParameter("hasIFaxNum") == null;
		}
		return hasNumbers(row, uri);
	}

	private static boolean hasNumbers(ContentValues row, Uri uri) {
		return row != null
				&& (!"1".equals(uri.getQueryParameter("hasFaxNum")) || !isEmpty(row.getAsString("faxData_faxNumber")))
				&& (!"1".equals(uri.getQueryParameter("hasIFaxNum")) || !isEmpty(row.getAsString("mailData_mailAddress")));
	}

	private static boolean selected(ContentValues row, String selection, String[] selectionArgs) {
		if (selection == null) {
			return true;
		}
		String[] terms = selection.split("(?i)\\s+AND\\s+");
		for (int i = 0; i < terms.length; i++) {
			String column = terms[i].replace("= ?", "").replace("=?", "").trim();
			if (!selectionArgs[i].equals(row.getAsString(column))) {
				return false;
			}
		}
		return true;
	}

	/** Adds the address entries in a group to members, following nested groups once each. */
	private static void expand(List<ContentValues> rows, ContentValues group, Set<String> members, Set<String> groups) {
		if (!groups.add(group.getAsString("entryId"))) {
			return;
		}
		for (String id : list(group, "entryList")) {
			ContentValues member = find(rows, id);
			if (member != null && isGroup(member)) {
				expand(rows, member, members, groups);
			} else if (member != null) {
				members.add(id);
			}
		}
	}

	private static ContentValues find(List<ContentValues> rows, String entryId) {
		for (ContentValues row : rows) {
			if (entryId.equals(row.getAsString("entryId"))) {
				return row;
			}
		}
		return null;
	}

	private static boolean isGroup(ContentValues row) {
		return list(row, "entryKind").contains("group");
	}

	private static List<String> list(ContentValues row, String column) {
		String value = row.getAsString(column);
		return isEmpty(value) ? Collections.<String>emptyList() : Arrays.asList(value.split(","));
	}

	private static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static int compareValues(Object a, Object b) {
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : 1) : -1;
		}
		return a instanceof Comparable && a.getClass() == b.getClass()
				? ((Comparable) a).compareTo(b) : a.toString().compareTo(b.toString());
	}

	private static void addRow(MatrixCursor cursor, String[] projection, ContentValues row) {
		String[] columns = projection == null ? cursor.getColumnNames() : projection;
		Object[] values = new Object[columns.length];
		for (int i = 0; i < columns.length; i++) {
			Object value = row.get(columns[i]);
			values[i] = value;
		}
		cursor.addRow(values);
	}

	private static List<ContentValues> rows() {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		String entries;
		synchronized (PrinterHost.get().mState) {
			entries = PrinterHost.get().mState.getString(PrinterHost.ADDRESS_ENTRIES);
		}
		try {
			JSONArray array = new JSONArray(entries == null ? "[]" : entries);
			for (int i = 0; i < array.length(); i++) {
				ContentValues row = new ContentValues();
				flatten("", array.getJSONObject(i), row);
				rows.add(row);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return rows;
	}

	private static void flatten(String prefix, JSONObject object, ContentValues row) throws JSONException {
		for (Iterator<String> keys = object.keys(); keys.hasNext();) {
			String key = keys.next();
			Object value = object.get(key);
			if (value instanceof JSONObject) {
				flatten(prefix + key + "_", (JSONObject) value, row);
			} else if (value instanceof JSONArray) {
				List<String> items = new ArrayList<String>();
				for (int i = 0; i < ((JSONArray) value).length(); i++) {
					items.add(((JSONArray) value).getString(i));
				}
				row.put(prefix + key, String.join(",", items));
			} else if (value instanceof Boolean) {
				row.put(prefix + key, (Boolean) value ? 1 : 0);
			} else if (value instanceof Number) {
				row.put(prefix + key, ((Number) value).longValue());
			} else if (value != JSONObject.NULL) {
				row.put(prefix + key, value.toString());
			}
		}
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
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
