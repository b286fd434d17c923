/*
 * Runs the app and lib makefile generate and update commands in-process through executeCommand.
 * Each run swaps System.out to capture what the command prints and stores its success flag in ok.
 * Before every test, generateApp writes sources and a bsp/public.mk into the temporary folder and
 * generates app/Makefile. Tests then call appUpdate, which puts --app-dir first, and check the
 * makefile text, the printed values and, in one test, the command plan that make -n shows. Paths
 * are passed relative to the working directory, so the makefile names sibling folders as ../. One
 * test starts the command's main in a child JVM to see its exit status.
 */
package com.torrazo.embeddedsw.commandline.app_lib;

import static org.junit.Assert.*;

import com.torrazo.embeddedsw.utilities.PathUtils;
import com.torrazo.embeddedsw.utilities.commandline.AbstractBuildCommandLine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The four app/lib makefile commands run as their main does (without System.exit):
 * generate, update, then read back. Paths are given relative to the working directory.
 */
public class AppLibMakefileCommandsTest
{
  /**
   * A new folder for each test, deleted afterwards, so each test edits its own freshly generated
   * makefile.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Result of the most recent run; each run overwrites it, so it is checked straight after the
   * call it belongs to.
   */
  private boolean ok;
  /**
   * The app directory relative to the working directory, set by generateApp and used by appUpdate
   * and make -C.
   */
  private String app;

