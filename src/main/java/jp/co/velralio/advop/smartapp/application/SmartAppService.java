/*
 * Runs app commands and events through two Android handler queues: a background command thread
 * that passes each command or event to every registered function, and the main thread that runs
 * completion callbacks and tells event listeners. Address and LDAP search commands get their own
 * lazily started thread. A synchronous path blocks the caller on a latch until the command thread
 * has finished the command and its queued events, then runs on the calling thread whatever
 * main-thread work for them is still queued. onCreate must run first, since it creates the
 * handlers every other method uses.
 */
package jp.co.velralio.advop.smartapp.application;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.Pair;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.velralio.advop.smartapp.application.SmartAppCommand.CommandBreakException;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand.CommandContinueException;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand.CommandControlException;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;

public abstract class SmartAppService extends Service {

    private static final String TAG = "AppSrv";

    /**
     * Sent by continueService to this same service, with the delay in the DELAY extra, and handled
     * in onStartCommand.
     */
    protected static final String ACTION_CONTINUE_SERVICE = "jp.co.velralio.advop.smartapp.CONTINUE_SERVICE";
    private static final String EXTRAS_DELAY = "DELAY";

    /**
     * Both are synchronized wrappers; loops only run over array snapshots taken under the list
     * lock, so adding or removing during dispatch does not disturb a running loop.
     */
    private List<SmartAppFunction> mFunctions = Collections.synchronizedList(new ArrayList<SmartAppFunction>());
    private List<SmartAppEventListener> mListeners = Collections.synchronizedList(new ArrayList<SmartAppEventListener>());

    private HandlerThread   mCommandExecutor;
    private Handler		    mMainHandler;
    private Handler		    mCommandHandler;
    private Thread	        mMainThread;

    /**
     * Created on the first search command and dropped by stopSearchThread; the next search command
     * then starts a new one.
     */
    private HandlerThread   mSearchExecutor = null;
    private Handler mSearchHandler = null;

    /**
     * Non-null only while executeSyncCommand is waiting: it collects, in order, copies of every
     * event sent on to the main thread, and the sync completion runnable clears it on the command
     * thread.
     */
    private final AtomicReference<List<Message>> mSyncMessages = new AtomicReference<List<Message>>();

    /**
     * CommandHandler handles the 0x1xx codes and MainHandler handles COMMAND_COMPLETED;
     * NOTIFY_EVENT is used on both, first on the command thread for the functions and then on the
     * main thread for the listeners.
     */
    private static final int EXECUTE_COMMAND     = 0x101;
    private static final int EXECUTE_FUNC_COMMAND= 0x102;
    private static final int EXECUTE_SYNC_COMMAND= 0x103;
    private static final int SYNC_COMMAND_COMPLETED = 0x104;

    private static final int COMMAND_COMPLETED   = 0x201;
    private static final int NOTIFY_EVENT        = 0x202;

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs on the main thread, so runOnMainThread compares against this thread, and
        // MainHandler, built without a looper, binds to the main looper.
        mMainThread     = Thread.currentThread();
        mMainHandler    = new MainHandler(this);

