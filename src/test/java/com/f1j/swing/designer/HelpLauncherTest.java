/*
 * Checks that HelpLauncher gives the browser named in the designer options a file address for
 * wwhelp.htm. The page is looked for under the options' help path or, when that path is empty,
 * under help/docs of user.dir. openHelp installs a shell script as the browser and swaps
 * user.home, user.dir and the two options for the call. It waits for the script's output file and
 * restores everything in finally.
 */
package com.f1j.swing.designer;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The help opens in the browser of the options, on wwhelp.htm under the help path of the
 * options, else under help/docs of user.dir. The "browser" here is a script that writes down the
 * address it was given.
 */
public class HelpLauncherTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String openHelp(String helpPath, File userDir) throws Exception {
        // The fake browser is a shell script, so these tests are skipped on Windows.
        Assume.assumeFalse(System.getProperty("os.name").startsWith("Windows"));
        File out = new File(tmp.getRoot(), "out.txt");
        File browser = new File(tmp.getRoot(), "my browser");
        // The script writes to a .part file and renames it, so out.txt appears only once it is
        // complete and the loop below never reads half a line.
        Files.write(browser.toPath(), ("#!/bin/sh\necho \"$1\" > '" + out + ".part' && mv '" + out + ".part' '" + out + "'\n").getBytes());
        browser.setExecutable(true);
        String home = System.getProperty("user.home");
        String dir = System.getProperty("user.dir");
        // user.home is switched before the options are fetched and is restored with the rest in
        // finally.
        System.setProperty("user.home", tmp.getRoot().getPath());
        DesignerOptions options = Designer.getOptions();
        String oldBrowser = options.getBrowserPath();
        String oldHelp = options.getHelpPath();
        try {
            System.setProperty("user.dir", userDir.getPath());
            options.setBrowserPath(browser.getPath());
            options.setHelpPath(helpPath);
            new HelpLauncher(null).open();
            // Polls for at most 600 × 50 ms = 30 s, because the browser runs as its own process;
            // if the file never appears, the read below throws.
            for (int i = 0; i < 600 && !out.exists(); i++) {
                Thread.sleep(50);
            }
            return new String(Files.readAllBytes(out.toPath())).trim();
        } finally {
            options.setBrowserPath(oldBrowser);
            options.setHelpPath(oldHelp);
            System.setProperty("user.dir", dir);
            System.setProperty("user.home", home);
        }
    }

    /** The help path of the options may name the folder; a folder with spaces stays one path. */
    @Test
    public void opensHelpUnderTheHelpPath() throws Exception {
        File docs = tmp.newFolder("my help");
        File page = new File(docs, "wwhelp.htm");
        page.createNewFile();
        assertEquals("file://" + page.getPath(), openHelp(docs.getPath(), tmp.getRoot()));
    }

    /** Without a help path the help is looked for under help/docs of the program folder. */
    @Test
    public void fallsBackToTheProgramFolder() throws Exception {
        File docs = tmp.newFolder("app", "help", "docs");
        File page = new File(docs, "wwhelp.htm");
        page.createNewFile();
        // An empty help path with user.dir set to the app folder, so the page under app/help/docs
        // is expected.
        assertEquals("file://" + page.getPath(), openHelp("", new File(tmp.getRoot(), "app")));
    }
}
