/*
 * Shows a frame and blocks the caller until the frame is hidden, while the given owner frames are
 * disabled. A component listener disables the owners when the frame is shown and re-enables them
 * when it is hidden. Listeners on each owner bring the frame to the front whenever an owner is
 * activated. The wait runs AWT's internal EventDispatchThread.pumpEvents through reflection, with
 * a java.awt.Conditional proxy that stays true while the frame is showing. Events keep being
 * dispatched during the wait. The current thread must be the event dispatch thread; otherwise the
 * reflective call fails and the failure is rethrown as a RuntimeException.
 */
package com.ti.eps.nav.host.gui.utilities;

import java.awt.Frame;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ModalFrameUtil {
    static class EventPump implements InvocationHandler {
        Frame frame;

        public EventPump(Frame frame) {
            this.frame = frame;
        }

        /**
         * Every call on the proxy, whatever the method, reports whether the frame is still
         * showing; pumping stops once it returns false.
         */
        public Object invoke(Object proxy, final Method method,
            final Object[] args) throws Throwable {
            return frame.isShowing() ? Boolean.TRUE : Boolean.FALSE;
        }

        public void start() throws Exception {
            Class< ? > conditionalClass = Class.forName("java.awt.Conditional");
            Object proxy = Proxy.newProxyInstance(conditionalClass
                .getClassLoader(), new Class[] {conditionalClass}, this);

            Class< ? > edt = Class.forName("java.awt.EventDispatchThread");
            Method method = edt.getDeclaredMethod("pumpEvents",
                new Class[] {conditionalClass});
            method.setAccessible(true);
            method.invoke(Thread.currentThread(), new Object[] {proxy});
        }
    }

    public static void showAsAppModal(final Frame frame,
        final Frame... owners) {
        // Owner states are saved before showing, so that activating the frame can restore owners
        // that were iconified along with it.
        final int[] states = new int[owners.length];
        for (int i = 0; i < owners.length; i++) {
            states[i] = owners[i].getExtendedState();
        }
        final WindowAdapter windowAdapter = new WindowAdapter() {
            public void windowIconified(WindowEvent evt) {
                System.out.println("in windowActivated");
                for (int i = 0; i < owners.length; i++) {
                    owners[i].setExtendedState(Frame.ICONIFIED);
                }
            }

            public void windowActivated(WindowEvent evt) {
                System.out.println("in windowActivated");
                for (int i = 0; i < owners.length; i++) {
                    owners[i].setExtendedState(states[i]);
                }
                frame.toFront();
            }
        };

        frame.addComponentListener(new ComponentAdapter() {
            public void componentHidden(ComponentEvent evt) {
                System.out.println("in componentHidden");
                for (Frame f : owners) {
                    f.setEnabled(true);
                }

                // The last owner passed in is the one brought forward once the frame hides.
                owners[owners.length - 1].toFront();
                frame.removeWindowListener(windowAdapter);
                // Both listeners are removed, so a later call with the same frame does not stack
                // duplicates.
                frame.removeComponentListener(this);
            }

            public void componentShown(ComponentEvent evt) {
                System.out.println("in componentShown");
                frame.addWindowListener(windowAdapter);

                for (Frame f : owners) {
                    f.setEnabled(false);
                }
            }
        });

        for (final Frame f : owners) {
            f.addWindowListener(new WindowAdapter() {
                public void windowActivated(WindowEvent evt) {
                    if (frame.isShowing()) {
                        frame.toFront();
                    } else {
                        // Each owner listener removes itself at the first activation after the
                        // frame has stopped showing.
                        f.removeWindowListener(this);
                    }
                }
            });
        }
        // The frame must be made visible before pumping starts; otherwise the condition is false
        // at once and the call returns immediately.
        frame.setVisible(true);

        try {
            new EventPump(frame).start();
            return;
        } catch (Throwable ex) {
            throw new RuntimeException(ex);
        }
    }
}
