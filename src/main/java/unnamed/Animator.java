/*
 * Collects property changes to animate, hands them to their targets in one batch, and tracks the
 * targets whose animations are still running. queueAnimation only records a pending change.
 * processQueue must run on the main thread: it calls animate on each queued target with the
 * current time and a start time shifted by the shared static offset, then clears the queue and the
 * offset and requests a screen repaint. updateAnimations drops targets that report themselves
 * expired. register creates the instance and exposes it to scripts as the constant instance.
 */
package unnamed;

import java.util.Vector;

public class Animator extends ScriptClass {
  // Singleton instance
  private static volatile Animator instance = null;

  /**
   * Pending changes in call order; processQueue empties it after handing them out.
   */
  private Vector queue = new Vector();

  /**
   * Targets with at least one running animation, each held once; processQueue adds them and
   * updateAnimations removes them.
   */
  private Vector activeAnimations = new Vector();

  /**
   * Scratch list used only inside updateAnimations, so expired targets are removed after the scan
   * rather than while it indexes activeAnimations.
   */
  private Vector finishedAnimations = new Vector();

  // Offset added to the start time of the queued animations
  private static volatile int timeOffset = 0;

  private static Class animatorClass;

  public final static void register() {
    // The class reference is cached on first registration and reused on later calls.
    registerClass("Animator", Animator.animatorClass != null ? Animator.animatorClass : (Animator.animatorClass = Animator.class));

    // Each call to register replaces any earlier instance.
    Animator.instance = new Animator();
    addConstant("instance", Animator.instance);

    addFunction("startAnimations", new StartAnimationsFunction());
    addFunction("commitAnimations", new CommitAnimationsFunction());
    commitClass();
  }

  public final static Animator getInstance() {
    return Animator.instance;
  }

  protected Animator() {
    super("Animator");
  }

  /**
   * @param offset
   */
  public static void setTimeOffset(final int offset) {
    // The offset stays set until the next processQueue resets it. Until then the layouts see
    // hasTimeOffset as true and set frame values through setValue instead of writing the fields
    // directly.
    EventLoop.checkMainThread();
    Animator.timeOffset = offset;
  }

  /**
   * @param target
   * @param property
   * @param value
   */
  public final void queueAnimation(final Animatable target, final String property, final Object value) {
    // Nothing animates yet; the same target may be queued several times, once per property.
    final PendingAnimation pending = new PendingAnimation();
    pending.target = target;
    pending.property = property;
    pending.value = value;
    this.queue.addElement(pending);
  }

  /**
   * Here we'll process all queued animations
   */
  public final void processQueue() {
    EventLoop.checkMainThread();

    final long now = System.currentTimeMillis();
    // Example: with an offset of 300 and now at 10000, every queued target gets now 10000 and from
    // 10300.
    final long from = now + Animator.timeOffset;

    for (int i = 0; i < this.queue.size(); i++) {
      final PendingAnimation pending = (PendingAnimation) this.queue.elementAt(i);

      pending.target.animate(pending.property, pending.value, now, from);

      // The contains check keeps a target in the active list only once, even when several of its
      // properties were queued.
      if (!this.activeAnimations.contains(pending.target)) {
        this.activeAnimations.addElement(pending.target);
      }
    }

    // Clearing happens after the loop so its index stays valid. Resetting the offset here means it
    // applies to this one batch only.
    this.queue.removeAllElements();
    Animator.timeOffset = 0;

    PlatformServices.getInstance().getScreen().requestRepaint();
  }

  public static boolean hasTimeOffset() {
    if (Animator.timeOffset != 0) {
      return true;
    }
    return false;
  }

  public final boolean hasActiveAnimations() {
    if (this.activeAnimations.size() > 0) {
      return true;
    }
    return false;
  }

  /**
   * Here we'll update all currently active animations and remove those that
   * has finished
   */
  public final void updateAnimations() {
    final long now = System.currentTimeMillis();

    // This pass only collects expired targets; they are removed afterwards, so the indices stay
    // valid during the scan.
    synchronized (this.activeAnimations) {
      for (int i = 0; i < this.activeAnimations.size(); i++) {
        final Animatable listener = (Animatable) this.activeAnimations.elementAt(i);
        if (listener.isExpired(now)) {
          this.finishedAnimations.addElement(listener);
        }
      }
    }

    // Removes each collected target from the active list and leaves finishedAnimations empty for
    // the next call.
    while (this.finishedAnimations.size() > 0) {
      this.activeAnimations.removeElement(this.finishedAnimations.elementAt(0));
      this.finishedAnimations.removeElementAt(0);
    }
  }

  /**
   * Scripts read no properties from Animator, and the setters below ignore every assignment.
   */
  protected final Object getProperty(final String name) {
    return null;
  }

  protected final void setNumericProperty(final String name, final double value) {
  }

  protected final void setStringProperty(final String name, final String value) {
  }

  protected final void setObjectProperty(final String name, final Object value) {
  }

  protected final void setBooleanProperty(final String name, final boolean value) {
  }

  protected final void applyExtraProperty(final String name, final Callback value) {
  }

  /**
   * Record of one queued change: the target, the property name and the value to animate to.
   */
  public final class PendingAnimation {
    Animatable target;

    String property;

    Object value;

    protected PendingAnimation() {
      super();
    }
  }

  /**
   * Turns a missing class into NoClassDefFoundError.
   */
  private static Class loadClass(final String name) {
    try {
      return Class.forName(name);
    }
    catch (final ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * @return the instance
   */
  static Animator peekInstance() {
    return Animator.instance;
  }
}
