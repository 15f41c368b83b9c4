/*
 * An immutable snapshot of the scanning part of a job status response: state and reasons converted
 * to their fax job types, the scanned page count and an optional thumbnail URI. getInstance turns
 * a missing section into null. equals and hashCode use all four fields and accept nulls in the
 * reference fields, and toString is built once and cached.
 */
package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import jp.co.velralio.advop.ssdk.function.common.Conversions;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxJobAttribute;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetJobStatusResponseBody;

public final class FaxJobScanningInfo implements FaxJobAttribute {

	public static FaxJobScanningInfo getInstance(GetJobStatusResponseBody.ScanningInfo info) {
		return (info == null) ? null : new FaxJobScanningInfo(info);
	}

	/**
	 * info must be non-null; getInstance checks this before calling.
	 */
	FaxJobScanningInfo(GetJobStatusResponseBody.ScanningInfo info) {
		this.scanningState = FaxJobState.fromString(info.getJobStatus());
		this.scanningStateReasons = FaxJobStateReasons.getInstance(info.getJobStatusReasons());
		// The count is kept as a primitive int, converted by Conversions.getIntValue with 0 passed
		// as the fallback argument.
		this.scannedCount = Conversions.getIntValue(info.getScannedCount(), 0);
		// The thumbnail URI is optional and kept as given, so it may be null.
		this.scannedThumbnailUri = info.getScannedThumbnailUri();
	}

	// prop

	// required
	private final FaxJobState scanningState;
	private final FaxJobStateReasons scanningStateReasons;
	private final int scannedCount;

	// option
	private final String scannedThumbnailUri;

	public FaxJobState getScanningState() {
		return this.scanningState;
	}
	public FaxJobStateReasons getScanningStateReasons() {
		return this.scanningStateReasons;
	}
	public int getScannedCount() {
		return this.scannedCount;
	}
	public String getScannedThumbnailUri() {
		return this.scannedThumbnailUri;
	}

	// equals

	@Override
	public boolean equals(Object obj) {

		boolean result = true;
		do {

			if( obj == this )
				break;

			if( ! (obj instanceof FaxJobScanningInfo) ) {
				result = false; break;
			}
			FaxJobScanningInfo other = (FaxJobScanningInfo) obj;

			if( ! isEqual(this.scanningState, other.scanningState) ) {
				result = false; break;
			}

			if( ! isEqual(this.scanningStateReasons, other.scanningStateReasons) ) {
				result = false; break;
			}

			// The count is a primitive and is compared by value; the other fields go through the
			// null-tolerant isEqual.
			if( this.scannedCount != other.scannedCount ) {
				result = false; break;
			}

			if( ! isEqual(this.scannedThumbnailUri, other.scannedThumbnailUri) ) {
				result = false; break;
			}

		} while( false );
		return result;
	}

	private boolean isEqual(Object obj1, Object obj2) {
		return obj1 == null ? obj2 == null : obj1.equals(obj2);
	}

	@Override
	public int hashCode() {
		int result = 17;
		result = 31 * result + (this.scanningState == null ? 0 : this.scanningState.hashCode());
		result = 31 * result + (this.scanningStateReasons == null ? 0 : this.scanningStateReasons.hashCode());
		// The count is added directly. For example, with count 3 and all three reference fields
		// null, the steps run 17, 527, 16337, 506450 and end at 15699950.
		result = 31 * result + this.scannedCount;
		result = 31 * result + (this.scannedThumbnailUri == null ? 0 : this.scannedThumbnailUri.hashCode());
		return result;
	}

	@Override
	public String toString() {
		// Caching is valid because every field is final. volatile makes the stored string visible
		// to other threads, and concurrent first calls only rebuild the same text.
		if( this.cache == null ) {
			StringBuilder sb = new StringBuilder();
			sb.append("{");
			sb.append("scanningState:").append((Object)scanningState).append(", ");
			sb.append("scanningStateReasons:").append((Object)scanningStateReasons).append(", ");
			sb.append("scannedCount:").append(scannedCount).append(", ");
			sb.append("scannedThumbnailUri:").append((Object)scannedThumbnailUri);
			sb.append("}");
			this.cache = sb.toString();
		}
		return this.cache;
	}
	private volatile String cache = null;

	@Override
	public Class<?> getCategory() {
		return FaxJobScanningInfo.class;
	}

	@Override
	public String getName() {
		// Returns "FaxJobScanningInfo".
		return FaxJobScanningInfo.class.getSimpleName();
	}

}
