package ie.lorrivan.rdf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Runs the jobs for the tests, the way a user starts them. */
class Jobs {
	/**
	 * A relative path, so tests must run from the project root.
	 */
	static final String RES = "src/test/resources/";

	/** Starts a job in its own JVM in the folder dir and returns what it printed. */
	static String run(File dir, String mainClass, String... args) throws IOException, InterruptedException {
		List<String> cmd = new ArrayList<String>();
		// Same java and class path as the test, so the child finds the same classes.
		cmd.add(System.getProperty("java.home") + "/bin/java");
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add("ie.lorrivan.rdf." + mainClass);
		for (String a : args) cmd.add(a);
		// Error output is merged, so a single read gets everything the job printed.
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
		InputStream in = p.getInputStream();
		// Read to the end before waitFor, so a child that fills the pipe cannot block. The exit
		// code is ignored.
		String out = new String(in.readAllBytes(), "UTF-8");
		p.waitFor();
		return out;
	}

	/** Calls a job's main in this JVM and returns what it printed (standard output and error). */
	static String main(Class<?> job, String... args) throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream out = System.out, err = System.err;
		// UTF-8 on both sides, so non-ASCII labels compare equal.
		PrintStream capture = new PrintStream(buf, true, "UTF-8");
		System.setOut(capture);
		System.setErr(capture);
		try {
			Method m = job.getMethod("main", String[].class);
			// The cast passes the array as the single argument instead of spreading it into the
			// varargs.
			m.invoke(null, (Object) args);
		} finally {
			// Restored even when main throws; its exception reaches the caller wrapped in
			// InvocationTargetException.
			System.setOut(out);
			System.setErr(err);
		}
		return buf.toString("UTF-8");
	}

	static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	/** The text of an alignment cell between two entities, as the mappers write it. */
	static String cell(String entity1, String entity2) {
		// The newline and seven spaces must match the written files exactly, or contains finds
		// nothing.
		return "<entity1 rdf:resource='" + entity1 + "'/>\n       <entity2 rdf:resource='" + entity2 + "'/>";
	}

	static String path(String resource) {
		return new File(RES + resource).getAbsolutePath();
	}
}
