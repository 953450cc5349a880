/*
 * Opens the mapping window, fills its private text fields through reflection and presses its
 * buttons, answering the modal dialogs that follow from helper threads. A click that opens a modal
 * dialog does not return until the dialog closes, so perform starts an Answer before clicking and
 * Cancel is started before the file chooser opens. Answer polls for a showing dialog with a given
 * title and keeps setting its option pane's value until it closes; Cancel cancels the first file
 * chooser it finds. Both poll every 50 ms and are daemons.
 */
package ie.lorrivan.rdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The dam2 window, on a screen (Xvfb where there is none). */
public class MappingWindowTest {
	static final String A = "http://example.org/a#", B = "http://example.org/b#";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Waits for the option dialog with the given title and closes it with the given answer. */
	static class Answer extends Thread {
		final String title;
		final Object value;
		/**
		 * Written by the helper thread once the dialog has gone and read by the test after join;
		 * null means no dialog was answered.
		 */
		volatile Object message;

		Answer(String title, Object value) {
			this.title = title;
			this.value = value;
			// As a daemon the thread cannot keep the JVM alive if its dialog never appears.
			setDaemon(true);
			start();
		}

		public void run() {
			while (message == null) {
				Window[] windows = Window.getWindows();
				for (int n = 0; n < windows.length; n++) {
					if (windows[n] instanceof JDialog && windows[n].isShowing()
							&& title.equals(((JDialog) windows[n]).getTitle())) {
						// Assumes the first component of the content pane is the JOptionPane, as
						// in a dialog built by JOptionPane.
						final JOptionPane pane = (JOptionPane) ((JDialog) windows[n]).getContentPane().getComponent(0);
						// the pane resets its value when the dialog has come up: answer until it is gone
						while (windows[n].isShowing()) {
							// The value is set on the event thread, once every pause, until the
							// dialog is hidden.
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									pane.setValue(value);
								}
							});
							pause();
						}
						message = pane.getMessage();
						return;
					}
				}
				pause();
			}
		}

		/**
		 * Polling interval of 50 ms shared by both helper threads.
		 */
		static void pause() {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// run cannot throw checked exceptions, so an interrupt ends the thread with an
				// unchecked one.
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits for the file chooser and cancels it. */
	static class Cancel extends Thread {
		Cancel() {
			setDaemon(true);
			start();
		}

		public void run() {
			while (true) {
				Window[] windows = Window.getWindows();
				for (int n = 0; n < windows.length; n++) {
					if (windows[n] instanceof JDialog && windows[n].isShowing()
							&& ((JDialog) windows[n]).getContentPane().getComponent(0) instanceof JFileChooser) {
						final JFileChooser fc = (JFileChooser) ((JDialog) windows[n]).getContentPane().getComponent(0);
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								fc.cancelSelection();
							}
						});
						// Cancels once and stops; it does not wait for the chooser to close.
						return;
					}
				}
				Answer.pause();
			}
		}
	}

	/**
	 * Field names must match the declared fields of OntologyMappingDialog exactly, or
	 * getDeclaredField throws.
	 */
	static Object get(OntologyMappingDialog w, String name) throws Exception {
		Field f = OntologyMappingDialog.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(w);
	}

	static void set(OntologyMappingDialog w, String field, String text) throws Exception {
		((JTextField) get(w, field)).setText(text);
	}

	static void perform(OntologyMappingDialog w, String dialogTitle, Object answer) throws Exception {
		Answer a = new Answer(dialogTitle, answer);
		((AbstractButton) get(w, "PerformButton")).doClick();
		// Waits at most 10 seconds; a dialog that never appears leaves message null and fails the
		// assertion below.
		a.join(10000);
		assertNotNull("no dialog " + dialogTitle, a.message);
	}

	@Test
	public void windowPerformsMappingsWithAndWithoutBackground() throws Exception {
		OntologyMappingDialog w = new OntologyMappingDialog();
		w.setVisible(true);
		// The title is "dam" followed by a superscript two.
		assertEquals("dam\u00b2", w.getTitle());
		assertNotNull(((AbstractButton) get(w, "aboutButton")).getIcon());

		set(w, "referenceOntologyFilenameTextField", Jobs.path("b.owl"));
		set(w, "ontologyFilenameTextField", Jobs.path("a.owl"));
		// the output file chooser, cancelled, leaves the empty field empty
		Cancel c = new Cancel();
		((AbstractButton) get(w, "SelectOutputFile")).doClick();
		c.join(10000);
		assertEquals("", ((JTextField) get(w, "outputFilenameTextField")).getText());
		// With an empty output field, Perform must show the "No output file selected" dialog,
		// answered with OK.
		perform(w, "No output file selected", new Integer(JOptionPane.OK_OPTION));

		File out = new File(tmp.getRoot(), "out.rdf");
		set(w, "outputFilenameTextField", out.getPath());
		// A successful mapping ends with the "Another mapping?" question; yes must clear the
		// output field, as checked below.
		perform(w, "Another mapping?", new Integer(JOptionPane.YES_OPTION));
		assertTrue(Jobs.read(out).contains(Jobs.cell(B + "Persons", A + "Person")));
		assertEquals("", ((JTextField) get(w, "outputFilenameTextField")).getText());

		((AbstractButton) get(w, "useBackgroundMappingCheckBox")).doClick();
		// Ticking the checkbox enables the background ontology selection.
		assertTrue(((AbstractButton) get(w, "SelectBackgroundOntology")).isEnabled());
		set(w, "backgroundOntologyFilenameTextField", Jobs.path("bg.owl"));
		set(w, "backgroundMappingFilenameTextField", Jobs.path("bg-align.rdf"));
		File bgOut = new File(tmp.getRoot(), "bg.rdf");
		set(w, "outputFilenameTextField", bgOut.getPath());
		perform(w, "Another mapping?", new Integer(JOptionPane.YES_OPTION));
		assertTrue(Jobs.read(bgOut).contains(Jobs.cell(B + "Car", A + "Automobile")));
		w.dispose();
	}
}
