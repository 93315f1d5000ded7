/*
 * Provides test helpers that run work on the Swing event thread and feed input to components. call
 * runs a Callable through invokeAndWait, keeps its result or checked exception, and returns or
 * rethrows it on the test thread. onEdt, show, dispose and idle are built on call. key, type,
 * click and drag create key and mouse events and dispatch them straight to a component, so they
 * need neither focus nor a visible pointer. robotClick and robotShortcut drive the real pointer
 * and keyboard instead, then call idle so the events they cause have run before the test
 * continues.
 */
package edu.princeton.swing;

import java.awt.Component;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Test helper: runs code on the event thread, shows components in a window and acts on them as a
 * user does, with real events.
 */
public final class Gui {
    /**
     * Only static helpers; no instances.
     */
    private Gui() {
    }

    /**
     * Unlike Runnable, a block may throw checked exceptions, which onEdt carries back to the
     * caller.
     */
    public interface Block {
        void run() throws Exception;
    }

    public static void onEdt(final Block block) throws Exception {
        call(new Callable<Object>() {
            public Object call() throws Exception {
                block.run();
                return null;
            }
        });
    }

    /**
     * The atomic references act as holders that the event thread writes and the caller reads after
     * invokeAndWait returns. An Error such as a failed assertion is not caught here, so
     * invokeAndWait reports it wrapped in an InvocationTargetException.
     */
    public static <T> T call(final Callable<T> callable) throws Exception {
        final AtomicReference<T> result = new AtomicReference<T>();
        final AtomicReference<Exception> failure = new AtomicReference<Exception>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    result.set(callable.call());
                } catch (Exception e) {
                    failure.set(e);
                }
            }
        });
        // A captured exception is rethrown as is, so tests see the original type rather than a
        // wrapper.
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }

    /** Shows the component alone in a packed window at the screen's corner. */
    public static JFrame show(final Component component) throws Exception {
        return call(new Callable<JFrame>() {
            public JFrame call() {
                JFrame frame = new JFrame();
                frame.add(component);
                frame.pack();
                // A fixed corner position keeps screen coordinates predictable for the robot
                // helpers.
                frame.setLocation(0, 0);
                frame.setVisible(true);
                return frame;
            }
        });
    }

    public static void dispose(final JFrame frame) throws Exception {
        onEdt(new Block() {
            public void run() {
                frame.dispose();
            }
        });
    }

    /** Waits until every queued event has run. */
    public static void idle() throws Exception {
        // The first empty call returns only after the events already queued have run. The sleep
        // gives events that are still being posted, such as those a robot action causes, time to
        // arrive, and the second call flushes those as well.
        onEdt(new Block() {
            public void run() {
            }
        });
        Thread.sleep(50);
        onEdt(new Block() {
            public void run() {
            }
        });
    }

    /** Sends a key press (and its typed character, if any) straight to the component. */
    public static void key(final Component component, final int keyCode, final char keyChar, final int modifiers) throws Exception {
        onEdt(new Block() {
            public void run() {
                // Press, typed and release share one timestamp and one set of modifiers, as a
                // single keystroke would.
                long when = System.currentTimeMillis();
                component.dispatchEvent(new KeyEvent(component, KeyEvent.KEY_PRESSED, when, modifiers, keyCode, keyChar));
                // Navigation keys pass CHAR_UNDEFINED and get no KEY_TYPED event; type passes
                // VK_UNDEFINED with a character, so only the typed event carries its meaning.
                if (keyChar != KeyEvent.CHAR_UNDEFINED) {
                    component.dispatchEvent(new KeyEvent(component, KeyEvent.KEY_TYPED, when, modifiers, KeyEvent.VK_UNDEFINED, keyChar));
                }
                component.dispatchEvent(new KeyEvent(component, KeyEvent.KEY_RELEASED, when, modifiers, keyCode, keyChar));
            }
        });
    }

    public static void type(Component component, String text) throws Exception {
        for (int ctr = 0; ctr < text.length(); ctr++) {
            // Sends one keystroke per character, with no modifiers.
            key(component, KeyEvent.VK_UNDEFINED, text.charAt(ctr), 0);
        }
    }

    /** Sends a left-button press, release and click with the given count straight to the component. */
    public static void click(final Component component, final int x, final int y, final int clickCount, final int modifiers) throws Exception {
        onEdt(new Block() {
            public void run() {
                long when = System.currentTimeMillis();
                // The caller's modifiers, such as SHIFT_MASK, are added to the left-button mask; a
                // click count of 2 or 3 lets tests ask for a word or line selection.
                int mask = InputEvent.BUTTON1_MASK | modifiers;
                component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_PRESSED, when, mask, x, y, clickCount, false, MouseEvent.BUTTON1));
                component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_RELEASED, when, mask, x, y, clickCount, false, MouseEvent.BUTTON1));
                component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_CLICKED, when, mask, x, y, clickCount, false, MouseEvent.BUTTON1));
            }
        });
    }

    public static void drag(final Component component, final int x, final int y) throws Exception {
        onEdt(new Block() {
            public void run() {
                // A drag carries the held left-button mask, NOBUTTON as the changed button and a
                // click count of 0.
                component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_DRAGGED, System.currentTimeMillis(),
                        InputEvent.BUTTON1_MASK, x, y, 0, false, MouseEvent.NOBUTTON));
            }
        });
    }

    /** Moves the real pointer to a point of the component and clicks there with the given button. */
    public static void robotClick(Robot robot, final Component component, final int x, final int y, int buttonMask) throws Exception {
        // The screen location is read on the event thread, and the offset is added to it, so x and
        // y are in the component's own coordinates.
        Point point = call(new Callable<Point>() {
            public Point call() {
                Point location = component.getLocationOnScreen();
                return new Point(location.x + x, location.y + y);
            }
        });
        robot.mouseMove(point.x, point.y);
        robot.mousePress(buttonMask);
        robot.mouseRelease(buttonMask);
        idle();
    }

    /** Presses the platform's menu-shortcut key with the given key, on the real keyboard. */
    public static void robotShortcut(Robot robot, int keyCode) throws Exception {
        // Holds Meta when the toolkit's menu-shortcut mask is META_MASK and Control otherwise,
        // matching the keys installMappings binds.
        int menuKey = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() == InputEvent.META_MASK ? KeyEvent.VK_META : KeyEvent.VK_CONTROL;
        robot.keyPress(menuKey);
        robot.keyPress(keyCode);
        robot.keyRelease(keyCode);
        robot.keyRelease(menuKey);
        idle();
    }

    public static String clipboard() throws Exception {
        // The string flavor delivers a String, so the cast holds when the clipboard has text.
        return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
    }
}
