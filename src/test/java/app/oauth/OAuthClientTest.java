package app.oauth;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import appmain.AppSettings;
import stubs.StubServer;

/** pdaRT: the launch from the portal, browser login (code + PKCE through the desk stand-in), upload, insert; the OAuth state check. */
class OAuthClientTest {
	@TempDir
	Path dir;

	static boolean hasCurl() {
		try {
			return new ProcessBuilder("curl", "--version").start().waitFor() == 0;
		} catch (Exception e) {
			return false;
		}
	}

	/** the RT build (stubs/rt on the class path) runs {@link PdaRtLaunch} */
	@Test
	void pdaRtLaunchSendsTheDeposit() throws Throwable {
		Assumptions.assumeTrue(hasCurl(), "curl needed");
		List<URL> urls = new ArrayList<URL>();
		urls.add(new File("stubs/rt").getAbsoluteFile().toURI().toURL());
		for (String e : System.getProperty("java.class.path").split(File.pathSeparator))
			urls.add(new File(e).getAbsoluteFile().toURI().toURL());
		try (URLClassLoader rt = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader())) {
			Thread.currentThread().setContextClassLoader(rt);
			rt.loadClass(PdaRtLaunch.class.getName()).getMethod("run", Path.class).invoke(null, dir);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	/**
	 * "slpctstart:source=pdaRT&…&ufficio=…&registro=CC" with the arpa-url-* and pdaRT-url-* keys in slpct.ini: the office
	 * is preselected, and "Invia Deposito" on an envelope made before uploads its files and inserts the deposit with the
	 * registry code and the office. A first login answered with another state (a forged browser reply) is refused.
	 */
	public static final class PdaRtLaunch {
		public static void run(Path dir) throws Exception {
			StubServer stub = new StubServer(0, Paths.get("stubs", "data").toAbsolutePath()).start();
			try {
				Path docs = Files.createDirectories(dir.resolve("docs"));
				Path all = Files.createDirectories(dir.resolve("all"));
				Files.copy(Paths.get("stubs/data/dl/Catalogo_servizi/uffici.xml"), all.resolve("uffici.xml"));
				String today = appmain.DateUtils.today();
				String b = stub.base().replace(":", "\\:");
				// the browser: its first reply comes back to the program's listener with a forged state, then the desk stand-in
				Path browser = dir.resolve("browser.sh");
				Files.write(browser, ("if [ ! -e " + dir.resolve("forged") + " ]; then touch " + dir.resolve("forged") + "; curl -s -o /dev/null"
						+ " 'http://127.0.0.1:8777/?code=x&state=forged'; else sh " + new File("stubs/desk.sh").getAbsolutePath() + " \"$@\"; fi\n")
						.getBytes(StandardCharsets.ISO_8859_1));
				Files.write(docs.resolve("slpct.ini"), ("license-accepted=S\napp-curr-version=1.29.5\nlast-tipo-des-cartella=tdAnno\n"
						+ "last-checkupdate=" + today + "\nlast-checkupdateatti=" + today + "\ndesk-command=sh " + browser
						+ "\narpa-url-auth=" + b + "/arpa/auth\narpa-url-token=" + b + "/arpa/token\npdaRT-url-uploadatto=" + b
						+ "/pdart/upload\npdaRT-url-insertdeposito=" + b + "/pdart/insert\n").getBytes(StandardCharsets.ISO_8859_1));
				Files.write(docs.resolve("Avvocati.xml"), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Avvocati><Avvocato mittente=\"true\">"
						+ "<Cognome>Rossi</Cognome><Nome>Mario</Nome><CodiceFiscale>RSSMRA80A01H501U</CodiceFiscale></Avvocato></Avvocati>")
						.getBytes(StandardCharsets.UTF_8));
				AppSettings.interactiveMode = true;
				AppSettings.schemaSetsDir = new File("src/main/dist").getAbsolutePath() + File.separator;
				Thread main = new Thread(() -> appmain.ESFormAvvio.main(new String[] { "SLPCT_DOCS_PATH", docs.toString(), "SLPCT_ALLUSERS_PATH",
						all.toString(), "slpctstart:source=pdaRT&codiceFiscale=RSSMRA80A01H501U&xrole=AVV&ufficio=0000000002&registro=CC" }));
				main.start();
				main.join(60000);
				Window frame = waitFor(() -> {
					for (Window w : Window.getWindows())
						if (w instanceof appmain.MainFrame && w.isShowing())
							return w;
					return null;
				});
				onEdt(() -> {
					((JComboBox<?>) find(frame, "cbRuolo")).setSelectedIndex(0);
					JList<?> acts = (JList<?>) find(frame, "listAtti");
					for (int i = 0; i < acts.getModel().getSize(); i++)
						if (String.valueOf(acts.getModel().getElementAt(i)).contains("Memoria"))
							acts.setSelectedIndex(i);
					((JComboBox<?>) find(frame, "cbTipoAtto")).setSelectedIndex(1);
					((JTextComponent) find(frame, "edIdBusta")).setText("pdart1");
				});
				click(frame, "btAvanti");
				// the launch's office is the act's office
				assertEquals("0000000002", ((app.widgets.CodedComboBox) waitFor(() -> find(frame, "ufficio"))).getCode());
				click(frame, "btAvanti");
				waitFor(() -> find(frame, "oggetto"));
				onEdt(() -> {
					((JTextComponent) find(frame, "numero")).setText("1234");
					((JTextComponent) find(frame, "anno")).setText("2025");
					((JTextComponent) find(frame, "oggetto")).setText("Memoria istruttoria");
				});
				// an envelope made before (signed and encrypted): "Mantieni" keeps it
				Files.createDirectories(Paths.get(AppSettings.currentEnvelopeDir));
				Files.write(Paths.get(AppSettings.currentEnvelopeDir, "Atto.enc"), "busta cifrata".getBytes(StandardCharsets.ISO_8859_1));
				for (String f : new String[] { "DatiAtto.xml", "DatiAtto.xml.p7m" })
					Files.write(Paths.get(AppSettings.currentEnvelopeDir, f), f.getBytes(StandardCharsets.ISO_8859_1));
				click(frame, "btAvanti");
				answer("Mantieni");
				AbstractButton send = (AbstractButton) waitFor(() -> {
					Component c = find(frame, "btInviaDeposito");
					return c != null && c.isEnabled() ? c : null;
				});
				SwingUtilities.invokeLater(send::doClick);
				String refused = answer(JOptionPane.OK_OPTION);
				assertTrue(refused.contains("invalid state"), refused);
				assertEquals(0, stub.deposits.size());
				SwingUtilities.invokeLater(send::doClick);
				assertEquals("Deposito inserito con successo", answer(JOptionPane.OK_OPTION));
				assertEquals(1, stub.deposits.size());
				assertEquals("CC", stub.deposits.get(0).get("registro"));
				assertEquals("0000000002", stub.deposits.get(0).get("ufficio"));
				assertEquals("RSSMRA80A01H501U", stub.deposits.get(0).get("codiceFiscaleMittente"));
				assertEquals("Memoria", stub.deposits.get(0).get("oggetto"));
				assertNotNull(OAuthClient.refreshThread, "token lifetime read from the access token");

				// closing the window as the user does (no menu bar in pdaRT) ends the refresh thread, then the program exits
				Thread refresh = OAuthClient.refreshThread;
				int exit = appmain.SwingDriver.exitStatus(() -> SwingUtilities.invokeLater(
						() -> frame.dispatchEvent(new java.awt.event.WindowEvent(frame, java.awt.event.WindowEvent.WINDOW_CLOSING))));
				refresh.join(15000);
				assertFalse(refresh.isAlive());
				assertEquals(0, exit);
			} finally {
				for (Window w : Window.getWindows())
					w.dispose();
				stub.stop();
			}
		}

		interface Probe {
			Object get() throws Exception;
		}

		static <T> T waitFor(Probe p) throws Exception {
			Object[] found = new Object[1];
			for (int i = 0; i < 200 && found[0] == null; i++) {
				SwingUtilities.invokeAndWait(() -> {
					try {
						found[0] = p.get();
					} catch (Exception e) {
						throw new IllegalStateException(e);
					}
				});
				if (found[0] == null)
					Thread.sleep(100);
			}
			assertNotNull(found[0]);
			@SuppressWarnings("unchecked")
			T t = (T) found[0];
			return t;
		}

		static void onEdt(Runnable r) throws Exception {
			SwingUtilities.invokeAndWait(r);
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

		static void click(Container root, String name) throws Exception {
			AbstractButton button = (AbstractButton) waitFor(() -> find(root, name));
			SwingUtilities.invokeLater(button::doClick);
			Thread.sleep(300);
		}

		/** answers the next option box with the given value; returns its message */
		static String answer(Object value) throws Exception {
			JOptionPane pane = waitFor(() -> {
				for (Window w : Window.getWindows())
					if (w.isShowing()) {
						JOptionPane p = pane(w);
						if (p != null)
							return p;
					}
				return null;
			});
			String message = String.valueOf(pane.getMessage());
			onEdt(() -> pane.setValue(value));
			Thread.sleep(300);
			return message;
		}

		static JOptionPane pane(Container c) {
			for (Component x : c.getComponents()) {
				if (x instanceof JOptionPane)
					return (JOptionPane) x;
				if (x instanceof Container) {
					JOptionPane p = pane((Container) x);
					if (p != null)
						return p;
				}
			}
			return null;
		}
	}
}
