package unnamed;

/**
 * Implements the main event loop. When an event is received, it is dispatched
 * to the relevant handler.
 */
public final class EventLoop implements Runnable {

	/**
	 * True while the event loop should keep running. Set by start() and
	 * cleared by shutdown().
	 */
	private static boolean running = false;

	/**
	 * The thread that executes the event loop.
	 */
	private static Thread mainThread = null;

	/**
	 * If a view is set as the 'capture target', all pointer events will be
	 * sent to it. This could be a button for example on which the user keeps
	 * a finger while moving around.
	 */
	private static View captureTarget = null;

	/**
	 * Held while the event loop handles an event and while the screen paints
	 * (J2MEScreen), so that the two threads never run scripts, layout,
	 * animations or views at the same moment.
	 */
	public static final Object lock = new Object();

	/**
	 * The VM that executes the scripts.
	 */
	private LuaVm vm;

	/**
	 * The one and only event loop.
	 */
	private static EventLoop instance;
	
	/**
	 * Checks that the caller runs inside the main thread (the thread that
	 * executes the EventLoop), once that thread has started.
	 * 
	 * @throws RuntimeException if called from another thread.
	 */
	public static final void checkMainThread() {
		// Until run() records the loop thread, calls from any thread pass.
		if (mainThread != null) {
			if (Thread.currentThread() != mainThread) {
				throw new RuntimeException("This method is only allowed to be called from the main thread");
			}
		}
	}
	
	/**
	 * Creates the one and only event loop.
	 */
	public static final synchronized void initialize() {
        if (instance == null) {
        	instance = new EventLoop();
        }
        else throw new IllegalStateException("Main already instantiated");
	}

	/**
	 * Starts the main execution loop.
	 */
	public static final synchronized void start() {
		if (instance != null) {
			// A second start() while the loop is running does nothing.
			if (!running) {
				running = true;
				new Thread(instance).start();
				EventQueue.getInstance().start();
			}	
	        
		} else throw new IllegalStateException("Please call init() first");
    }
	
	/**
	 * Private default constructor.
	 */
	private EventLoop() {
		// Boot the VM used to execute the scripts.
        vm = new LuaVm(System.out);
        // ScriptClass gets the VM before any global or class is registered below.
        ScriptClass.setVm(vm);

        // Register globals
        ScriptClass.addGlobalFunction("import", new CustomControlChecker());

		// Register base classes in the script interface
		SocketConnectionManager.register();
		Cache.register();
		AuthManager.register();

		View.registerProperties();
		ControlBase.registerProperties();
		Button.register();
		LabelView.registerProperties();
		ObjectSerializer.register();
    	LayoutManagers.register();
		Animator.register();
		ScrollView.registerProperties();
		TableView.registerFunctions();
		ImageManager.initialize();
		ImageView.registerProperties();
		FontManager.init();
		Form.registerProperties();
		ModuleManager.register();
		NavigationController.register();
        TextFieldComponent.registerProperties();
        TabControllerView.registerView();
        ModelController.registerFunctions();
        Persistence.register();
        Mis.register();
        TimerService.register();
        KeyboardLayout.register();
		KeyboardButton.register();
		MultitapButton.register();
		FullKeyboardButton.register();
        KeyboardManager.initialize();
		AlertView.registerProperties();
        Screen.register();
        LuaPlatform.register();
	}