        // All non-search commands and all events run one at a time, in send order, on this single
        // thread.
        mCommandExecutor = new HandlerThread("CommandExecutorThread");
        mCommandExecutor.start();
        mCommandHandler = new CommandHandler(this, mCommandExecutor.getLooper());
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Quitting drops messages still queued there, so pending commands, events and delayed
        // stopSelf calls never run.
        mCommandExecutor.quit();
    }

    /**
     * Queued search commands that have not started are dropped with the thread.
     */
    public void stopSearchThread() {

        if(null != mSearchExecutor) {
            mSearchExecutor.quit();
            mSearchExecutor = null;
            mSearchHandler = null;
        }

    }


    @Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
        String action = intent.getAction();
        // Other actions only return the start mode. This one runs stopSelf(startId) on the command
        // thread after the delay; stopSelf with an id stops only if no later start has come in, so
        // each call pushes the stop back: calls at 0 ms and 3000 ms, each with 5000, make the stop
        // at 5000 ms a no-op and stop the service at 8000 ms.
        if(ACTION_CONTINUE_SERVICE.equals(action)) {
            long delayTime = intent.getLongExtra(EXTRAS_DELAY, 0);
            mCommandHandler.postDelayed(new Runnable() {
                public void run() {
                    stopSelf(startId);
                }
            }, delayTime);
        }
        return START_NOT_STICKY;
	}



	@Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void addEventListener(SmartAppEventListener listener) {
        mListeners.add(listener);
    }

    public void removeEventListener(SmartAppEventListener listener) {
        mListeners.remove(listener);
    }

    /**
     * size and toArray must see the same list, hence the explicit lock; the copy lets a listener
     * unregister while being notified.
     */
    private SmartAppEventListener[] getEventListener() {
        synchronized (mListeners) {
            return mListeners.toArray(new SmartAppEventListener[mListeners.size()]);
        }
    }

    /**
     * Functions handle the event on the command thread before notifyEventToMain queues it for the
     * listeners, so functions are updated before any listener hears of it.
     */
    public void notifyEvent(GenericId event, ParamSet param) {
        Pair<GenericId, ParamSet> e =
                Pair.create(event, param);
        mCommandHandler.sendMessage(
                mCommandHandler.obtainMessage(NOTIFY_EVENT, e));
    }

    public void notifyEventDelay(GenericId event, ParamSet param, long delayTime) {
        Pair<GenericId, ParamSet> e =
                Pair.create(event, param);
        mCommandHandler.sendMessageDelayed(
                mCommandHandler.obtainMessage(NOTIFY_EVENT, e), delayTime);
    }

    /**
     * Search commands run on their own thread, so they neither wait behind nor hold up other
     * commands; everything else is queued on the command thread.
     */
    public void executeCommand(SmartAppCommand command) {

        if (command.getCommand() == SmartAppCmdId.REQUEST_SEARCH_ADDRESS
                || command.getCommand() == SmartAppCmdId.REQUEST_SEARCH_LDAP) {
            if (mSearchExecutor == null) {
                mSearchExecutor = new HandlerThread("SearchExecutorThread");
                mSearchExecutor.start();
                mSearchHandler = new CommandHandler(this, mSearchExecutor.getLooper());
            }
            mSearchHandler.sendMessage(mSearchHandler.obtainMessage(EXECUTE_COMMAND, command));
        } else {
            mCommandHandler.sendMessage(
                    mCommandHandler.obtainMessage(EXECUTE_COMMAND, command));
        }
    }
    
    /**
     * Unlike executeCommand, this always queues on the command thread, even for search commands.
     */
    public void executeCommandDelay(SmartAppCommand command, long delayTime) {
        mCommandHandler.sendMessageDelayed(
                mCommandHandler.obtainMessage(EXECUTE_COMMAND, command), delayTime);
    }
    
    /**
     * Returns true if the command finished within timeout milliseconds, false on timeout or
     * interrupt. The latch is released only by the runnable, run as a SYNC_COMMAND_COMPLETED
     * message queued after the command; NOTIFY_EVENT messages the command queued come before it,
     * so their events are captured by the time the wait ends. A command ending in any exception
     * other than continue or break is aborted without queuing that runnable, so the caller waits
     * out the full timeout.
     */
    public boolean executeSyncCommand(SmartAppCommand command, long timeout) {
        final CountDownLatch countDown = new CountDownLatch(1);
        Runnable r = new Runnable() {
            @Override
            public void run() {
                mSyncMessages.set(null);
                countDown.countDown();
            }
        };

        Pair<SmartAppCommand, Runnable> cmd =
            Pair.create(command, r);
        List<Message> messages = new ArrayList<Message>();
        mSyncMessages.set(messages);
        mCommandHandler.sendMessage(
                mCommandHandler.obtainMessage(EXECUTE_SYNC_COMMAND, cmd));
        boolean res = false;
        try {
            res = countDown.await(timeout, TimeUnit.MILLISECONDS);
            if (res) {
                // m is built only to supply the what and obj to look up; if the main thread
                // already ran the completion, nothing matches and m is never sent.
                Message m = mMainHandler.obtainMessage(COMMAND_COMPLETED, command);
                // While the copy from notifyCommandCompleted is still queued, removeMessages drops
                // it and dispatchMessage runs the handler now, on this thread, so the callback does
                // not run twice; the match is by what and object identity.
                if (mMainHandler.hasMessages(m.what, m.obj)) {
                    mMainHandler.removeMessages(m.what, m.obj);
                    mMainHandler.dispatchMessage(m);
                }
                // Captured events still queued are replayed in the order they were raised, and
                // each queued copy is removed first the same way.
                for (Message ev : messages) {
                    if (mMainHandler.hasMessages(ev.what, ev.obj)) {
                        mMainHandler.removeMessages(ev.what, ev.obj);
                        mMainHandler.dispatchMessage(ev);
                    }
                }
            }
        } catch (InterruptedException e) {
            // The wait ends and false is returned, but the command may still run later on the
            // command thread.
            e.printStackTrace();
        }
        return res;
    }

    public void executeFunctionCommand(SmartAppFunction func, SmartAppCommand command) {
        Pair<SmartAppFunction, SmartAppCommand> e =
                Pair.create(func, command);
        mCommandHandler.sendMessage(
                mCommandHandler.obtainMessage(EXECUTE_FUNC_COMMAND, e));
    }
    
    public void runOnMainThread(Runnable action) {
        if(mMainThread == Thread.currentThread()) {
            action.run();
        } else {
            mMainHandler.post(action);
        }
    }

    public void runOnCommandThread(Runnable action) {
        if(mCommandExecutor == Thread.currentThread()) {
            action.run();
        } else {
            mCommandHandler.post(action);
        }
    }

    public void continueService(long delayMillis) {
		Intent intent = new Intent(this, getClass());
		intent.setAction(ACTION_CONTINUE_SERVICE);
		intent.putExtra(EXTRAS_DELAY, delayMillis);
		startService(intent);
    }
    
    protected void addFunction(SmartAppFunction function) {
        mFunctions.add(function);
    }
    private SmartAppFunction[] getFunctions() {
        synchronized (mFunctions) {
            return mFunctions.toArray(new SmartAppFunction[mFunctions.size()]);
        }
    }
    
    /**
     * Serves both the command thread and the search thread, whichever looper it is given. The weak
     * reference lets the service be collected while messages wait; every handler method then skips
     * its work.
     */
    private static class CommandHandler extends Handler {

        private final WeakReference<SmartAppService> mService;
        
        public CommandHandler(SmartAppService service, Looper looper) {
            super(looper);
            mService = new WeakReference<SmartAppService>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case EXECUTE_COMMAND:
                doExecuteCommand(msg);
                break;
            case EXECUTE_FUNC_COMMAND:
                doExecuteFuncCommand(msg);
                break;
            case EXECUTE_SYNC_COMMAND:
                doExecuteSyncCommand(msg);
                break;
            case SYNC_COMMAND_COMPLETED:
                doSyncCommandCompleted(msg);
                break;
            case NOTIFY_EVENT:
                doNotifyEvent(msg);
                break;
            default:
                break;
            }
        }
        
        private void doExecuteCommand(Message msg) {
            if(msg.obj instanceof SmartAppCommand) {
                SmartAppCommand command = (SmartAppCommand)msg.obj;
                try {
                    // A continue exception queues a copy after its delay, because the looper
                    // recycles msg once handleMessage returns; the retry runs every function from
                    // the first again, including those that already handled the command. A break
                    // still posts completion, while any other exception goes to command.abort with
                    // no COMPLETED message from here.
                    onExecuteCommand(command);
                } catch (CommandContinueException e) {
                    // あとでリトライする
                    sendMessageDelayed(Message.obtain(msg), e.getDelayMillis());
                } catch (CommandBreakException e) {
                    // 実行は中止する
                    onBreakCommand(command);
                } catch (Exception e) {
                    Log.e(TAG, "Exception", e);
                    command.abort(e);
                }
            }
        }

        private void doExecuteFuncCommand(Message msg) {
            if(msg.obj instanceof Pair) {
                @SuppressWarnings("unchecked")
                Pair<SmartAppFunction, SmartAppCommand> e =
                        (Pair<SmartAppFunction, SmartAppCommand>)msg.obj;
                SmartAppFunction func = e.first;
                SmartAppCommand command = e.second;
                try {
                    // Same retry and abort handling as doExecuteCommand, but there is no separate
                    // break case.
                    onExecuteCommand(command, func);
                } catch (CommandContinueException e2) {
                    // あとでリトライする
                    sendMessageDelayed(Message.obtain(msg), e2.getDelayMillis());
                } catch (Exception e2) {
                    Log.e(TAG, "Exception", e2);
                    command.abort(e2);
                }
            }
        }

        private void doExecuteSyncCommand(Message msg) {
            if(msg.obj instanceof Pair) {
                @SuppressWarnings("unchecked")
                Pair<SmartAppCommand, Runnable> e =
                        (Pair<SmartAppCommand, Runnable>)msg.obj;
                SmartAppCommand command = e.first;
                Runnable r = e.second;
                try {
                    // notifySyncCommandCompleted runs only after onExecuteCommand has queued
                    // COMMAND_COMPLETED, so the waiter finds that callback already queued on the
                    // main thread.
                    SmartAppService s = mService.get();
                    if (s != null) {
                        onExecuteCommand(command);
                        s.notifySyncCommandCompleted(r);
                    }
                } catch (CommandContinueException e2) {
                    // あとでリトライする
                    sendMessageDelayed(Message.obtain(msg), e2.getDelayMillis());
                } catch (CommandBreakException e2) {
                    // 実行は中止する
                    onBreakCommand(command);
                    // A break still releases the waiter, after onBreakCommand has queued the
                    // completion callback.
                    SmartAppService s = mService.get();
                    if (s != null) {
                        s.notifySyncCommandCompleted(r);
                    }
                } catch (Exception e2) {
                    Log.e(TAG, "Exception", e2);
                    command.abort(e2);
                }
            }
        }
        
        private void doSyncCommandCompleted(Message msg) {
            if (msg.obj instanceof Runnable) {
                Runnable r = (Runnable)msg.obj;
                r.run();
            }
        }

        private void doNotifyEvent(Message msg) {
            if(msg.obj instanceof Pair) {
                @SuppressWarnings("unchecked")
                Pair<GenericId, ParamSet> e =
                        (Pair<GenericId, ParamSet>)msg.obj;
                onNotifyEvent(e.first, e.second);
            }
        }

        /**
         * Functions see the command in the order they were added; an exception from any of them
         * skips the rest and the completion post.
         */
        private void onExecuteCommand(SmartAppCommand command) throws CommandControlException {
            SmartAppService s = mService.get();
            if(s != null) {
                SmartAppFunction[] functions = s.getFunctions();
                for(SmartAppFunction func : functions) {
                    Logger.d(TAG, "command: " + func.getClass().getSimpleName());
                    func.executeCommand(command);
                }
                s.notifyCommandCompleted(command);
            }
        }

        private void onExecuteCommand(SmartAppCommand command, SmartAppFunction func) throws CommandControlException {
            SmartAppService s = mService.get();
            if(s != null) {
                Logger.d(TAG, "command(func): " + func.getClass().getSimpleName());
                func.executeCommand(command);
                s.notifyCommandCompleted(command);
            }
        }
        private void onNotifyEvent(GenericId event, ParamSet param) {
            SmartAppService s = mService.get();
            if(s != null) {
                SmartAppFunction[] functions = s.getFunctions();
                for(SmartAppFunction func : functions) {
                    func.onReceiveEvent(event, param);
                }
                s.notifyEventToMain(event, param);
            }
        }
        
        private void onBreakCommand(SmartAppCommand command) {
            SmartAppService s = mService.get();
            if(s != null) {
                s.notifyCommandCompleted(command);
            }
        }
    }

    private void notifyCommandCompleted(SmartAppCommand command) {
        mMainHandler.sendMessage(
                mMainHandler.obtainMessage(COMMAND_COMPLETED, command));
    }

    private static class MainHandler extends Handler {

        private final WeakReference<SmartAppService> mService;

        public MainHandler(SmartAppService service) {
            mService =  new WeakReference<SmartAppService>(service);
        }
        
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case COMMAND_COMPLETED:
                if(msg.obj instanceof SmartAppCommand) {
                    onCommandCompleted((SmartAppCommand)msg.obj);
                }
                break;
            case NOTIFY_EVENT:
                if(msg.obj instanceof Pair) {
                    @SuppressWarnings("unchecked")
                            Pair<GenericId, ParamSet> e =
                            (Pair<GenericId, ParamSet>)msg.obj;
                    onNotifyEvent(e.first, e.second);
                }
                break;
            default:
                break;
            }
        }
        
        private void onCommandCompleted(SmartAppCommand command) {
            Logger.v(TAG, "onCommandCompleted: " + command);
            // abort順位
            if(command.isAborted()) {
                command.onAborted();
            } else if(command.isCanceled()) {
                command.onCanceled();
            } else {
                command.onExecuted();
            }
        }

        private void onNotifyEvent(GenericId event, ParamSet param) {
            SmartAppService s = mService.get();
            if(s != null) {
                SmartAppEventListener[] listeners = s.getEventListener();
                for(SmartAppEventListener listener : listeners) {
                    listener.onReceiveEvent(event, param);
                }
            }
        }
    }

    private void notifyEventToMain(GenericId event, ParamSet param) {
        Pair<GenericId, ParamSet> e = Pair.create(event, param);
        Message m = mMainHandler.obtainMessage(NOTIFY_EVENT, e);
        mMainHandler.sendMessage(m);
        List<Message> messages = mSyncMessages.get();
        if (messages != null) {
            Logger.d(TAG, "add message:"+m);
            // A copy is kept because the looper recycles m after dispatch; it has the same what
            // and obj, which is what executeSyncCommand matches to find and remove the queued
            // original.
            messages.add(Message.obtain(m));
        }
    }

    private void notifySyncCommandCompleted(Runnable r) {
        // Going through the command queue, not running r directly, puts this after any
        // NOTIFY_EVENT messages already queued there.
        mCommandHandler.sendMessage(
                mCommandHandler.obtainMessage(SYNC_COMMAND_COMPLETED, r));
    }

    public abstract <T extends SmartAppJobs> T getJobs();
    
    public abstract <T extends SmartAppCharge> T getCharge();
    
    public abstract <T extends SmartAppDispInfo> T getDispInfo();
    
    public abstract <T extends SmartAppOwner> T getAppOwner();
    
    public abstract <T extends SmartAppSystem> T getSystem();
    
    public abstract <T extends SmartAppAddress> T getAddress();
    
    public abstract <T extends SmartAppStartup> T getStartup();
    
    public abstract <T extends SmartAppModeSave> T getModeSave();
    
    public abstract <T extends SmartApp> T getApp();
    
    public abstract <T extends SmartAppReset> T getAppReset();

    public abstract <T extends SmartAppAuth> T getAuth();
}
