package jp.co.velralio.advop.smartapp.common;

/**
 * Generic state-machine contract over a module type, with StateUtils driving one event through the
 * current state.
 */
public interface StateBase <T, E extends Throwable>{ 
    

	void entry(T module, Object arg) throws E;

	StateBase<T, E> getNextState(T module, GenericId genericId, Object eventArg) throws E;

	void exit(T module, Object arg) throws E;

	public static class StateUtils {
		static final private String TAG = "State";

		public static <T, E extends Throwable> StateBase<T, E> procStateEvent(
				T module, StateBase<T, E> state, GenericId genericId,
				Object eventArg) throws E {
			// A null next state means staying put with no exit or entry; otherwise exit on the old
			// state runs before entry on the new one, both given the event argument.
			StateBase<T, E> nextState = state.getNextState(module, genericId,
					eventArg);
			if (nextState != null) {
				Logger.d(TAG, module.getClass().getSimpleName() + ": " + state
						+ " -> " + nextState);
				// transit
				state.exit(module, eventArg);
				nextState.entry(module, eventArg);
			} else {
				nextState = state;
			}
			return nextState;
		}

	}
}
