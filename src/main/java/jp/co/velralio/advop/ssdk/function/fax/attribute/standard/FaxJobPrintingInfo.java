/*
 * An immutable snapshot of the printing part of a job status response, with the raw status string
 * and reasons converted into FaxJobState and FaxJobStateReasons. getInstance turns a missing
 * section into null, so callers can tell an absent one apart. equals and hashCode use both fields
 * and accept nulls, and toString is built once and cached.
 */
package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxJobAttribute;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetJobStatusResponseBody;

public final class FaxJobPrintingInfo implements FaxJobAttribute {

	public static FaxJobPrintingInfo getInstance(GetJobStatusResponseBody.PrintingInfo info) {
		return (info == null) ? null : new FaxJobPrintingInfo(info);
	}

	FaxJobPrintingInfo(GetJobStatusResponseBody.PrintingInfo info) {
		// info must be non-null; getInstance checks this, and any direct caller inside the package
		// has to as well.
		this.printingState = FaxJobState.fromString(info.getJobStatus());
		this.printingStateReasons = FaxJobStateReasons.getInstance(info.getJobStatusReasons());
	}

	// prop

	// required
	private final FaxJobState printingState;
	private final FaxJobStateReasons printingStateReasons;

	public FaxJobState getPrintingState() {
		return this.printingState;
	}
	public FaxJobStateReasons getPrintingStateReasons() {
		return this.printingStateReasons;
	}

	// equals

	@Override
	public boolean equals(Object obj) {

		// The do/while(false) lets each failed check break out with false. The identity check
		// breaks early and leaves true.
		boolean result = true;
		do {

			if( obj == this )
				break;

			if( ! (obj instanceof FaxJobPrintingInfo) ) {
				result = false; break;
			}
			FaxJobPrintingInfo other = (FaxJobPrintingInfo) obj;

			if( ! isEqual(this.printingState, other.printingState) ) {
				result = false; break;
			}

			if( ! isEqual(this.printingStateReasons, other.printingStateReasons) ) {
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
		// A null field adds 0, which fits isEqual treating two nulls as equal, so equal objects
		// get equal hashes.
		int result = 17;
		result = 31 * result + (this.printingState == null ? 0 : this.printingState.hashCode());
		result = 31 * result + (this.printingStateReasons == null ? 0 : this.printingStateReasons.hashCode());
		return result;
	}

	@Override
	public String toString() {
		// Caching is valid because both fields are final. Concurrent first calls may each build
		// the same text, and volatile makes the stored string visible to other threads.
		if( this.cache == null ) {
			StringBuilder sb = new StringBuilder();
			sb.append("{");
			sb.append("printingState:").append((Object)printingState).append(", ");
			sb.append("printingStateReasons:").append((Object)printingStateReasons).append(", ");
			sb.append("}");
			this.cache = sb.toString();
		}
		return this.cache;
	}
	private volatile String cache = null;

	@Override
	public Class<?> getCategory() {
		return FaxJobPrintingInfo.class;
	}

	@Override
	public String getName() {
		// Returns "FaxJobPrintingInfo".
		return FaxJobPrintingInfo.class.getSimpleName();
	}

}
