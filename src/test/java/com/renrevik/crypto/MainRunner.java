package com.renrevik.crypto;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs a main class in its own JVM, in the given working folder, and returns what it printed.
 */
public class MainRunner {

	public static String run(File pDir, String... pCommand) throws Exception {
		List<String> lCommand = new ArrayList<String>();
		lCommand.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		lCommand.add("-cp");
		lCommand.add(System.getProperty("java.class.path"));
		lCommand.addAll(Arrays.asList(pCommand));
		Process lProcess = new ProcessBuilder(lCommand).directory(pDir).redirectErrorStream(true).start();
		String lOutput = new String(lProcess.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		lProcess.waitFor();
		return lOutput;
	}
}