	/**
	 * Runs the event loop: executes the bootstrap script, then takes events
	 * from the queue and dispatches them until the loop is stopped.
	 */
	public final void run() {
		// Recorded first, so checkMainThread rejects other threads from here on, including during
		// the bootstrap script.
		mainThread = Thread.currentThread();
		
		// Execute the main startup script. There is currently only one hardcoded: 'bootstrap'.
		Callback bootstrap = LuaVm.load("/bootstrap", vm.getEnv());
		Object[] result;
		// Runs under the lock so painting never overlaps the bootstrap script.
		synchronized (lock) {
			result = vm.call(bootstrap, null);
		}
		// A false first result marks a failed call. The remaining entries are stack trace strings
		// or Throwables, printed in order.
		if (result.length > 0 && result[0] instanceof Boolean && !(Boolean) result[0]) {
			System.err.println("Error executing bootstrap script!");
			for (int i = 1; i < result.length; i++) {
				if (result[i] instanceof String) {
					System.out.println("Stacktrace:\n" + (String) result[i]);
				}
				if (result[i] instanceof Throwable) {
					((Throwable) result[i]).printStackTrace();
				}	
			}
		}

		// Set up the keyboard
		if (PlatformServices.getInstance().getScreen().hasPointerSupport()) {
			// Only on screens with pointer support, queued about 200 ms after startup.
			EventQueue.getInstance().postDelayed(new ScriptPathEvent("/keyboard"), 200);
		}

		EventQueue queue = EventQueue.getInstance();
		
		// running is checked only between events. shutdown() interrupts take() so the loop can see
		// the change.
		while (running) {
			// Wait for an event. EventQueue handles this
			Object event = queue.take();
			
			// The paint thread waits while the event is handled
			synchronized (lock) {
				if (event instanceof TimerEvent) {
					// Got a delayed callback. Execute it.
					TimerEvent timer = (TimerEvent) event;
					Object[] args;

					// A target goes first in the arguments: target t with args (a, b) calls
					// timeout(t, a, b). With no target, args pass through unchanged and may be
					// null.
					if (timer.target != null) {
						if (timer.args != null && timer.args.length > 0) {
							args = new Object[timer.args.length+1];
							args[0] = timer.target;
							System.arraycopy(timer.args, 0, args, 1, timer.args.length);	
						} else {
							args = new Object[1];
							args[0] = timer.target;
						}
					} else {
						args = timer.args;
					}
					result = vm.call(timer.timeout, args);
					// The owner is notified after the callback, whether or not the call failed.
					if (timer.owner != null) {
						timer.owner.handle(timer);
					}
					if (result.length > 0 && result[0] instanceof Boolean && !(Boolean) result[0]) {
						System.err.println("Error executing script!");
						for (int i = 1; i < result.length; i++) {
							if (result[i] instanceof String) {
								System.out.println("Stacktrace:\n" + (String) result[i]);
							}
							if (result[i] instanceof Throwable) {
								((Throwable) result[i]).printStackTrace();
							}
						}
					}
				} else if (event instanceof ScriptPathEvent) {
					ScriptPathEvent sevent = (ScriptPathEvent) event;
					try {
						Callback func = LuaVm.load(sevent.path, vm.getEnv());
						vm.invoke(func, null);
					} catch (Throwable t) {
						System.err.println("Error executing script!");
						System.err.println(t.getMessage());
						t.printStackTrace();
						// The leading digit tells which branch failed: 1 script path, 2 Runnable,
						// 3 event dispatch.
						PlatformServices.getInstance().getScreen().drawError("1" + t.getClass().getName());
					}
				} else if (event instanceof ScriptLoadEvent) {
					ScriptLoadEvent sevent = (ScriptLoadEvent) event;
					// Modules marked unavailable are stored rather than executed.
					if (!ModuleManager.isUnavailable(sevent.scriptName)) {
						result = vm.execute(sevent.script);
						if (result.length > 0 && result[0] instanceof Boolean) {
							if ((Boolean) result[0]) {
								ModuleManager.onModuleLoaded(sevent.scriptName, sevent.script, sevent.upgradeAfterLoad);
								if (sevent.upgradeAfterLoad) {
									// Execute the 'upgrade' step in the new module.
									Callback upgrade = (Callback) vm.getField(vm.getEnv(), "upgrade");
									if (upgrade != null) {
										// Posted rather than called inline, so upgrade runs in a
										// later iteration with no target and null args.
										EventQueue.getInstance().post(new TimerEvent(null, upgrade, null));
									}
								}
							} else {
								System.err.println("Error executing script!");
								for (int i = 1; i < result.length; i++) {
									if (result[i] instanceof String) {
										System.out.println("Stacktrace:\n" + (String) result[i]);
									}
									if (result[i] instanceof Throwable) {
										((Throwable) result[i]).printStackTrace();
									}
								}
							}
						}
					} else {
						ModuleManager.storeModule(sevent.scriptName, sevent.script);
					}
				} else if (event instanceof Runnable) {
					try {
						((Runnable) event).run(); // Executes a Runnable. This is a convenience.
					} catch (Throwable t) {
						t.printStackTrace();
						PlatformServices.getInstance().getScreen().drawError("2" + t.getClass().getName());
					}
				} else if (event instanceof ReusableObject) {
					// A pointer, key or application event. First check if there is a
					// capture target (it receives all pointer events)
					try {
						// While a capture target is set, pointer events skip every layer and go
						// only to it.
						if (event instanceof Point && captureTarget != null) {
							captureTarget.dispatchEvent((ReusableObject) event);
						} else {
							// The event was not a Point or there was no capture target.
							// Dispatch the event to the layers until it is consumed.

							// First the softkey (menu) layer
							Screen.getSoftkeyLayer().dispatchEvent((ReusableObject) event);

							// Then the overlay
							if (!((ReusableObject) event).isConsumed()) {
								Screen.getOverlayLayer().dispatchEvent((ReusableObject) event);
							}

							// Then check if there is a form or popup
							View page = Screen.getActiveScreen();
							// Order is softkey layer, overlay, active screen, stopping once the
							// event is consumed.
							if (!((ReusableObject) event).isConsumed() && page != null) {
								page.dispatchEvent((ReusableObject) event);
							}

							// Finally, use the base layer.
							if (page == null && !((ReusableObject) event).isConsumed()) {
								Screen.getMainLayer().dispatchEvent((ReusableObject) event);
							}
						}
					} catch (Throwable t) {
						System.err.println("Error executing event!");
						t.printStackTrace();
						// Dispatch failures are caught, so the event below is still disposed.
						PlatformServices.getInstance().getScreen().drawError("3" + t.getClass().getName());
					}
					((ReusableObject) event).dispose();  // All events must be disposed
				}
			}
		}
	}
	
