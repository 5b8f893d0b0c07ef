package appmain;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test aid for the act and envelope screens: answers the modal question boxes and file choosers the
 * program opens (one answer each, in order) and records the messages the program logs in place of
 * message boxes (AppSettings.interactiveMode = false).
 */
final class DialogAnswerer implements AutoCloseable {

	/** the texts of the questions answered */
	final List<String> questions = new ArrayList<String>();
	/** the messages logged by AppSettings.showMessage */
	final List<String> messages = new ArrayList<String>();

	private final List<Object> answers = new ArrayList<Object>();
	private final Thread thread;
	private volatile boolean running = true;
	private final Handler handler = new Handler() {
		@Override
		public void publish(LogRecord record) {
			synchronized (messages) {
				messages.add(String.valueOf(record.getMessage()));
			}
		}

		@Override
		public void flush() {
		}

		@Override
		public void close() {
		}
	};

	/**
	 * @param answers for each box, in order: an Integer (JOptionPane option or button index), or a File to
	 *                choose in a file chooser (null cancels it)
	 */
	DialogAnswerer(Object... answers) {
		for (Object a : answers) this.answers.add(a);
		AppSettings.logger.addHandler(handler);
		thread = new Thread(this::loop, "dialog-answerer");
		thread.setDaemon(true);
		thread.start();
	}

	String allMessages() {
		synchronized (messages) {
			return String.join("\n", messages);
		}
	}

	private void loop() {
		while (running) {
			try {
				Thread.sleep(100);
				SwingUtilities.invokeAndWait(this::answerOne);
			} catch (Exception e) {
				return;
			}
		}
	}

	private void answerOne() {
		if (!running) return;
		for (Window w : Window.getWindows()) {
			if (!(w instanceof JDialog) || !w.isShowing()) continue;
			JOptionPane pane = find(w, JOptionPane.class);
			JFileChooser chooser = pane == null ? find(w, JFileChooser.class) : null;
			if (pane == null && chooser == null) continue;
			Object answer = answers.isEmpty() ? null : answers.remove(0);
			if (pane != null) {
				questions.add(String.valueOf(pane.getMessage()));
				Object[] options = pane.getOptions();
				int index = answer instanceof Integer ? (Integer) answer : JOptionPane.NO_OPTION;
				pane.setValue(options != null && index >= 0 && index < options.length ? options[index] : Integer.valueOf(index));
			} else if (answer instanceof File) {
				chooser.setSelectedFile((File) answer);
				chooser.approveSelection();
			} else {
				chooser.cancelSelection();
			}
			return;
		}
	}

	private static <T> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) return type.cast(child);
			if (child instanceof Container) {
				T t = find((Container) child, type);
				if (t != null) return t;
			}
		}
		return null;
	}

	@Override
	public void close() throws InterruptedException {
		running = false;
		thread.join();
		AppSettings.logger.removeHandler(handler);
	}
}