  /** Runs the command through executeCommand and returns its stdout. */
  private String run(AbstractBuildCommandLine cmd)
  {
    // Kept so the finally block can put stdout back even if the command throws; otherwise all
    // later output would go to the buffer.
    PrintStream old = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true));
    try
    {
      // executeCommand returns the success flag instead of exiting, so the JVM keeps running.
      ok = AbstractBuildCommandLine.executeCommand(cmd);
    }
    finally
    {
      System.setOut(old);
    }
    return out.toString();
  }

  private String appUpdate(String... args)
  {
    // For example, appUpdate("--list-src-files") becomes {"--app-dir", app, "--list-src-files"}.
    String[] all = new String[args.length + 2];
    all[0] = "--app-dir";
    all[1] = app;
    System.arraycopy(args, 0, all, 2, args.length);
    return run(new AppUpdateMakefileCommand(all, PathUtils.getNios2AltEnv()));
  }

  private String rel(String name) throws Exception
  {
    // With a working directory of /w and a temporary root of /t/j, "app" becomes ../t/j/app. Both
    // paths must share a root, or relativize throws IllegalArgumentException.
    return Paths.get("").toAbsolutePath().relativize(new File(tmp.getRoot(), name).toPath()).toString();
  }

  private File write(String name, String text) throws Exception
  {
    File f = new File(tmp.getRoot(), name);
    // Creates missing parents, so nested names such as src/sub/g.c can be written directly.
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), text.getBytes());
    return f;
  }

  private String read(String name) throws Exception
  {
    return new String(Files.readAllBytes(new File(tmp.getRoot(), name).toPath()));
  }

  /** Generates app/Makefile from util.c and src (recursive), with bsp/ holding a public.mk. */
  @Before
  public void generateApp() throws Exception
  {
    write("util.c", "void f(void){}\n");
    write("src/hello.c", "int main(void){return 0;}\n");
    write("src/sub/g.c", "int g;\n");
    // Gives the BSP an include directory and a linker script. The make -n plan later shows both as
    // paths under ../bsp.
    write("bsp/public.mk", "ALT_INCLUDE_DIRS += $(ALT_LIBRARY_ROOT_DIR)/inc\nALT_LDFLAGS += -T$(ALT_LIBRARY_ROOT_DIR)/linker.x\n");
    app = rel("app");
    // --set takes the name and then every word up to the next option, so MY_VAR gets "foo bar".
    run(new AppGenerateMakefileCommand(new String[] { "--app-dir", app, "--bsp-dir", rel("bsp"),
        "--src-files", rel("util.c"), "--src-rdir", rel("src"), "--set", "MY_VAR", "foo", "bar" },
        PathUtils.getNios2AltEnv()));
    assertTrue(ok);
  }

  @Test
  public void appGenerateUpdateAndReadBack() throws Exception
  {
    String mk = read("app/Makefile");
    // Each expected line must appear whole with its newline. The recursive src scan numbers
    // src/sub as SRC_DIR_01 and puts hello.c under SRC_DIR_02.
    for (String line : new String[] { "ELF := util.elf", "C_SRCS += ../util.c", "BSP_ROOT_DIR := ../bsp",
        "SRC_DIR_01 := $(call adjust-path,../src/sub)", "SDIR_C_SRCS += $(SRC_DIR_02)/hello.c",
        "# TYPE: APP_MAKEFILE", "ACTIVE_BUILD_CONFIG := default", "OBJ_ROOT_DIR := obj", "MY_VAR := foo bar" })
      assertTrue(line, mk.contains(line + "\n"));
    assertFalse(mk.contains("_COMMENT"));

    // make -n prints the commands without running them and needs make on the PATH. -C runs it from
    // the app directory, so the relative paths resolve as the makefile gives them.
    Process make = new ProcessBuilder("make", "-n", "-C", app).redirectErrorStream(true).start();
    String plan = new String(make.getInputStream().readAllBytes());
    assertEquals(plan, 0, make.waitFor());
    // The ../ in a source path becomes __ in the object path under obj/default.
    assertTrue(plan, plan.contains("-I../bsp/inc") && plan.contains("-o obj/default/__/src/sub/g.o ../src/sub/g.c"));
    assertTrue(plan, plan.contains("-o util.elf") && plan.contains("-T../bsp/linker.x"));

    // --set replaces MY_VAR's old value rather than appending to it.
    appUpdate("--set-optimization", "-O2", "--set", "MY_VAR", "x y");
    assertTrue(ok);
    // --show-names puts each value after its variable name, one pair per line.
    assertEquals("APP_CFLAGS_OPTIMIZATION -O2\nMY_VAR x y\n",
        appUpdate("--get-optimization", "--get", "MY_VAR", "--show-names"));
    assertTrue(read("app/Makefile").contains("\nMY_VAR := x y\n"));
  }

  @Test
  public void addListAndRemoveSources() throws Exception
  {
    write("app/two.c", "int two;\n");
    appUpdate("--add-src-files", rel("app/two.c"));
    String listed = appUpdate("--list-src-files");
    // Listing order: loose files in the order they were added (util.c, then two.c), then the files
    // found by the recursive directory scan.
    assertEquals("../util.c\ntwo.c\n../src/sub/g.c\n../src/hello.c\n", listed);
    assertTrue(read("app/Makefile").contains("C_SRCS += two.c\n"));

    // One --remove-src-files option takes several names.
    appUpdate("--remove-src-files", "../src/hello.c", "two.c");
    assertTrue(ok);
    assertEquals("../util.c\n../src/sub/g.c\n", appUpdate("--list-src-files"));
    String mk = read("app/Makefile");
    assertFalse(mk.contains("hello.c") || mk.contains("two.c"));

    // both directory removals at once are valid input
    appUpdate("--remove-src-dir", "../nothing", "--remove-src-rdir", "../src");
    assertTrue(ok);
    assertEquals("../util.c\n", appUpdate("--list-src-files"));
  }

  @Test
  public void buildConfigurationAddedAndSwitched() throws Exception
  {
    appUpdate("--add-build-config", "debug");
    assertTrue(ok);
    // The new configuration gets its own debug_config.mk, which the Makefile includes through
    // ACTIVE_BUILD_CONFIG.
    assertTrue(new File(tmp.getRoot(), "app/debug_config.mk").exists());
    assertTrue(read("app/Makefile").contains("include $(ACTIVE_BUILD_CONFIG)_config.mk\n"));

    appUpdate("--set-active-build-config", "debug");
    assertTrue(ok);
    assertEquals("debug\n", appUpdate("--get-active-build-config"));
    assertEquals("default\ndebug\n", appUpdate("--list-build-config"));

    String before = read("app/Makefile");
    // An unknown configuration fails the command, and the Makefile stays exactly as it was.
    appUpdate("--set-active-build-config", "nosuch");
    assertFalse(ok);
    assertEquals(before, read("app/Makefile"));

    // an edit for a configuration removed in the same run goes to the active one
    appUpdate("--add-build-config", "release");
    // The release configuration is removed in the same run, so -O3 goes to the active debug
    // configuration, which get-optimization then reads.
    appUpdate("--build-config", "release", "--remove-build-config", "release", "--set-optimization", "-O3");
    assertTrue(ok);
    assertEquals("-O3\n", appUpdate("--get-optimization"));
  }

  @Test
  public void makefilesWithWindowsLineEndsReadWhole() throws Exception
  {
    // Replaces the empty APP_INCLUDE_DIRS with a backslash-continued list and converts every line
    // end to CRLF. The listing must still join the three continued lines despite each \r before
    // the newline.
    String mk = read("app/Makefile").replace("\nAPP_INCLUDE_DIRS :=\n", "\nAPP_INCLUDE_DIRS := ../inc1 \\\n  ../inc2 \\\n  ../inc3\n");
    write("app/Makefile", mk.replace("\n", "\r\n"));
    assertEquals("../inc1\n../inc2\n../inc3\n", appUpdate("--list-inc-dir"));

    write("mylib/src/lib.c", "int lib;\n");
    String lib = rel("mylib");
    run(new LibGenerateMakefileCommand(new String[] { "--lib-dir", lib, "--lib-name", "mylib",
        "--src-dir", rel("mylib/src") }, PathUtils.getNios2AltEnv()));
    // Adds two continued entries to ALT_LIBRARY_DIRS in public.mk, which is then also written with
    // CRLF line ends.
    String pub = read("mylib/public.mk").replace("ALT_LIBRARY_DIRS += $(ALT_LIBRARY_ROOT_DIR)\n",
        "ALT_LIBRARY_DIRS += $(ALT_LIBRARY_ROOT_DIR) \\\n  /opt/a \\\n  /opt/b\n");
    write("mylib/public.mk", pub.replace("\n", "\r\n"));
    run(new LibUpdateMakefileCommand(new String[] { "--lib-dir", lib, "--add-public-inc-dir", "inc2" },
        PathUtils.getNios2AltEnv()));
    assertTrue(ok);
    // After the update, each continued entry is its own += line ending in a plain \n.
    assertTrue(read("mylib/public.mk").contains("ALT_LIBRARY_DIRS += /opt/a\nALT_LIBRARY_DIRS += /opt/b\n"));
  }

  @Test
  public void missingStartMarkerIsRefusedWithExitStatus1() throws Exception
  {
    // Has the TYPE line and the end marker but no start marker, so the update must refuse to touch
    // it.
    String text = "# TYPE: APP_MAKEFILE\nELF := x.elf\n#END GENERATED\n";
    write("bad/Makefile", text);
    // Runs main in a child JVM, using java from the PATH, because only a real process exit shows
    // the status of 1.
    Process p = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"),
        AppUpdateMakefileCommand.class.getName(), "--app-dir", rel("bad"), "--set-optimization", "-O2")
        .redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes());
    assertEquals(out, 1, p.waitFor());
    assertTrue(out, out.contains("SEVERE"));
    // The refused file is left byte-for-byte unchanged.
    assertEquals(text, read("bad/Makefile"));
  }

  @Test
  public void libGenerateUpdateAndReadBack() throws Exception
  {
    write("mylib/src/lib.c", "int lib;\n");
    new File(tmp.getRoot(), "mylib/inc").mkdirs();
    String lib = rel("mylib");
    run(new LibGenerateMakefileCommand(new String[] { "--lib-dir", lib, "--lib-name", "mylib",
        "--src-dir", rel("mylib/src"), "--public-inc-dir", rel("mylib/inc") }, PathUtils.getNios2AltEnv()));
    assertTrue(ok);
    String pub = read("mylib/public.mk");
    for (String line : new String[] { "# TYPE: LIB_PUBLIC_MAKEFILE", "ALT_INCLUDE_DIRS += $(ALT_LIBRARY_ROOT_DIR)/inc",
        "ALT_LIBRARY_NAMES += mylib", "ALT_LDDEPS += $(ALT_LIBRARY_ROOT_DIR)/libmylib.a" })
      assertTrue(line, pub.contains(line + "\n"));
    // The private Makefile names the include directory relative to the library directory, while
    // public.mk prefixes it with ALT_LIBRARY_ROOT_DIR.
    assertTrue(read("mylib/Makefile").contains("\nALT_INCLUDE_DIRS += inc\n"));

    run(new LibUpdateMakefileCommand(new String[] { "--lib-dir", lib, "--set-optimization", "-O2",
        "--add-public-inc-dir", "inc2" }, PathUtils.getNios2AltEnv()));
    assertTrue(ok);
    assertTrue(read("mylib/Makefile").contains("\nLIB_CFLAGS_OPTIMIZATION := -O2\n"));
    pub = read("mylib/public.mk");
    assertTrue(pub, pub.contains("ALT_INCLUDE_DIRS += $(ALT_LIBRARY_ROOT_DIR)/inc\nALT_INCLUDE_DIRS += $(ALT_LIBRARY_ROOT_DIR)/inc2\n"));
    // ACDS_VERSION is assigned with := and never appended with +=.
    assertTrue(pub, pub.contains("\nACDS_VERSION := ") && !pub.contains("ACDS_VERSION +="));
    // Lists the public include directories in the order they were added: the generated inc, then
    // the added inc2.
    assertEquals("inc\ninc2\n", run(new LibUpdateMakefileCommand(new String[] { "--lib-dir", lib,
        "--list-public-inc-dir" }, PathUtils.getNios2AltEnv())));
  }
}