	/**
	 * Sets the target that should receive pointer events exclusively. This has
	 * no effect while another capture target is set.
	 * 
	 * @param target the target for which to capture.
	 */
	public final static void setCaptureTarget(View target) {
		// The first caller wins. Later calls are ignored until the holder releases.
		if (captureTarget == null) {
			captureTarget = target;
		}
	}
	
	/**
	 * Releases focus from a view. This is used in pair with setCaptureTarget.
	 * 
	 * @param target the target for which to release.
	 */
	public final static void releaseCaptureTarget(View target) {
		// Only the current holder can release. Any other view is ignored.
		if (captureTarget == target) {
			captureTarget = null;
		}
	}
	
	/**
	 * Shuts down the thread executing the EventLoop and releases the
	 * caches and other resources.
	 */
	public final static void shutdown() {
		// Cleared before the interrupt so the woken loop exits instead of taking another event.
		running = false;
		EventQueue.getInstance().stop(); // Stop the event queue
		if (mainThread != null) {
			// Interrupt the thread waiting in take().
			mainThread.interrupt();
		}
		try {
			mainThread.join(); // Wait for thread completion
		} catch (Throwable t) {}
		mainThread = null;
		// Clearing the instance allows initialize() to be called again.
		instance = null;
		
		// Clear all caches and other resources
		Cache.clear();
		TimerService.cancelAll();
    	PlatformServices.reset();
    	ImageManager.getInstance().clear();
    	FontManager fontManager = FontManager.instance;
    	fontManager.defaultFont = null;
    	fontManager.fontCache.clear();
    	fontManager.pendingFonts.clear();
		ModuleManager.clearLoadedModules();
	}
}
