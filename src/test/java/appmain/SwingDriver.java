package appmain;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Drives the program's modal dialogs from a test thread: the dialog runs on the EDT, the test waits for it
 * and acts on its named components.
 */
public final class SwingDriver {

	/** exceptions thrown by the program's listeners on the EDT */
	static final java.util.List<Throwable> edtErrors = new java.util.Vector<Throwable>();

	static {
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> edtErrors.add(e));
	}

	private SwingDriver() {
	}

	static void later(Runnable r) {
		SwingUtilities.invokeLater(r);
	}

	static void onEdt(Runnable r) {
		try {
			SwingUtilities.invokeAndWait(r);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static <T extends Window> T waitWindow(Class<T> type) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing())
					return type.cast(w);
			sleep(50);
		}
		throw new AssertionError("window not shown: " + type.getSimpleName());
	}

	static void waitClosed(Window w) {
		long end = System.currentTimeMillis() + 10000;
		while (w.isShowing() && System.currentTimeMillis() < end)
			sleep(50);
		if (w.isShowing())
			throw new AssertionError("window still open: " + w.getName());
		sleep(100);
	}

	static Component find(Container root, String name) {
		for (Component c : root.getComponents()) {
			if (name.equals(c.getName()) && c.isVisible())
				return c;
			if (c instanceof Container) {
				Component f = find((Container) c, name);
				if (f != null)
					return f;
			}
		}
		return null;
	}

	static void type(Container root, String name, String text) {
		JTextComponent f = (JTextComponent) find(root, name);
		if (f == null)
			throw new AssertionError("no field " + name);
		onEdt(() -> f.setText(text));
	}

	/** presses a button without waiting: the button may open a modal dialog */
	static void click(Container root, String name) {
		AbstractButton b = (AbstractButton) find(root, name);
		if (b == null)
			throw new AssertionError("no button " + name);
		later(b::doClick);
		sleep(150);
	}

	/** the File-menu item of the main window with that text, as the user finds it: shown and enabled */
	static javax.swing.JMenuItem menuItem(javax.swing.JFrame frame, String text) {
		javax.swing.JMenu file = frame.getJMenuBar().getMenu(0);
		for (int i = 0; i < file.getItemCount(); i++) {
			javax.swing.JMenuItem item = file.getItem(i);
			if (item != null && text.equals(item.getText()) && frame.getJMenuBar().isVisible() && item.isVisible() && item.isEnabled())
				return item;
		}
		throw new AssertionError("no menu item " + text);
	}

	/** answers the next question box (JOptionPane) with the given option */
	static String answer(int option) {
		String msg = answer(option, 10000);
		if (msg == null)
			throw new AssertionError("no question shown");
		return msg;
	}

	/** closes the message box the program shows, if it shows one within four seconds */
	static String dismissMessage() {
		return answer(JOptionPane.OK_OPTION, 4000);
	}

	private static String answer(int option, long wait) {
		long end = System.currentTimeMillis() + wait;
		while (System.currentTimeMillis() < end) {
			for (Window w : Window.getWindows()) {
				if (!w.isShowing() || !(w instanceof Container))
					continue;
				JOptionPane pane = findPane((Container) w);
				if (pane != null) {
					String msg = String.valueOf(pane.getMessage());
					onEdt(() -> pane.setValue(Integer.valueOf(option)));
					sleep(150);
					return msg;
				}
			}
			sleep(50);
		}
		return null;
	}

	private static JOptionPane findPane(Container c) {
		for (Component x : c.getComponents()) {
			if (x instanceof JOptionPane)
				return (JOptionPane) x;
			if (x instanceof Container) {
				JOptionPane p = findPane((Container) x);
				if (p != null)
					return p;
			}
		}
		return null;
	}

	/** runs the steps that end in the program's System.exit, keeping the JVM alive; returns the exit status (-1: none) */
	public static int exitStatus(Runnable steps) {
		java.io.PrintStream out = System.out, err = System.err;
		int[] status = { -1 };
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException("exit");
			}
		});
		try {
			steps.run();
			for (int i = 0; i < 100 && status[0] < 0; i++)
				sleep(100);
		} finally {
			System.setSecurityManager(null);
			System.setOut(out);
			System.setErr(err);
		}
		return status[0];
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
